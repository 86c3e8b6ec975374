/*
 * Screen for creating a group or editing an existing one, together with its call strategy: whether
 * calls are answered or refused, around the clock or within a start/end time window. onCreate
 * reads the group id, type and name from the intent extras and loads any stored strategy. It then
 * fills the form and wires listeners that set the changed flag. The save button validates the
 * form, checks the name against other groups, and writes the group and then its strategy through
 * DbHelper. Leaving by save, cancel, back or the warning dialog goes through the overridden
 * finish, which closes the database handle if one was opened.
 */
package com.leo.incomingcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.leo.incomingcall.bean.Group;
import com.leo.incomingcall.bean.Strategy;
import com.leo.incomingcall.db.DbHelper;
import com.leo.incomingcall.db.IncomingCallManagerData;

import java.util.Calendar;

/**
 * 添加组，编辑组
 *
 */
public class AddGroupActivity extends Activity {
	
	/**
	 * Set by edits to the name, the time mode or either time; when true, cancel and back ask
	 * before discarding.
	 */
	boolean changed = false;
	
	String oldGroupName = "";
	/**
	 * -1 means a new group and a positive id from the extras means editing; after saving it holds
	 * the id returned by saveGroup.
	 */
	int groupId = -1;
	/**
	 * Values above zero are user groups; zero and below are the system groups defined in Constant.
	 */
	int groupType = -1;
	/**
	 * Stays -1 unless a stored strategy is loaded, and is passed unchanged to saveStrategy.
	 */
	int strategyId = -1;
	
