/*
 * Lists the phone's contacts so the user can add each one to one group, or remove it, through
 * IncomingCallManagerData and DbHelper. onCreate reads the group id, type and name from the
 * launching intent and loads the group's current members. It then queries the contacts provider
 * and builds one row per distinct cleaned number, each with a "true"/"false" membership flag.
 * ContactsAdapter draws each row and puts the name, number and flag as tags on the row's operate
 * icon. The click listener reads those tags back, updates the database and the row flag, and sets
 * isChange so finish can report a refresh to the caller.
 */
package com.leo.incomingcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.leo.incomingcall.bean.Group;
import com.leo.incomingcall.bean.User;
import com.leo.incomingcall.db.DbHelper;
import com.leo.incomingcall.db.IncomingCallManagerData;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowContactsActivity extends Activity {
	Toast toast ;
	Handler handler = new Handler();
	IncomingCallManagerData managerData;
	DbHelper helper;
	int groupId ;
	int groupType;
	String groupName;
	ArrayList<User> groupUsers;
	/**
	 * Set by every add, delete or move; finish turns it into the refresh result code.
	 */
	boolean isChange=false;
	// 查询号码、姓名
	private String[] COLS = new String[]{Contacts.PhonesColumns.NUMBER,Contacts.PeopleColumns.NAME};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		
		Bundle extras = getIntent().getExtras();
		
		groupId = extras.getInt("groupId");
		groupType = extras.getInt("groupType");
		groupName = extras.getString("groupName");
		setTitle(Constant.TITLE+Constant.JION_CHAR+groupName+Constant.JION_CHAR+Constant.ADD_USER);
		
		managerData = new IncomingCallManagerData(this);
		helper = new DbHelper();
		
		// Loaded once and never reloaded after clicks, so after a click the third element of a
		// row, not this list, holds the current membership state.
		groupUsers = helper.getUserByGroupId(managerData, groupId);
		
		// Each row is {cleaned number, name, "true" or "false"}; the adapter and the click
		// listener share this list and index it by position.
		ArrayList<String[]> data = new ArrayList<String[]>(0);
		
		ListView listView  = (ListView) this.findViewById(R.id.list); 
		  
        // Results are sorted by name, so when one number is stored under several names, the row
        // kept is the one whose name sorts first.
        Cursor c = this.getContentResolver().query(Contacts.Phones.CONTENT_URI, COLS, null, null,  
                Contacts.PeopleColumns.NAME + " ASC"); 
        HashMap<String, String> map =new HashMap<String, String>(); 
        while(c.moveToNext()) { 
        	String[] strings = new String[] {
        			Util.clearPhoneStr(c.getString(0)),c.getString(1),	String.valueOf(inGroup(groupUsers,Util.clearPhoneStr(c.getString(0))))
        	};
        	 
        	// 同一号码只显示一次
        	if(!map.containsKey(strings[0])) {
        		 data.add(strings);
        		 // Only the key matters here; the map acts as a set of numbers already seen.
        		 map.put(strings[0], null);
        	}
        	
        }   
        c.close(); 
		ContactsAdapter adapter = new ContactsAdapter(data);
		listView.setAdapter(adapter);
		// With no contacts, the list is hidden and a message is shown in its place.
		if(data.isEmpty()) {
			listView.setVisibility(View.GONE);
			TextView tView = (TextView) findViewById(R.id.nodata_text);
			tView.setText(R.string.nocontactdata);
			tView.setVisibility(View.VISIBLE);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				String[] row = data.get(position);
				
				// Rebuilds the database objects if finish has already set them to null.
				if(helper==null){
            		managerData = new IncomingCallManagerData(ShowContactsActivity.this) ;
            		helper = new DbHelper();
            	}
				ImageView addImage = (ImageView) view.findViewById(R.id.item_operate);
				// The number comes from the tag that getView set on this row's icon.
				String phone = Util.clearPhoneStr(String.valueOf(addImage.getTag(R.id.userphoneid)));
				if(toast==null) {
					toast = Toast.makeText(ShowContactsActivity.this, "", Toast.LENGTH_SHORT);
				}
				// The tag holds a Boolean, so equals(true) compares it with the autoboxed true.
				if(addImage.getTag(R.id.true_or_false).equals(true)) {
					//删除
					helper.deleteGroupUserByPhone(managerData, phone);
					addImage.setImageResource(R.drawable.select_off);
					addImage.setTag(R.id.true_or_false, false);
					toast.setText(R.string.deleteuser);
					toast.show();
					isChange=true;
					// The row flag is updated as well as the view, so a recycled view shows the
					// same state when it is drawn again.
					row[2]="false";
				} else {
					//添加
					Group group = helper.getUserGroupByPhone(managerData, phone);
					if(group==null) {
						helper.saveUser(managerData, phone, String.valueOf(addImage.getTag(R.id.usernameid)), groupId);
						addImage.setImageResource(R.drawable.select_on);
						addImage.setTag(R.id.true_or_false, true);
						isChange=true;
						row[2]="true";
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								  toast.setText(R.string.addsuccess);
								  toast.show();
							}
						});
					} else {
						// The format string takes the existing group's name first, then this
						// group's name.
						String mString = String.format(Constant.USER_EXIST_INFO_MOVE,group.name,groupName);
						AlertDialog dialog = new AlertDialog.Builder(ShowContactsActivity.this)
						.setTitle(R.string.warning)
						.setMessage(mString)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								helper.changePhoneGourp(managerData, phone, groupId);
								isChange=true;
								addImage.setImageResource(R.drawable.select_on);
								addImage.setTag(R.id.true_or_false, true);
								dialog.dismiss();
								row[2]="true";
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										 toast.setText(R.string.addsuccess);
										  toast.show();
									}
								});
							}
						}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
						dialog.show();
					}
					
				}
			}
		});
		
	}
	
	/**
	 * Membership goes through List.contains, so the result depends on User.equals matching a probe
	 * that has only its phone number set.
	 */
	private static boolean inGroup(ArrayList<User> users , String phone) {
		User user = new User();
		user.phone = phone;
		return users.contains(user);
	}

	@Override
	public void finish() {
		toast=null;
		helper = null;
		managerData = null;
		// The result code is set only when something changed; otherwise the caller gets the
		// default result.
		if(isChange) {
			setResult(Constant.CODE_RESPONSE_REFRESH);
		}
		handler = null;
		super.finish();
	}

	class ContactsAdapter extends BaseAdapter{
		
		ArrayList<String[]> data;
		
		
		public ContactsAdapter(ArrayList<String[]> data) {
			super();
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public String[] getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if(view==null) {
				// Views are recycled, so every text, image and tag below is set again on each
				// call.
				view = LayoutInflater.from(ShowContactsActivity.this).inflate(R.layout.item_userlist, null);
			}
			String[] row = getItem(position);
			ImageView imageView = (ImageView) view.findViewById(R.id.item_icon);
			imageView.setImageResource(R.drawable.user);
			// A contact with no name shows a fixed placeholder, and that placeholder is the name
			// saved when the contact is added.
			String  name  = row[1]==null?Constant.STRANGE_NUMBER_SHOW:row[1];
			TextView textView1 = (TextView) view.findViewById(R.id.item_text_name);
			textView1.setTextSize(14);
			textView1.setText(name);
			
			TextView textView2 = (TextView) view.findViewById(R.id.item_text_number);
			textView2.setTextSize(16);
			textView2.setText(row[0]);
			
			ImageView addImage = (ImageView) view.findViewById(R.id.item_operate);
			
			addImage.setTag(R.id.usernameid, name);
			addImage.setTag(R.id.userphoneid, row[0]);
			
			// The flag is stored as a String in the row but as a Boolean tag, which the click
			// listener tests.
			if("true".equals(row[2])) {
				addImage.setImageResource(R.drawable.select_on);
				addImage.setTag(R.id.true_or_false, true);
			} else {
				addImage.setTag(R.id.true_or_false, false);
				addImage.setImageResource(R.drawable.select_off);
			}
			
			return view;
		}
		
	}
	
}
