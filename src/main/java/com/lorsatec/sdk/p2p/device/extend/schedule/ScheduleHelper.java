/*
 * Keeps a local, index-based copy of a device's schedule entries in step with the device over
 * IO-control messages. readAllSchedulesStatus sends a request, and its 519 reply rebuilds the list
 * of schedules together with a parallel list of delete flags. The list is read from fixed-length
 * records that start after an 8-byte header. createSchedule, updateSchedule and deleteSchedule
 * send requests. Their replies append the new entry, report a failure, or remove the flagged
 * entries once every delete reply has arrived. Results reach the Context only if it implements
 * OnScheduleHelperListener. The constructor registers the listener, and stopScheduleHelper
 * unregisters it and empties both lists.
 */
package com.lorsatec.sdk.p2p.device.extend.schedule;

import android.content.Context;

import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.ArrayList;

public class ScheduleHelper implements IRecvIOCtrlListener {

    /**
     * Callbacks are made on the Context passed to the constructor, and only when that Context
     * implements this interface.
     */
    public interface OnScheduleHelperListener {
        public void OnScheduleHelper_DisconnectListener();
        public void OnScheduleHelper_Fail(int errorCode);
        public void OnScheduleHelper_DismissWaitDialogListener();

    }

    /**
     * Any error code other than this value is treated as success on an add reply.
     */
    private static final int FAIL=1;

    private Context mContext=null;
    /**
     * Holds the last request payload sent. The add-reply handler builds the new entry from it, so
     * the entry comes from whatever request was sent last before the 517 reply arrives.
     */
    private volatile byte[] bytData;
    /**
     * Count from the last get reply, clamped to the records actually present.
     */
    private int totalScheduleCount=0;
    private Ex_IOCTRL_Schedule mSchedule=null;
    /**
     * Index i of this list and of mDeleteScheduleList refer to the same schedule, so every add or
     * remove touches both.
     */
    private ArrayList<Ex_IOCTRL_Schedule> mEx_IOCTRL_ScheduleList=new ArrayList<>();
    private ArrayList<Boolean> mDeleteScheduleList=new ArrayList<Boolean>();
    private P2PDev m_curCamera = null;

    /**
     * Number of delete replies still awaited. It is set by deleteSchedule and decremented for each
     * 523 reply.
     */
    private int mDeleteCount = 0;

    public static final int MESSAGE_CREATE_FAIL=100;
    public static final int MESSAGE_UPDATE_FAIL=101;

    public ScheduleHelper(Context context, P2PDev m_curCamera)
    {
        mContext= context;
        this.m_curCamera = m_curCamera;
        this.m_curCamera.regRecvIOCtrlListener(this);
        // Used only to encode requests and decode replies. It is never placed in the list.
        mSchedule=new Ex_IOCTRL_Schedule();
        this.mEx_IOCTRL_ScheduleList.clear();
        this.mDeleteScheduleList.clear();
    }

    private void createDeleteScheduleList()
    {
        for(int i=0;i<totalScheduleCount;i++)
            mDeleteScheduleList.add(false);
    }

    private void createIOCTRLforMultiSchedule()
    {
        for(int i=0;i<totalScheduleCount;i++)
            mEx_IOCTRL_ScheduleList.add(new Ex_IOCTRL_Schedule());
    }

    public void createSchedule(int hour, int min, String content, int wday, int onoff, int command)
    {
        // Converts the UI position to a device command. For example, position 0 becomes command
        // 0x03.
        short mCommand= transPositionToCommand(command);
        // Id 0 is used for a new entry. hour, min, wday and onoff are truncated to a byte, and
        // content uses the platform default charset.
        bytData = mSchedule.setNewScheduleParameters(0, mCommand, (byte) hour, (byte) min, content.getBytes(), (byte) wday, (byte) onoff);
        m_curCamera.sendIOCtrl_outer(516 /* add schedule request */, bytData, bytData.length);
    }

