/*
 * Downloads the file at the start intent's "url" extra into Config.SAVE_FILE_PATH as wyb.apk and,
 * on success, opens the package installer for it. The work runs on a new thread because
 * onStartCommand runs on the main thread. The thread stops the service when it ends.
 */
package com.beltarex.wyb.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.beltarex.wyb.util.Config;
import com.beltarex.wyb.util.ToolUtils;

import java.io.File;

/**
 * 下载新版本安装包并打开安装
 */
public class UpdataService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent.getStringExtra("url");
		new Thread() {
			public void run() {
				File file = new File(Config.SAVE_FILE_PATH, "wyb.apk");
				if (ToolUtils.download(url, file.getAbsolutePath())) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					// This flag is required because the activity is started from a service context
					// rather than from an activity.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				}
				// Runs whether or not the download succeeded, so the service ends in both cases.
				stopSelf();
			}
		}.start();
		// If the process is killed, the service is not recreated, so an interrupted download is
		// not retried.
		return START_NOT_STICKY;
	}
}
