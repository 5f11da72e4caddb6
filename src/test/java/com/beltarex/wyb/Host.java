package com.beltarex.wyb;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltarex.wyb.model.UserInfo;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The host's part that Android does for the app, under Robolectric: the backend replacement started
 * once with its seed and the app pointed at it (the "wyb.server" setting read by Config.IP_PATH),
 * activities started from their Intents, the main looper run while the server answers.
 */
public class Host {

	public static int port;

	public static synchronized void server() {
		if (port != 0)
			return;
		try {
			port = server.Server.start(0, "stubs/server/seed.json");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("wyb.server", "http://127.0.0.1:" + port + "/");
	}

	/** A form POST to the backend replacement, as a second party (the set-up of a test), returning its JSON. */
	public static JSONObject post(String path, String... nameValues) throws Exception {
		server();
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2)
			body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	static long tels = 13800000000L + System.nanoTime() % 90000000L;

	/** A new phone number that the app's check accepts. */
	public static synchronized String newTel() {
		return String.valueOf(++tels);
	}

	/**
	 * A new account registered on the server (password "123456"), with the default community of the seed
	 * (阳光花园 1栋1单元, floor 3, room 301) bound when asked, and signed in on the device as LoginActivity does.
	 */
	public static JSONObject signIn(boolean withCommunity) throws Exception {
		String tel = newTel();
		post("Users/GetVifiCode", "tel", tel);
		JSONObject u = post("users/regist_v2", "tel", tel, "pass", "123456", "sms", server.Server.smsCodes.get(tel))
				.getJSONArray("Data").getJSONObject(0);
		if (withCommunity)
			post("ConvenientPropertyAPI/user_community_validate_v2", "uid", u.getString("id"), "user_name", "张三",
					"pid", "1", "floor", "1", "floors", "3", "unit", "1", "room", "301", "invtcode", "");
		u = post("users/login_v2", "tel", tel, "pass", "123456").getJSONArray("Data").getJSONObject(0);
		App app = App.getInstance();
		app.setUser(JSON.parseObject(u.toJSONString(), UserInfo.class));
		app.setCardId(u.getString("card_id"));
		app.setRoom(u.getString("room"), u.getString("floors"), u.getString("unit"), u.getString("floor"));
		app.setTel(tel);
		app.setPass("123456");
		app.setPersonId(u.getString("id"));
		app.setComName(u.getString("com_name"));
		app.setProPid(u.getString("pro_pid"));
		app.setComId(u.getString("com_id"));
		u.put("pass", "123456");
		return u;
	}

	static final List<Activity> shown = new ArrayList<Activity>();

	/** Starts an activity from its Intent, as Android does, and runs the main looper until it settles. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		server();
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		shown.add(a);
		idle();
		return a;
	}

	/**
	 * After a test (@After): its screens leave the window. Work of theirs that ends later (the code
	 * buttons' countdowns, late answers) would otherwise lay them out while the next test starts.
	 */
	public static void leave() {
		for (Activity a : shown)
			if (a.getWindow().getDecorView().getParent() != null)
				a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
		shown.clear();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The app started from its launcher: the splash animation run out, then each started activity followed. */
	@SuppressWarnings("unchecked")
	public static Activity launch() throws Exception {
		server();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity a = start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		for (Intent next; (next = nextStarted()) != null;)
			a = start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
		return a;
	}

	/** The next activity the app started, waiting a while for the server's answer that leads to it. */
	public static Intent nextStarted() {
		long end = System.currentTimeMillis() + 5000;
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
				&& System.currentTimeMillis() < end)
			idle();
		return next;
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static File jpeg(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** Takes a photo with the camera that the screen starts from its menu item: a JPEG written where it asked. */
	public static IntentForResult camera(Activity a, int menuId) throws Exception {
		Thread.sleep(2);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		a.onContextItemSelected(new RoboMenuItem(menuId));
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		jpeg(new File(((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		idle();
		return r;
	}

	/** The media store's part in the camera Intent of an app targeting API 22: the file Uri is kept. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the server's answer arrived) or 10 s passed. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			idle();
		}
		return true;
	}

	/** The screen as a person sees it: its title, then the texts, fields and buttons shown. */
	public static String describe(Activity a) {
		StringBuilder sb = new StringBuilder("Screen " + a.getClass().getSimpleName() + "\n");
		describe(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	static void describe(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof EditText)
			sb.append("  [field] ").append(((EditText) v).getText()).append(" (").append(((EditText) v).getHint()).append(")\n");
		else if (v instanceof Button)
			sb.append("  [button] ").append(((Button) v).getText()).append("\n");
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append("  ").append(((TextView) v).getText()).append("\n");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				describe(((ViewGroup) v).getChildAt(i), sb);
	}
}