	Handler handler = new Handler();
	/**
	 * Single info dialog shared by both showDialogInfo overloads, created on first use.
	 */
	AlertDialog dialog;
	/**
	 * Opened only when editing or on save, then closed and cleared in finish.
	 */
	IncomingCallManagerData managerData;
	DbHelper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addgroup);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null){
			groupId = bundle.getInt("groupId", -1);
			groupType = bundle.getInt("groupType",-1);
			oldGroupName = bundle.getString("groupName");
			
			if (oldGroupName == null){
				oldGroupName = "";
			}
		}
			
		Strategy strategy = null;
		String startTime = "";
		String endTime = "";
		int operateId = Constant.INCOMING_OPERATE_ANSWER;
		// Only an existing group can have a stored strategy; a new group keeps the defaults of
		// answer and no time window.
		if (groupId > 0){
			managerData = new IncomingCallManagerData(this);
			helper = new DbHelper();
			strategy = helper.getStrategyByGroupId(managerData, String.valueOf(groupId));
			
			setTitle(Constant.SET_GRUOP);
		} else {
			setTitle(Constant.ADD_GRUOP);
		}
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.incomingoperatetype, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		final Spinner  spinner = (Spinner)findViewById(R.id.operatetype);
		spinner.setAdapter(adapter);
		
		final EditText groupNameTxt = (EditText)findViewById(R.id.groupname);
		final RadioGroup   timeType      = (RadioGroup)findViewById(R.id.timetype);
		
		final View         setTimeView   = findViewById(R.id.view_settime);
		final EditText   startTimeTxt    = (EditText)findViewById(R.id.start_time);
		final EditText   endTimeTxt      = (EditText)findViewById(R.id.end_time);
		
		if (strategy != null){
			operateId = strategy.operateType;
			startTime = strategy.startTime;
			endTime = strategy.endTime;
			strategyId = strategy.id;
		}
		
		// Spinner positions do not match the constant values: position 1 shows refuse (0) and
		// position 0 shows answer (1), and the save handler applies the reverse mapping.
		if (operateId == Constant.INCOMING_OPERATE_REFUSE){
			spinner.setSelection(1);
		} else {
			spinner.setSelection(0);
		}
		
		// A stored start time means the strategy uses a time window, so that radio button is
		// checked and the time fields are shown.
		if (!"".equals(startTime)){
			setTimeView.setVisibility(View.VISIBLE);
			timeType.check(R.id.choosetime);
			startTimeTxt.setText(startTime);
			endTimeTxt.setText(endTime);
		} else {
			timeType.check(R.id.hours24);
			setTimeView.setVisibility(View.GONE);
		}
		
		// The text and radio state are set before any listener is registered, so filling the form
		// does not mark it changed.
		groupNameTxt.setText(oldGroupName);
		// 系统组的组名不可编辑
		if (!(groupType > 0) && groupId > 0){
			InputFilter filter = new InputFilter(){
						
				@Override
				public CharSequence filter(CharSequence source, int start, int end,
						Spanned dest, int dstart, int dend) {
					// A deletion arrives as an empty source; returning the replaced slice of dest
					// puts that text back, and any insertion is replaced by nothing, so the name
					// cannot change.
					if (source.length() < 1){
						return dest.subSequence(dstart, dend);
					}
					
					return "";
				}
				
			};
			groupNameTxt.setFilters(new InputFilter[]{filter});
		} 
		groupNameTxt.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				changed = true;
			}
		});
				
		timeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				changed = true;
				
				if (R.id.hours24 == checkedId) {
					setTimeView.setVisibility(View.GONE);
				} else {
					setTimeView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		startTimeTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus is dropped at once so the field never keeps it and a later tap raises a
				// new focus event; the picker opens from a posted runnable after the focus change
				// completes.
				if (hasFocus){
					//一次只接受一次
					v.clearFocus();
					
					handler.post(new Runnable(){

						@Override
						public void run() {
							int hour = -1;
							int minute = -1;
							Calendar ca = Calendar.getInstance();
							String timeStr = startTimeTxt.getText().toString();
							hour = ca.get(Calendar.HOUR_OF_DAY);
							minute = ca.get(Calendar.MINUTE);
							
							// An existing value is expected as HH:mm, e.g. "08:30" gives hour 8
							// and minute 30; an empty field starts the picker at the current time.
							if (timeStr != null && !"".equals(timeStr)){
								String[] time = timeStr.split(":");
								hour = Integer.parseInt(time[0]);
								minute = Integer.parseInt(time[1]);
							}
							
							TimePickerDialog timePickerDialog = new TimePickerDialog(AddGroupActivity.this, 
										new TimePickerDialog.OnTimeSetListener() {
									
								public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
									// Pads to two digits: hour 9 and minute 5 become "09:05", the
									// same form that is parsed above.
									startTimeTxt.setText(new StringBuilder()
										.append((hourOfDay < 10)? ("0" + hourOfDay) : hourOfDay)
										.append(":")
										.append((minute < 10)? ("0" + minute) : minute));
									changed = true;
								}
							}, hour, minute, true);
							
							timePickerDialog.setTitle(R.string.choosetime);
							timePickerDialog.show();
														
							// The dialog's buttons are available once it has been shown, so the
							// label is set after show().
							Button positiveButton = timePickerDialog.getButton(AlertDialog.BUTTON_POSITIVE);
							positiveButton.setText(R.string.ok);
						}
					});
				}
			}
					
		});
		
		endTimeTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
			public void onFocusChange(View focusedView, boolean hasFocus) {
				if (hasFocus){
					//一次只接受一次
					focusedView.clearFocus();
					
					// Same flow as the start time field, but reads and writes the end time field.
					handler.post(new Runnable(){

						@Override
						public void run() {
							int hour = -1;
							int minute = -1;
							Calendar ca = Calendar.getInstance();
							String timeStr = endTimeTxt.getText().toString();
							hour = ca.get(Calendar.HOUR_OF_DAY);
							minute = ca.get(Calendar.MINUTE);
							
							if (timeStr != null && !"".equals(timeStr)){
								String[] time = timeStr.split(":");
								hour = Integer.parseInt(time[0]);
								minute = Integer.parseInt(time[1]);
							}
							
							TimePickerDialog timePickerDialog = new TimePickerDialog(AddGroupActivity.this, 
										new TimePickerDialog.OnTimeSetListener() {
									
								public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
									endTimeTxt.setText(new StringBuilder()
										.append((hourOfDay < 10)? ("0" + hourOfDay) : hourOfDay)
										.append(":")
										.append((minute < 10)? ("0" + minute) : minute));
									changed = true;
								}
							}, hour, minute, true);
							
							timePickerDialog.setTitle(R.string.choosetime);
							timePickerDialog.show();
							
							Button positiveButton = timePickerDialog.getButton(AlertDialog.BUTTON_POSITIVE);
							positiveButton.setText(R.string.ok);
						}
					});
				}
			}
					
		});
		
		final Button addBut = (Button)findViewById(R.id.add_group_button);
		addBut.setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View clickedView) {
				String groupName = groupNameTxt.getText().toString();
				// Whitespace-only names are rejected, but the untrimmed text is what gets checked
				// and saved.
				if (groupName == null || "".equals(groupName.trim())){
					showDialogInfo(R.string.pleaseinputgroupname);
					
					return;
				}
				
				// Reverse of the mapping in onCreate: position 1 saves refuse and any other
				// position saves answer.
				int operateType = spinner.getSelectedItemPosition();
				if (operateType == 1){
					operateType = Constant.INCOMING_OPERATE_REFUSE;
				} else {
					operateType = Constant.INCOMING_OPERATE_ANSWER;
				}
				
				String startTime = "";
				String endTime = "";
				
				// Times are read only in time-window mode, and there both are required; in 24-hour
				// mode empty strings are saved.
				if (timeType.getCheckedRadioButtonId() == R.id.choosetime){
					startTime = startTimeTxt.getText().toString();
					endTime = endTimeTxt.getText().toString();
					
					if ("".equals(startTime)){
						showDialogInfo(R.string.pleaseinputstarttime);
						
						return;
					} 
					
					if ("".equals(endTime)){
						showDialogInfo(R.string.pleaseinputendtime);
						
						return;
					} 
				}
				
				// A new group has no database handle yet, so one is opened here.
				if (managerData == null){
					managerData = new IncomingCallManagerData(AddGroupActivity.this);
					helper = new DbHelper();
				}

				Group group = helper.getUserGroupByName(managerData, groupName);
				// A match with the same id is this group itself, so keeping its own name is
				// allowed.
				if (group != null && group.id != groupId){
					showDialogInfo(String.format(Constant.GROUP_EXIST_INFO, groupName));
				} else {
					final ProgressDialog progressDialog = new ProgressDialog(AddGroupActivity.this);
					
					handler.post(new Runnable() {

						@Override
						public void run() {							
							progressDialog.setMessage(getString(R.string.saving));
							progressDialog.show();
						}
					});
					// The returned id replaces groupId so the strategy is linked to the group,
					// including a group just created.
					groupId = helper.saveGroup(managerData, groupId, groupName);
					
					helper.saveStrategy(managerData, strategyId, groupId, operateType, startTime, endTime);
					
					// Tells the calling screen through the result code that a group was saved.
					setResult(Constant.CODE_RESPONSE_ADDGROUP);
					handler.post(new Runnable(){

						@Override
						public void run() {
							progressDialog.dismiss();
						}
	    			});
					
					AddGroupActivity.this.finish();
				}
			}
		});
		
		Button returnBut = (Button)findViewById(R.id.cancel_button);
		returnBut.setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View clickedView) {
				// Same choice as the back key in onKeyDown.
				if (changed){
					showDialogWarning();
					
				} else {
					AddGroupActivity.this.finish();
				}
			}
					
		});
	}
	
	/**
	 * Lazily builds the shared info dialog and swaps in the message on each call.
	 */
	private void showDialogInfo(int messageId){
		if (dialog == null){
			dialog = new AlertDialog.Builder(AddGroupActivity.this).setTitle(R.string.info)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
		}
		
		dialog.setMessage(getString(messageId));
		dialog.show();
	}
	
	private void showDialogInfo(String message){
		if (dialog == null){
			dialog = new AlertDialog.Builder(AddGroupActivity.this).setTitle(R.string.info)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
		}
		
		dialog.setMessage(message);
		dialog.show();
	}
	
	/**
	 * OK discards the edits and finishes; cancel only closes the warning and stays on the form.
	 */
	private void showDialogWarning(){
		new AlertDialog.Builder(AddGroupActivity.this).setTitle(R.string.warning)
				.setMessage(R.string.groupchangedwarning)
					.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							AddGroupActivity.this.finish();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
	}
	
	@Override
	public void finish() {
		helper = null;
		
		if (managerData != null){
			managerData.close();
			managerData = null;
		}
		
		dialog = null;
		super.finish();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		
		// Only the first back event counts, so holding the key does not repeat the prompt, and the
		// event is always consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (changed){
				showDialogWarning();
			} else {
				AddGroupActivity.this.finish();
			}
			
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		
		return consumed;
	}
}
