/*
 * Builds short schedule labels made of the selected days plus a 12-hour time. init stores the
 * activity and the start and end times, and appendSelectedDays or appendDay fill a shared day
 * buffer. Each text getter turns that buffer into a label and then clears it, so days must be
 * appended again before each getter call.
 */
package com.velvalia.main;

import android.app.Activity;

import com.velvalia.app02hd.R;

public class ScheduleSummary {
    private int startHour = 0;
    private int startMinute = 0;
    private int endHour = 0;
    private int endMinute = 0;
    private String startTimeText = null;
    private String endTimeText = null;
    private StringBuilder selectedDays = new StringBuilder("");
    private Activity activity;

    private static String padTwoDigits(int i) {
        if (i >= 10) return String.valueOf(i);
        else return "0" + String.valueOf(i);
    }

    public String formatTime(int hourOfDay, int minute) {
        // 12-hour conversion: 13 gives 01 PM, 12 gives 12 PM and 0 gives 12 AM.
        boolean isPm = hourOfDay >= 12;
        // For example, formatTime(9, 5) gives "09:05" followed directly by the AM resource text,
        // with no space between them.
        String hour = padTwoDigits((hourOfDay > 12) ? hourOfDay - 12 : (hourOfDay == 0 ? 12 : hourOfDay));
        String minuteString = padTwoDigits(minute);
        return hour + ":" + minuteString + (isPm?activity.getString(R.string.timeSchedulePM): activity.getString(R.string.timeScheduleAM));
    }

    public String getEndTimeText() {
        endTimeText = activity.getString(R.string.please_setup);
        if (selectedDays.length() != 0) {
            // 星期几/HHMM
            endTimeText = selectedDays.delete(selectedDays.length()-1, selectedDays.length()).append(" " + formatTime(endHour, endMinute)).toString();
            selectedDays.delete(0, selectedDays.length());
        }
        return endTimeText;
    }

    public String getStartTimeText() {
        startTimeText = activity.getString(R.string.please_setup);
        if (selectedDays.length() != 0) {
            // 星期几/HHMM
            startTimeText = selectedDays.delete(selectedDays.length()-1, selectedDays.length()).append(" " + formatTime(startHour, startMinute)).toString();
            selectedDays.delete(0, selectedDays.length());
        }
        return startTimeText;
    }

    public void init(Activity activity, int startHour, int startMinute, int endHour, int endMinute) {
        this.activity = activity;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    public void appendSelectedDays(int dayBits) {
        // Checks bits 0 to 12, but appendDay only knows 0 (Sunday) to 6 (Saturday), so higher bits
        // add nothing; dayBits 3 appends "Sun/Mon/".
        for (int i = 0, day = 0; i < 13; ++i, ++day) {
            if ((dayBits & (1 << day)) != 0) {
                appendDay(day);
            }
        }
    }

    public void appendDay(int day) {
        switch (day) {
            case 0: selectedDays.append("Sun/"); break;
            case 1: selectedDays.append("Mon/"); break;
            case 2: selectedDays.append("Tue/"); break;
            case 3: selectedDays.append("Wed/"); break;
            case 4: selectedDays.append("Thu/"); break;
            case 5: selectedDays.append("Fri/"); break;
            case 6: selectedDays.append("Sat/"); break;
        }
    }
}
