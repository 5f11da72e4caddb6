package com.beltarex.wyb.commu;

import static com.beltarex.wyb.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltarex.wyb.Host;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.view.CustomListView;
import com.lidroid.xutils.http.RequestParams;

import android.app.*;
import android.content.*;
import android.view.*;
import android.view.View.MeasureSpec;
import android.widget.*;

/** What a person does on the screens of the community tab, and the set-up of other users' data. */
class Ui {

	static final Map<Activity, Object[]> callers = new HashMap<Activity, Object[]>();

	/** The screen the given one started next, started as Android does (its caller kept for the result). */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		ShadowActivity.IntentForResult[] r = { null };
		assertTrue(Host.waitFor(() -> (r[0] = shadowOf(from).getNextStartedActivityForResult()) != null));
		assertEquals(cls.getName(), r[0].intent.getComponent().getClassName());
		T a = Host.start(cls, r[0].intent);
		callers.put(a, new Object[] { from, r[0].intent });
		settle(a);
		return a;
	}

	/** The finished screen's result handed back to its caller. */
	static void back(Activity child) {
		assertTrue(child.isFinishing());
		Object[] c = callers.get(child);
		shadowOf((Activity) c[0]).receiveResult((Intent) c[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle((Activity) c[0]);
	}

	/** Runs the main looper until the screen's loading dialog is gone (the server answered). */
	static void settle(Activity a) {
		assertTrue(Host.waitFor(() -> {
			Dialog d = (Dialog) field(a, BaseActivity.class, "mProgressDialog");
			return d == null || !d.isShowing();
		}));
	}

	static Object field(Object o, Class<?> cls, String name) {
		try {
			Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The toast shown after the action (waiting for the server's answer). */
	static String toast(Runnable action) {
		ShadowToast.reset();
		action.run();
		assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	static String click(Activity a, int id) {
		return toast(() -> a.findViewById(id).performClick());
	}

	static String stamp() {
		return "T" + System.nanoTime() % 100000000;
	}

	static void menu(Activity a, int item) {
		a.onContextItemSelected(new RoboMenuItem(item));
		Host.idle();
	}

	/** The list laid out tall enough to show every row; row i of the data (after the header rows). */
	static View row(ListView lv, int i) {
		lv.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(30000, MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 30000);
		return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	static void scrollToEnd(CustomListView lv) {
		row(lv, 0);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static void scrollToLastPage(Activity a, CustomListView lv) {
		for (int n = -1; n < rows(lv);) {
			n = rows(lv);
			scrollToEnd(lv);
			settle(a);
		}
	}

	static int rows(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static int find(ListView lv, int id, String text) {
		for (int i = 0; i < rows(lv); i++)
			if (text.equals(text(row(lv, i), id)))
				return i;
		return -1;
	}

	static void tap(ListView lv, int i) {
		lv.performItemClick(row(lv, i), i + lv.getHeaderViewsCount(), i);
		Host.idle();
	}

	/** An idle item of the user, priced 100 → 60, with n photos, published as its owner does (multipart, as a second party). */
	static JSONObject publish(JSONObject owner, String title, int n, String isChange) throws Exception {
		RequestParams p = new RequestParams();
		String[] nv = { "uid", owner.getString("id"), "com_id", owner.getString("com_id"), "title", title, "content", "八成新的" + title,
				"price_y", "100", "price", "60", "tel", owner.getString("tel"), "newold", "八成新", "is_change", isChange };
		for (int i = 0; i < nv.length; i += 2)
			p.addBodyParameter(nv[i], nv[i + 1]);
		for (int i = 1; i <= n; i++)
			p.addBodyParameter("img" + i, Host.jpeg(File.createTempFile("photo", ".jpg")));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.port + "/UnusedAPI/unused_publish").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", p.getContentType());
		try (OutputStream out = c.getOutputStream()) {
			p.writeTo(out);
		}
		JSONObject o = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertEquals(o.getString("Retdesc"), 1, (int) o.getInteger("Ret"));
		return o.getJSONObject("Data");
	}
}
