/*
 * Stand-in for the ad SDK's AppConnect, whose ad network can't be had here. It only logs what the
 * app asks of it (tag "AppConnect"), so the app's ad, feedback and offers calls run.
 */
package com.waps;

import android.content.Context;
import android.util.Log;

public class AppConnect {
	private static final String TAG = "AppConnect";
	private static AppConnect instance;

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void setPushAudio(boolean audio) {
	}

	public void setPushIcon(int icon) {
	}

	public void showFeedback() {
		Log.i(TAG, "showFeedback");
	}

	public void showOffers(Context context) {
		Log.i(TAG, "showOffers");
	}

	@Override
	public void finalize() {
		Log.i(TAG, "finalize");
	}
}
