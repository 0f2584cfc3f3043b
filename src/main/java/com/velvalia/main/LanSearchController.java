/*
 * Searches the local network for devices and lets the user pick one from a list shown in a
 * ConfirmDialog. searchAndShow first shows a loading dialog and starts a search. The search result
 * is posted to the UI thread and replaces that dialog with a result dialog. The dialog field holds
 * at most one dialog at a time. The devices list is shared with the adapter and refilled in place
 * by refreshResults, both for the first result and for each repeated search. Tapping a row reports
 * that device to the select listener and closes the dialog.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.sdk.p2p.device.LanSearchManager;
import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;
import com.velvalia.app02hd.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LanSearchController {

    /**
     * The application context serves strings, inflation and toasts; the activity is kept for
     * dialogs and for posting work to the UI thread.
     */
    private Context context;
    private Activity activity;
    private ConfirmDialog dialog;
    /**
     * The same list instance is handed to the adapter, so clearing and refilling it here changes
     * what the list shows once the adapter is notified.
     */
    private List<SearchLAN_Result> devices = new ArrayList<>();
    private boolean filterEnabled = false;
    private OnDeviceSelectListener listener;
    public LanSearchController(Activity activity) {
        super();
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    /**
     * The field is cleared even when nothing was showing, so a repeated call does nothing.
     */
    private void dismissDialog() {
        if(dialog != null&&dialog.isDialogShowing())
            dialog.dismiss();
        dialog = null;
    }

    private void showResultDialog(LinkedList<SearchLAN_Result> searchResult) {
        // Closes the loading dialog before the result dialog takes over the field.
        dismissDialog();

        View contentView = View.inflate(context, R.layout.search_dev, null);
        ListView list = (ListView) contentView.findViewById(R.id.lstSearchResult);

        dialog = new ConfirmDialog(activity);
        dialog.setTitle(context.getString(R.string.title_dlg_search));
        dialog.setCustomContent(contentView);
        // Not cancelable, so the back key does not close it; only the back button or a selection
        // does.
        dialog.setCancelable(false);

        // Devices are filled before the adapter is built so that its first count is correct.
        refreshResults(searchResult);
        SearchResultAdapter searchResultAdapter = new SearchResultAdapter(dialog.getLayoutInflater(), this.devices);
        list.setAdapter(searchResultAdapter);

        list.setOnItemClickListener((parent, view, position, id) -> {
            SearchLAN_Result selected = searchResultAdapter.getItem(position);
            if (listener != null)
                listener.onSelected(selected);
            // The listener receives the device before the dialog closes.
            dismissDialog();
        });

        list.setOnItemLongClickListener((parent, view, position, id) -> {
            SearchLAN_Result pressed = searchResultAdapter.getItem(position);
            String ipAddress = pressed.getIPAddr();
            Toast.makeText(context,ipAddress,Toast.LENGTH_LONG).show();
            // Returning true consumes the long press, so no item click follows it.
            return true;
        });

        // dismiss false keeps the dialog open while a fresh search runs; each tap creates a new
        // LanSearchManager.
        dialog.setLeftButton(context.getString(R.string.btn_again), v-> {
            LanSearchManager manager = new LanSearchManager(context);
            manager.setOnSearchListener(results -> {
                // The list refresh and the adapter change are posted to the UI thread, because the
                // search callback may arrive on another thread while the list view reads devices.
                activity.runOnUiThread(()->{
                    refreshResults(results);
                    // setItems passes the list the adapter already holds; notifyDataSetChanged is
                    // what redraws the rows.
                    searchResultAdapter.setItems(devices);
                    searchResultAdapter.notifyDataSetChanged();
                });
            });
            manager.startSearch();
        }, false);

        dialog.setRightButton(context.getString(R.string.btn_back), v->{
            dismissDialog();
        });

        dialog.show2();
    }

    /**
     * No buttons or title are set, so show2 hides both the title row and the button bar, leaving
     * only the loading text.
     */
    private void showLoadingDialog() {
        dismissDialog();
        dialog = new ConfirmDialog(activity);
        dialog.setContent(context.getString(R.string.loading));
        dialog.show2();
    }

    /**
     * Rebuilds devices from one search. With the filter off, every result is kept. With it on, a
     * result stays if AppState.enabled is set or the validator accepts its device id; for example,
     * 3 results of which the validator accepts 1 give 1 row when AppState.enabled is false.
     */
    private void refreshResults(LinkedList<SearchLAN_Result> searchResult) {
        devices.clear();
        DeviceIdValidator validator = new DeviceIdValidator();
        for (int i = 0; i < searchResult.size(); i++) {
            String did = searchResult.get(i).getDevId();
            if (filterEnabled) {
                if (AppState.enabled||validator.isAllowedDeviceId(did)) devices.add(searchResult.get(i));
            } else {
                devices.add(searchResult.get(i));
            }
        }
    }

    /**
     * Returns the loading dialog. Once results arrive the field points to a new result dialog, so
     * the returned object is not the one showing the list.
     */
    public ConfirmDialog searchAndShow() {
        showLoadingDialog();
        LanSearchManager manager = new LanSearchManager(context);
        // Posted to the UI thread because showResultDialog builds and shows views.
        manager.setOnSearchListener(list -> activity.runOnUiThread(()->{
            showResultDialog(list);
        }));
        manager.startSearch();
        return dialog;
    }
    private class SearchResultAdapter extends BaseAdapter {
        private List<SearchLAN_Result> items;

        private LayoutInflater inflater;

        SearchResultAdapter(LayoutInflater inflater, List<SearchLAN_Result> items) {
            super();
            this.inflater = inflater;
            this.setItems(items);
        }

        @Override
        public SearchLAN_Result getItem(int position){
            return this.items.get(position);
        }

        public void setItems(List<SearchLAN_Result> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchLAN_Result item = this.getItem(position);
            ViewHolder viewHolder;
            // Rows are recycled: a row is inflated only when none is offered, and its holder keeps
            // the text view so later binds skip findViewById.
            if(convertView == null) {
                convertView = this.inflater.inflate(R.layout.search_dev_result, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceIdView = (TextView) convertView.findViewById(R.id.did);
                convertView.setTag(viewHolder);

            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.deviceIdView.setText(item.getDevId());

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public final class ViewHolder {
            public TextView deviceIdView;
        }
    }

    /**
     * Read when results arrive, so the setting applies to the first search and to every later one.
     */
    public LanSearchController setFilterEnabled(boolean enabled){
        filterEnabled = enabled;
        return this;
    }

    public LanSearchController setOnDeviceSelectListener(OnDeviceSelectListener listener){
        this.listener = listener;
        return this;
    }

    public interface OnDeviceSelectListener{
        void onSelected(SearchLAN_Result searchResult);
    }

}
