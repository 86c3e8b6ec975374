/*
 * Background service that watches call state and, when a call rings, silences the ringer, decides
 * from the stored groups, strategies, contacts and the current time whether to reject it, and if
 * so ends the call and saves a record. onStart handles START and STOP actions, updating the static
 * START flag read by the main activity, the widget's button visibility and an ongoing
 * notification. The name field is shared state: isRefuse and inContacts set it, and the listener
 * then saves it with the record.
 */
package com.leo.incomingcall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Contacts;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.android.internal.telephony.ITelephony;
import com.leo.incomingcall.bean.Group;
import com.leo.incomingcall.bean.Strategy;
import com.leo.incomingcall.db.DbHelper;
import com.leo.incomingcall.db.IncomingCallManagerData;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IncomingCallService extends Service{

	/**
	 * Static so the activity can read whether the service is running; set in onStart and cleared
	 * on stop and in onDestroy.
	 */
	public static boolean START=false;
	Handler handler=new Handler();
	/**
	 * Ringer mode captured before silencing an incoming call and put back afterwards.
	 */
	public static int RING_MODE=0;
	IncomingCallManagerData managerData;
	TelephonyManager mTelephonyMgr;
	AudioManager audioManager;
	PhoneStateListener incomingListener;
	DbHelper helper;
	private NotificationManager notificationManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onDestroy() {
        // Unregisters the listener so no call-state callbacks arrive after the service is
        // destroyed.
        mTelephonyMgr.listen(incomingListener,PhoneStateListener.LISTEN_NONE);
        audioManager=null;
        incomingListener=null;
        helper=null;
        if(managerData!=null){
        	managerData.close();
        	managerData=null;
        }
        START=false;
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Created only when missing, because onStart runs again for every start request.
		if(managerData==null)managerData=new IncomingCallManagerData(IncomingCallService.this);
		if(helper==null)helper=new DbHelper();
		if(notificationManager==null)notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		RemoteViews views = IncomingCallWidget.createViews(this);
		if(intent==null)intent=new Intent(Constant.START);//停止时会stopSelf，故系统重启服务(intent为null)时服务原是启动的
		if(Constant.START.equals(intent.getAction())){
			views.setViewVisibility(R.id.service_start_but, View.GONE);
			views.setViewVisibility(R.id.service_stop_but, View.VISIBLE);
			START=true;
			// FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all.
			Notification notification = new Notification(R.drawable.shield,getString(R.string.service_start), System.currentTimeMillis());
			notification.flags =Notification.FLAG_NO_CLEAR;
			Intent i = new Intent(this, IncomingCallMainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i,0);
			notification.setLatestEventInfo(this, getString(R.string.service_start), getString(R.string.click_to_set), contentIntent);
			notificationManager.notify(R.id.incomingservicenotificationid, notification);
		}else if(Constant.STOP.equals(intent.getAction())){
			views.setViewVisibility(R.id.service_start_but, View.VISIBLE);
			views.setViewVisibility(R.id.service_stop_but, View.GONE);
			// stopSelf leads to onDestroy, which also resets START and closes the data store.
			stopSelf();
			START=false;
			notificationManager.cancel(R.id.incomingservicenotificationid);
		}
        // The widget is updated on every start request; an action other than START or STOP pushes
        // the views unchanged.
        AppWidgetManager.getInstance(IncomingCallService.this).updateAppWidget(new ComponentName(IncomingCallService.this, IncomingCallWidget.class), views);
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate() {
		mTelephonyMgr=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		audioManager=(AudioManager)getSystemService(AUDIO_SERVICE);
		incomingListener=new PhoneStateListener(){
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// An empty number is skipped entirely, leaving the ringer untouched.
				if(!"".equals(incomingNumber)){
					// Read on every state change, so for states other than ringing the same mode
					// is simply set back below.
					RING_MODE=audioManager.getRingerMode();
						if(TelephonyManager.CALL_STATE_RINGING==state){
							// The ringer stays silent while the lookup runs and is restored after
							// it, whether the call is rejected or not.
							audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
							if(isRefuse(Util.clearPhoneStr(incomingNumber))){
								Class<TelephonyManager> c=TelephonyManager.class;
								try{
								// endCall is reached through the hidden getITelephony method by
								// reflection; any failure is logged, and then no record is saved.
								Method getITelephonyMethod=c.getDeclaredMethod("getITelephony", (Class[])null);
								getITelephonyMethod.setAccessible(true);//设置可访问
								ITelephony iTelephony=(ITelephony)getITelephonyMethod.invoke(mTelephonyMgr, (Object[])null);    //获取实例
								iTelephony.endCall();  //挂断电话
								//保存拒绝记录
								String time=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
								// The name found by isRefuse is kept unless this lookup by the raw
								// number returns a non-empty name.
								String tmp=helper.getNameByPhone(managerData, incomingNumber);
								if(!"".equals(tmp))name=tmp;
								helper.saveRecord(managerData, incomingNumber, name, time);
								}catch(Exception e){
									Log.e(this.getClass().getName(), "", e);
								}
							}
						}
						audioManager.setRingerMode(RING_MODE);
				}
			}
		};
		startListen();
		super.onCreate();
	}
	
	final private String time_2359="23:59";
	final private String time_0000="00:00";
	
	String name="";
	/**
	 * 该来电是否拒绝<br>
	 * 返回true，就是拒绝来电
	 * @param phone
	 * @return
	 */
	private boolean isRefuse(String phone){
		// A number in a group decides by that group: disabled accepts, blacklist rejects,
		// whitelist accepts, others use the strategy; a number in no group falls to the
		// other-contacts group if it is in the contacts, else to the stranger group, where
		// disabled accepts.
		boolean res=true;
		name="";
		Group group=helper.getUserGroupByPhone(managerData, phone);
		if(null!=group){//说明该号码在群里
			if(Constant.GROUP_STATE_ENABLE==group.enable){//是启用状态的组
				if(Constant.GROUP_TYPE_SYSTEM_BLACKLIST==group.type){//立即拒接										
					res=true;
				}else if(Constant.GROUP_TYPE_SYSTEM_WHITELIST==group.type){//立即接听
					res=false;
				}else{//非立即接听与立即拒接的群
					res=isRefuseByStrategy(String.valueOf(group.id));
				}
			}else res=false;
		}else if(inContacts(phone)){//通讯录
			group=helper.getOtherContactsGroupByPhone(managerData);
			if(group.enable==Constant.GROUP_STATE_DISABLE)res=false;
			else res=isRefuseByStrategy(String.valueOf(group.id));
		}else{//数据库无记录
			group=helper.getOtherStrangerGroup(managerData);
			if(group.enable==Constant.GROUP_STATE_DISABLE)res=false;
			else res=isRefuseByStrategy(String.valueOf(group.id));
		}
		return res;
	}
	
	/**
	 * 通过在时间段和规则决定是否全部拒绝还是全部接收
	 * @param groupId
	 * @return
	 */
	private boolean isRefuseByStrategy(String groupId){
		// No strategy means accept; an empty startTime means all day; an answer strategy accepts
		// inside its window and rejects outside it, for example answer 08:00–18:00 rejects at
		// 20:00, and a reject strategy is the reverse.
		boolean res=false;
		Strategy strategy=helper.getStrategyByGroupId(managerData, groupId);
		if(null!=strategy){
			String startTime=strategy.startTime;
			String endTime=strategy.endTime;
			if("".equals(startTime)){//说明是全天
				res=Constant.INCOMING_OPERATE_ANSWER==strategy.operateType?false:true;
			}else{//不是全天，要判断此时是否在该时间段内
				if(isValidTime(startTime,endTime)){//当前在时间段内
					res=Constant.INCOMING_OPERATE_ANSWER==strategy.operateType?false:true;
				}else{//当前不在时间段内
					res=Constant.INCOMING_OPERATE_ANSWER==strategy.operateType?true:false;
				}
			}
		}
		return res;
	}
	
	/**
	 * Zero-padded "HH:mm" strings sort in time order, so string comparison works; both bounds are
	 * inclusive, and when end is before start the window wraps past midnight, for example
	 * 22:00–06:00 is true at 23:30 and at 05:00 but false at 12:00.
	 */
	private boolean isValidTime(String startTime,String endTime){
		boolean res=false;
		Date date=new Date();
		SimpleDateFormat format=new SimpleDateFormat("HH:mm");
		String currentTime=format.format(date);
		if(endTime.compareTo(startTime)<0){//跨天
			if((currentTime.compareTo(startTime)>=0&&currentTime.compareTo(time_2359)<=0)||
					(currentTime.compareTo(time_0000)>=0&&currentTime.compareTo(endTime)<=0)){
				res=true;
			}
		}else{
			if(currentTime.compareTo(startTime)>=0&&currentTime.compareTo(endTime)<=0){
				res=true;
			}
		}
		return res;
	}
	
	/**
	 * 判断电话号码是否在通讯录，并设置呼叫人的通讯录名称，如果不在通讯录中则name=""
	 * @param phone
	 * @return
	 */
	private boolean inContacts(String phone){
		// Queries contacts by the number and sets name to the first match's name, or to an empty
		// string when nothing matches.
		boolean res=true;
		Uri uri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL,
				Uri.encode(phone));
		Cursor phones = getContentResolver().query(uri, new String[] { Contacts.PeopleColumns.NAME }, null, null, null);
		if(phones.getCount()>0)res=true;
		else res=false;
		if(res){//在通讯录中 
			phones.moveToFirst(); 
			name=phones.getString(0) ;
		}else name="";
		phones.close();
		return res;
	}
	
	private void startListen(){
		mTelephonyMgr.listen(incomingListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
}
