/*
 * Hosts the schedule list and the schedule editor as fragments for one device, chosen by index
 * from ActivityMain.devices. It relays list and editor actions to a ScheduleHelper. The mode field
 * records which screen is showing, and listMode records whether the list is in normal or delete
 * mode; together they decide the visible header buttons and what back does. Reads, creates and
 * deletes open a progress dialog first. The list is rebuilt when that dialog is dismissed, either
 * by the helper's dismiss callback or after five seconds.
 */
package com.velvalia.schedule;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.schedule.ScheduleHelper;
import com.velvalia.app02hd.R;
import com.velvalia.main.ActivityMain;

public class ActivitySchedule extends FragmentActivity implements
        ScheduleListFragment.ScheduleListListener, ScheduleItemFragment.ScheduleItemListener,  ScheduleHelper.OnScheduleHelperListener{
	
	/**
	 * Only SCHEDULE_LIST and SCHEDULE_ITEM_SETTING are ever assigned to mode, and only the two
	 * list values to listMode; SCHEDULE_MAIN holds until the first list appears.
	 */
	public enum ScheduleMode {
		SCHEDULE_MAIN,
		SCHEDULE_LIST,
		SCHEDULE_ITEM_SETTING,
		SCHEDULE_LIST_NORMAL,
		SCHEDULE_LIST_DELETE
	}
	
	/**
	 * Index into ActivityMain.devices read from the intent; -1 when the extra is missing.
	 */
	private int itemIndex;
	private P2PDev device;


	private CheckBox deleteAllCheck;
	private ImageButton backButton;
	private ImageButton moreInfoButton;
	private TextView deleteButton;
	private ProgressDialog pDlg;
	/**
	 * Five-second fallback that closes the progress dialog if the helper has not reported back.
	 */
	private CountDownTimer timer = null;


	
	private ScheduleMode mode = ScheduleMode.SCHEDULE_MAIN;
	public ScheduleMode listMode = ScheduleMode.SCHEDULE_LIST_NORMAL;
	
	private ScheduleHelper m_ScheduleHelper;


	private void bindViews()
	{

		deleteAllCheck = findViewById(R.id.ckb_delete_all);
		backButton = findViewById(R.id.imgb_back);
		moreInfoButton = findViewById(R.id.imgb_more_info);
		deleteButton = findViewById(R.id.txv_delete);


		// set callback
		deleteButton.setOnClickListener(clickListener);
		deleteAllCheck.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		moreInfoButton.setOnClickListener(clickListener);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId())
			{
				// The select-all box only acts on the list screen. It switches to delete mode and
				// rebuilds the list with isDeleteAll following the box's new state.
				case R.id.ckb_delete_all:
					if(mode==ScheduleMode.SCHEDULE_LIST){
						listMode=ScheduleMode.SCHEDULE_LIST_DELETE;
						if(deleteAllCheck.isChecked())
						{
							showScheduleList(true, false);
						}
						else
						{
							showScheduleList(false, false);
						}
					}
					break;
				// Confirms deletion. With no schedules or none marked, it just returns to the
				// normal list; otherwise it clears the select-all box and sends the delete behind
				// the wait dialog.
				case R.id.txv_delete:
					listMode=ScheduleMode.SCHEDULE_LIST_NORMAL;
					if(m_ScheduleHelper.getScheduleItemSize() == 0 || m_ScheduleHelper.isAnyDeletedSchedule() == false)
					{
						showScheduleList(false, true);
					}
					else
					{
						// The wait dialog is up before the requests go out, so fast replies
						// are not missed.
						deleteAllCheck.setChecked(false);
						showWaitThenList(false, true);
						m_ScheduleHelper.deleteSchedule();
					}
					break;
				// The header back button closes the activity from the list and returns to the list
				// from the editor; in SCHEDULE_MAIN it only resets listMode.
				case R.id.imgb_back:
					listMode=ScheduleMode.SCHEDULE_LIST_NORMAL;
					if(mode.equals(ScheduleMode.SCHEDULE_LIST))
						finish();
					else if(mode.equals(ScheduleMode.SCHEDULE_ITEM_SETTING))
						showScheduleList(false, true);
					break;
				case R.id.imgb_more_info:
					if(mode==ScheduleMode.SCHEDULE_LIST){
						listMode=ScheduleMode.SCHEDULE_LIST_DELETE;
						showScheduleList(false, false);
					}
					break;
			}			
		}
	};
	
	/* ScheduleHelper Callback */
	@Override
	public void OnScheduleHelper_Fail(int state) {
		// Maps the helper's failure code to a message, with a generic one for other codes, and
		// shows the toast through runOnUiThread so it appears on the UI thread whichever thread
		// reports.
		CharSequence hint;
		switch(state)
		{
			case ScheduleHelper.MESSAGE_CREATE_FAIL:
				hint = getText(R.string.create_fail) ;
				break;
			case ScheduleHelper.MESSAGE_UPDATE_FAIL:
				hint = getText(R.string.update_fail);
				break;
			default:
				hint = getText(R.string.unknown_fail);
		}
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ActivitySchedule.this, hint, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void OnScheduleHelper_DismissWaitDialogListener()
	{
		// Resetting listMode first makes the list rebuilt by the dialog's dismiss listener appear
		// in normal mode; cancelling the timer stops its later dismiss.
		listMode=ScheduleMode.SCHEDULE_LIST_NORMAL;
		if (pDlg != null && pDlg.isShowing()) pDlg.dismiss();
		if (timer != null) timer.cancel();
	}

	@Override
	public void OnScheduleHelper_DisconnectListener()
	{
		finish();
	}
	/* ScheduleListListener Callback */
	@Override
	public void onAddSchedule() {
		listMode=ScheduleMode.SCHEDULE_LIST_NORMAL;
		// The first call's result is unused. The count itself is the position, so with three
		// schedules the editor opens at position 3, which onSaveSchedule treats as a new schedule.
		m_ScheduleHelper.getScheduleItemSize();
		showScheduleItem(m_ScheduleHelper.getScheduleItemSize());
	}

	@Override
	public void onEditSchedule(int position) {
		listMode=ScheduleMode.SCHEDULE_LIST_NORMAL;
		showScheduleItem(position);
	}
	
	@Override
	public void onDeleteFlagChanged(int position, boolean needToDelete) {
		listMode=ScheduleMode.SCHEDULE_LIST_NORMAL;
		// Marks are collected in the helper, and deleteSchedule acts on them when the delete
		// button is pressed.
		m_ScheduleHelper.setDeleteScheduleList(position, needToDelete);
	}
	
	/* ScheduleItemListener Callback */
	@Override
	public void onSaveSchedule(int position, int hour, int minute,
			String content, int wday, int actionPos) {
		listMode=ScheduleMode.SCHEDULE_LIST_NORMAL;
		// A position equal to the count creates a schedule and waits before relisting. A smaller
		// position updates in place and keeps the stored enable state. Larger
		// positions are ignored.
		if(position == m_ScheduleHelper.getScheduleItemSize()){
			// The wait dialog is up before the request goes out, so a fast reply is not missed.
			showWaitThenList(false, true);
			m_ScheduleHelper.createSchedule(hour, minute,
					content, wday, 1, actionPos);
		}
		else if(position < m_ScheduleHelper.getScheduleItemSize()){
			// Updates skip the wait dialog, so the list is rebuilt at once, before any reply
			// arrives.
			m_ScheduleHelper.updateSchedule(position, hour, minute,
					content, wday, m_ScheduleHelper.getEnable(position), actionPos);
			showScheduleList(false, true);
		}
	}

	@Override
	public void onCancelSchedule() {
		listMode=ScheduleMode.SCHEDULE_LIST_NORMAL;
		showScheduleList(false, true);
	}
	
	
	private void readDeviceFromIntent()
	{
		// With no extra, the method returns before the device or the helper is set.
		itemIndex = getIntent().getIntExtra("m_curIndex", -1); 
		if (itemIndex < 0) return; 
		
		device = ActivityMain.devices.get(itemIndex);
		m_ScheduleHelper = new ScheduleHelper(this, device);
	}
	
	private void showScheduleItem(int itemPos)
	{
		mode = ScheduleMode.SCHEDULE_ITEM_SETTING;
		deleteAllCheck.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.VISIBLE);
		moreInfoButton.setVisibility(View.INVISIBLE);
		deleteButton.setVisibility(View.INVISIBLE);
		
		Fragment fragment = new ScheduleItemFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("ScheduleItemPos", itemPos);
		fragment.setArguments(bundle);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		// Only the editor transaction goes on the back stack; commitAllowingStateLoss lets the
		// switch proceed even after state has been saved.
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}
	
	private void showScheduleList(boolean isDeleteAll, boolean showSwitchEnable)
	{
		mode = ScheduleMode.SCHEDULE_LIST;
		
		boolean isDeleteForList = false;
		// Normal mode shows back and more; delete mode shows the select-all box and the delete
		// button instead and passes isDeleteMode as true to the fragment.
		if(listMode == ScheduleMode.SCHEDULE_LIST_NORMAL){
			deleteAllCheck.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.VISIBLE);
			moreInfoButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
		}
		else if(listMode == ScheduleMode.SCHEDULE_LIST_DELETE){
			deleteAllCheck.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.INVISIBLE);
			moreInfoButton.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.VISIBLE);				
			isDeleteForList = true;
		}

		// A new list fragment replaces the current one on every call and receives the three flags
		// as arguments.
		Fragment fragment = new ScheduleListFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isDeleteMode", isDeleteForList);
		bundle.putBoolean("isDeleteAll", isDeleteAll);
		bundle.putBoolean("showSwitchEnable", showSwitchEnable);
		fragment.setArguments(bundle);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commitAllowingStateLoss();		

	}
	
	private void showWaitThenList(final boolean isDeleteAll, final boolean showSwitchEnable)
	{
		// While a wait dialog is showing, further calls do nothing, so overlapping requests share
		// one dialog and one list rebuild.
		if(pDlg != null && pDlg.isShowing())
		{
			return;
		}
		
		// A single five-second interval with no ticks; onFinish dismisses the dialog, which
		// triggers the same list rebuild as a helper reply.
		timer = new CountDownTimer(5000, 5000) {
			@Override
			public void onTick(long millisUntilFinished) {
					
			}
	
			@Override
			public void onFinish() 
			{
				if (pDlg != null && pDlg.isShowing()) pDlg.dismiss();
			}
		}.start();
		
		// The dialog is indeterminate and not cancelable, so only the helper callback, the timer
		// or onDestroy closes it.
		pDlg = ProgressDialog.show(ActivitySchedule.this, getString(R.string.btn_load), getString(R.string.btn_load)+"...", true, false);
		// Every dismissal, whichever path causes it, rebuilds the list with the flags given to
		// this call.
		pDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				showScheduleList(isDeleteAll, showSwitchEnable);
			}
		});
		pDlg.show();
	}
	
	public ScheduleHelper getScheduleHelper(){
		return m_ScheduleHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		readDeviceFromIntent();
		setContentView(R.layout.schedule_main);
		bindViews();
		// The first list appears once the wait dialog closes, which the reply to this read does;
		// the dialog is up before the request goes out, so a fast reply is not missed.
		showWaitThenList(false, true);
		m_ScheduleHelper.readAllSchedulesStatus();
	}

	@Override
	protected void onDestroy() {
		if(pDlg != null && pDlg.isShowing())
			pDlg.dismiss();
		if (timer != null) {
			timer.cancel();
		}
		m_ScheduleHelper.stopScheduleHelper();

		super.onDestroy();

	}

	@Override
	protected void onResume() {

		super.onResume();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes only from the normal list, and the event is still passed to default
			// handling afterward. From the item screen or delete mode it returns to the normal
			// list, as the header's back button does from the item screen.
			if (mode == ScheduleMode.SCHEDULE_LIST && listMode == ScheduleMode.SCHEDULE_LIST_NORMAL) {
				finish();
			} else {
				listMode = ScheduleMode.SCHEDULE_LIST_NORMAL;
				// Clearing the select-all box keeps a checked state from carrying into the next
				// delete mode.
				deleteAllCheck.setChecked(false);
				showScheduleList(false, true);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
