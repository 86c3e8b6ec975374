/*
 * Shows the users of one group, picked by the groupId, groupType and groupName extras, and lets
 * the user edit, move, add or remove them. One IncomingCallManagerData is opened in onCreate,
 * serves every DbHelper call, and is closed in finish. Every change is written to the database
 * first, and then refreshList reloads users and redraws the adapter. Adding can also open the
 * call-log or contacts screens, and their result triggers a reload. All messages share one Toast
 * whose text is replaced before each show.
 */
package com.leo.incomingcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.leo.incomingcall.bean.Group;
import com.leo.incomingcall.bean.User;
import com.leo.incomingcall.db.DbHelper;
import com.leo.incomingcall.db.IncomingCallManagerData;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class ShowGroupUserActivity extends Activity {

	int groupId;
	String groupName;
	int groupType;
	UsersAdapter adapter;
	/**
	 * Backing list for UsersAdapter. refreshList replaces it wholesale, and the adapter reads this
	 * field on every call rather than keeping its own copy.
	 */
	ArrayList<User> users;
	IncomingCallManagerData managerData;
	DbHelper helper;
	/**
	 * One Toast for all messages. It is created with empty text in onCreate and given its text with
	 * setText before each show, so repeated messages reuse the same toast.
	 */
	Toast toast;
	/**
	 * Created along with the activity, so posted runnables run on its thread after the current
	 * click handling returns.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInt returns 0 for a missing key and getString returns null, so a missing extra
		// silently becomes group 0 or a null name.
		Bundle bundle = getIntent().getExtras();
		this.groupId = bundle.getInt("groupId");
		this.groupType = bundle.getInt("groupType");
		this.groupName = bundle.getString("groupName");
		setTitle(Constant.TITLE + Constant.JION_CHAR + groupName);
		setContentView(R.layout.list);
		ListView lv = (ListView) findViewById(R.id.list);
		this.managerData = new IncomingCallManagerData(this);
		this.helper = new DbHelper();
		users = this.helper.getUserByGroupId(managerData, groupId);
		this.adapter = new UsersAdapter();
		lv.setAdapter(this.adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
				// index is the list position, and it matches users because the adapter serves
				// users in the same order.
				final User user = users.get(index);
				new AlertDialog.Builder(ShowGroupUserActivity.this).setTitle(R.string.chooseoperate)
						.setItems(R.array.user_click, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// which is the position in R.array.user_click: 0 edits this user,
								// 1 moves the number to another group, 2 adds a user, 3 deletes
								// this one.
								switch (which) {
								case 0:
									modifyUser(user);
									break;
								case 1:
									move2otherGroup(user.phone);
									break;
								case 2:
									addUser();
									break;
								case 3:
									delGroupUser(String.valueOf(user.id));
									break;
								}
							}
						}).create().show();
			}
		});
		this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		// The prompt to add users appears only when the group is empty on first load.
		if (users.isEmpty()) {
			this.toast.setText(R.string.addusertip);
			this.toast.show();
		}
	}

	/**
	 * Reloads users from the database and notifies the adapter. Every write below calls it so that
	 * the list matches what is stored.
	 */
	private void refreshList() {
		users = helper.getUserByGroupId(this.managerData, groupId);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.userlist_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuback:
			finish();
			break;
		case R.id.menu_adduser:
			addUser();
			break;
		case R.id.menu_delalluser:
			deleteAllUser();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Offers three ways to add a user. Item 0 opens the call-log screen and item 1 the contacts
	 * screen, both with request code CODE_REQUEST_ADDUSER and this group's extras so
	 * onActivityResult can reload.
	 * Item 2 opens the manual entry dialog.
	 */
	private void addUser() {
		new AlertDialog.Builder(ShowGroupUserActivity.this).setTitle(R.string.chooseoperate)
				.setItems(R.array.adduser_menus, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							Intent intent = new Intent(ShowGroupUserActivity.this, ShowCallLogActivity.class);
							intent.putExtra("groupId", groupId);
							intent.putExtra("groupType", groupType);
							intent.putExtra("groupName", groupName);
							ShowGroupUserActivity.this.startActivityForResult(intent, Constant.CODE_REQUEST_ADDUSER);
							break;
						case 1:
							Intent i = new Intent(ShowGroupUserActivity.this, ShowContactsActivity.class);
							i.putExtra("groupId", groupId);
							i.putExtra("groupType", groupType);
							i.putExtra("groupName", groupName);
							ShowGroupUserActivity.this.startActivityForResult(i, Constant.CODE_REQUEST_ADDUSER);
							break;
						case 2:
							createUser();
							break;
						}
					}
				}).create().show();
	}

	/**
	 * Lists every group except this one, in the order returned, so the tapped index picks the
	 * matching Group. For example, groups [A, B] give items ["A","B"], and tapping 1 moves the
	 * phone to B after a second confirmation.
	 */
	private void move2otherGroup(final String phone) {
		final ArrayList<Group> groups = helper.getAllGroupWithoutOther(managerData, String.valueOf(groupId));
		int s = groups.size();
		String[] items = new String[s];
		for (int i = 0; i < s; i++) {
			items[i] = groups.get(i).name;
		}
		new AlertDialog.Builder(ShowGroupUserActivity.this).setTitle(R.string.choosegroup)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						final Group group = groups.get(which);
						String groupName = group.name;
						String msg = String.format(Constant.USER_MOVE_INFO, groupName);
						new AlertDialog.Builder(ShowGroupUserActivity.this).setTitle(R.string.info).setMessage(msg)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Moves the entry by phone number rather than by user id,
										// then reloads, which drops the entry from this group's
										// list.
										helper.changePhoneGourp(managerData, phone, group.id);
										dialog.dismiss();
										refreshList();
										handler.post(new Runnable() {
											public void run() {
												toast.setText(R.string.operatesuccess);
												toast.show();
											}
										});
									}
								}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
					}
				}).create().show();
	}

	/**
	 * Edits an existing user's name and phone. The dialog stays open when validation fails,
	 * because the OK button only closes it on success.
	 */
	private void modifyUser(final User user) {
		View view = LayoutInflater.from(this).inflate(R.layout.adduser, null);
		final EditText phoneText = (EditText) view.findViewById(R.id.phone);
		final EditText nameText = (EditText) view.findViewById(R.id.username);
		if (user != null) {
			phoneText.setText(user.phone);
			nameText.setText(user.name);
		}
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.modifyusertitle).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The phone is normalised before the empty check and the lookup, so "+86"
						// and dashes never reach the database.
						final String phone = Util.clearPhoneStr(phoneText.getText().toString());
						final String name = nameText.getText().toString();
						// An empty number leaves the dialog open and moves focus back to the phone
						// field.
						if (phone == null || "".equals(phone.trim())) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									toast.setText(R.string.inputphonenumber);
									toast.show();
									phoneText.requestFocus();
								}
							});
							return;
						}
						final Group group = helper.getUserGroupByPhone(managerData, phone);
						// A number that belongs to a different group is refused. For example,
						// editing in group 3 to a phone stored in group 5 shows group 5's name. If
						// the number is found in group 3 or not found at all, the update goes
						// ahead, keyed by user.id.
						if (group != null && group.id != groupId) {
							handler.post(new Runnable() {
								public void run() {
									toast.setText(String.format(Constant.USER_EXIST_INFO, group.name));
									toast.show();
									phoneText.requestFocus();
								}
							});
						} else {
							helper.modifyUser(managerData, name, phone, String.valueOf(user.id));
							refreshList();
							// Dismissal has to be explicit here, because ButtonHandler forwards
							// the click without closing the dialog. The Cancel button dismisses
							// explicitly for the same reason.
							dialog.dismiss();
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// 替换对话框内部的按钮处理器，点击按钮后对话框不再自动关闭
		try {
			// Reflection reads the dialog's field named mAlert and sets the mHandler field inside
			// it to a ButtonHandler. If either lookup fails, the exception is only logged and the
			// dialog is shown with its own handler.
			Field field = dialog.getClass().getDeclaredField("mAlert");
			field.setAccessible(true);
			Object obj = field.get(dialog);
			field = obj.getClass().getDeclaredField("mHandler");
			field.setAccessible(true);
			field.set(obj, new ButtonHandler(dialog));
		} catch (Exception e) {
			Log.e(getClass().getName(), "", e);
		}
		dialog.show();
	}

	/**
	 * Uses the same dialog as modifyUser, but for a new entry. A number already in this group gets
	 * an already-exists message, and one in another group names that group. Only a number found in
	 * no group is saved into groupId.
	 */
	private void createUser() {
		View view = LayoutInflater.from(this).inflate(R.layout.adduser, null);
		final EditText phoneText = (EditText) view.findViewById(R.id.phone);
		final EditText nameText = (EditText) view.findViewById(R.id.username);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.addusertitle).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final String phone = Util.clearPhoneStr(phoneText.getText().toString());
						final String name = nameText.getText().toString();
						if (phone == null || "".equals(phone.trim())) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									toast.setText(R.string.inputphonenumber);
									toast.show();
									phoneText.requestFocus();
								}
							});
							return;
						}
						final Group group = helper.getUserGroupByPhone(managerData, phone);
						if (group != null) {
							if (group.id == groupId) {
								handler.post(new Runnable() {
									public void run() {
										toast.setText(R.string.alreadyexist);
										toast.show();
									}
								});
							} else {
								handler.post(new Runnable() {
									public void run() {
										toast.setText(String.format(Constant.USER_EXIST_INFO, group.name));
										toast.show();
										phoneText.requestFocus();
									}
								});
							}
						} else {
							helper.saveUser(managerData, phone, name, groupId);
							refreshList();
							dialog.dismiss();
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// 替换对话框内部的按钮处理器，点击按钮后对话框不再自动关闭
		try {
			Field field = dialog.getClass().getDeclaredField("mAlert");
			field.setAccessible(true);
			Object obj = field.get(dialog);
			field = obj.getClass().getDeclaredField("mHandler");
			field.setAccessible(true);
			field.set(obj, new ButtonHandler(dialog));
		} catch (Exception e) {
			Log.e(getClass().getName(), "", e);
		}
		dialog.show();
	}

	/**
	 * After confirmation, removes every user of this group in one database call. It then clears
	 * the in-memory list directly instead of reloading, which leaves the list matching the now
	 * empty group.
	 */
	private void deleteAllUser() {
		new AlertDialog.Builder(ShowGroupUserActivity.this).setTitle(R.string.warning)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						helper.deleteUserByGroupId(managerData, String.valueOf(groupId));
						users.clear();
						adapter.notifyDataSetChanged();
						toast.setText(R.string.delallusersuccess);
						toast.show();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setMessage(R.string.delalluserconfirm).create().show();
	}

	/**
	 * CODE_REQUEST_ADDUSER is the request code used in addUser. Any other request code, or a result
	 * code other than CODE_RESPONSE_REFRESH, leaves the list unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 当从添加联系人页面中点击了添加按钮后发回的响应，刷新一下列表
		if (Constant.CODE_REQUEST_ADDUSER == requestCode && Constant.CODE_RESPONSE_REFRESH == resultCode) {
			refreshList();
		}
	}

	/**
	 * Closes the database before dropping the references. Every action above goes through helper
	 * and managerData, so they are only usable until this runs.
	 */
	@Override
	public void finish() {
		this.helper = null;
		this.managerData.close();
		this.managerData = null;
		this.users = null;
		this.adapter = null;
		this.toast = null;
		this.handler = null;
		super.finish();
	}

	/**
	 * Reads users on every call, so replacing the field in refreshList and then calling
	 * notifyDataSetChanged is enough to redraw the list.
	 */
	class UsersAdapter extends BaseAdapter {

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the ListView offers one and inflates a new row only
			// otherwise. Every view is re-bound below either way.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShowGroupUserActivity.this).inflate(R.layout.item_userlist, null);
			}
			User user = getItem(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
			icon.setImageResource(R.drawable.user);
			TextView text = (TextView) convertView.findViewById(R.id.item_text_name);
			text.setTextSize(14);
			String n = user.name;
			// A null or empty name is shown as a fixed placeholder, so the row is never blank.
			if (n == null || "".equals(n)) {
				n = Constant.STRANGE_NUMBER_SHOW;
			}
			text.setText(n);
			text = (TextView) convertView.findViewById(R.id.item_text_number);
			text.setTextSize(16);
			text.setText(user.phone);
			ImageView operate = (ImageView) convertView.findViewById(R.id.item_operate);
			operate.setImageResource(R.drawable.delete);
			// The tag and the listener are set again on every bind, so a recycled row always
			// deletes the user it currently shows.
			operate.setTag(user.id);
			operate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delGroupUser(String.valueOf(v.getTag()));
				}
			});
			return convertView;
		}

		public User getItem(int position) {
			return users.get(position);
		}

		public int getCount() {
			return users.size();
		}
	}

	/**
	 * Posts a confirmation dialog. On OK it deletes the group entry with this id and reloads. The
	 * id arrives as a string from either the item menu or the row's delete icon.
	 */
	private void delGroupUser(final String id) {
		handler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(ShowGroupUserActivity.this).setTitle(R.string.warning)
						.setMessage(String.format(Constant.DELETE_USER_INFO, groupName))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								helper.deleteGroupUser(managerData, id);
								dialog.dismiss();
								refreshList();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
			}
		});
	}

	// 只转发按钮点击事件，不关闭对话框
	class ButtonHandler extends Handler {

		/**
		 * Held weakly so this handler does not keep the dialog alive. get() can return null once
		 * the dialog has been collected.
		 */
		private WeakReference<DialogInterface> mDialog;

		public ButtonHandler(DialogInterface dialog) {
			mDialog = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {

			// Only the three button codes are handled. msg.obj is cast to the button's
			// OnClickListener and called with the dialog and the button code, and nothing here
			// dismisses the dialog.
			switch (msg.what) {

			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL:
				((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
				break;
			}
		}
	}
}
