/*
 * Handles Baidu Frontia push callbacks. After a successful bind it posts the device's push
 * identifiers to the server, and each pushed message becomes a status-bar notification that opens
 * the splash screen when tapped. The tag and unbind callbacks do nothing. onBind sends the person
 * id held by App together with the identifiers, so that id should be set before binding completes.
 */
package com.beltarex.wyb.receive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.selvanor.wyb.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.beltarex.wyb.App;
import com.beltarex.wyb.ui.SplashActivity;
import com.beltarex.wyb.util.Config;

import java.util.List;

public class MyPushMessgeReceiver extends FrontiaPushMessageReceiver {
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		// A nonzero errorCode means binding failed, so there are no valid identifiers to report
		// and nothing is sent.
		if (errorCode != 0) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		// The "device" field is always "1". The push user id goes to the server as "uuid" and the
		// channel id as "token".
		params.addBodyParameter("device", "1");
		params.addBodyParameter("uuid", userId);//userid
		params.addBodyParameter("token", channelId);//channelid
		HttpUtils httpUtils = new HttpUtils();
		// The POST is asynchronous, and both outcomes only write a log line, so this code never
		// retries a failed registration.
		httpUtils.send(HttpRequest.HttpMethod.POST, Config.PUSH_INFO, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("AndroidRuntime", "push info fail");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("AndroidRuntime", "push info success");
					}
		});
	}

	@Override
	public void onDelTags(Context arg0, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {
	}

	@Override
	public void onListTags(Context arg0, int arg1, List<String> arg2, String arg3) {

	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.logo, context.getString(R.string.app_name),
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		Intent notificationIntent = new Intent(context,SplashActivity.class);
		// NEW_TASK is needed because the activity is started from a non-activity context.
		// CLEAR_TASK makes a tap open the splash screen in a fresh task.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent contentItent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		// recoverBuilder rebuilds a Notification.Builder from the object configured above, so
		// title, text and the tap intent can be added before building the final notification.
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(context.getString(R.string.app_name)).setContentText(message).setContentIntent(contentItent).build();
		// Every message is posted with id 0, so a new push replaces the previous notification
		// instead of adding another.
		nm.notify(0, notification);
		Log.e("AndroidRuntime", "onMessage"+message +customContentString);
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		Log.e("AndroidRuntime", "onMessage"+title + description + customContentString);
	}

	@Override
	public void onSetTags(Context arg0, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {
	}

	@Override
	public void onUnbind(Context arg0, int arg1, String arg2) {
	}
}
