package com.leo.incomingcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Contacts;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.telephony.TelephonyManager;

import com.leo.incomingcall.db.DbHelper;
import com.leo.incomingcall.db.IncomingCallManagerData;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PhoneDataProvider;
import standin.TelephonyStandIn;

/**
 * The phone the app runs on: its contacts and call log, its telephony service, and a user's taps.
 */
@RunWith(PhoneRunner.class)
public abstract class PhoneHost {
	protected TelephonyStandIn telephony;
	/** The app's own database, read and seeded through the app's DbHelper. */
	protected DbHelper helper = new DbHelper();
	protected IncomingCallManagerData data;

	@Before
	public void installPhone() {
		Robolectric.setupContentProvider(PhoneDataProvider.class, Contacts.AUTHORITY);
		Robolectric.setupContentProvider(PhoneDataProvider.class, CallLog.AUTHORITY);
		telephony = new TelephonyStandIn();
		TelephonyManager.setupITelephonyForTest(telephony);
		IncomingCallService.START = false;
		data = new IncomingCallManagerData(RuntimeEnvironment.getApplication());
	}

	static void addContact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("number", number);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Contacts.Phones.CONTENT_URI, values);
	}

	static void addCall(String name, String number, int type, long date) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("number", number);
		values.put("type", type);
		values.put("date", date);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row at {@code position} as the list shows it. */
	static View row(ListView list, int position) {
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the row at {@code position}. */
	static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	static int imageOf(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	static AlertDialog dialog() {
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Taps entry {@code which} of the latest list dialog. */
	static void choose(int which) {
		shadowOf(dialog()).clickOnItem(which);
		idle();
	}

	/** Taps a button (AlertDialog.BUTTON_POSITIVE ...) of the latest dialog. */
	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** Hands {@code to}'s result back to {@code from}, as the system does when {@code to} finishes. */
	static void back(Activity from, Activity to) {
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		idle();
	}

	/** Starts the activity that {@code from} asked for, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
