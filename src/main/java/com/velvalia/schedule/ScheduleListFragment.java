/*
 * Lists every schedule held by the activity's ScheduleHelper and routes taps back to the activity.
 * A row tap edits, the add button adds, and in delete mode the checkboxes report which rows to
 * delete. The adapter's mark array and the activity's flags are both seeded from isDeleteAll, and
 * each box change then updates both together.
 */
package com.velvalia.schedule;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lorsatec.sdk.p2p.device.extend.schedule.ScheduleHelper;
import com.velvalia.app02hd.R;
import com.velvalia.main.ScheduleSummary;

/**
 * The camera's schedules, one row each: days and time, content, and either an on/off switch
 * (normal mode) or a delete mark (delete mode). Arguments: isDeleteMode, isDeleteAll (every row
 * starts marked) and showSwitchEnable.
 */
public class ScheduleListFragment extends Fragment {

    public interface ScheduleListListener {
        void onAddSchedule();

        void onEditSchedule(int position);

        void onDeleteFlagChanged(int position, boolean needToDelete);
    }

    /**
     * Read on every adapter call rather than copied, so each redraw shows the helper's current
     * values.
     */
    private ScheduleHelper helper;
    private ScheduleListListener listener;
    /**
     * Set only from the arguments in onCreateView; it decides which of the two row controls is
     * visible.
     */
    private boolean deleteMode;
    private boolean showSwitchEnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_list, container, false);
        ActivitySchedule activity = (ActivitySchedule) getActivity();
        helper = activity.getScheduleHelper();
        listener = activity;
        Bundle arguments = getArguments();
        deleteMode = arguments.getBoolean("isDeleteMode");
        showSwitchEnable = arguments.getBoolean("showSwitchEnable");
        // Sending every flag up front tells the activity the starting state before any box is
        // touched.
        if (deleteMode) {
            // The marks start as the header's "all" box says.
            for (int i = 0; i < helper.getScheduleItemSize(); i++) {
                listener.onDeleteFlagChanged(i, arguments.getBoolean("isDeleteAll"));
            }
        }
        ListView list = (ListView) view.findViewById(R.id.lsv_schedule);
        list.setAdapter(new ScheduleAdapter(arguments.getBoolean("isDeleteAll")));
        // In delete mode a row tap does nothing; only the checkbox changes a mark.
        list.setOnItemClickListener((parent, row, position, id) -> {
            if (!deleteMode) {
                listener.onEditSchedule(position);
            }
        });
        View addButton = view.findViewById(R.id.btn_add_schedule);
        // Adding is hidden while deleting.
        addButton.setVisibility(deleteMode ? View.GONE : View.VISIBLE);
        addButton.setOnClickListener(v -> listener.onAddSchedule());
        return view;
    }

    private class ScheduleAdapter extends BaseAdapter {
        /**
         * Per-position delete marks kept here, because recycled row views cannot hold state for a
         * position.
         */
        private final boolean[] marks;

        ScheduleAdapter(boolean markAll) {
            marks = new boolean[helper.getScheduleItemSize()];
            java.util.Arrays.fill(marks, markAll);
        }

        @Override
        public int getCount() {
            return helper.getScheduleItemSize();
        }

        @Override
        public Object getItem(int position) {
            // The item is just its position; all data is read from the helper by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            // Rows are reused when the ListView offers one, so every widget below is reset for the
            // new position.
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_item, parent, false);
            }
            // A fresh summary per row turns the hour, minute and day bitmask into the start-time
            // text shown.
            ScheduleSummary summary = new ScheduleSummary();
            summary.init(getActivity(), helper.getHour(position), helper.getMin(position), 0, 0);
            summary.appendSelectedDays(helper.getWday(position));
            ((TextView) row.findViewById(R.id.txv_schedule_time)).setText(summary.getStartTimeText());
            ((TextView) row.findViewById(R.id.txv_schedule_content)).setText(helper.getContent(position) + " – "
                    + getResources().getStringArray(R.array.schedule_action)[helper.getActionPos(position)]);

            Switch enable = (Switch) row.findViewById(R.id.swt_schedule_enable);
            // Clearing the listener before setChecked stops a reused row from firing the previous
            // position's listener, which would send a stray setEnable to the camera.
            enable.setOnCheckedChangeListener(null);
            enable.setVisibility(!deleteMode && showSwitchEnable ? View.VISIBLE : View.GONE);
            // The state is set even while the switch is hidden, so it is already right if it
            // becomes visible.
            enable.setChecked(helper.getEnable(position));
            // Turning a schedule on or off is sent to the camera at once.
            enable.setOnCheckedChangeListener((button, checked) -> helper.setEnable(position, checked));

            CheckBox mark = (CheckBox) row.findViewById(R.id.ckb_schedule_delete);
            // Cleared for the same reason as the switch: otherwise setChecked would overwrite
            // another position's mark and flag.
            mark.setOnCheckedChangeListener(null);
            mark.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
            mark.setChecked(marks[position]);
            // Keeps the local mark and the activity's flag in step on each user change.
            mark.setOnCheckedChangeListener((button, checked) -> {
                marks[position] = checked;
                listener.onDeleteFlagChanged(position, checked);
            });
            return row;
        }
    }
}
