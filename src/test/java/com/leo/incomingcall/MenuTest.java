/*
 * Robolectric tests of the main menu: the update check and download against a local HTTPS server,
 * plus help, about, exit, and the feedback and more-software entries. The static root makes start
 * create the server and set the system properties once, and later tests reuse them. Each test then
 * clears the served files, and serve puts back just what that test needs. answer polls for the
 * dialog that the app's background work shows, and checkUpdate pairs it with the menu tap.
 */
package com.leo.incomingcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.UpdateServer;

/** Conscrypt is off so that TLS trusts the javax.net.ssl.trustStore, which holds the update server's certificate. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MenuTest extends PhoneHost {
	static File root;
	IncomingCallMainActivity main;

	@Before
	public void start() throws Exception {
		if (root == null) {
			// The temporary directory is the server's document root; files written under it are
			// what the app downloads.
			root = Files.createTempDirectory("update").toFile();
			UpdateServer server = new UpdateServer(root);
			// Points the sicm.update.host property at the server, and makes the server's key store
			// the JVM trust store so the HTTPS connection is accepted.
			System.setProperty("sicm.update.host", server.host());
			System.setProperty("javax.net.ssl.trustStore", server.keyStore());
			System.setProperty("javax.net.ssl.trustStorePassword", UpdateServer.PASSWORD);
		}
		// Removing both files first means a test that serves nothing sees a failed check, whatever
		// an earlier test left behind.
		serve("sicm/version_info.txt", null);
		serve("download/SuperIncomingCallManager(1.4).apk", null);
		main = Robolectric.setupActivity(IncomingCallMainActivity.class);
	}

	/** Puts a file on the update server, or takes it away when {@code content} is null. */
	private static void serve(String path, String content) throws IOException {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		if (content == null) {
			file.delete();
		} else {
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Waits for the dialog the app shows once its background work is done. */
	private static AlertDialog answer() throws InterruptedException {
		// Polls up to 400 times with 25 ms sleeps, about ten seconds in all, since the result
		// arrives from another thread. A ProgressDialog is an AlertDialog too, so it is skipped as
		// the waiting indicator.
		for (int i = 0; i < 400; i++) {
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
				return dialog;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no answer from the update check");
	}

	private String checkUpdate() throws InterruptedException {
		shadowOf(main).clickMenuItem(R.id.menuupdate);
		return shadowOf(answer()).getMessage().toString();
	}

	@Test
	public void aNewerVersionIsDownloadedOverHttpsAndOfferedForInstall() throws Exception {
		// The first field, 4, is the level that is compared, and 1.4 is the name shown in the
		// prompt and used in the file name. The next test shows that "3 1.3" gives no update.
		serve("sicm/version_info.txt", "4 1.4\n");
		serve("download/SuperIncomingCallManager(1.4).apk", "apk bytes");
		assertEquals(main.getString(R.string.confirmupdate, "1.4"), checkUpdate());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.downloadsuccess), shadowOf(answer()).getMessage().toString());
		// The download is written under Constant.DOWNLOAD_DIR with the same file name that the
		// server path uses.
		File apk = new File(Constant.DOWNLOAD_DIR + "SuperIncomingCallManager(1.4).apk");
		assertEquals("apk bytes", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		press(AlertDialog.BUTTON_POSITIVE);
		// Confirming the success dialog starts an ACTION_VIEW intent on the saved file with the
		// package-archive MIME type.
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void theSameLevelHasNoUpdate() throws Exception {
		serve("sicm/version_info.txt", "3 1.3\n");
		assertEquals(main.getString(R.string.noupdate), checkUpdate());
	}

	@Test
	public void aFailedCheckOrDownloadSaysSo() throws Exception {
		// With no version file served, the check fails. After that dialog is dismissed, a version
		// file with no matching file to download makes the download fail with the same message.
		assertEquals(main.getString(R.string.checkupdatefailed), checkUpdate());
		answer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		serve("sicm/version_info.txt", "5 1.5\n");
		assertEquals(main.getString(R.string.confirmupdate, "1.5"), checkUpdate());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.checkupdatefailed), shadowOf(answer()).getMessage().toString());
	}

	@Test
	public void helpAboutAndExit() {
		shadowOf(main).clickMenuItem(R.id.menuintroduce);
		UserHelperActivity help = next(main);
		assertFalse(((TextView) help.findViewById(R.id.content1_text)).getText().toString().isEmpty());
		shadowOf(main).clickMenuItem(R.id.menuabout);
		assertEquals(main.getString(R.string.aboutcontent), shadowOf(dialog()).getMessage().toString());
		shadowOf(main).clickMenuItem(R.id.menuexit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void feedbackAndMoreSoftwareGoToTheAdSdk() {
		// Both entries only produce log lines under one tag, so the test checks which calls
		// happened and in what order.
		shadowOf(main).clickMenuItem(R.id.feedback);
		shadowOf(main).clickMenuItem(R.id.moresoftware);
		ArrayList<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppConnect")) {
			calls.add(item.msg);
		}
		assertEquals("[showFeedback, showOffers]", calls.toString());
	}
}
