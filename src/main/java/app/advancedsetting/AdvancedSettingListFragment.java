package app.advancedsetting;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import app.device.info.DeviceInfo2;
import app.event.CommandEvent;
import app.event.PayloadCommandEvent;
import app.event.SimpleCommandEvent;

import android.os.CountDownTimer;
import com.velvalia.app02hd.R;
import com.velvalia.main.ToastHelper;
import com.velvalia.main.ConfirmDialog;
import com.velvalia.ui.FirmwareProgressDialog;
import com.velvalia.ui.WaitingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Advanced setting list. Itmes can expand to children.
 */
public class AdvancedSettingListFragment extends Fragment {
    private ExpandableListView expandableListView;
    private SettingListAdapter adapter;

    private List<SettingGroup> groups;
    private WaitingDialog progressDialog;
    private DeviceInfo2 deviceInfo = null;

    private FirmwareProgressDialog firmwareProgressDialog;

    /**
     * While this is true, every resume shows the waiting dialog and requests the settings again.
     */
    private boolean needsRefresh = true;

    /**
     * Cleared by onFinish; onPause cancels the timer but leaves the reference set.
     */
    private CountDownTimer timeoutTimer = null;

    /**
     * Keys are the item ids from the create*Group methods below, and each maps to a command type
     * posted without a payload. An unknown id is only logged.
     */
    SettingListAdapter.ItemClickListener itemClickListener = new SettingListAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View v, Integer id) {
            // Unboxes the id; the adapter only calls this with a non-null id.
            switch (id) {
                case 1: // admin password
                    postSimpleCommand(1);
                    break;
                case 2: // device password
                    postSimpleCommand(2);
                    break;
                case 4: // Wi-Fi
                    postSimpleCommand(7);
                    break;
                case 5: // cloud setting
                    postSimpleCommand(3);
                    break;
                case 65: // power saving
                    postSimpleCommand(6);
                    break;
                case 129: // device info
                    postSimpleCommand(22);
                    break;
                case 81: // ringtone
                    postSimpleCommand(17);
                    break;
                case 82: // volume
                    postSimpleCommand(18);
                    break;
                case 49: // record mode
                    postSimpleCommand(12);
                    break;
                case 50: // frame rate
                    postSimpleCommand(15);
                    break;
                case 51: // resolution
                    postSimpleCommand(16);
                    break;
                case 52: // brightness
                    postSimpleCommand(13);
                    break;
                case 53: // record cycle time
                    postSimpleCommand(14);
                    break;
                case 54: // environment mode
                    postSimpleCommand(5);
                    break;
                case 97: // lock 1
                    postSimpleCommand(19);
                    break;
                case 98: // lock 2
                    postSimpleCommand(20);
                    break;
                case 99: // doorbell
                    postSimpleCommand(21);
                    break;
                default:
                    Log.v("hsc", "no onItemClick handler = " + id);
                    break;
            }
        }

        // Switch items send their new checked state as a Boolean payload. Handled cases fall
        // through to the waiting dialog, while the default case and the firmware update path
        // return before it.
        @Override
        public void onExtendedItemClick(View v, Integer id, boolean checked) {
            switch (id) {
                case 3: // time setup
                    postCommand(7, null);
                    break;
                case 6: // firmware update
                    // Item 6 is built with createItemWithButton, so v is its Button. The label
                    // decides the action: the check label posts command 49, and any other label
                    // starts the update.
                    CharSequence btnText = ((Button) v).getText();
                    if (btnText.equals(getString(R.string.sc_check))) {
                        postCommand(49, null);
                    } else {
                        // Returns early because updateFirmware shows its own progress dialog
                        // instead of the waiting one.
                        updateFirmware();
                        return;
                    }
                    break;
                case 17: // motion detection
                    postCommand(17, checked);
                    break;
                case 33: // overwrite SD card
                    postCommand(21, checked);
                    break;
                case 8: // notification
                    postCommand(15, checked);
                    break;
                case 9:
                    postCommand(19, checked);
                    break;
                default:
                    Log.v("hsc", "no onExtendedItemClick handler = " + id);
                    return;
            }
            // Shown for every handled extended click, after the command is posted.
            progressDialog = new WaitingDialog(getActivity(), getText(R.string.tips_waiting).toString());
            progressDialog.show();
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back is forwarded as command 45 with no payload; this fragment does not pop itself.
            postCommand(45, null);
        }
    };

    /**
     * The button text makes the adapter show a button instead of the arrow. Clicks on that button
     * go to onExtendedItemClick with this id.
     */
    private SettingItem createItemWithButton(
            Integer id,
            Integer iconResId,
            Integer titleResId,
            boolean isSelectable,
            int buttonTextResId) {
        SettingItem settingItem = new SettingItem(
                id,
                iconResId,
                titleResId,
                isSelectable);
        settingItem.setButtonTextResId(buttonTextResId);
        return settingItem;
    }

    /**
     * The switch starts unchecked, and each click reports the switch's new checked state with this
     * id.
     */
    private SettingItem createSwitchItem(
            Integer id,
            Integer iconResId,
            Integer titleResId,
            boolean isSelectable) {
        SettingItem settingItem = new SettingItem(
                id,
                iconResId,
                titleResId,
                isSelectable);
        settingItem.enableSwitch(false);
        return settingItem;
    }

    /**
     * Item ids here must match the cases in itemClickListener. Only ids 1, 2 and 4 are selectable
     * and keep the highlight when tapped.
     */
    private SettingGroup createBasicSettingsGroup() {
        SettingGroup basicGroup = new SettingGroup(
                null,
                null,
                R.string.basic_settings);

        basicGroup.addChild(new SettingItem(
                1,
                R.drawable.icon_admin_adv,
                R.string.txtAdminPasswd,
                true));

        basicGroup.addChild(new SettingItem(
                2,
                R.drawable.icon_security_adv,
                R.string.txtDevPasswd,
                true));

        basicGroup.addChild(
                createItemWithButton(
                        3,
                        R.drawable.icon_time_adv,
                        R.string.sc_time_setup,
                        false,
                        R.string.btn_setup));

        basicGroup.addChild(new SettingItem(
                4,
                R.drawable.icon_wifi_adv,
                R.string.txtWiFiSetting,
                true));

        // Not selectable, so tapping it posts its command without moving the highlight.
        basicGroup.addChild(new SettingItem(
                5,
                R.drawable.icon_cloud_adv,
                R.string.sc_setting_cloud_setting,
                false));

        basicGroup.addChild(
                createItemWithButton(
                        6,
                        R.drawable.icon_updatefirmware_adv,
                        R.string.sc_firmware_update,
                        false,
                        R.string.sc_check));
        basicGroup.addChild(createSwitchItem(8, R.drawable.icon_notify_adv, R.string.Notify_Enable, false));

        return basicGroup;
    }

    private SettingGroup createSensitivityGroup() {
        SettingGroup group = new SettingGroup(
                null,
                null,
                R.string.sensitivity_settings);

        group.addChild(createSwitchItem(
                17,
                R.drawable.icon_motion_adv,
                R.string.motion_detection,
                false));
        return group;
    }

    private SettingGroup createSdCardGroup() {
        SettingGroup group = new SettingGroup(
                null,
                null,
                R.string.sd_card_settings);

        group.addChild(createSwitchItem(
                33,
                R.drawable.icon_overwrite_adv,
                R.string.txtOverwriteSDCard,
                false));

        return group;
    }

    private SettingGroup createVideoGroup() {
        SettingGroup group = new SettingGroup(
                null,
                null,
                R.string.video_settings);

        group.addChild(new SettingItem(
                49,
                R.drawable.icon_record_adv,
                R.string.sc_record_mode,
                true));

        group.addChild(new SettingItem(
                50,
                R.drawable.icon_videoframerate_adv,
                R.string.video_framerate,
                true));

        group.addChild(new SettingItem(
                51,
                R.drawable.icon_videoresolution_adv,
                R.string.video_resolution,
                true));

        group.addChild(new SettingItem(
                52,
                R.drawable.icon_daylight_adv,
                R.string.brightness,
                true));
        group.addChild(new SettingItem(
                53,
                R.drawable.icon_recordcycle_adv,
                R.string.record_cycle_time,
                true));
        group.addChild(new SettingItem(
                54,
                R.drawable.icon_environment_adv,
                R.string.sc_environment_mode,
                true));
        return group;
    }

    private SettingGroup createPowerManagementGroup() {
        SettingGroup group = new SettingGroup(null,
                null,
                R.string.power_management);

        group.addChild(new SettingItem(65,
                R.drawable.icon_power_adv,
                R.string.sc_power_saving,
                true));
        return group;
    }

    private SettingGroup createDoorbellSoundsGroup() {
        SettingGroup group = new SettingGroup(null,
                null,
                R.string.doorbell_sounds);
        group.addChild(new SettingItem(81,
                R.drawable.icon_ringtone_adv,
                R.string.sc_ringtone_setting,
                true));
        group.addChild(new SettingItem(82,
                R.drawable.icon_volume_adv,
                R.string.sc_volume_setting,
                true));
        return group;
    }

    private SettingGroup createRelayTriggerGroup() {
        SettingGroup group = new SettingGroup(null,
                null,
                R.string.relay_trigger_duration);

        group.addChild(new SettingItem(97,
                R.drawable.icon_lock1_adv,
                R.string.txtLock1,
                true));
        group.addChild(new SettingItem(98,
                R.drawable.icon_lock2_adv,
                R.string.txtLock2,
                true));
        group.addChild(new SettingItem(99,
                R.drawable.icon_doorbell_adv,
                R.string.txtDoorbell,
                true));
        return group;
    }

    private SettingGroup createDeviceSettingsGroup() {
        SettingGroup group = new SettingGroup(null,
                null,
                R.string.device_settings);

        group.addChild(new SettingItem(129,
                R.drawable.icon_information_adv,
                R.string.txtDeviceInfo,
                true));
        return group;
    }

    /**
     * List order is display order. The adapter's initial selection is the first child of the first
     * group, which is the admin password item.
     */
    private List<SettingGroup> buildGroups() {
        List<SettingGroup> groups = new ArrayList<SettingGroup>();
        groups.add(createBasicSettingsGroup());
        groups.add(createSensitivityGroup());
        groups.add(createSdCardGroup());
        groups.add(createVideoGroup());
        groups.add(createPowerManagementGroup());
        groups.add(createDoorbellSoundsGroup());
        groups.add(createRelayTriggerGroup());
        groups.add(createDeviceSettingsGroup());
        return groups;
    }

    /**
     * Shows the waiting dialog, starts the timeout, then posts commands 5 and 47. Whatever
     * dismisses the dialog first also suppresses the timeout toast.
     */
    private void loadSettings() {
        // A load that a pause cut short leaves its dialog up; the new one takes its place.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new WaitingDialog(getActivity(),
                getText(R.string.txtTimeStampFetchSetting).toString());
        progressDialog.show();
        // Only onFinish matters; the ticks are ignored.
        timeoutTimer = new CountDownTimer(15000, 1000) {

            public void onTick(long millisUntilFinished) {
                // not care
            }

            public void onFinish() {
                // Toasts only if the dialog is still up, meaning nothing else has closed it yet.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    ToastHelper.showToast(getActivity(), getText(R.string.advance_setting_timeout).toString());
                }
                // Lets onPause skip cancelling a timer that has already finished.
                timeoutTimer = null;
            }
        }.start();
        postCommand(5, null);
        postCommand(47, null);
    }

    /**
     * Always a PayloadCommandEvent, even when o is null.
     */
    private void postCommand(int type, Object o) {
        CommandEvent event = new PayloadCommandEvent();
        event.setType(type);
        event.setPayload(o);
        EventBus.getDefault().post(event);
    }

    /**
     * For commands that need only a type; nothing is attached.
     */
    private void postSimpleCommand(int type) {
        CommandEvent event = new SimpleCommandEvent();
        event.setType(type);
        EventBus.getDefault().post(event);
    }

    private void initList(View view) {
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
        // Removes the default expand indicator; the adapter keeps every group expanded anyway.
        expandableListView.setGroupIndicator(null);

        groups = buildGroups();
        // The adapter shares this list, so changes to its items show after notifyDataSetChanged.
        adapter = new SettingListAdapter(getActivity(), groups);
        adapter.setItemClickListener(this.itemClickListener);
        expandableListView.setAdapter(adapter);

        ImageButton buttonBack = (ImageButton) view.findViewById(R.id.btnBack);
        buttonBack.setOnClickListener(backClickListener);
    }

    private void initViews(View view) {
        initList(view);
    }

    public static AdvancedSettingListFragment newInstance() {
        AdvancedSettingListFragment fragment = new AdvancedSettingListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("hsc", "FragmentScAdvancedSettingList - onCreateView");
        View view = inflater.inflate(R.layout.fragment_sc_advanced_setting_list,
                container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        Log.v("hsc", "FragmentScAdvancedSettingList - onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Log.v("hsc", "FragmentScAdvancedSettingList - onPause");
        super.onPause();
        // Leaves the bus before stopping the timer so no event arrives while paused. Cancelling
        // keeps the timeout toast from firing while paused.
        EventBus.getDefault().unregister(this);
        // the timer clears itself once it has finished
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        Log.v("hsc", "FragmentScAdvancedSettingList - onResume");
        super.onResume();
        EventBus.getDefault().register(this);
        if (needsRefresh) {
            loadSettings();
        }

    }

    @Override
    public void onStart() {
        Log.v("hsc", "FragmentScAdvancedSettingList - onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.v("hsc", "FragmentScAdvancedSettingList - onStart");
        super.onStop();
    }

    /**
     * The results that the hosting screen posts back for the commands above: the type is the
     * command's, the code is set (commands carry none) and the payload holds what the camera
     * answered. Each result closes the waiting dialog of its command.
     */
    @Subscribe
    public void onCommandResult(PayloadCommandEvent event) {
        if (event.getCode() == null) {
            return;
        }
        switch (event.getType()) {
            case 5: // device information, the answer to loadSettings
                deviceInfo = (DeviceInfo2) event.getPayload();
                needsRefresh = false;
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
                break;
            case 15: // notification
                findItem(8).enableSwitch((Boolean) event.getPayload());
                break;
            case 17: // motion detection
                findItem(17).enableSwitch((Boolean) event.getPayload());
                break;
            case 21: // overwrite SD card
                findItem(33).enableSwitch((Boolean) event.getPayload());
                break;
            case 49: // firmware check: 1 means the server has a newer firmware
                if (event.getCode() == 1) {
                    findItem(6).setButtonTextResId(R.string.sc_update);
                }
                break;
            case 53: // firmware update: code 1 reports the progress, 0 the end, below 0 a failure
                if (firmwareProgressDialog != null) {
                    if (event.getCode() == 1) {
                        firmwareProgressDialog.setMessage(getString(R.string.sc_firmware_updating)
                                + " " + event.getPayload() + "%");
                        return;
                    }
                    firmwareProgressDialog.dismiss();
                    firmwareProgressDialog = null;
                }
                findItem(6).setButtonTextResId(R.string.sc_check);
                break;
            default:
                break;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        adapter.notifyDataSetChanged();
    }

    private SettingItem findItem(int id) {
        for (SettingGroup group : groups) {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChild(i).getId() == id) {
                    return group.getChild(i);
                }
            }
        }
        return null;
    }

    /**
     * Starts only if deviceInfo reports a free space of at least 10; below that, or with no device
     * information from the camera, only the no-SD-card dialog is shown.
     */
    private void updateFirmware() {
        Log.v("hsc", "update firmware");
        if (deviceInfo == null || deviceInfo.getFreeSpace() < 10) {
            showNoSdCardDialog();
            return;
        }
        // Dismisses any earlier progress dialog so only one is on screen.
        if (firmwareProgressDialog != null) {
            firmwareProgressDialog.dismiss();
        }
        FirmwareProgressDialog dialog = new FirmwareProgressDialog(getActivity());
        dialog.setTitle(getResources().getString(R.string.sc_firmware_update));
        dialog.setMessage(getResources().getString(R.string.sc_firmware_updating));
        dialog.show();
        firmwareProgressDialog = dialog;

        // The request is posted only after the progress dialog is showing.
        postCommand(53, null);
    }

    private void showNoSdCardDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setContent(getActivity().getResources().getString(R.string.no_sd_card_for_firmware_update));
        dialog.setCancelable(false);
        dialog.setRightButton(getActivity().getResources().getString(R.string.btn_ok), null);
        dialog.show2();
    }
}
