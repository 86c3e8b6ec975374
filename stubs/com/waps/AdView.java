/*
 * Stand-in for the ad SDK's banner view, whose ad network can't be had here. DisplayAd puts a
 * plain "广告" placeholder into the layout the app hands it.
 */
package com.waps;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView {
	private final Context context;
	private final LinearLayout layout;

	public AdView(Context context, LinearLayout layout) {
		this.context = context;
		this.layout = layout;
	}

	public void DisplayAd(int seconds) {
		TextView banner = new TextView(context);
		banner.setText("广告");
		layout.addView(banner);
	}
}