    public void deleteSchedule()
    {
        // The full count is taken before any request is sent. For example, flags [true, false,
        // true] send 2 requests, and the entries are removed only after the second 523 reply.
        mDeleteCount=0;
        for(int i=0;i<mDeleteScheduleList.size();i++)
        {
            if(mDeleteScheduleList.get(i)==true)
                mDeleteCount++;
        }

        for(int i=0;i<mDeleteScheduleList.size();i++)
        {
            if(mDeleteScheduleList.get(i)==true)
            {
                Ex_IOCTRL_Schedule ex_IOCTRL_Schedule=mEx_IOCTRL_ScheduleList.get(i);
                byte[] deleteData = ex_IOCTRL_Schedule.deleteSchedule(ex_IOCTRL_Schedule.getId());
                m_curCamera.sendIOCtrl_outer(522 /* delete schedule request */, deleteData, deleteData.length);
            }
        }
    }

    public int getActionPos(int position)
    {
        // An unknown stored command is reported as position 0.
        return transCommandToPosition(mEx_IOCTRL_ScheduleList.get(position).getCommand());
    }

    public String getContent(int position)
    {
        String res=mEx_IOCTRL_ScheduleList.get(position).getContent();
        // Removes the NUL padding of the fixed-length content field.
        res=res.replace("\0","");
        return res;
    }

    public boolean getEnable(int position)
    {
        byte enable= mEx_IOCTRL_ScheduleList.get(position).getEnable();

        // Only 0x01 counts as enabled.
        return (enable==0x01 ? true:false);
    }

    public int getHour(int position)
    {
        int hour = mEx_IOCTRL_ScheduleList.get(position).getHour();
        return hour;
    }

    public int getMin(int position)
    {
        int min = mEx_IOCTRL_ScheduleList.get(position).getMin();
        return min;
    }

    public ArrayList getMultiScheduleList()
    {
        // Returns the field itself, so changes made by the caller alter the helper's state.
        return mEx_IOCTRL_ScheduleList;
    }

    public int getScheduleItemSize()
    {
        return mEx_IOCTRL_ScheduleList.size();
    }

    public int getWday(int position)
    {
        return mEx_IOCTRL_ScheduleList.get(position).getWday();
    }

    public boolean isAnyDeletedSchedule()
    {
        return mDeleteScheduleList.contains(true);
    }

