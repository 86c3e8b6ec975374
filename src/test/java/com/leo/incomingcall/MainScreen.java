/*
 * Launches the main activity and prints its title, each group row's name with its enabled state,
 * and the options-menu titles. It asserts nothing and serves to show what the screen holds.
 */
package com.leo.incomingcall;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: launches IncomingCallMainActivity and prints what its screen shows.
 */
public class MainScreen extends PhoneHost {
	@Test
	public void show() {
		IncomingCallMainActivity main = Robolectric.setupActivity(IncomingCallMainActivity.class);
		StringBuilder out = new StringBuilder("== ").append(main.getTitle()).append(" ==\n");
		ListView list = (ListView) main.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// The enabled state is read from a Boolean tag under R.id.true_or_false; a missing tag
			// counts as disabled.
			boolean enabled = Boolean.TRUE.equals(row.findViewById(R.id.item_enable).getTag(R.id.true_or_false));
			out.append(((TextView) row.findViewById(R.id.item_text)).getText()).append("  [").append(enabled ? "启用" : "停用").append("]\n");
		}
		main.openOptionsMenu();
		// The looper has to idle after opening the menu before the shadow can return it.
		idle();
		Menu menu = shadowOf(main).getOptionsMenu();
		out.append("菜单:");
		for (int i = 0; i < menu.size(); i++) {
			out.append(i == 0 ? " " : " | ").append(menu.getItem(i).getTitle());
		}
		System.out.println(out);
	}
}
