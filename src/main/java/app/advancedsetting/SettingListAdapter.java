/*
 * Feeds a fixed list of SettingGroups to an ExpandableListView. Groups become headers, and items
 * become rows with an icon, a title, and one of an arrow, a button or a switch. Row taps go
 * through the list's child click listener. Button and switch taps go through one shared listener
 * that reads the item id from the view's tag. Both paths end at ItemClickListener. One selected
 * child, stored as a combined id, is drawn activated, and every group is expanded each time its
 * header is drawn.
 */
package app.advancedsetting;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.velvalia.app02hd.R;

import java.util.List;

public class SettingListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * The combined group and child position of the highlighted row, built with getCombinedChildId.
     */
    private long selectedChildId;
    private List<SettingGroup> groups;
    private ItemClickListener itemClickListener;
    /**
     * bindChildView sets the tag to the item id. A view without a tag is ignored.
     */
    private View.OnClickListener extendedItemClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.v("hsc", "extendedItemOnClickListener = " + v.getTag());
            // The click has already toggled the Switch, so isChecked gives the new state; buttons
            // report false.
            boolean checked = (v instanceof Switch) ? ((Switch)v).isChecked() : false;
            Integer id = (Integer) v.getTag();
            if (itemClickListener != null && id != null) {
                itemClickListener.onExtendedItemClick(v, id, checked);
            }
        }
    };

    public SettingListAdapter(Context context, List<SettingGroup> groups) {
        this.context = context;
        this.groups = groups;
        // The row starts highlighted at group 0, child 0.
        selectedChildId = getCombinedChildId(0, 0);
    }

    /**
     * onItemClick handles a row tap; onExtendedItemClick handles the row's button or switch and
     * receives the switch state.
     */
    public static interface ItemClickListener {
        public void onItemClick(View v, Integer id);
        public void onExtendedItemClick(View v, Integer id, boolean checked);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChild(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, and hasStableIds reports them as stable. This holds only while
        // groups and children are not added after the adapter is built.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        SettingItem item = groups.get(groupPosition).getChild(childPosition);
        // Listeners are attached once, when the row is inflated. They read the id from the tag at
        // click time, so a recycled row reports the item it shows now.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sc_advanced_setting_list_landscape_item, null);
            viewHolder = new ItemViewHolder();
            viewHolder.content = (TextView) convertView
                    .findViewById(R.id.textViewContent);
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.imageViewIcon);
            viewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.imageViewExtended);
            viewHolder.extendedButton = (Button) convertView.findViewById(R.id.btnExtended);
            if (viewHolder.extendedButton != null) {
                viewHolder.extendedButton.setOnClickListener(extendedItemClickListener);
            }
            viewHolder.extendedSwitch = (Switch) convertView.findViewById(R.id.switchExtended);
            if (viewHolder.extendedSwitch != null) {
                viewHolder.extendedSwitch.setOnClickListener(extendedItemClickListener);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }
        viewHolder.content.setText(item.getTitleResId());
        viewHolder.icon.setImageResource(item.getIconResId());
        bindChildView(viewHolder, item);
        // Every row's activated state is set on each draw, so a recycled row that was highlighted
        // before loses the highlight unless it now shows the selected child.
        boolean activated = (selectedChildId == getCombinedChildId(groupPosition, childPosition));
        convertView.setActivated(activated);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sc_advanced_setting_list_landscape_group, null);
            viewHolder = new GroupViewHolder();
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.textViewContent);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(groups.get(groupPosition).getTitleResId());

        ExpandableListView expandableListView = (ExpandableListView)parent;
        // Runs every time a header is drawn, so groups are shown open.
        expandableListView.expandGroup(groupPosition);

        // This is set again on every header draw. Each new listener replaces the previous one, and
        // all of them behave the same.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                SettingItem settingItem = groups.get(groupPosition).getChild(childPosition);
                Integer itemId = settingItem.getId();
                // Only selectable items move the highlight, but every item reports the tap.
                // Example: tapping cloud setting (id 5) reports id 5 and leaves the previous row
                // highlighted.
                if (settingItem.isSelectable()) {
                    selectedChildId = getCombinedChildId(groupPosition, childPosition);
                    notifyDataSetChanged();
                }
                if (itemClickListener != null && itemId != null) {
                    itemClickListener.onItemClick(v, itemId);
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child accepts clicks; the SettingItem's selectable flag only controls the
        // highlight.
        return true;
    }

    class ItemViewHolder {
        public ImageView icon;
        public TextView content;
        public ImageView arrowImage;
        public Button extendedButton;
        public Switch extendedSwitch;
    }

    class GroupViewHolder {
        public TextView title;
    }

    /**
     * All three extras are hidden first, because a recycled row may still show another item's
     * button or switch. A button text wins over a switch, and the arrow appears only when neither
     * applies. The visible control's tag carries the item id for the shared click listener.
     */
    private void bindChildView(ItemViewHolder viewHolder, SettingItem item) {
        viewHolder.arrowImage.setVisibility(View.GONE);
        viewHolder.extendedButton.setVisibility(View.GONE);
        viewHolder.extendedSwitch.setVisibility(View.GONE);
        if (item.hasButtonText() && viewHolder.extendedButton != null) {
            viewHolder.extendedButton.setVisibility(View.VISIBLE);
            viewHolder.extendedButton.setText(item.getButtonTextResId());
            viewHolder.extendedButton.setTag(item.getId());
        } else if (item.isSwitchVisible() && viewHolder.extendedSwitch != null) {
            viewHolder.extendedSwitch.setVisibility(View.VISIBLE);
            viewHolder.extendedSwitch.setChecked(item.isSwitchChecked());
            viewHolder.extendedSwitch.setTag(item.getId());
        } else {
            viewHolder.arrowImage.setVisibility(View.VISIBLE);
        }
    }
}
