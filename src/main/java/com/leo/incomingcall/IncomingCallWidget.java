/*
 * Builds the home-screen widget whose two buttons start and stop IncomingCallService. onUpdate
 * shows just one button, picked from the service's static START flag. createViews wires both
 * buttons through serviceIntent, which targets the service class explicitly and carries the action
 * string the service reads.
 */
package com.leo.incomingcall;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

/**
 * 桌面小部件：启动、停止来电管理服务
 */
public class IncomingCallWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews views = createViews(context);
		// When START is true, screening runs, so the start button is hidden and the stop button
		// shown; when it is false, the reverse.
		views.setViewVisibility(R.id.service_start_but, IncomingCallService.START ? View.GONE : View.VISIBLE);
		views.setViewVisibility(R.id.service_stop_but, IncomingCallService.START ? View.VISIBLE : View.GONE);
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}

	/**
	 * 小部件视图，按钮点击时向服务发送启动或停止
	 */
	static RemoteViews createViews(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		// Request codes 0 and 1 go with Constant.START and Constant.STOP; each button owns its own
		// PendingIntent.
		views.setOnClickPendingIntent(R.id.service_start_but, serviceIntent(context, 0, Constant.START));
		views.setOnClickPendingIntent(R.id.service_stop_but, serviceIntent(context, 1, Constant.STOP));
		return views;
	}

	private static PendingIntent serviceIntent(Context context, int requestCode, String action) {
		// The action carries the command, and setClass makes the intent explicit for the service.
		Intent intent = new Intent(action);
		intent.setClass(context, IncomingCallService.class);
		return PendingIntent.getService(context, requestCode, intent, 0);
	}
}
