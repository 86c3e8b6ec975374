/*
 * Shows the list of call-handling groups loaded through DbHelper from an IncomingCallManagerData
 * store, and sends taps to a group's member list, its settings screen or a confirmed delete. Menu
 * items start or stop IncomingCallService according to its static START flag, open other screens,
 * or run an update check and a download on worker threads whose results come back to the UI thread
 * through the shared handler. The adapter reads the groups field directly, so refresh swaps that
 * list and then notifies the adapter after every change. finish closes the data store, so nothing
 * may use it after finish.
 */
package com.leo.incomingcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.leo.incomingcall.bean.Group;
import com.leo.incomingcall.db.DbHelper;
import com.leo.incomingcall.db.IncomingCallManagerData;
import com.waps.AdView;
import com.waps.AppConnect;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IncomingCallMainActivity extends Activity{

	/**
	 * Created while the activity is built on the main thread, so worker tasks post through it to
	 * show dialogs and toasts on the UI thread.
	 */
	Handler handler=new Handler();
	
	GroupMenuAdapter adapter;
	/**
	 * Replaced as a whole by refresh; the adapter reads this field on each call, so it sees the
	 * new list once notified.
	 */
	ArrayList<Group> groups;
	
	IncomingCallManagerData managerData;
	
	DbHelper helper;
	
	/**
	 * Created on the first toggle and reused, so later toggles change its text instead of creating
	 * new toasts.
	 */
	Toast toast;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ListView list = (ListView)findViewById(R.id.list);
        managerData = new IncomingCallManagerData(this);
        helper=new DbHelper();
        // Loaded before the adapter is attached, because getCount reads this list at once.
        groups=helper.getGroup(managerData);
		adapter = new GroupMenuAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				final Group group=groups.get(position);
				// Blacklist and whitelist groups open their members directly and get no settings
				// or delete choice; the two "other" system groups only get settings; all remaining
				// groups get view, settings and delete.
				if(Constant.GROUP_TYPE_SYSTEM_BLACKLIST==group.type||Constant.GROUP_TYPE_SYSTEM_WHITELIST==group.type){//立即接听和拒接群
					showGroupUser(group);
				}else if(Constant.GROUP_TYPE_SYSTEM_OTHER_CONTACTS==group.type||Constant.GROUP_TYPE_SYSTEM_OTHER_STRANGERS==group.type){//其他群
					new AlertDialog.Builder(IncomingCallMainActivity.this)
					.setTitle(R.string.chooseoperate)
					.setItems(R.array.groupclickitemsnodel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// which is the index of the tapped entry in
							// R.array.groupclickitemsnodel; only index 0, settings, is acted on.
							switch (which) {
							case 0:
								groupSetting(group);
								break;
							default:
								break;
							}
						}
					})
					.create()
					.show();
				}else{
					new AlertDialog.Builder(IncomingCallMainActivity.this)
					.setTitle(R.string.chooseoperate)
					.setItems(R.array.groupclickitems, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Indices 0, 1 and 2 must match the order of the entries in
							// R.array.groupclickitems.
							switch (which) {
							case 0:
								showGroupUser(group);
								break;
							case 1:
								groupSetting(group);
								break;
							case 2:
								delGroup(group);
								break;
							default:
								break;
							}
						}
					})
					.create()
					.show();
				}
			}
		});
		// Any exception from the ad setup is swallowed, so a failure there leaves the group list
		// working.
		try {
			AppConnect.getInstance(this);
			LinearLayout layout=(LinearLayout)findViewById(R.id.AdLinearLayout);
			AdView adView =new AdView(this, layout);
			adView.DisplayAd(20);
			//设置接收推送广告时是否有声音提醒（默认没有声音）。
			AppConnect.getInstance(this).setPushAudio(false);
			AppConnect.getInstance(this).setPushIcon(R.drawable.icon);
		} catch (Exception e) {
		}
    }
    
    private void showGroupUser(Group group){
    	Intent intent=new Intent(this,ShowGroupUserActivity.class);
    	intent.putExtra("groupId", group.id);
    	intent.putExtra("groupType", group.type);
    	intent.putExtra("groupName", group.name);
    	startActivity(intent);
    }
    
    /**
     * Started for a result so onActivityResult can reload the list when AddGroupActivity returns
     * CODE_RESPONSE_ADDGROUP.
     */
    private void groupSetting(Group group){
		Intent intent=new Intent(this,AddGroupActivity.class);
		intent.putExtra("groupId", group.id);
		intent.putExtra("groupName", group.name);
		intent.putExtra("groupType", group.type);
		startActivityForResult(intent, Constant.CODE_REQUEST_ADDGROUP);
    }
    
    private void delGroup(final Group group){
		// The confirmation dialog is posted through the handler so it is built on the UI thread.
		handler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(IncomingCallMainActivity.this)
				.setTitle(R.string.warning)
				.setMessage(R.string.confirmdelgroup)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String groupId=String.valueOf(group.id);
						// Strategies and users tied to the group id are deleted first, then the
						// group row itself, and the list is reloaded afterwards.
						helper.deleteStrategyByGroupId(managerData, groupId);
						helper.deleteUserByGroupId(managerData, groupId);
						helper.deleteGroup(managerData, groupId);
						dialog.dismiss();
						refresh();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create()
				.show();
			}
		});
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu opens, so the service item's icon and title follow the current
		// value of IncomingCallService.START.
		MenuItem menuItem=menu.findItem(R.id.menu_service_control);
		if(IncomingCallService.START){
			menuItem.setIcon(R.drawable.menu_stop_service);
			menuItem.setTitle(R.string.menustopservice);
		}else{
			menuItem.setIcon(R.drawable.menu_start_service);
			menuItem.setTitle(R.string.menustartservice);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuadd:
				startActivityForResult(new Intent(this,AddGroupActivity.class), Constant.CODE_REQUEST_ADDGROUP);
				break;
			case R.id.menu_service_control:
				controlService();
				break;
			case R.id.menurecord:
				Intent intent=new Intent(this,ShowRecordActivity.class);
				startActivity(intent);
				break;
			case R.id.menuupdate:
				checkSoftVersion();
				break;
			case R.id.menuexit:
				finish();
				break;
			case R.id.feedback:
				AppConnect.getInstance(this).showFeedback();
				break;
			case R.id.moresoftware:
				AppConnect.getInstance(this).showOffers(this);
				break;
			case R.id.menuintroduce:
				startActivity(new Intent(this,UserHelperActivity.class));
				break;
			case R.id.menuabout:
				new AlertDialog.Builder(IncomingCallMainActivity.this)
				.setIcon(R.drawable.menu_about)
				.setTitle(R.string.about)
				.setMessage(R.string.aboutcontent)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
					}
				})
				.create()
				.show();
				break;
		}
		// The superclass result is returned even for items handled above.
		return super.onMenuItemSelected(featureId, item);
	}
	
    /**
     * Sends the STOP or START action to the same service; the service's onStart acts on that
     * action and updates START, which the next menu opening reads.
     */
    private void controlService(){
    	if(IncomingCallService.START){
    		Intent intent=new Intent(Constant.STOP);
    		intent.setClass(this, IncomingCallService.class);
    		startService(intent);
    	}else{
    		Intent intent=new Intent(Constant.START);
    		intent.setClass(this, IncomingCallService.class);
    		startService(intent);
    	}
    }
    
	/**
	 * Shows a progress dialog, checks for an update on a worker thread, then reports on the UI
	 * thread: a negative result code is failure, otherwise a newer lastestLevel than CURRENT_LEVEL
	 * offers a download, for example current 3 and latest 4 prompts, while 4 and 4 shows the
	 * no-update message.
	 */
	private void checkSoftVersion() {
		final ProgressDialog p = new ProgressDialog(this);
		p.setMessage(getString(R.string.checkupdate));
		p.show();
		// A new single-thread executor per check; shutdown below lets the submitted task run to
		// the end and then lets the thread finish.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(new Runnable() {
			@Override
			public void run() {
				// Blocking network call, kept off the UI thread.
				final Result result = HttpRequestUtil.checkUpdate();
				p.dismiss();
				// The result dialogs must be built on the UI thread, so they are posted through
				// the handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result.code < 0) {// 失败
							new AlertDialog.Builder(IncomingCallMainActivity.this)
							.setTitle(R.string.menuupdate)
							.setMessage(R.string.checkupdatefailed)
							.setPositiveButton(R.string.ok,	new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int i) {
										dialog.dismiss();
									}
								})
							.create()
							.show();
						} else {// 成功
							if (Constant.CURRENT_LEVEL < result.lastestLevel) {
								new AlertDialog.Builder(IncomingCallMainActivity.this)
								.setTitle(R.string.menuupdate)
								.setMessage(String.format(getString(R.string.confirmupdate), result.lastestVersion))
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int i) {
												dialog.dismiss();
												updateSoft(result.lastestVersion);
											}
										})
								.setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,	int which) {
												dialog.dismiss();
											}
										})
								.create()
								.show();
							} else {
								new AlertDialog.Builder(IncomingCallMainActivity.this)
								.setTitle(R.string.menuupdate)
								.setMessage(R.string.noupdate)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int i) {
												dialog.dismiss();
											}
										})
								.create()
								.show();
							}
						}
					}
				});
			}
		});
		// shutdown does not cancel the submitted check; it only refuses further tasks.
		executor.shutdown();
	}

	/**
	 * 软件升级
	 * 
	 * @param version
	 */
	private void updateSoft(final String version) {
		// Horizontal bar with a maximum of 100; the handler and this dialog are both passed to the
		// download call.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(R.string.softwareupdating);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(100);
		dialog.show();
		// mkdir creates only the last directory level; any missing parent makes it fail without an
		// exception.
		File f = new File(Constant.DOWNLOAD_DIR);
		if (!f.exists()) {
			f.mkdir();
		}
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; all dialog handling for the result is posted back to
				// the UI thread.
				final Result result = HttpRequestUtil.downloadSofeWare(version,
						handler, dialog);
				handler.post(new Runnable() {
					public void run() {
						dialog.dismiss();
						// Only a code of exactly 0 counts as success here, unlike
						// checkSoftVersion, where any non-negative code counts.
						if (0 == result.code) {// 成功
							new AlertDialog.Builder(IncomingCallMainActivity.this)
									.setTitle(R.string.menuupdate)
									.setMessage(R.string.downloadsuccess)
									.setPositiveButton(R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int i) {
													dialog.dismiss();
													// Opens the downloaded file with the package-archive
													// type; the path is plain concatenation, so
													// DOWNLOAD_DIR must end with a separator for the
													// path to be right.
													Intent intent = new Intent(
															Intent.ACTION_VIEW);
													intent.setDataAndType(
															Uri.fromFile(new File(
																	Constant.DOWNLOAD_DIR
																			+ result.fileName)),
															"application/vnd.android.package-archive");
													startActivity(intent);
												}
											})
									.setNeutralButton(R.string.cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create().show();
						} else {// 失败
							new AlertDialog.Builder(IncomingCallMainActivity.this)
									.setTitle(R.string.menuupdate)
									.setMessage(R.string.checkupdatefailed)
									.setPositiveButton(R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int i) {
													dialog.dismiss();
												}
											}).create().show();
						}
					}
				});
			}
		});
		executor.shutdown();
	}

	/**
	 * Clears helper and managerData, so any callback that runs after this would meet null fields;
	 * APP_WILL_EXIT_FLAG is reset before the activity finishes.
	 */
	@Override
	public void finish() {
		helper=null;
		managerData.close();
		managerData=null;
		toast=null;
		Constant.APP_WILL_EXIT_FLAG=false;
		super.finish();
		AppConnect.getInstance(this).finalize();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is reloaded only when both the request code and the result code match the
		// add-group pair.
		if(Constant.CODE_REQUEST_ADDGROUP==requestCode){
			if(Constant.CODE_RESPONSE_ADDGROUP==resultCode){
				refresh();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When APP_WILL_EXIT_FLAG is set, the activity closes itself as it returns to the
		// foreground.
		if(Constant.APP_WILL_EXIT_FLAG)finish();
	}
	
	/**
	 * 刷新
	 */
	private void refresh(){
		// Reassigns the field rather than filling the old list, then notifies the adapter, which
		// reads the field again.
		groups=helper.getGroup(managerData);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each row shows a type icon, the group name, and an enable switch that writes the new state
	 * straight to the store; item ids are positions.
	 */
	class GroupMenuAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Group getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view in the row, the click listener included, is set
			// again below.
			if(null==convertView){
				convertView=LayoutInflater.from(IncomingCallMainActivity.this).inflate(R.layout.item, null);
			}
			final Group group=getItem(position);
			ImageView image=(ImageView)convertView.findViewById(R.id.item_icon);
			if(Constant.GROUP_TYPE_SYSTEM_BLACKLIST==group.type)image.setImageResource(R.drawable.group_refuse);
			else if(Constant.GROUP_TYPE_SYSTEM_WHITELIST==group.type)image.setImageResource(R.drawable.group_answer);
			else image.setImageResource(R.drawable.group_other);
			TextView text=(TextView)convertView.findViewById(R.id.item_text);
			text.setTextSize(18);
			text.setText(group.name);
			final ImageView imageView=(ImageView)convertView.findViewById(R.id.item_enable);
			// The plain tag holds the group id for the update call, and the keyed true_or_false
			// tag holds the current state, so a click reads the state from the view, not from the
			// store.
			imageView.setTag(group.id);
			if(Constant.GROUP_STATE_ENABLE==group.enable){
				imageView.setImageResource(R.drawable.select_on);
				imageView.setTag(R.id.true_or_false, true);
			}else{
				imageView.setImageResource(R.drawable.select_off);
				imageView.setTag(R.id.true_or_false, false);
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final String groupId=String.valueOf(v.getTag());
					if(null==toast){
						toast=Toast.makeText(IncomingCallMainActivity.this, "", Toast.LENGTH_SHORT);
					}
					// The tag holds a Boolean, so equals(false) matches through autoboxing; false
					// means currently disabled, so the click enables.
					if(v.getTag(R.id.true_or_false).equals(false)){
						helper.changeGroupState(managerData, groupId, Constant.GROUP_STATE_ENABLE);
						// The in-memory group is updated as well, so a later rebind of this row
						// shows the new state without a reload.
						group.enable=Constant.GROUP_STATE_ENABLE;
						((ImageView)v).setImageResource(R.drawable.select_on);
						v.setTag(R.id.true_or_false, true);
						handler.post(new Runnable() {
							@Override
							public void run() {
								toast.setText(R.string.enabled);
								toast.show();
							}
						});
					}else{
						helper.changeGroupState(managerData, groupId, Constant.GROUP_STATE_DISABLE);
						group.enable=Constant.GROUP_STATE_DISABLE;
						((ImageView)v).setImageResource(R.drawable.select_off);
						v.setTag(R.id.true_or_false, false);
						handler.post(new Runnable() {
							@Override
							public void run() {
								toast.setText(R.string.disabled);
								toast.show();
							}
						});
					}
				}
			});
			return convertView;
		}
	}
}
