/*
 * Tests the community screens: the free-ride list and its posting forms, ride chat, owners' circle
 * paging, posting with a photo, replies and deletes, and discount info. Data is seeded through
 * Host.post on the server's APIs under one signed-in user, then a second Host.signIn switches to
 * another user who views it. The helpers stamp, settle, row, next, back, menu, tap, find, rows,
 * scrollToEnd, scrollToLastPage, toast and publish come from Ui; seeded text is prefixed with
 * stamp() so the test's own rows can be picked out.
 */
package com.beltarex.wyb.commu;

import static com.beltarex.wyb.Host.text;
import static com.beltarex.wyb.Host.type;
import static com.beltarex.wyb.commu.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.*;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beltarex.wyb.Host;
import com.beltarex.wyb.adapter.DisinfoAdapter;
import com.beltarex.wyb.model.DisInfoItem;
import com.beltarex.wyb.ui.commu.*;
import com.beltarex.wyb.util.Config;
import com.beltarex.wyb.util.ToolUtils;
import com.beltarex.wyb.view.CustomListView;
import com.selvanor.wyb.R;

import android.app.*;
import android.content.*;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import org.taptwo.android.widget.ViewFlow;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	@After
	public void leave() {
		Host.leave();
	}

	/**
	 * Posts a type 1 ride for the user and returns its Data, whose pid the chat test needs; the
	 * departure 2031-1-5 8:05 is shown as 2031-01-05 08:05.
	 */
	static JSONObject ride(JSONObject u, String start) throws Exception {
		JSONObject r = Host.post("EasyCartAPI/easy_car_insert", "uid", u.getString("id"), "com_pid", u.getString("com_id"), "type", "1",
				"start", start, "end", "火车站", "car", "京A12345", "departure_time", "2031-1-5 8:05", "car_tel", u.getString("tel"),
				"car_type", "轿车", "content", "还有两个座位");
		return r.getJSONObject("Data");
	}

	@Test
	public void freeRideListAddsOneOfEachTypeWithTheDefaultAndThePickers() throws Exception {
		String s = stamp();
		ride(Host.signIn(true), s + "小区东门");
		// The ride was posted by the first user; a second sign-in views it as someone else.
		Host.signIn(true);
		FreeRideListActivity list = Host.start(FreeRideListActivity.class);
		settle(list);
		ListView lv = list.findViewById(R.id.lv_list_view);
		assertEquals("起点: " + s + "小区东门", text(row(lv, 0), R.id.tv_start));
		assertEquals("出发时间: 2031-01-05 08:05", text(row(lv, 0), R.id.tv_start_time));

		list.findViewById(R.id.btn_right).performClick();
		// Menu item 1 opens the driver search with the car type block hidden, item 2 the passenger
		// search with it shown.
		menu(list, 1);
		FreeRideAddActivity a = next(list, FreeRideAddActivity.class);
		assertEquals("找车主", text(a, R.id.tv_title));
		assertEquals(View.GONE, a.findViewById(R.id.ll_car_type).getVisibility());
		// The start time defaults to tomorrow's date.
		String tomorrow = ToolUtils.formatDate("yyyy-MM-dd", ToolUtils.getNextDay());
		assertTrue(text(a, R.id.tv_start_time).startsWith(tomorrow + " "));
		// Validation order is message, start, then end.
		assertEquals("请输入留言", click(a, R.id.btn_right));
		type(a, R.id.et_content, "求顺路车");
		assertEquals("请输入起点", click(a, R.id.btn_right));
		type(a, R.id.et_start, s + "北门");
		assertEquals("请输入终点", click(a, R.id.btn_right));
		type(a, R.id.et_end, "机场");
		a.findViewById(R.id.btn_right).performClick();
		settle(a);
		// Going back to the list must show the new ride as the top row.
		back(a);
		assertEquals("找车主", text(row(lv, 0), R.id.tv_type));
		assertTrue(text(row(lv, 0), R.id.tv_start_time).startsWith("出发时间: " + tomorrow + " "));

		list.findViewById(R.id.btn_right).performClick();
		menu(list, 2);
		a = next(list, FreeRideAddActivity.class);
		assertEquals("找乘客", text(a, R.id.tv_title));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_car_type).getVisibility());
		a.findViewById(R.id.tv_start_time).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 1 is February; the date's OK opens the time
		// picker, and both together give 2031-02-03 07:30.
		date.updateDate(2031, 1, 3);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(7, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("2031-02-03 07:30", text(a, R.id.tv_start_time));
		// Each pair links a field id to its index in the values array.
		for (int[] f : new int[][] { { R.id.et_content, 0 }, { R.id.et_start, 1 }, { R.id.et_end, 2 }, { R.id.et_car, 3 }, { R.id.et_tel, 4 }, { R.id.et_car_type, 5 } })
			type(a, f[0], new String[] { "可带三人", s + "南门", "国贸", "京B54321", "13911112222", "SUV" }[f[1]]);
		a.findViewById(R.id.btn_right).performClick();
		settle(a);
		back(a);
		View r = row(lv, 0);
		assertEquals("找乘客", text(r, R.id.tv_type));
		assertEquals("出发时间: 2031-02-03 07:30", text(r, R.id.tv_start_time));
		assertEquals("车牌号: 京B54321", text(r, R.id.tv_car));
	}

	@Test
	public void rideChatShowsTheRideAndItsRepliesAndTakesAReply() throws Exception {
		JSONObject driver = Host.signIn(true);
		String s = stamp();
		JSONObject ride = ride(driver, s + "西门");
		// One public chat message makes the ride's reply count 1回复.
		Host.post("EasyCartAPI/easy_car_chat_insert", "uid", driver.getString("id"), "pid", ride.getString("pid"), "content", "八点准时出发", "chattype", "public");
		Host.signIn(true);
		FreeRideListActivity list = Host.start(FreeRideListActivity.class);
		settle(list);
		ListView lv = list.findViewById(R.id.lv_list_view);
		// The row is found by its start text, since other rides may be listed too.
		int i = find(lv, R.id.tv_start, "起点: " + s + "西门");
		assertEquals("1回复", text(row(lv, i), R.id.tv_recount));
		tap(lv, i);
		FreeRideChatActivity c = next(list, FreeRideChatActivity.class);
		assertEquals("联系电话：" + driver.getString("tel"), text(c, R.id.tv_tel));
		assertEquals("车型：轿车", text(c, R.id.tv_car_type));
		ListView replies = c.findViewById(R.id.lv_list_view);
		assertEquals("八点准时出发", text(row(replies, 0), R.id.tv_content));

		c.findViewById(R.id.btn_right).performClick();
		FreeRideChatAddActivity add = next(c, FreeRideChatAddActivity.class);
		assertEquals("请输入回复内容", click(add, R.id.btn_right));
		type(add, R.id.et_content, "我要一个座位");
		add.findViewById(R.id.btn_right).performClick();
		settle(add);
		back(add);
		assertEquals(2, rows(replies));
		assertEquals("我要一个座位", text(row(replies, 1), R.id.tv_content));

		FreeRideChatActivity.fr = null; // the process was killed while the screen was in the background
		assertTrue(Host.start(FreeRideChatActivity.class, c.getIntent()).isFinishing());
	}

	@Test
	public void ownersCircleLoadsTheNextPageAsTheListIsScrolledToItsEnd() throws Exception {
		JSONObject poster = Host.signIn(true);
		String s = stamp();
		// Twelve posts: the first page holds 10, newest first (s-11 down to s-2), and the next
		// holds s-1 and s-0.
		for (int i = 0; i < 12; i++)
			Host.post("YZQ_API/YZQ_add", "uid", poster.getString("id"), "content", s + "-" + i);
		Host.signIn(true);
		OwnerCicleActivity a = Host.start(OwnerCicleActivity.class);
		settle(a);
		CustomListView lv = a.findViewById(R.id.lv_list_view);
		assertEquals(10, rows(lv));
		assertEquals(s + "-11", text(row(lv, 0), R.id.tv_content));
		assertEquals(s + "-2", text(row(lv, 9), R.id.tv_content));
		scrollToEnd(lv);
		settle(a);
		assertEquals(s + "-1", text(row(lv, 10), R.id.tv_content));
		assertEquals(s + "-0", text(row(lv, 11), R.id.tv_content));
		scrollToLastPage(a, lv);
		// Once the last page is loaded, scrolling to the end again only shows a no-more-data
		// toast.
		assertEquals("没有数据了", toast(() -> scrollToEnd(lv)));
		a.findViewById(R.id.btn_right).performClick();
		OwnerCicleAddActivity add = next(a, OwnerCicleAddActivity.class);
		type(add, R.id.et_content, s + "-12");
		assertEquals("添加心情成功", click(add, R.id.btn_right));
		back(add);
		// Returning from the add screen puts the new post on top, shifting the list by one, so s-1
		// is now at row 11.
		scrollToEnd(lv);
		settle(a);
		assertEquals(s + "-1", text(row(lv, 11), R.id.tv_content));
	}

	@Test
	public void ownersCirclePostWithPhotoReplyOpenPhotoAndDeleteOwnPost() throws Exception {
		JSONObject other = Host.signIn(true);
		String s = stamp();
		Host.post("YZQ_API/YZQ_add", "uid", other.getString("id"), "content", s + "邻居");
		JSONObject me = Host.signIn(true);
		OwnerCicleActivity a = Host.start(OwnerCicleActivity.class);
		settle(a);
		a.findViewById(R.id.btn_right).performClick();
		OwnerCicleAddActivity add = next(a, OwnerCicleAddActivity.class);
		assertEquals("内容不能为空", click(add, R.id.btn_right));
		// External storage must be mounted for the camera photo.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.camera(add, 1);
		type(add, R.id.et_content, s + "今天天气好");
		assertEquals("添加心情成功", click(add, R.id.btn_right));
		back(add);
		CustomListView lv = a.findViewById(R.id.lv_list_view);
		View mine = row(lv, 0);
		assertEquals(s + "今天天气好", text(mine, R.id.tv_content));
		// Only the viewer's own post shows the delete bar.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_delete).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.ll_delete).getVisibility());

		mine.findViewById(R.id.iv_img1).performClick();
		OnlinePicDetailActivity pic = next(a, OnlinePicDetailActivity.class);
		// YZQ_get lists posts under Date; the picture viewer's first item must be the stored
		// img_path of the viewer's post.
		JSONObject post = Host.post("YZQ_API/YZQ_get", "uid", me.getString("id"), "page", "1").getJSONArray("Date").getJSONObject(0);
		assertEquals(post.getString("img_path"), ((ViewFlow) pic.findViewById(R.id.viewflow)).getAdapter().getItem(0));

		row(lv, 1).findViewById(R.id.tv_reply).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_reply_edit).getVisibility());
		assertEquals("请输入回复内容", click(a, R.id.btn_reply));
		type(a, R.id.et_reply, "同感");
		assertEquals("回复成功", click(a, R.id.btn_reply));
		// The viewer's own reply is labelled 我: on the other user's post.
		assertEquals("我: ", text(row(lv, 1), R.id.tv_name));
		JSONArray replies = Host.post("YZQ_API/YZQ_get", "uid", me.getString("id"), "page", "1").getJSONArray("Date").getJSONObject(1).getJSONArray("list");
		assertEquals("同感", replies.getJSONObject(0).getString("content"));

		// Deleting another user's post is refused; deleting one's own succeeds and the other post
		// moves to the top.
		assertEquals("只能删除自己的心情", toast(() -> row(lv, 1).findViewById(R.id.tv_delete).performClick()));
		assertEquals("删除成功", toast(() -> row(lv, 0).findViewById(R.id.tv_delete).performClick()));
		settle(a);
		assertEquals(s + "邻居", text(row(lv, 0), R.id.tv_content));
	}

	@Test
	public void discountInfoListsTheSeedAndOpensAnItemsPage() throws Exception {
		Host.signIn(true);
		DisinfoActivity a = Host.start(DisinfoActivity.class);
		settle(a);
		ListView lv = a.findViewById(R.id.lv_list_view);
		assertEquals(2, rows(lv));
		assertEquals("社区超市满100减20", text(row(lv, 0), R.id.tv_dis_title));
		assertEquals("小区门口洗车店周末半价。", text(row(lv, 1), R.id.tv_dis_desc));
		// Two items, one with a real image path from a published post and one with an empty path.
		DisInfoItem pic = new DisInfoItem(), none = new DisInfoItem();
		pic.setImg(publish(Host.signIn(true), stamp(), 1, "0").getString("img_path"));
		none.setImg("");
		DisinfoAdapter ad = new DisinfoAdapter(java.util.Arrays.asList(pic, none), a);
		View recycled = ad.getView(0, null, lv);
		ImageView iv = recycled.findViewById(R.id.iv_img);
		Drawable.ConstantState nopic = a.getDrawable(R.drawable.nopic).getConstantState();
		assertTrue(Host.waitFor(() -> iv.getDrawable().getConstantState() != nopic));
		// The view loaded for item 0 is reused for item 1, whose empty path must reset the image
		// to the nopic placeholder instead of keeping the loaded picture.
		ad.getView(1, recycled, lv);
		assertEquals(nopic, iv.getDrawable().getConstantState());
		tap(lv, 1);
		DisinfoDetailActivity d = next(a, DisinfoDetailActivity.class);
		String url = shadowOf((WebView) d.findViewById(R.id.wv)).getLastLoadedUrl();
		// Row 1's detail loads DIS_ITEM_INFO_PATH followed by its id 2, and that page contains the
		// item's text.
		assertEquals(Config.DIS_ITEM_INFO_PATH + "2", url);
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("周六周日洗车一律半价。"));
	}
}
