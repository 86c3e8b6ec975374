/*
 * Starts the main activity under Robolectric and checks that its list shows four groups in a fixed
 * order, each with its name, its icon and the select_on enable mark, and that the ad container
 * holds exactly one view.
 */
package com.leo.incomingcall;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends PhoneHost {
	@Test
	public void mainScreenListsTheFourSystemGroupsEnabledWithTheAdBanner() {
		// setupActivity takes the activity through create, start and resume, so the list and the
		// ad container are filled before any check runs.
		IncomingCallMainActivity main = Robolectric.setupActivity(IncomingCallMainActivity.class);
		ListView list = (ListView) main.findViewById(R.id.list);
		String[] names = { "黑名单", "白名单", "其他联系人", "其他陌生人" };
		// The last two groups share one icon.
		int[] icons = { R.drawable.group_refuse, R.drawable.group_answer, R.drawable.group_other, R.drawable.group_other };
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], ((TextView) row(list, i).findViewById(R.id.item_text)).getText().toString());
			assertEquals(icons[i], imageOf(row(list, i).findViewById(R.id.item_icon)));
			assertEquals(R.drawable.select_on, imageOf(row(list, i).findViewById(R.id.item_enable)));
		}
		assertEquals(1, ((LinearLayout) main.findViewById(R.id.AdLinearLayout)).getChildCount());
	}
}
