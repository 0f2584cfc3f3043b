/*
 * Edits one schedule entry from the activity's ScheduleHelper and hands the result back through
 * the activity's save and cancel methods. The position argument both picks the entry and decides
 * whether the form starts filled in. The fields are read only when Save is tapped, and the seven
 * day boxes are then packed into one bitmask.
 */
package com.velvalia.schedule;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.lorsatec.sdk.p2p.device.extend.schedule.ScheduleHelper;
import com.velvalia.app02hd.R;

/**
 * One schedule: time, content, week days (bit 0 Sunday to bit 6 Saturday) and action. The
 * argument ScheduleItemPos is its position; the schedule count means a new one.
 */
public class ScheduleItemFragment extends Fragment {

    public interface ScheduleItemListener {
        /**
         * actionPos is the spinner index into the schedule_action array, and position is returned
         * unchanged from the fragment's argument.
         */
        void onSaveSchedule(int position, int hour, int minute, String content, int wday, int actionPos);

        void onCancelSchedule();
    }

    /**
     * An array index equals the bit index in wday, so ckb_day_0 maps to bit 0.
     */
    private static final int[] DAY_IDS = {R.id.ckb_day_0, R.id.ckb_day_1, R.id.ckb_day_2, R.id.ckb_day_3,
            R.id.ckb_day_4, R.id.ckb_day_5, R.id.ckb_day_6};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.schedule_item, container, false);
        // The host must be an ActivitySchedule; any other activity throws ClassCastException here.
        final ActivitySchedule activity = (ActivitySchedule) getActivity();
        ScheduleHelper helper = activity.getScheduleHelper();
        // Bundle.getInt returns 0 when the key is absent, which would open the first schedule.
        final int position = getArguments().getInt("ScheduleItemPos");

        final TimePicker time = (TimePicker) view.findViewById(R.id.tpk_schedule_time);
        final EditText content = (EditText) view.findViewById(R.id.edt_schedule_content);
        final Spinner action = (Spinner) view.findViewById(R.id.spn_schedule_action);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.schedule_action,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        action.setAdapter(adapter);

        // A position at or past the count (e.g. count 3, position 3) skips filling in, so a new
        // schedule starts with the widgets' defaults.
        if (position < helper.getScheduleItemSize()) {
            time.setHour(helper.getHour(position));
            time.setMinute(helper.getMin(position));
            content.setText(helper.getContent(position));
            // Example: wday 34 (binary 0100010) checks bit 1 and bit 5, Monday and Friday.
            for (int day = 0; day < DAY_IDS.length; day++) {
                ((CheckBox) view.findViewById(DAY_IDS[day])).setChecked((helper.getWday(position) & (1 << day)) != 0);
            }
            action.setSelection(helper.getActionPos(position));
        }

        view.findViewById(R.id.btn_schedule_save).setOnClickListener(v -> {
            // Rebuilt from the boxes on every tap, so leaving all days unchecked sends 0.
            int wday = 0;
            for (int day = 0; day < DAY_IDS.length; day++) {
                if (((CheckBox) view.findViewById(DAY_IDS[day])).isChecked()) {
                    wday |= 1 << day;
                }
            }
            activity.onSaveSchedule(position, time.getHour(), time.getMinute(), content.getText().toString(),
                    wday, action.getSelectedItemPosition());
        });
        // Cancel reads none of the fields, so edits are dropped.
        view.findViewById(R.id.btn_schedule_cancel).setOnClickListener(v -> activity.onCancelSchedule());
        return view;
    }
}
