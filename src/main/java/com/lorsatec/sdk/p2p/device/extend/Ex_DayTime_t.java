/*
 * Converts between the 8-byte date-time and its fields. The constructor decodes a date-time found
 * at index 0, and the static builders encode one from fields. fromUtcMillis encodes an instant in
 * UTC, whatever the phone's time zone.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * An 8-byte date and time: bytes 0-1 the year (little-endian), then month (1-12), day, day of the
 * week (1 = Sunday, 0 when not given), hour, minute, second. It starts each 12-byte record of an
 * event list.
 */
public class Ex_DayTime_t {
    public static final int LENGTH = 8;
    public int year;
    public int month;
    public int day;
    public int wday;
    public int hour;
    public int minute;
    public int second;

    /**
     * Reads from index 0, so a record inside an event list must be copied out before it is passed
     * in.
     */
    public Ex_DayTime_t(byte[] data) {
        year = Packet.byteArrayToShort_Little(data, 0);
        month = data[2] & 0xFF;
        day = data[3] & 0xFF;
        wday = data[4] & 0xFF;
        hour = data[5] & 0xFF;
        minute = data[6] & 0xFF;
        second = data[7] & 0xFF;
    }

    public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) {
        // Each field is cut to its low byte and the year to two bytes, low byte first: a year of
        // 300 (0x012C) gives 2C 01.
        return new byte[]{(byte) year, (byte) (year >>> 8), (byte) month, (byte) day, (byte) wday,
                (byte) hour, (byte) minute, (byte) second};
    }

    public static byte[] parseContentSensorCam(int year, int month, int day, int hour, int minute, int second) {
        // Leaves the day of the week at 0, the value that means it is not given.
        return parseContent(year, month, day, 0, hour, minute, second);
    }

    /**
     * The UTC date and time of timeMillis.
     */
    public static byte[] fromUtcMillis(long timeMillis) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(timeMillis);
        // Calendar months count from 0, hence the +1; DAY_OF_WEEK already uses 1 for Sunday, as
        // the format does.
        return parseContent(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.DAY_OF_WEEK), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }
}