    @Override
    public void onRecvIOCtrlData(int avIOCtrlMsgType, Object obj, byte[] bytData) {

        if(avIOCtrlMsgType==519 /* get schedule response */)
        {
            totalScheduleCount=mSchedule.getScheduleCount(bytData);
            // Counts the records that fit after the 8-byte header. With 52-byte records, a
            // 112-byte reply gives (112 - 8) / 52 = 2.
            int availableCount = (bytData == null) ? 0 : Math.max(0, (bytData.length - 8) / Ex_IOCTRL_Schedule.RECORD_LENGTH);
            // Clamping keeps setMultiScheduleStatus inside the array. A reported count of 5 with 2
            // records becomes 2, and a negative count becomes 0.
            if(totalScheduleCount < 0)
                totalScheduleCount = 0;
            else if(totalScheduleCount > availableCount)
                totalScheduleCount = availableCount;
            // the reply holds all the schedules, so it replaces those read before
            mEx_IOCTRL_ScheduleList.clear();
            mDeleteScheduleList.clear();
            // Both lists are rebuilt to the same length, totalScheduleCount.
            createIOCTRLforMultiSchedule();
            createDeleteScheduleList();
            setMultiScheduleStatus(bytData);
            if(mContext instanceof OnScheduleHelperListener)
            {
                ((OnScheduleHelperListener)mContext).OnScheduleHelper_DismissWaitDialogListener();
            }
        }
        else if(avIOCtrlMsgType==517 /* add schedule response */)
        {
            Ex_IOCTRL_Schedule schedule=mSchedule;
            int err = schedule.getErrorCode(bytData);
            if( err == FAIL)
            {
                if(mContext instanceof OnScheduleHelperListener)
                {
                    ((OnScheduleHelperListener)mContext).OnScheduleHelper_Fail(MESSAGE_CREATE_FAIL);
                }
            }
            else
            {
                // the added entry is built from the last sent request, its id from the response
                if(this.bytData.length >= Ex_IOCTRL_Schedule.RECORD_LENGTH){
                    // The new entry goes at the end, so getScheduleItemSize()-1 is its index.
                    mEx_IOCTRL_ScheduleList.add(new Ex_IOCTRL_Schedule());
                    mEx_IOCTRL_ScheduleList.get(getScheduleItemSize()-1).setCurrentScheduleParameters(this.bytData, 0);
                    // Here bytData is the reply parameter, which supplies the id. this.bytData is
                    // the sent request, which supplies the other fields.
                    mEx_IOCTRL_ScheduleList.get(getScheduleItemSize()-1).setId(bytData);
                    // Keeps the delete flags the same length as the schedule list.
                    mDeleteScheduleList.add(false);
                }
            }

            // The wait dialog is dismissed after a failure as well as after a success.
            if(mContext instanceof OnScheduleHelperListener)
            {
                ((OnScheduleHelperListener)mContext).OnScheduleHelper_DismissWaitDialogListener();
            }
        }
        else if(avIOCtrlMsgType==521 /* modify schedule response */)
        {
            Ex_IOCTRL_Schedule schedule=mSchedule;
            // On success nothing local changes, because updateSchedule already wrote the new
            // values into the local entry when it sent the request.
            int err = schedule.getErrorCode(bytData);
            if( err == FAIL)
            {
                if(mContext instanceof OnScheduleHelperListener)
                {
                    ((OnScheduleHelperListener)mContext).OnScheduleHelper_Fail(MESSAGE_UPDATE_FAIL);
                }
            }
        }
        else if(avIOCtrlMsgType==523 /* delete schedule response */)
        {

            // Every delete reply decrements the count whatever its result.
            mDeleteCount--;
            if(mDeleteCount==0)
            {
                // Walking backwards keeps indices that have not been visited yet from shifting.
                // With flags at 0 and 2, index 2 is removed first and then index 0.
                for(int i=mDeleteScheduleList.size()-1;i>=0;i--)
                {
                    if(mDeleteScheduleList.get(i)==true)
                    {
                        mEx_IOCTRL_ScheduleList.remove(i);
                        mDeleteScheduleList.remove(i);
                    }
                }

                if(mContext instanceof OnScheduleHelperListener)
                {
                    ((OnScheduleHelperListener)mContext).OnScheduleHelper_DismissWaitDialogListener();
                }
            }
        }
        else if(avIOCtrlMsgType==5006)
        {
            // Message type 5006 is passed on to the disconnect callback.
            if(mContext instanceof OnScheduleHelperListener)
            {
                ((OnScheduleHelperListener)mContext).OnScheduleHelper_DisconnectListener();
            }
        }
    }

    public void readAllSchedulesStatus()
    {
        bytData=mSchedule.getAllScheduleStatus();
        m_curCamera.sendIOCtrl_outer(518 /* get schedule request */, bytData, bytData.length);
    }

    private void regRecvIOCtrlListener()
    {
        m_curCamera.regRecvIOCtrlListener(this);
    }

    private void unregRecvIOCtrlListener()
    {
        m_curCamera.unregRecvIOCtrlListener(this);
    }

    public void setActionCommand(int position, int command)
    {
        mEx_IOCTRL_ScheduleList.get(position).setCommand(transPositionToCommand(command));
    }

    public void setContent(int position, String content)
    {
        // Like setHour, setMin, setWday and setActionCommand, this changes only the local entry.
        // updateSchedule is needed to send it.
        mEx_IOCTRL_ScheduleList.get(position).setContent(content);
    }

