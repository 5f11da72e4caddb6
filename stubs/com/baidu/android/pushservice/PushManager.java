// Stand-in replacement for Baidu push's com.baidu.android.pushservice.PushManager: own code, no push service.
// startWork answers like a successful bind: it broadcasts FrontiaPushMessageReceiver.ACTION_RECEIVE / METHOD_BIND
// to the app's own package with error code 0 and ids made on this device (kept in SharedPreferences "push").
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.UUID;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
		String id = sp.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("id", id).commit();
		}
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName())
				.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, FrontiaPushMessageReceiver.METHOD_BIND)
				.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0)
				.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, String.valueOf(apiKey.hashCode() & 0x7fffffff))
				.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, id.substring(0, 16))
				.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, id.substring(16))
				.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
		context.sendBroadcast(intent);
	}
}
