/*
 * Builds the byte packets of the schedule requests and reads the replies; one instance can also
 * hold a schedule decoded from a list reply and edited through its setters. The request builders
 * take their values from their arguments, not from the fields, so the setters and the builders
 * work independently. The reply readers take the whole reply rather than an offset into it.
 */
package com.lorsatec.sdk.p2p.device.extend.schedule;

import com.lorsatec.sdk.general.Packet;

import java.nio.charset.StandardCharsets;

/**
 * One schedule of the device, and the schedule packets, little-endian. A schedule is a 52-byte
 * record: bytes 0-3 the id, 4-5 the command, 6 hour, 7 minute, 8 the days of the week, 9 enabled,
 * 12-51 the content text (NUL-padded). Requests: add IO 516 and modify IO 520 carry one record
 * (id 0 for a new one), list IO 518 eight zero bytes, delete IO 522 the id in bytes 0-3. Replies
 * start with the error code in bytes 0-3 (1 = failed); the add reply (517) has the new id in
 * bytes 4-7, the list reply (519) the count in bytes 4-7 and the records from byte 8.
 */
public class Ex_IOCTRL_Schedule {
    public static final int RECORD_LENGTH = 52;
    public static final int CONTENT_LENGTH = 40;
    private int id = 0;
    private short command = 0;
    private byte hour = 0;
    private byte min = 0;
    private byte wday = 0;
    private byte enable = 0;
    private String content = "";

    public byte[] setNewScheduleParameters(int id, short command, byte hour, byte min, byte[] content, byte wday, byte onoff) {
        byte[] record = new byte[RECORD_LENGTH];
        System.arraycopy(Packet.intToByteArray_Little(id), 0, record, 0, 4);
        record[4] = (byte) command;
        // Written little-endian by hand: command 0x0102 gives byte 4 = 0x02 and byte 5 = 0x01.
        record[5] = (byte) (command >> 8);
        record[6] = hour;
        record[7] = min;
        record[8] = wday;
        record[9] = onoff;
        // Content past 40 bytes is cut; bytes 10-11 and any unused content bytes stay 0.
        System.arraycopy(content, 0, record, 12, Math.min(content.length, CONTENT_LENGTH));
        return record;
    }

    /**
     * Needs 52 bytes from offset; in the list reply the i-th record starts at 8 + i × 52.
     */
    public void setCurrentScheduleParameters(byte[] data, int offset) {
        id = Packet.byteArrayToInt_Little(data, offset);
        command = (short) Packet.byteArrayToShort_Little(data, offset + 4);
        hour = data[offset + 6];
        min = data[offset + 7];
        wday = data[offset + 8];
        enable = data[offset + 9];
        // All 40 bytes are decoded, so the NUL padding stays in the string.
        content = new String(data, offset + 12, CONTENT_LENGTH, StandardCharsets.UTF_8);
    }

    public byte[] getAllScheduleStatus() {
        return new byte[8];
    }

    public byte[] deleteSchedule(int id) {
        byte[] request = new byte[8];
        // Bytes 4-7 stay 0.
        System.arraycopy(Packet.intToByteArray_Little(id), 0, request, 0, 4);
        return request;
    }

    public int getErrorCode(byte[] reply) {
        // A missing or too-short reply counts as failed, giving 1.
        return reply == null || reply.length < 4 ? 1 : Packet.byteArrayToInt_Little(reply, 0);
    }

    public int getScheduleCount(byte[] reply) {
        // A reply without bytes 4-7 gives 0 schedules.
        return reply == null || reply.length < 8 ? 0 : Packet.byteArrayToInt_Little(reply, 4);
    }

    /**
     * Takes the id that the add reply gives the new schedule.
     */
    public void setId(byte[] reply) {
        // A short reply leaves the earlier id in place.
        if (reply != null && reply.length >= 8) {
            id = Packet.byteArrayToInt_Little(reply, 4);
        }
    }

    public int getId() {
        return id;
    }

    public short getCommand() {
        return command;
    }

    public void setCommand(short command) {
        this.command = command;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public byte getEnable() {
        return enable;
    }

    public void setEnable(byte enable) {
        this.enable = enable;
    }

    public byte getHour() {
        return hour;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public byte getMin() {
        return min;
    }

    public void setMin(byte min) {
        this.min = min;
    }

    public byte getWday() {
        return wday;
    }

    public void setWday(byte wday) {
        this.wday = wday;
    }
}
