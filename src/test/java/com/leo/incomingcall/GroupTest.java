/*
 * Robolectric tests of the main screen's group list and of AddGroupActivity: toggling a group,
 * adding groups through the form's checks, editing own and system groups, and deleting an own
 * group. Tests seed the app database through the inherited helper and data, then relaunch the main
 * activity so its list reads the new rows. pickTime, message and the inherited dialog helpers act
 * as the user's taps on the pickers and alerts.
 */
package com.leo.incomingcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.leo.incomingcall.bean.Group;
import com.leo.incomingcall.bean.Strategy;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GroupTest extends PhoneHost {
	IncomingCallMainActivity main;
	ListView list;

	@Before
	public void start() {
		launch();
	}

	/**
	 * Recreates the main activity and re-finds its list; tests call this after seeding so the list
	 * shows the seeded rows.
	 */
	private void launch() {
		main = Robolectric.setupActivity(IncomingCallMainActivity.class);
		list = (ListView) main.findViewById(R.id.list);
	}

	/** An own group "夜间" that refuses from 22:00 to 07:00, with one number, made as the app stores it. */
	private int ownGroup() {
		// The returned id links the strategy and the number to this group and is handed back to
		// the test for later lookups.
		int id = helper.saveGroup(data, -1, "夜间");
		helper.saveStrategy(data, -1, id, Constant.INCOMING_OPERATE_REFUSE, "22:00", "07:00");
		helper.saveUser(data, "13800000000", "张三", id);
		launch();
		return id;
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Relies on focus of a time field opening a TimePickerDialog. For example, 7 and 5 end up
	 * stored as "07:05", as the add-group test asserts.
	 */
	private void pickTime(EditText field, int hour, int minute) {
		field.requestFocus();
		TimePickerDialog picker = (TimePickerDialog) dialog();
		picker.updateTime(hour, minute);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void tappingTheEnabledIconStoresTheStateAndSwapsIconAndToast() {
		// Row 0 starts enabled. The first click stores 0 and shows select_off with the disabled
		// toast; the second click restores 1, select_on and the enabled toast.
		View icon = row(list, 0).findViewById(R.id.item_enable);
		icon.performClick();
		idle();
		assertEquals(0, helper.getGroup(data).get(0).enable);
		assertEquals(R.drawable.select_off, imageOf(icon));
		assertEquals(main.getString(R.string.disabled), ShadowToast.getTextOfLatestToast());
		icon.performClick();
		idle();
		assertEquals(1, helper.getGroup(data).get(0).enable);
		assertEquals(R.drawable.select_on, imageOf(icon));
		assertEquals(main.getString(R.string.enabled), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addGroupRefusesBadInputThenSavesGroupAndStrategyAndListsIt() {
		shadowOf(main).clickMenuItem(R.id.menuadd);
		AddGroupActivity add = next(main);
		EditText name = (EditText) add.findViewById(R.id.groupname);
		View ok = add.findViewById(R.id.add_group_button);
		ok.performClick();
		assertEquals(add.getString(R.string.pleaseinputgroupname), message(dialog()));
		name.setText("黑名单");
		((Spinner) add.findViewById(R.id.operatetype)).setSelection(1);
		((RadioGroup) add.findViewById(R.id.timetype)).check(R.id.choosetime);
		ok.performClick();
		assertEquals(add.getString(R.string.pleaseinputstarttime), message(dialog()));
		pickTime((EditText) add.findViewById(R.id.start_time), 22, 0);
		ok.performClick();
		assertEquals(add.getString(R.string.pleaseinputendtime), message(dialog()));
		pickTime((EditText) add.findViewById(R.id.end_time), 7, 5);
		ok.performClick();
		// "黑名单" already exists as a built-in group, so the form refuses the name even when all
		// fields are valid.
		assertEquals(String.format(Constant.GROUP_EXIST_INFO, "黑名单"), message(dialog()));
		name.setText("夜间");
		ok.performClick();
		assertTrue(add.isFinishing());
		assertEquals(Constant.CODE_RESPONSE_ADDGROUP, shadowOf(add).getResultCode());
		Group group = helper.getUserGroupByName(data, "夜间");
		Strategy strategy = helper.getStrategyByGroupId(data, String.valueOf(group.id));
		assertEquals(Constant.INCOMING_OPERATE_REFUSE, strategy.operateType);
		assertEquals("22:00", strategy.startTime);
		assertEquals("07:05", strategy.endTime);
		back(main, add);
		// The new group lands at row 4, after the four built-in groups, once its result code
		// reaches the main activity.
		assertEquals("夜间", ((TextView) row(list, 4).findViewById(R.id.item_text)).getText().toString());
	}

	@Test
	public void allDayGroupIsSavedWithEmptyTimesAndAnswerRule() {
		shadowOf(main).clickMenuItem(R.id.menuadd);
		AddGroupActivity add = next(main);
		((EditText) add.findViewById(R.id.groupname)).setText("家人");
		add.findViewById(R.id.add_group_button).performClick();
		Strategy strategy = helper.getStrategyByGroupId(data, String.valueOf(helper.getUserGroupByName(data, "家人").id));
		assertEquals(Constant.INCOMING_OPERATE_ANSWER, strategy.operateType);
		assertEquals("", strategy.startTime);
		assertEquals("", strategy.endTime);
	}

	@Test
	public void ownGroupSettingsLoadItsStrategyAndSaveToTheSameRow() {
		int id = ownGroup();
		// The seeded own group is at row 4. Entry 1 of its row menu opens the settings form, and
		// entry 2 deletes it.
		tap(list, 4);
		choose(1);
		AddGroupActivity set = next(main);
		assertEquals("夜间", ((EditText) set.findViewById(R.id.groupname)).getText().toString());
		assertEquals(1, ((Spinner) set.findViewById(R.id.operatetype)).getSelectedItemPosition());
		assertEquals(R.id.choosetime, ((RadioGroup) set.findViewById(R.id.timetype)).getCheckedRadioButtonId());
		assertEquals("22:00", ((EditText) set.findViewById(R.id.start_time)).getText().toString());
		assertEquals("07:00", ((EditText) set.findViewById(R.id.end_time)).getText().toString());
		int strategyId = helper.getStrategyByGroupId(data, String.valueOf(id)).id;
		((Spinner) set.findViewById(R.id.operatetype)).setSelection(0);
		((RadioGroup) set.findViewById(R.id.timetype)).check(R.id.hours24);
		set.findViewById(R.id.add_group_button).performClick();
		assertTrue(set.isFinishing());
		Strategy strategy = helper.getStrategyByGroupId(data, String.valueOf(id));
		// The id does not change, so saving an existing group updates its strategy row instead of
		// adding a second one.
		assertEquals(strategyId, strategy.id);
		assertEquals(Constant.INCOMING_OPERATE_ANSWER, strategy.operateType);
		assertEquals("", strategy.startTime);
	}

	@Test
	public void systemGroupNameCannotBeEditedAndLeavingAfterAChangeAsksFirst() {
		// Row 2 is a system group. Its name field rejects typed text, and cancel with nothing
		// changed finishes at once.
		tap(list, 2);
		choose(0);
		AddGroupActivity set = next(main);
		assertEquals(Constant.SET_GRUOP, set.getTitle().toString());
		EditText name = (EditText) set.findViewById(R.id.groupname);
		name.append("X");
		assertEquals("其他联系人", name.getText().toString());
		set.findViewById(R.id.cancel_button).performClick();
		assertTrue(set.isFinishing());
		tap(list, 3);
		choose(0);
		set = next(main);
		((RadioGroup) set.findViewById(R.id.timetype)).check(R.id.choosetime);
		set.findViewById(R.id.cancel_button).performClick();
		assertEquals(set.getString(R.string.groupchangedwarning), message(dialog()));
		assertFalse(set.isFinishing());
		press(AlertDialog.BUTTON_NEGATIVE);
		set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(set.isFinishing());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(set.isFinishing());
	}

	@Test
	public void deletingAnOwnGroupRemovesItsNumbersAndStrategy() {
		int id = ownGroup();
		tap(list, 4);
		choose(2);
		assertEquals(main.getString(R.string.confirmdelgroup), message(dialog()));
		press(AlertDialog.BUTTON_POSITIVE);
		assertNull(helper.getUserGroupByName(data, "夜间"));
		assertTrue(helper.getUserByGroupId(data, id).isEmpty());
		assertNull(helper.getStrategyByGroupId(data, String.valueOf(id)));
		assertEquals(4, list.getAdapter().getCount());
	}
}
