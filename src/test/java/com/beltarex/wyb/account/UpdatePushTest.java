/*
 * Tests two services of the main screen. The first follows MainActivity's update dialog to
 * UpdataService, checks that the downloaded file matches what the server serves and is handed to
 * the package installer, then checks that the seed's version counts as up to date. The second
 * checks that push binding stores the device's token on the server and that a push message posts a
 * notification opening SplashActivity.
 */
package com.beltarex.wyb.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.beltarex.wyb.Host;
import com.beltarex.wyb.service.UpdataService;
import com.beltarex.wyb.ui.MainActivity;
import com.beltarex.wyb.ui.SplashActivity;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class UpdatePushTest {

	@After
	public void leave() {
		Host.leave();
	}

	@Test
	public void updateDialogStartsUpdataServiceWhichDownloadsTheApk() throws Exception {
		JSONObject u = Host.signIn(true);
		MainActivity main = Host.start(MainActivity.class);
		// The dialog appears only after the server answers the version check, hence the wait.
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本可以更新", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(UpdataService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records that the service was started, so it is built and started here
		// by hand.
		Robolectric.buildService(UpdataService.class, service).create().startCommand(0, 1);
		Application app = RuntimeEnvironment.getApplication();
		Intent[] install = new Intent[1];
		// A one-element array holds the Intent because the lambda may only capture effectively
		// final locals.
		assertTrue(Host.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		byte[] served = new URL(service.getStringExtra("url")).openStream().readAllBytes();
		// The saved file must hold exactly the bytes the server serves at the URL given to the
		// service.
		assertArrayEquals(served, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
		assertEquals("已是最新版本", Host.post("Users/Andriod_version", "uid", u.getString("id"), "version",
				Server.seed.getJSONObject("version").getString("version")).getString("Retdesc"));
	}

	@Test
	public void pushBindStoresTheTokenAndAMessagePostsTheNotification() throws Exception {
		String uid = Host.signIn(true).getString("id");
		Host.start(MainActivity.class);
		assertTrue(Host.waitFor(() -> Server.find("push_tokens", "uid", uid) != null));
		JSONObject t = Server.find("push_tokens", "uid", uid);
		Application app = RuntimeEnvironment.getApplication();
		String id = app.getSharedPreferences("push", Context.MODE_PRIVATE).getString("id", "");
		// The id kept in the "push" preferences is the 16-character uuid followed by the token,
		// and the server stores the two parts separately.
		assertEquals(id.substring(0, 16), t.getString("uuid"));
		assertEquals(id.substring(16), t.getString("token"));
		assertEquals("1", t.getString("device"));
		// The package is set so the broadcast reaches the app's own push receiver.
		app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra(FrontiaPushMessageReceiver.EXTRA_MESSAGE, "明天停水"));
		Host.idle();
		// The message notification is expected under id 0.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("明天停水", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification starts the app from SplashActivity.
		assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
