/*
 * Sends pan/tilt commands to one P2PDev as 8-byte payloads under the single PTZ command code. Byte
 * 0 holds the action and byte 1 a parameter. Each send passes the same payload to updateRecvIOCtrl
 * and then to sendIOCtrl_outer. LongClickToCenter maps a touch point to a grid and issues at most
 * one horizontal and one vertical move. The step count grows with the point's distance from the
 * centre.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.Arrays;

public class EX_IOCTRL_PTAction {
    final static public int IOCTRL_TYPE_PTZ_COMMAND = 0x09;
    P2PDev m_curCamera = null;
    public EX_IOCTRL_PTAction(P2PDev curCamera) {
        super();
        this.m_curCamera = curCamera;
    }

    /**
     * Scales each coordinate to the range 0 to 5 by multiplying by 5 and dividing by the view
     * size, then rounds the result to pick a move.
     */
    private void calculateLongClickToCenter(float x, float y, float mViewWidth, float mViewHight) {
        float mCaseX = 5 * x;
        float mCaseY = 5 * y;
        mCaseX /= mViewWidth;
        mCaseY /= mViewHight;
        DebugName.Debug(DebugName.LONG_CLICK_TO_CENTER, "calculateLongClickToCenter" , "EX_IOCTRL_PTAction" , "x=" + x + " y=" + y + " mViewWidth=" +
                        mViewWidth + " mViewHight=" + mViewHight + "\n case(x)=" + Math.round(mCaseX) + " case(y)=" + Math.round(mCaseY));
        int respX = 0;
        int respY = 0;
        // With width 1000, x=100 gives 0.5, rounded to 1, so moveLeft(2). x=450 gives 2.25,
        // rounded to 2, so no move. x=950 gives 4.75, rounded to 5, so moveRight(4). Points
        // outside the view round to values with no case, and that axis sends nothing.
        switch (Math.round(mCaseX)) {
            case 0:
                respX = moveLeft(4);
                break;
            case 1:
                respX = moveLeft(2);
                break;
            case 2:
                respX = 0;
                break;
            case 3:
                respX = moveRight(2);
                break;
            case 4:
            case 5:
                respX = moveRight(4);
                break;
        }
        // The vertical axis works the same way, with row 0 at the top mapping to upward moves.
        switch (Math.round(mCaseY)) {
            case 0:
                respY = moveUp(4);
                break;
            case 1:
                respY = moveUp(2);
                break;
            case 2:
                respY = 0;
                break;
            case 3:
                respY = moveDown(2);
                break;
            case 4:
            case 5:
                respY = moveDown(4);
                break;
        }
        // A negative send result is only logged; nothing is retried and the caller is not told.
        if (respX < 0 || respY < 0) {
            DebugName.Debug(DebugName.LONG_CLICK_TO_CENTER, "calculateLongClickToCenter", "EX_IOCTRL_PTAction", "respX<0 = " + (respX < 0) + " respY<0 = " + (respY < 0));
        }
    }

    private int moveUp(int steps) {
        DebugName.Debug(DebugName.LONG_CLICK_TO_CENTER, "moveUp", "EX_IOCTRL_PTAction", "step=" + steps);
        byte buff[];
        buff = new byte[8];
        int offset = 0;
        Arrays.fill(buff , offset , 8 , (byte) 0);
        // Action codes in byte 0 are 1 up, 2 down, 3 left and 4 right; byte 1 carries the step
        // count.
        buff[offset++] = (byte)1;
        buff[offset++] = (byte)steps;
        m_curCamera.updateRecvIOCtrl(IOCTRL_TYPE_PTZ_COMMAND, buff);
        return m_curCamera.sendIOCtrl_outer(IOCTRL_TYPE_PTZ_COMMAND, buff, buff.length);
    }

    private int moveDown(int steps) {
        DebugName.Debug(DebugName.LONG_CLICK_TO_CENTER, "moveDown", "EX_IOCTRL_PTAction", "step=" + steps);
        byte buff[];
        buff = new byte[8];
        int offset = 0;
        Arrays.fill(buff , offset , 8 , (byte) 0);
        buff[offset++] = (byte)2;
        buff[offset++] = (byte)steps;
        m_curCamera.updateRecvIOCtrl(IOCTRL_TYPE_PTZ_COMMAND, buff);
        return m_curCamera.sendIOCtrl_outer(IOCTRL_TYPE_PTZ_COMMAND, buff, buff.length);
    }

    private int moveLeft(int steps) {
        DebugName.Debug(DebugName.LONG_CLICK_TO_CENTER, "moveLeft", "EX_IOCTRL_PTAction", "step=" + steps);
        byte buff[];
        buff = new byte[8];
        int offset = 0;
        Arrays.fill(buff , offset , 8 , (byte) 0);
        buff[offset++] = (byte)3;
        buff[offset++] = (byte)steps;
        m_curCamera.updateRecvIOCtrl(IOCTRL_TYPE_PTZ_COMMAND, buff);
        return m_curCamera.sendIOCtrl_outer(IOCTRL_TYPE_PTZ_COMMAND, buff, buff.length);
    }

    private int moveRight(int steps) {
        DebugName.Debug(DebugName.LONG_CLICK_TO_CENTER, "moveRight", "EX_IOCTRL_PTAction", "step=" + steps);
        byte buff[];
        buff = new byte[8];
        int offset = 0;
        Arrays.fill(buff , offset , 8 , (byte) 0);
        buff[offset++] = (byte)4;
        buff[offset++] = (byte)steps;
        m_curCamera.updateRecvIOCtrl(IOCTRL_TYPE_PTZ_COMMAND, buff);
        return m_curCamera.sendIOCtrl_outer(IOCTRL_TYPE_PTZ_COMMAND, buff, buff.length);
    }
    public void LongClickToCenter(float x, float y, float mViewWidth, float mViewHight) {
        // A zero or negative size would break the scaling, so the call returns without sending
        // anything.
        if (mViewWidth <= 0 || mViewHight <= 0) {
            return;
        }
        calculateLongClickToCenter(x, y, mViewWidth, mViewHight);
    }
    /**
     * Both values are truncated to their low byte, and the send result is returned to the caller.
     */
    public int sendIOCtrl_PTAction( int action, int para ) {
        byte buff[] = new byte[8];
        int i = 0;
        Arrays.fill(buff, i, buff.length, (byte) 0);
        buff[i++] = (byte) action;
        buff[i++] = (byte) para;
        m_curCamera.updateRecvIOCtrl(IOCTRL_TYPE_PTZ_COMMAND, buff);
        int ret = m_curCamera.sendIOCtrl_outer(IOCTRL_TYPE_PTZ_COMMAND, buff, buff.length);
        return ret;
    }
    public void sendIOCtrl_PTAction_new(int action, int object)
    {
        byte buff[] = new byte[8];
        int offset = 0;
        Arrays.fill(buff, offset, buff.length, (byte) 0);
        buff[offset++] = (byte) action;

        // An object outside 0 to 2 leaves byte 1 zero, which on the wire is the same as object 0.
        if( object >= 0 && object <= 2 )
            buff[offset++] = (byte) object;

        m_curCamera.updateRecvIOCtrl(IOCTRL_TYPE_PTZ_COMMAND, buff);
        // The send result is discarded, unlike in sendIOCtrl_PTAction.
        m_curCamera.sendIOCtrl_outer(IOCTRL_TYPE_PTZ_COMMAND, buff , buff.length);
    }
}