    public void setDeleteScheduleList(int position,boolean isDelete)
    {
        // The position must lie within the list from the last read or add.
        mDeleteScheduleList.set(position,isDelete);
    }

    public void setEnable(int position, boolean isEnable)
    {
        mEx_IOCTRL_ScheduleList.get(position).setEnable((byte) (isEnable?0x01:0x00));
        // Unlike the other setters, this also sends a modify request carrying all of the entry's
        // current fields.
        updateSchedule(position, getHour(position), getMin(position), getContent(position), getWday(position), getEnable(position), getActionPos(position));
    }

    public void setHour(int position,int hour)
    {
        mEx_IOCTRL_ScheduleList.get(position).setHour((byte)hour);
    }

    // schedule entries start at offset 8, 52 bytes each
    private void setMultiScheduleStatus(byte[] bytData) {
        // Entry i starts at 8 + i * RECORD_LENGTH. With 52-byte records, entry 2 starts at 112.
        int skip=8;
        for(int i=0;i<totalScheduleCount;i++){
            mEx_IOCTRL_ScheduleList.get(i).setCurrentScheduleParameters(bytData,skip);
            skip=skip+Ex_IOCTRL_Schedule.RECORD_LENGTH;
        }
    }

    public void setMin(int position,int min)
    {
        mEx_IOCTRL_ScheduleList.get(position).setMin((byte) min);
    }

    public void setWday(int position, int wday)
    {
        mEx_IOCTRL_ScheduleList.get(position).setWday((byte) wday);
    }

    public void stopScheduleHelper()
    {

        unregRecvIOCtrlListener();
        // With the lists emptied and the listener gone, the position-based getters throw
        // IndexOutOfBoundsException.
        mEx_IOCTRL_ScheduleList.clear();
        mDeleteScheduleList.clear();
    }

    private int transCommandToPosition(int command)
    {
        int position;
        switch (command) {
            case 0x01:
                position = 4;
                break;
            case 0x02:
                position = 1;
                break;
            case 0x03:
                position =0;
                break;
            case 0x04:
                position =3;
                break;
            case 0x05:
                position =2;
                break;
            default:
                // An unknown command maps to 0, the same position as 0x03. For example, command
                // 0x07 becomes position 0 and is sent back as 0x03.
                position =0;
                break;
        }
        return position;
    }

    // inverse of transCommandToPosition
    private short transPositionToCommand(int position)
    {
        int command;
        switch (position) {
            case 0:
                command = 0x03;
                break;
            case 1:
                command = 0x02;
                break;
            case 2:
                command = 0x05;
                break;
            case 3:
                command = 0x04;
                break;
            case 4:
                command = 0x01;
                break;
            default:
                // An out-of-range position sends 0x00, which transCommandToPosition reads back as
                // 0.
                command = 0x00;
                break;
        }
        return (short)command;
    }

    public void updateSchedule(int position, int hour, int min, String content, int wday, boolean onoff, int command)
    {

            Ex_IOCTRL_Schedule schedule=mEx_IOCTRL_ScheduleList.get(position);
            short mCommand= transPositionToCommand(command);
            // Reusing the stored id makes the device modify that entry instead of adding a new
            // one.
            bytData = schedule.setNewScheduleParameters(schedule.getId(), mCommand, (byte) hour, (byte) min, content.getBytes(), (byte) wday, (byte) (onoff ? 0x01 : 0x00));
            m_curCamera.sendIOCtrl_outer(520 /* modify schedule request */, bytData, bytData.length);
            // The local entry is overwritten from the sent payload at offset 0 before the 521
            // reply arrives, so it keeps the new values even if the device reports a failure.
            mEx_IOCTRL_ScheduleList.get(position).setCurrentScheduleParameters(bytData, 0);
    }
}
