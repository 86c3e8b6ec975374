/*
 * Shows the usage-help screen from R.layout.help and holds no other logic.
 */
package com.leo.incomingcall;

import android.app.Activity;
import android.os.Bundle;

/**
 * 使用说明
 */
public class UserHelperActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
