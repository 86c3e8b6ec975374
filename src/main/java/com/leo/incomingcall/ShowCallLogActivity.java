/*
 * Lists the call log so the user can tick numbers into or out of one group. onCreate loads the
 * group's members from the database and reads the call log. It cleans each number with
 * Util.clearPhoneStr, keeps only the first row per cleaned number and marks each row with whether
 * it is already a member. The adapter draws each row and stores its name, number and membership on
 * the row's action image as view tags. The click listener reads these tags back to add, delete or
 * move the number, and isChange tells finish whether to report CODE_RESPONSE_REFRESH to the
 * caller.
 */
package com.leo.incomingcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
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

public class ShowCallLogActivity extends Activity {
	Handler handler=new Handler();
	Toast toast;
	IncomingCallManagerData managerData;
	DbHelper helper;
	int groupId;
	int groupType;
	String groupName;
	ArrayList<User> groupUsers;
	/**
	 * Set by any add, delete or move during this visit; finish reads it to choose the result code.
	 */
	boolean isChange=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		// The caller must supply groupId, groupType and groupName extras; groupName also feeds the
		// title and the move warning.
		Bundle bundle=getIntent().getExtras();
		groupId=bundle.getInt("groupId");
		groupType=bundle.getInt("groupType");
		groupName=bundle.getString("groupName");
		this.setTitle(Constant.TITLE+Constant.JION_CHAR+groupName+Constant.JION_CHAR+Constant.ADD_USER);
		managerData=new IncomingCallManagerData(this);
		helper=new DbHelper();
		groupUsers=helper.getUserByGroupId(managerData,groupId);
		final ArrayList<String[]> data=new ArrayList<String[]>(0);
		ListView listView=(ListView)this.findViewById(R.id.list);
		Cursor cur=getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER,CallLog.Calls.CACHED_NAME,CallLog.Calls.TYPE}, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		// Used as a set of cleaned numbers already kept: a number called several times appears
		// once, as its first row in the provider's default order, and later rows are dropped.
		HashMap<String,String> map=new HashMap<String,String>();
		while(cur.moveToNext()){
			// Row layout: 0 cleaned number, 1 cached name (may be null), 2 call type as text, 3
			// "true" or "false" membership.
			String datas[]=new String[4];
			datas[0]=Util.clearPhoneStr(cur.getString(0));
			datas[1]=cur.getString(1);
			datas[2]=cur.getString(2);
			// Membership is computed once here against groupUsers; later clicks update datas[3]
			// directly instead of reloading the group.
			datas[3]=String.valueOf(inGroup(groupUsers,datas[0]));
			String key=datas[0];
			if(!map.containsKey(key)){
				data.add(datas);
				map.put(key,null);
			}
		}
		cur.close();
		CallLogAdapter adapter=new CallLogAdapter(data);
		listView.setAdapter(adapter);
		if(data.isEmpty()){
			listView.setVisibility(View.GONE);
			TextView nonoteText=(TextView)this.findViewById(R.id.nodata_text);
			nonoteText.setText(R.string.nocalllogdata);
			nonoteText.setVisibility(View.VISIBLE);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				final String[] str=data.get(position);
				// finish nulls helper and managerData, so a click arriving after it rebuilds them.
				if(helper==null){
					managerData=new IncomingCallManagerData(ShowCallLogActivity.this);
					helper=new DbHelper();
				}
				final ImageView addImage=(ImageView)view.findViewById(R.id.item_operate);
				// The number comes from the tag set in getView, which holds the same cleaned value
				// as str[0].
				final String phone=Util.clearPhoneStr(String.valueOf(addImage.getTag(R.id.userphoneid)));
				if(toast==null){
					toast=Toast.makeText(ShowCallLogActivity.this, "", Toast.LENGTH_SHORT);
				}
				// The tag is a Boolean set in getView; true means the number is already in this
				// group, so the click removes it.
				if(addImage.getTag(R.id.true_or_false).equals(true)){
					helper.deleteGroupUserByPhone(managerData, phone);
					addImage.setImageResource(R.drawable.select_off);
					addImage.setTag(R.id.true_or_false,false);
					toast.setText(R.string.deleteuser);
					toast.show();
					isChange=true;
					// Updating the shared row keeps the state right when this row's view is
					// recycled and redrawn.
					str[3]="false";
				}else{
					// A non-null group means the number already belongs to some group, so a move
					// is offered instead of saving a second record.
					Group group=helper.getUserGroupByPhone(managerData, phone);
					if(group==null){
						//不存在于任何组
						helper.saveUser(managerData, phone, String.valueOf(addImage.getTag(R.id.usernameid)), groupId);
						addImage.setImageResource(R.drawable.select_on);
						addImage.setTag(R.id.true_or_false,true);
						isChange=true;
						str[3]="true";
						handler.post(new Runnable() {
							@Override
							public void run() {
								toast.setText(R.string.addsuccess);
								toast.show();
							}
						});
					}else{
						// Fills the warning with the number's current group name and this group's
						// name.
						String msg=String.format(Constant.USER_EXIST_INFO_MOVE, group.name,groupName);
						new AlertDialog.Builder(ShowCallLogActivity.this)
						.setTitle(R.string.warning)
						.setMessage(msg)
						.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Moves the existing record to groupId rather than adding a new
								// one; the cancel button leaves data and row unchanged.
								helper.changePhoneGourp(managerData, phone, groupId);
								isChange=true;
								addImage.setImageResource(R.drawable.select_on);
								addImage.setTag(R.id.true_or_false,true);
								dialog.dismiss();
								str[3]="true";
								handler.post(new Runnable() {
									@Override
									public void run() {
										toast.setText(R.string.addsuccess);
										toast.show();
									}
								});
							}
						})
						.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create().show();
					}
				}
			}
		});
	}
	@Override
	public void finish() {
		toast=null;
		helper=null;
		managerData=null;
		if(isChange){
			// CODE_RESPONSE_REFRESH is set only when some membership changed during this visit.
			setResult(Constant.CODE_RESPONSE_REFRESH);
		}
		handler=null;
		super.finish();
	}
	/**
	 * Builds a probe User holding only the phone and relies on User's equality inside contains; an
	 * empty member list gives false.
	 */
	private static boolean inGroup(ArrayList<User> tmpUsers,String phoneStr) {
		User u=new User();
		u.phone=phoneStr;
		return tmpUsers.contains(u);
	}
	class CallLogAdapter extends BaseAdapter{
		ArrayList<String[]> data;
		public CallLogAdapter(ArrayList<String[]> data){
			this.data=data;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			String[] str=getItem(position);
			int type=Integer.parseInt(str[2]);
			String nameStr=null;
			// A null cached name means the call log has no contact name for this number, so the
			// placeholder is shown and later tagged as the name.
			if(str[1]==null){
				nameStr=Constant.STRANGE_NUMBER_SHOW;
			}else{
				nameStr=str[1];
			}
			if(convertView==null){
				convertView=LayoutInflater.from(ShowCallLogActivity.this).inflate(R.layout.item_userlist_add, null);
			}
			//图标
			ImageView imageView=(ImageView)convertView.findViewById(R.id.item_icon);
			if(CallLog.Calls.INCOMING_TYPE==type){
				//来电
				imageView.setImageResource(android.R.drawable.sym_call_incoming);
			}else if(CallLog.Calls.OUTGOING_TYPE==type){
				imageView.setImageResource(android.R.drawable.sym_call_outgoing);
			}else if(CallLog.Calls.MISSED_TYPE==type){
				imageView.setImageResource(android.R.drawable.sym_call_missed);
			}
			//联系人姓名
			TextView nameTextView=(TextView)convertView.findViewById(R.id.item_text_name);
			nameTextView.setTextSize(14);
			nameTextView.setText(nameStr);
			//号码
			TextView phoneTextView=(TextView)convertView.findViewById(R.id.item_text_number);
			phoneTextView.setTextSize(16);
			phoneTextView.setText(str[0]);
			//操作项
			ImageView addImage=(ImageView)convertView.findViewById(R.id.item_operate);
			// These tags are the only link from a clicked view back to its row's name and number.
			addImage.setTag(R.id.usernameid, nameStr);
			addImage.setTag(R.id.userphoneid, str[0]);

			//是否在组中
			if("true".equals(str[3])){
				addImage.setImageResource(R.drawable.select_on);
				addImage.setTag(R.id.true_or_false, true);
			}else{
				addImage.setTag(R.id.true_or_false, false);
				addImage.setImageResource(R.drawable.select_off);
			}
			return convertView;
		}
		
	}
	
}
