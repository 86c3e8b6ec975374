/*
 * Robolectric tests of ShowGroupUserActivity for the blacklist group: listing numbers, adding them
 * by hand, from the call log or from contacts, and editing, moving and deleting them. Before each
 * test, seed puts 13900000000 into the whitelist, so the other-group checks have a number to hit.
 * blacklist relaunches the main activity and opens row 0. addFrom and enter act as the taps on the
 * add menu and on the number dialog.
 */
package com.leo.incomingcall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.provider.CallLog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.leo.incomingcall.bean.User;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NumberTest extends PhoneHost {
	/**
	 * Group ids as the tests use them; the blacklist also sits at row 0 of the main list.
	 */
	static final int BLACKLIST = 1, WHITELIST = 2;
	IncomingCallMainActivity main;

	@Before
	public void seed() {
		helper.saveUser(data, "13900000000", "白", WHITELIST);
	}

	/** Taps 黑名单 on the main screen and returns its number screen. */
	private ShowGroupUserActivity blacklist() {
		main = Robolectric.setupActivity(IncomingCallMainActivity.class);
		tap((ListView) main.findViewById(R.id.list), 0);
		return next(main);
	}

	private static ListView list(android.app.Activity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private ArrayList<String> phones(int groupId) {
		ArrayList<String> phones = new ArrayList<String>();
		for (User user : helper.getUserByGroupId(data, groupId)) {
			phones.add(user.phone);
		}
		return phones;
	}

	/** Menu add on the number screen, then the call-log (0) or contacts (1) entry. */
	private static <T extends android.app.Activity> T addFrom(ShowGroupUserActivity users, int which) {
		shadowOf(users).clickMenuItem(R.id.menu_adduser);
		choose(which);
		return next(users);
	}

	/** Types into the open number dialog and presses OK. */
	private static AlertDialog enter(String phone) {
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.phone)).setText(phone);
		press(AlertDialog.BUTTON_POSITIVE);
		return dialog;
	}

	@Test
	public void blacklistShowsItsNumbersOrTheTipAndMenuBackCloses() {
		ShowGroupUserActivity users = blacklist();
		assertEquals("超级来电管理 - 黑名单", users.getTitle().toString());
		// An empty group shows a toast that tells the user to add numbers.
		assertEquals(users.getString(R.string.addusertip), ShadowToast.getTextOfLatestToast());
		helper.saveUser(data, "13800000000", "", BLACKLIST);
		users = blacklist();
		View row = row(list(users), 0);
		// A number saved with an empty name shows Constant.STRANGE_NUMBER_SHOW in place of a name.
		assertEquals(Constant.STRANGE_NUMBER_SHOW, text(row, R.id.item_text_name));
		assertEquals("13800000000", text(row, R.id.item_text_number));
		assertEquals(R.drawable.delete, imageOf(row.findViewById(R.id.item_operate)));
		shadowOf(users).clickMenuItem(R.id.menuback);
		assertTrue(users.isFinishing());
	}

	@Test
	public void addingByHandNormalisesAndRefusesEmptyRepeatedAndOtherGroupNumbers() {
		ShowGroupUserActivity users = blacklist();
		shadowOf(users).clickMenuItem(R.id.menu_adduser);
		choose(2);
		// A blank entry is refused with a toast, and the dialog stays open for another try.
		AlertDialog dialog = enter(" ");
		assertEquals(users.getString(R.string.inputphonenumber), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.username)).setText("张三");
		// The country code and dashes are dropped, so "+86-138-0000-0000" is stored as
		// 13800000000.
		enter("+86-138-0000-0000");
		assertFalse(dialog.isShowing());
		assertEquals("[13800000000]", phones(BLACKLIST).toString());
		assertEquals("张三", text(row(list(users), 0), R.id.item_text_name));
		tap(list(users), 0);
		// Entry 2 of the row menu opens the add menu again, and its entry 2 opens the hand-entry
		// dialog.
		choose(2);
		choose(2);
		dialog = enter("13800000000");
		assertEquals(users.getString(R.string.alreadyexist), ShadowToast.getTextOfLatestToast());
		// A number held by another group is refused with a message that names that group, and the
		// blacklist still holds one number.
		enter("13900000000");
		assertEquals("该号码已在“白名单”组中。", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals(1, phones(BLACKLIST).size());
	}

	@Test
	public void editingChecksOtherGroupsThenSaves() {
		helper.saveUser(data, "13800000000", "张三", BLACKLIST);
		ShowGroupUserActivity users = blacklist();
		tap(list(users), 0);
		choose(0);
		// The edit dialog opens with the row's current number filled in.
		assertEquals("13800000000", ((EditText) dialog().findViewById(R.id.phone)).getText().toString());
		enter("13900000000");
		assertEquals("该号码已在“白名单”组中。", ShadowToast.getTextOfLatestToast());
		enter("13800000000");
		// The dashes are dropped and the one row is replaced, not duplicated.
		AlertDialog dialog = enter("137-0000-0000");
		assertFalse(dialog.isShowing());
		assertEquals("[13700000000]", phones(BLACKLIST).toString());
		assertEquals("13700000000", text(row(list(users), 0), R.id.item_text_number));
	}

	@Test
	public void movingOffersOtherGroupsOfTypeAtLeastMinusOneAndMovesAfterConfirm() {
		int own = helper.saveGroup(data, -1, "夜间");
		helper.saveUser(data, "13800000000", "张三", BLACKLIST);
		ShowGroupUserActivity users = blacklist();
		tap(list(users), 0);
		choose(1);
		// The pick list holds the other groups that can take numbers: the blacklist itself and
		// groups 3 and 4 are left out.
		assertArrayEquals(new CharSequence[] { "白名单", "夜间" }, shadowOf(dialog()).getItems());
		choose(1);
		assertEquals(String.format(Constant.USER_MOVE_INFO, "夜间"), shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("[13800000000]", phones(own).toString());
		assertEquals(0, list(users).getAdapter().getCount());
	}

	@Test
	public void deletingOneByIconOrItemAndAllByMenuAfterConfirm() {
		for (String phone : new String[] { "13800000001", "13800000002", "13800000003" }) {
			helper.saveUser(data, phone, "", BLACKLIST);
		}
		ShowGroupUserActivity users = blacklist();
		// The row's delete icon asks with the group's name; after confirming, the first saved
		// number, 13800000001, is gone.
		row(list(users), 0).findViewById(R.id.item_operate).performClick();
		assertEquals(String.format(Constant.DELETE_USER_INFO, "黑名单"), shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("[13800000002, 13800000003]", phones(BLACKLIST).toString());
		tap(list(users), 1);
		// Entry 3 of the row menu deletes the tapped row, here 13800000003, after confirming.
		choose(3);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("[13800000002]", phones(BLACKLIST).toString());
		shadowOf(users).clickMenuItem(R.id.menu_delalluser);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(phones(BLACKLIST).isEmpty());
		assertEquals(0, list(users).getAdapter().getCount());
	}

	@Test
	public void callLogShowsEachNumberOnceAndTapsAddRemoveOrMove() {
		// Two calls from the same number in different formats collapse into one row shown as
		// 13700000000. The call with no name shows the unknown-number text.
		addCall("李四", "+86-137-0000-0000", CallLog.Calls.INCOMING_TYPE, 3);
		addCall("李四", "13700000000", CallLog.Calls.OUTGOING_TYPE, 2);
		addCall(null, "13900000000", CallLog.Calls.MISSED_TYPE, 1);
		ShowGroupUserActivity users = blacklist();
		ShowCallLogActivity log = addFrom(users, 0);
		ListView list = list(log);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("13700000000", text(row(list, 0), R.id.item_text_number));
		assertEquals(Constant.STRANGE_NUMBER_SHOW, text(row(list, 1), R.id.item_text_name));
		assertEquals(R.drawable.select_off, imageOf(row(list, 0).findViewById(R.id.item_operate)));
		tap(list, 0);
		// A tap on a number that is not yet in the group adds it and flips the icon to select_on;
		// a second tap removes it again.
		assertEquals("[13700000000]", phones(BLACKLIST).toString());
		assertEquals(R.drawable.select_on, imageOf(row(list, 0).findViewById(R.id.item_operate)));
		tap(list, 0);
		assertTrue(phones(BLACKLIST).isEmpty());
		tap(list, 1);
		// A number held by the whitelist asks before moving it into the blacklist.
		assertEquals(String.format(Constant.USER_EXIST_INFO_MOVE, "白名单", "黑名单"), shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("[13900000000]", phones(BLACKLIST).toString());
		log.finish();
		// The result has to be handed back by hand so the number screen reloads its list.
		back(users, log);
		assertEquals("13900000000", text(row(list(users), 0), R.id.item_text_number));
	}

	@Test
	public void contactsShowEachNumberOnceMarkedAndATapAdds() {
		// "138-0000-0000" and "+8613800000000" normalise to one number and show as one row. The
		// number already in the blacklist is marked select_on.
		addContact("张三", "138-0000-0000");
		addContact("张三", "+8613800000000");
		addContact("白", "13900000000");
		helper.saveUser(data, "13900000000", "白", BLACKLIST);
		ShowGroupUserActivity users = blacklist();
		ShowContactsActivity contacts = addFrom(users, 1);
		ListView list = list(contacts);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(R.drawable.select_off, imageOf(row(list, 0).findViewById(R.id.item_operate)));
		assertEquals(R.drawable.select_on, imageOf(row(list, 1).findViewById(R.id.item_operate)));
		tap(list, 0);
		// The tap saves the number under the contact's name.
		assertEquals("张三", helper.getNameByPhone(data, "13800000000"));
		contacts.finish();
		back(users, contacts);
		assertEquals(2, list(users).getAdapter().getCount());
	}

	@Test
	public void emptyCallLogAndContactsShowTheirTips() {
		// With nothing in the call log or contacts, each screen shows its no-data tip, and the
		// call-log list is hidden.
		ShowGroupUserActivity users = blacklist();
		ShowCallLogActivity log = addFrom(users, 0);
		assertEquals(log.getString(R.string.nocalllogdata), text(log.getWindow().getDecorView(), R.id.nodata_text));
		assertEquals(View.GONE, list(log).getVisibility());
		ShowContactsActivity contacts = addFrom(users, 1);
		assertEquals(contacts.getString(R.string.nocontactdata), text(contacts.getWindow().getDecorView(), R.id.nodata_text));
	}
}
