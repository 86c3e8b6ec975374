/*
 * Lists stored call records in a ListView, each row showing the caller, the call time and a delete
 * icon. One IncomingCallManagerData opened in onCreate serves every DbHelper query and is closed
 * in finish. A single record is deleted without confirmation. Deleting all records asks first and
 * then leaves the screen.
 */
package com.leo.incomingcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.leo.incomingcall.bean.Record;
import com.leo.incomingcall.db.DbHelper;
import com.leo.incomingcall.db.IncomingCallManagerData;

import java.util.ArrayList;

public class ShowRecordActivity extends Activity {

	RecordAdapter adapter;
	/**
	 * Read by RecordAdapter on every call, so reassigning it in refreshList and notifying the
	 * adapter is enough to redraw.
	 */
	ArrayList<Record> records;
	IncomingCallManagerData managerData;
	DbHelper helper;
	Toast toast;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(Constant.TITLE + Constant.JION_CHAR + getString(R.string.menurecord));
		setContentView(R.layout.list);
		ListView lv = (ListView) findViewById(R.id.list);
		this.managerData = new IncomingCallManagerData(this);
		this.helper = new DbHelper();
		records = helper.getRecord(managerData);
		this.adapter = new RecordAdapter();
		lv.setAdapter(adapter);
		this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		// The empty-history tip appears only when there are no records on first load.
		if (records.isEmpty()) {
			this.toast.setText(R.string.norecordtip);
			this.toast.show();
		}
	}

	/**
	 * Reloads all records from the database after a delete so the list matches what is stored.
	 */
	private void refreshList() {
		records = helper.getRecord(managerData);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.record_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// After OK, the records are deleted, the list is reloaded and the activity finishes,
		// returning the user to the previous screen.
		case R.id.menu_deleteall:
			new AlertDialog.Builder(ShowRecordActivity.this).setTitle(R.string.warning)
					.setMessage(R.string.deleteallconfirm).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							helper.deleteRecord(managerData);
							dialog.dismiss();
							refreshList();
							finish();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
			break;
		case R.id.menuback:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Closes the database before dropping the references. Helper calls are only valid until this
	 * runs.
	 */
	@Override
	public void finish() {
		this.helper = null;
		this.managerData.close();
		this.managerData = null;
		this.adapter = null;
		this.toast = null;
		this.handler = null;
		super.finish();
	}

	/**
	 * Posts the delete to the handler so it runs after the icon's click returns. There is no
	 * confirmation step.
	 */
	private void delRecord(final String id) {
		handler.post(new Runnable() {
			public void run() {
				helper.deleteRecord(managerData, id);
				refreshList();
			}
		});
	}

	class RecordAdapter extends BaseAdapter {

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ShowRecordActivity.this).inflate(R.layout.item_userlist, null);
			}
			Record record = getItem(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
			icon.setImageResource(R.drawable.user);
			TextView text = (TextView) convertView.findViewById(R.id.item_text_name);
			text.setTextSize(14);
			// A record with no name shows just its number. Otherwise the number is appended, so
			// name "A" with number "123" becomes "A  (123)".
			String name = record.name;
			if (name == null || "".equals(name)) {
				name = record.number;
			} else {
				name += ("  (" + record.number + ")");
			}
			text.setText(name);
			text = (TextView) convertView.findViewById(R.id.item_text_number);
			text.setTextSize(14);
			text.setText(getString(R.string.calltime) + record.time);
			ImageView operate = (ImageView) convertView.findViewById(R.id.item_operate);
			operate.setImageResource(R.drawable.delete);
			// The tag is reset on every bind, so a recycled row always deletes the record it
			// currently shows.
			operate.setTag(record.id);
			operate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delRecord(String.valueOf(v.getTag()));
				}
			});
			return convertView;
		}

		public Record getItem(int position) {
			return records.get(position);
		}

		public int getCount() {
			return records.size();
		}
	}
}
