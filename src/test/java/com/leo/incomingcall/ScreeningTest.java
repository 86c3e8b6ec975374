/*
 * Robolectric tests of IncomingCallService screening calls. They cover starting and stopping from
 * the menu and the widget, ending calls by group and strategy, and the records screen. ring sets
 * the shadow TelephonyManager's call state to ringing and reads the telephony call counter to see
 * whether the service ended the call. The group ids 1 to 4 match the built-in groups.
 */
package com.leo.incomingcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.leo.incomingcall.bean.Record;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

public class ScreeningTest extends PhoneHost {
	static final int BLACKLIST = 1, WHITELIST = 2, CONTACTS = 3, STRANGERS = 4;
	Context app = RuntimeEnvironment.getApplication();
	AudioManager audio;

	@Before
	public void seed() {
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Each test starts from the normal ringer mode, so the restore check has a known value.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}

	/** Runs the service with the intent that was last handed to startService, as the system does. */
	private Intent runStartedService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(IncomingCallService.class, intent).create().startCommand(0, 1);
		return intent;
	}

	private void startScreening() {
		// Starts screening directly with the START action, without any UI.
		Robolectric.buildService(IncomingCallService.class, new Intent(Constant.START)).create().startCommand(0, 1);
	}

	/** Rings the phone from {@code number}; true when the app ended the call. */
	private boolean ring(String number) {
		// Comparing the counter before and after tells whether this ring, and no earlier one, was
		// ended.
		int ended = telephony.endedCalls;
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		return telephony.endedCalls > ended;
	}

	/**
	 * Formats now plus the offset as HH:mm; at 10:00, for example, time(-30) gives "09:30" and
	 * time(30) gives "10:30".
	 */
	private static String time(int minutesFromNow) {
		return new SimpleDateFormat("HH:mm").format(new Date(new Date().getTime() + minutesFromNow * 60000L));
	}

	private int ownGroup(String phone, int operateType, String start, String end) {
		// The phone number goes into the group name so each test group's name is unique.
		int id = helper.saveGroup(data, -1, "自建" + phone);
		helper.saveStrategy(data, -1, id, operateType, start, end);
		helper.saveUser(data, phone, "", id);
		return id;
	}

	@Test
	public void menuStartsAndStopsTheServiceWithNotificationAndMenuState() {
		IncomingCallMainActivity main = Robolectric.setupActivity(IncomingCallMainActivity.class);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(main).clickMenuItem(R.id.menu_service_control);
		assertEquals(Constant.START, runStartedService().getAction());
		assertTrue(IncomingCallService.START);
		assertNotNull(shadowOf(notifications).getNotification(R.id.incomingservicenotificationid));
		main.openOptionsMenu();
		idle();
		Menu menu = shadowOf(main).getOptionsMenu();
		assertEquals(main.getString(R.string.menustopservice), menu.findItem(R.id.menu_service_control).getTitle().toString());
		assertEquals(R.drawable.menu_stop_service, shadowOf(menu.findItem(R.id.menu_service_control).getIcon()).getCreatedFromResId());
		shadowOf(main).clickMenuItem(R.id.menu_service_control);
		assertEquals(Constant.STOP, runStartedService().getAction());
		assertFalse(IncomingCallService.START);
		assertNull(shadowOf(notifications).getNotification(R.id.incomingservicenotificationid));
		// The menu object was taken before the stop, so onPrepareOptionsMenu is called again to
		// refresh its title.
		main.onPrepareOptionsMenu(menu);
		assertEquals(main.getString(R.string.menustartservice), menu.findItem(R.id.menu_service_control).getTitle().toString());
	}

	@Test
	public void widgetButtonsStartAndStopTheServiceAndShowTheState() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(IncomingCallWidget.class, R.layout.widget);
		View widget = widgets.getViewFor(id);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.service_start_but).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.service_stop_but).getVisibility());
		widget.findViewById(R.id.service_start_but).performClick();
		assertEquals(Constant.START, runStartedService().getAction());
		// The widget is not redrawn on its own here, so onUpdate is called by hand to pick up the
		// new START value.
		widgets.getAppWidgetProviderFor(id).onUpdate(app, AppWidgetManager.getInstance(app), new int[] { id });
		widget = widgets.getViewFor(id);
		assertEquals(View.GONE, widget.findViewById(R.id.service_start_but).getVisibility());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.service_stop_but).getVisibility());
		widget.findViewById(R.id.service_stop_but).performClick();
		assertEquals(Constant.STOP, runStartedService().getAction());
		assertFalse(IncomingCallService.START);
	}

	@Test
	public void aBlacklistedCallIsEndedAndRecordedAndTheRingerRestored() {
		helper.saveUser(data, "13800000000", "张三", BLACKLIST);
		startScreening();
		assertTrue(ring("13800000000"));
		// The ringer is back to normal after the call is ended, and the record stores the name and
		// a yyyy/MM/dd HH:mm:ss time.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		ArrayList<Record> records = helper.getRecord(data);
		assertEquals(1, records.size());
		assertEquals("张三", records.get(0).name);
		assertTrue(records.get(0).time.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void aServiceRestartedBySystemWithNoIntentGoesOnScreening() {
		helper.saveUser(data, "13800000000", "", BLACKLIST);
		// A null intent, as on a restart by the system, still sets START and keeps screening.
		Robolectric.buildService(IncomingCallService.class).create().get().onStartCommand(null, 0, 1);
		assertTrue(IncomingCallService.START);
		assertTrue(ring("13800000000"));
	}

	@Test
	public void whitelistAndDisabledGroupsAreAnswered() {
		helper.saveUser(data, "13900000000", "", WHITELIST);
		helper.saveUser(data, "13800000000", "", BLACKLIST);
		// Disabling the blacklist group lets its numbers through as well.
		helper.changeGroupState(data, String.valueOf(BLACKLIST), 0);
		startScreening();
		assertFalse(ring("13900000000"));
		assertFalse(ring("13800000000"));
		assertTrue(helper.getRecord(data).isEmpty());
	}

	@Test
	public void ownGroupsApplyTheirRuleInsideTheRangeAndTheOppositeOutside() {
		// The outcomes follow the rule inside the window and its opposite outside it. Group 1
		// covers -30 to +30, so now is inside and the call is refused. Group 2 covers +60 to +120,
		// so it is outside and answered. Group 3 runs from -30 round to -60, inside and refused.
		// Group 4 runs from +60 round to -60, outside and answered. Group 5's answer rule is
		// outside its window, so the call is refused. Group 6 has empty times, so it answers all
		// day.
		ownGroup("1", Constant.INCOMING_OPERATE_REFUSE, time(-30), time(30));
		ownGroup("2", Constant.INCOMING_OPERATE_REFUSE, time(60), time(120));
		ownGroup("3", Constant.INCOMING_OPERATE_REFUSE, time(-30), time(-60));
		ownGroup("4", Constant.INCOMING_OPERATE_REFUSE, time(60), time(-60));
		ownGroup("5", Constant.INCOMING_OPERATE_ANSWER, time(60), time(120));
		ownGroup("6", Constant.INCOMING_OPERATE_ANSWER, "", "");
		startScreening();
		assertTrue(ring("1"));
		assertFalse(ring("2"));
		assertTrue(ring("3"));
		assertFalse(ring("4"));
		assertTrue(ring("5"));
		assertFalse(ring("6"));
	}

	@Test
	public void contactsAndStrangersFollowTheirGroupsStrategy() {
		addContact("李四", "13700000000");
		// With only the contacts group set to refuse, a number not in contacts still rings
		// through, and a contact's call is ended and recorded under the contact's name.
		helper.saveStrategy(data, -1, CONTACTS, Constant.INCOMING_OPERATE_REFUSE, "", "");
		startScreening();
		assertFalse(ring("13600000000"));
		assertTrue(ring("13700000000"));
		assertEquals("李四", helper.getRecord(data).get(0).name);
		helper.saveStrategy(data, -1, STRANGERS, Constant.INCOMING_OPERATE_REFUSE, "", "");
		assertTrue(ring("13600000000"));
		// Records come newest first, and a stranger's record has an empty name.
		assertEquals("", helper.getRecord(data).get(0).name);
		// Disabling the strangers group lets unknown numbers through again, even under its refuse
		// rule.
		helper.changeGroupState(data, String.valueOf(STRANGERS), 0);
		assertFalse(ring("13500000000"));
	}

	@Test
	public void recordsListNewestFirstDeleteOneAndDeleteAllAfterConfirm() {
		IncomingCallMainActivity main = Robolectric.setupActivity(IncomingCallMainActivity.class);
		shadowOf(main).clickMenuItem(R.id.menurecord);
		ShowRecordActivity records = next(main);
		// With no records, the records screen shows a toast tip.
		assertEquals(records.getString(R.string.norecordtip), ShadowToast.getTextOfLatestToast());
		helper.saveRecord(data, "13800000000", "张三", "2011/05/01 10:00:00");
		helper.saveRecord(data, "13900000000", "", "2011/05/02 10:00:00");
		shadowOf(main).clickMenuItem(R.id.menurecord);
		records = next(main);
		ListView list = (ListView) records.findViewById(R.id.list);
		// The newest record is first. A record with no name shows the number alone; a named one
		// shows the name with the number in brackets.
		assertEquals("13900000000", ((TextView) row(list, 0).findViewById(R.id.item_text_name)).getText().toString());
		assertEquals("张三  (13800000000)", ((TextView) row(list, 1).findViewById(R.id.item_text_name)).getText().toString());
		assertEquals(records.getString(R.string.calltime) + "2011/05/01 10:00:00", ((TextView) row(list, 1).findViewById(R.id.item_text_number)).getText().toString());
		// The row icon deletes one record without asking, while delete-all confirms first and then
		// closes the screen.
		row(list, 0).findViewById(R.id.item_operate).performClick();
		idle();
		assertEquals(1, helper.getRecord(data).size());
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(records).clickMenuItem(R.id.menu_deleteall);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(helper.getRecord(data).isEmpty());
		assertTrue(records.isFinishing());
	}
}
