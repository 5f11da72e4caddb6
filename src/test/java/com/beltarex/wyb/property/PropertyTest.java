package com.beltarex.wyb.property;

import static com.beltarex.wyb.Host.text;
import static com.beltarex.wyb.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;
import org.robolectric.shadows.ShadowToast;
import org.taptwo.android.widget.ViewFlow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONObject;
import com.beltarex.wyb.App;
import com.beltarex.wyb.Host;
import com.beltarex.wyb.model.ImageDetail;
import com.beltarex.wyb.ui.BargainActivity;
import com.beltarex.wyb.ui.CommunityActivity;
import com.beltarex.wyb.ui.MainActivity;
import com.beltarex.wyb.ui.MyHomeActivity;
import com.beltarex.wyb.ui.PalfBankActivity;
import com.beltarex.wyb.ui.PropertyActivity;
import com.beltarex.wyb.ui.center.LoginActivity;
import com.beltarex.wyb.ui.center.MyCommActivity;
import com.beltarex.wyb.ui.center.MyCommListActivity;
import com.beltarex.wyb.ui.center.UserCenterActivity;
import com.beltarex.wyb.ui.commu.OnlinePicDetailActivity;
import com.beltarex.wyb.ui.property.AdviceAddActivity;
import com.beltarex.wyb.ui.property.AdviceListActivity;
import com.beltarex.wyb.ui.property.CommNoticeActivity;
import com.beltarex.wyb.ui.property.CommNoticeDeatilActivity;
import com.beltarex.wyb.ui.property.HomeImageDetailActivity;
import com.beltarex.wyb.ui.property.InputOwnActivity;
import com.beltarex.wyb.ui.property.PayActivity;
import com.beltarex.wyb.ui.property.PropertyBriefActivity;
import com.beltarex.wyb.ui.property.RepairAddActivity;
import com.beltarex.wyb.ui.property.RepairListActivity;
import com.beltarex.wyb.ui.property.SearchCommActivity;
import com.beltarex.wyb.ui.property.SearchFloorActivity;
import com.selvanor.wyb.R;

@RunWith(RobolectricTestRunner.class)
public class PropertyTest {

	/**
	 * JUnit runs this after every test, including failed ones, so each test starts again from
	 * Host.signIn.
	 */
	@After
	public void leave() {
		Host.leave();
	}

	/**
	 * Returns the newest toast even if the last action showed none, so an exact match can still
	 * see an older message.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Blocks until the most recent dialog is hidden. Tests call it after starting a screen that
	 * loads its data behind a dialog, so their list and text checks see the loaded data.
	 */
	static void settle() {
		assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
	}

	/**
	 * Host.idle lets the work queued by the click run before the caller asserts on toasts or
	 * started intents.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.idle();
	}

	/**
	 * populateItems lays out the list's child views. Without it the list has no children to
	 * return, so this must run before each getChildAt.
	 */
	static View row(Activity a, int i) {
		ListView lv = a.findViewById(R.id.lv_list_view);
		shadowOf(lv).populateItems();
		return lv.getChildAt(i);
	}

	/**
	 * Counts adapter items rather than laid-out children, so it needs no populateItems call.
	 */
	static int rows(Activity a) {
		return ((ListView) a.findViewById(R.id.lv_list_view)).getCount();
	}

	/**
	 * Takes the next started intent, checks which class it targets and starts that class with the
	 * same intent. Taking the intent consumes it, so each launch can be followed only once.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Host.start(cls, i);
	}

	/**
	 * Like open, but for a launch that expects a result, and it also checks the request code. The
	 * returned record lets the caller start the target with r.intent and later deliver a result
	 * with that same intent.
	 */
	static IntentForResult forResult(Activity from, Class<?> cls, int requestCode) {
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		assertEquals(requestCode, r.requestCode);
		return r;
	}

	/** Taps a field of InputOwnActivity, searches in the picker it opens and picks the first match. */
	static void pick(InputOwnActivity a, int field, Class<? extends Activity> picker, int code, String search, int all,
			String first) {
		click(a, field);
		IntentForResult r = forResult(a, picker, code);
		Activity p = Host.start(picker, r.intent);
		// all is the row count before filtering, and the search text must narrow the list to
		// exactly one row.
		assertEquals(all, rows(p));
		type(p, R.id.et_search_name, search);
		assertEquals(1, rows(p));
		assertEquals(first, text(row(p, 0), R.id.tv_name));
		shadowOf((ListView) p.findViewById(R.id.lv_list_view)).performItemClick(0);
		// Tapping a row must make the picker finish itself.
		assertTrue(p.isFinishing());
		// The result goes back with RESULT_CANCELED and no data, yet callers then find the choice
		// in the field, so the choice does not travel in the result intent.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
	}

	/**
	 * Empty strings leave a field blank, which the validation loop in
	 * bindChecksFieldsInTheCodesOrder relies on.
	 */
	static void fillRoom(Activity a, String floors, String room, String name) {
		type(a, R.id.et_floors, floors);
		type(a, R.id.et_rooms, room);
		type(a, R.id.et_name, name);
	}

	@Test
	public void bindCommunityThenMainOpens() throws Exception {
		Host.signIn(false);
		// With firstBinding set to 1 the invite-code row is shown, as the next assertion checks.
		App.firstBinding = 1;
		InputOwnActivity a = Host.start(InputOwnActivity.class);
		settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_invtcode).getVisibility());
		// The three pickers use request codes 1 for community, 3 for building and 2 for unit.
		pick(a, R.id.et_comm, SearchCommActivity.class, 1, "阳光", 2, "阳光花园");
		assertEquals("阳光花园", text(a, R.id.et_comm));
		pick(a, R.id.et_floor, SearchFloorActivity.class, 3, "1", 2, "1栋");
		assertEquals("1栋", text(a, R.id.et_floor));
		pick(a, R.id.et_unit, SearchFloorActivity.class, 2, "3", 3, "3单元");
		assertEquals("3单元", text(a, R.id.et_unit));
		fillRoom(a, "3", "301", "张三");
		type(a, R.id.et_invtcode, "A1");
		click(a, R.id.btn_right);
		assertTrue(Host.waitFor(a::isFinishing));
		// Binding finishes the screen and starts MainActivity, and App then holds the chosen
		// community's name, its id "1" and its pid "11".
		open(a, MainActivity.class);
		assertEquals("阳光花园", App.getInstance().getComName());
		assertEquals("1", App.getInstance().getComId());
		assertEquals("11", App.getInstance().getProPid());
		// The user record is read back from the server. Building "1栋" is stored as 1 and unit
		// "3单元" as 3, followed by floors 3 and room 301, which gives "1 3 3 301".
		JSONObject u = Host.post("Users/GetUserInfo", "id", App.getInstance().getPersonId()).getJSONArray("Data")
				.getJSONObject(0);
		assertEquals("1 3 3 301", u.getString("floor") + " " + u.getString("unit") + " " + u.getString("floors") + " "
				+ u.getString("room"));
	}

	@Test
	public void bindChecksFieldsInTheCodesOrder() throws Exception {
		Host.signIn(false);
		App.firstBinding = 0;
		InputOwnActivity a = Host.start(InputOwnActivity.class);
		settle();
		// With firstBinding at 0 the invite-code row stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.ll_invtcode).getVisibility());
		// Each step lists floors, room, name and the expected toast. Filling one more field each
		// time moves the error on by one, which shows that floors, room and name are checked
		// before the community.
		String[][] steps = { { "", "", "", "请输入楼层" }, { "3", "", "", "请输入房间号" }, { "3", "301", "", "请输入姓名" },
				{ "3", "301", "张三", "请选择小区" } };
		for (String[] s : steps) {
			fillRoom(a, s[0], s[1], s[2]);
			click(a, R.id.btn_right);
			assertEquals(s[3], toast());
		}
		pick(a, R.id.et_comm, SearchCommActivity.class, 1, "翠湖", 2, "翠湖小区");
		click(a, R.id.btn_right);
		assertEquals("请选择栋号", toast());
		// The unit picker refuses to open until a building has been chosen.
		click(a, R.id.et_unit);
		assertEquals("请先选择栋号", toast());
		pick(a, R.id.et_floor, SearchFloorActivity.class, 3, "B", 2, "B栋");
		click(a, R.id.btn_right);
		assertEquals("请选择单元号", toast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void screensRecreatedWithoutTheirCallersDataDoNotCrash() throws Exception {
		Host.signIn(true);
		// These static fields are normally filled by the calling screen. With imgInfo null the
		// detail screen finishes at once.
		HomeImageDetailActivity.imgInfo = null;
		assertTrue(Host.start(HomeImageDetailActivity.class).isFinishing());
		SearchFloorActivity.floors = null;
		// With floors null and flag "0", a search shows an empty list instead of failing.
		Activity p = Host.start(SearchFloorActivity.class, new Intent().putExtra("flag", "0"));
		type(p, R.id.et_search_name, "1");
		assertEquals(0, rows(p));
	}

	@Test
	public void myCommunitiesVerifyIdAddAndSwitch() throws Exception {
		Host.signIn(true);
		App.firstBinding = 0;
		MyCommListActivity a = Host.start(MyCommListActivity.class);
		settle();
		assertEquals(1, rows(a));
		assertEquals("小区名称：阳光花园", text(row(a, 0), R.id.tv_comm_name));
		assertEquals("房号：1栋1单元3-301", text(row(a, 0), R.id.tv_room_info));
		// The first id has 14 digits and is rejected; the second has 18 digits and is accepted.
		// The row still reads "验证身份信息" before each attempt, because the first one fails.
		for (String id : new String[] { "11010119900101", "110101199001011234" }) {
			assertEquals("验证身份信息", text(row(a, 0), R.id.tv_yanzheng));
			row(a, 0).findViewById(R.id.tv_yanzheng).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) d.findViewById(R.id.edittext)).setText(id);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.idle();
		}
		// The rejection toast is still the newest one after the valid submission, and the row then
		// changes to "已验证" asynchronously.
		assertEquals("请输入15位或18位的身份证号码！", toast());
		assertTrue(Host.waitFor(() -> "已验证".equals(text(row(a, 0), R.id.tv_yanzheng))));
		assertEquals("身份证号：110101199001011234", text(row(a, 0), R.id.tv_card_id));

		click(a, R.id.btn_right);
		// Adding a community reuses the binding screen, launched for result 99 with isAdd set to
		// true, and that screen opens already filled with the current community.
		IntentForResult r = forResult(a, InputOwnActivity.class, 99);
		assertTrue(r.intent.getBooleanExtra("isAdd", false));
		InputOwnActivity add = Host.start(InputOwnActivity.class, r.intent);
		settle();
		assertEquals("阳光花园", text(add, R.id.et_comm));
		pick(add, R.id.et_comm, SearchCommActivity.class, 1, "翠湖", 2, "翠湖小区");
		pick(add, R.id.et_floor, SearchFloorActivity.class, 3, "B", 2, "B栋");
		pick(add, R.id.et_unit, SearchFloorActivity.class, 2, "4", 4, "4单元");
		fillRoom(add, "5", "502", "李四");
		click(add, R.id.btn_right);
		assertTrue(Host.waitFor(add::isFinishing));
		// The add screen sets result 99. Passing that result back makes the list reload to two
		// rows, and the new row's flag stays invisible because it is not the current community.
		assertEquals(99, shadowOf(add).getResultCode());
		shadowOf(a).receiveResult(r.intent, 99, null);
		assertTrue(Host.waitFor(() -> rows(a) == 2));
		assertEquals("房号：B栋4单元5-502", text(row(a, 1), R.id.tv_room_info));
		assertEquals(View.INVISIBLE, row(a, 1).findViewById(R.id.iv_flag).getVisibility());

		// Tapping the second row switches the current community and moves the flag to it. Tapping
		// it again only shows the "already set" toast, and App now holds room 502.
		shadowOf((ListView) a.findViewById(R.id.lv_list_view)).performItemClick(1);
		assertTrue(Host.waitFor(() -> "切换成功".equals(toast())));
		assertTrue(Host.waitFor(() -> row(a, 1).findViewById(R.id.iv_flag).getVisibility() == View.VISIBLE));
		assertEquals(View.INVISIBLE, row(a, 0).findViewById(R.id.iv_flag).getVisibility());
		shadowOf((ListView) a.findViewById(R.id.lv_list_view)).performItemClick(1);
		assertEquals("已经设置为该小区", toast());
		assertEquals("502", App.getInstance().getRoom());
	}

	@Test
	public void myCommShowsTheUsersCommunity() throws Exception {
		Host.signIn(true);
		MyCommActivity a = Host.start(MyCommActivity.class);
		// This screen pads the floors value to two digits ("03-301"), while the list row shows
		// "3-301".
		assertEquals("阳光物业 阳光花园 1栋 1单元 03-301", text(a, R.id.tv_property_name) + " " + text(a, R.id.tv_comm_name)
				+ " " + text(a, R.id.tv_floor) + " " + text(a, R.id.tv_unit) + " " + text(a, R.id.tv_floors_and_room));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void mainTabsOpenTheirScreens() throws Exception {
		Host.signIn(true);
		TabHost th = Host.start(MainActivity.class).getTabHost();
		// The arrays line up by index: tab tag, label shown on the indicator, and the screen its
		// content intent starts.
		String[] tags = { "iProperty", "iBargain", "iBank", "iCommnuity", "iMyHome" };
		String[] names = { "便捷物业", "一起砍价", "掌上银行", "社区分享", "智能家庭" };
		Class<?>[] screens = { PropertyActivity.class, BargainActivity.class, PalfBankActivity.class,
				CommunityActivity.class, MyHomeActivity.class };
		for (int i = 0; i < 5; i++) {
			ShadowTabSpec spec = shadowOf(shadowOf(th).getSpecByTag(tags[i]));
			assertEquals(names[i], text(spec.getIndicatorAsView(), R.id.tv_name));
			Intent in = spec.getContentAsIntent();
			assertEquals(screens[i].getName(), in.getComponent().getClassName());
			// The cast is unchecked because the array holds Class<?>. Each tab's screen must start
			// without finishing at once.
			assertFalse(Host.start((Class<Activity>) screens[i], in).isFinishing());
		}
	}

	@Test
	public void propertyHomeBannerButtonsAndHeader() throws Exception {
		Host.signIn(true);
		PropertyActivity p = Host.start(PropertyActivity.class);
		assertEquals("阳光花园", text(p, R.id.tv_title));
		ViewFlow vf = p.findViewById(R.id.viewflow);
		// The banner loads asynchronously, so the test waits until ViewFlow has a selected page.
		assertTrue(Host.waitFor(() -> vf.getSelectedView() != null));
		String[] pages = { "Advert/AdViewContent?id=1", "DisInfo/DisInfoItem?id=1" };
		String[] texts = { "社区冬季义诊", "社区超市满100减20" };
		for (int i = 0; i < 2; i++) {
			vf.setSelection(i);
			vf.getSelectedView().findViewById(R.id.iv_img).performClick();
			HomeImageDetailActivity d = open(p, HomeImageDetailActivity.class);
			String url = shadowOf((WebView) d.findViewById(R.id.wv)).getLastLoadedUrl();
			assertEquals("http://127.0.0.1:" + Host.port + "/" + pages[i], url);
			// Each banner page opens the detail screen, whose WebView loads a page from the
			// server. The test then fetches that URL itself and checks the page text.
			assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains(texts[i]));
		}
		int[] buttons = { R.id.btn_public, R.id.btn_brief, R.id.btn_money, R.id.btn_repair, R.id.btn_advice };
		Class<?>[] screens = { CommNoticeActivity.class, PropertyBriefActivity.class, PayActivity.class,
				RepairListActivity.class, AdviceListActivity.class };
		for (int i = 0; i < 5; i++) {
			click(p, buttons[i]);
			// The five shortcut buttons are checked only by the class their intent targets; those
			// screens are not started.
			assertEquals(screens[i].getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		}
		click(p, R.id.btn_right);
		IntentForResult r = forResult(p, UserCenterActivity.class, 99);
		assertFalse(Host.start(UserCenterActivity.class, r.intent).isFinishing());
		// Returning 99 from the user center makes the property home finish and start the login
		// screen.
		shadowOf(p).receiveResult(r.intent, 99, null);
		assertTrue(p.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void propertyBriefFromSeedOrNone() throws Exception {
		Host.signIn(true);
		PropertyBriefActivity b = Host.start(PropertyBriefActivity.class);
		settle();
		assertTrue(text(b, R.id.tv_brief).startsWith("阳光物业成立于2005年"));
		// A newly signed-in user is bound to the community with pid 2 directly through the
		// validate endpoint, and that community has no brief.
		JSONObject u = Host.signIn(false);
		Host.post("ConvenientPropertyAPI/user_community_validate_v2", "uid", u.getString("id"), "user_name", "李四", "pid",
				"2", "floor", "A", "floors", "1", "unit", "1", "room", "101");
		b = Host.start(PropertyBriefActivity.class);
		settle();
		assertEquals("暂无简介", toast());
		// A missing brief gives a toast and an empty text view instead of an error.
		assertEquals("", text(b, R.id.tv_brief));
	}

	@Test
	public void noticesNewestFirstWithDetail() throws Exception {
		// A new user with no community bound sees the "no data" toast.
		Host.signIn(false);
		Host.start(CommNoticeActivity.class);
		settle();
		assertEquals("暂无数据", toast());
		Host.signIn(true);
		CommNoticeActivity n = Host.start(CommNoticeActivity.class);
		settle();
		// Notices are listed newest first, and the detail screen shows the same date in a
		// different format from the list row.
		assertEquals(2, rows(n));
		assertEquals("电梯年检 2026/12/14", text(row(n, 0), R.id.tv_title) + " " + text(row(n, 0), R.id.tv_time));
		assertEquals("停水通知", text(row(n, 1), R.id.tv_title));
		shadowOf((ListView) n.findViewById(R.id.lv_list_view)).performItemClick(0);
		CommNoticeDeatilActivity d = open(n, CommNoticeDeatilActivity.class);
		assertEquals("电梯年检", text(d, R.id.tv_news_title));
		assertEquals("2026年12月14日", text(d, R.id.tv_time));
		assertEquals("1栋电梯将于下周一进行年检，期间暂停使用。", text(d, R.id.tv_content));
	}

	@Test
	public void repairWithPhotoReplyAndDelete() throws Exception {
		Host.signIn(true);
		RepairListActivity list = Host.start(RepairListActivity.class);
		settle();
		// The seeded user starts with no repair requests.
		assertEquals(0, rows(list));
		click(list, R.id.btn_right);
		IntentForResult r = forResult(list, RepairAddActivity.class, 3);
		RepairAddActivity add = Host.start(RepairAddActivity.class, r.intent);
		click(add, R.id.btn_right);
		assertEquals("内容不能为空", toast());
		// Host.camera adds one photo, which appears as a single thumbnail in ll_pics.
		Host.camera(add, 1);
		assertEquals(1, ((ViewGroup) add.findViewById(R.id.ll_pics)).getChildCount());
		type(add, R.id.et_content, "楼道灯坏了");
		click(add, R.id.btn_right);
		assertTrue(Host.waitFor(add::isFinishing));
		assertEquals("报修成功,请耐心等待!", toast());
		// The add screen finishes with result 3, and delivering that result makes the list reload.
		assertEquals(3, shadowOf(add).getResultCode());
		shadowOf(list).receiveResult(r.intent, 3, null);
		assertTrue(Host.waitFor(() -> rows(list) == 1));
		assertEquals("楼道灯坏了", text(row(list, 0), R.id.tv_content));
		View img = row(list, 0).findViewById(R.id.iv_img1);
		assertEquals(View.VISIBLE, img.getVisibility());
		// The thumbnail's tag carries the uploaded file's name, which the server serves under
		// /upload/imgs/ with a non-empty body.
		String name = ((ImageDetail) img.getTag()).getImgePath();
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.port + "/upload/imgs/" + name)
				.openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getInputStream().readAllBytes().length > 0);
		img.performClick();
		Intent pic = shadowOf(list).getNextStartedActivity();
		// Tapping the thumbnail opens the full-size picture screen, passing the same file name as
		// the imgPath extra.
		assertEquals(name, pic.getStringExtra("imgPath"));
		assertFalse(Host.start(OnlinePicDetailActivity.class, pic).isFinishing());

		row(list, 0).findViewById(R.id.tv_reply).performClick();
		// Tapping reply reveals the reply box. Sending it empty gives a toast instead of a
		// request.
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_reply_edit).getVisibility());
		click(list, R.id.btn_reply);
		assertEquals("请输入回复内容", toast());
		type(list, R.id.et_reply, "请尽快修");
		click(list, R.id.btn_reply);
		assertTrue(Host.waitFor(() -> "回复成功".equals(toast())));
		// A new list instance is started so the reply is read back from the server, shown under
		// the name "我: ".
		RepairListActivity again = Host.start(RepairListActivity.class);
		settle();
		View reply = ((ViewGroup) row(again, 0).findViewById(R.id.ll_reply)).getChildAt(0);
		assertEquals("我: 请尽快修", text(reply, R.id.tv_name) + text(reply, R.id.tv_content));

		row(again, 0).findViewById(R.id.tv_delete).performClick();
		// Deleting asks for confirmation in a dialog, and the list is empty once the reload
		// settles.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dailog_ok).performClick();
		assertTrue(Host.waitFor(() -> "删除成功".equals(toast())));
		settle();
		assertEquals(0, rows(again));
	}

	@Test
	public void adviceAddAndReply() throws Exception {
		Host.signIn(true);
		AdviceListActivity list = Host.start(AdviceListActivity.class);
		settle();
		// The seeded user starts with no complaints, so the list shows the "no data" toast.
		assertEquals("暂无数据", toast());
		click(list, R.id.btn_right);
		IntentForResult r = forResult(list, AdviceAddActivity.class, 3);
		AdviceAddActivity add = Host.start(AdviceAddActivity.class, r.intent);
		click(add, R.id.btn_right);
		assertEquals("内容不能为空", toast());
		type(add, R.id.et_content, "垃圾清运太晚");
		click(add, R.id.btn_right);
		// As with repairs, the add screen finishes with result 3, and delivering it makes the list
		// reload to one row.
		assertTrue(Host.waitFor(add::isFinishing));
		assertEquals("投诉成功,请耐心等待!", toast());
		assertEquals(3, shadowOf(add).getResultCode());
		shadowOf(list).receiveResult(r.intent, 3, null);
		assertTrue(Host.waitFor(() -> rows(list) == 1));
		assertEquals("垃圾清运太晚", text(row(list, 0), R.id.tv_content));
		row(list, 0).findViewById(R.id.tv_reply).performClick();
		type(list, R.id.et_reply, "已安排");
		click(list, R.id.btn_reply);
		assertTrue(Host.waitFor(() -> "回复成功".equals(toast())));
		AdviceListActivity again = Host.start(AdviceListActivity.class);
		settle();
		// The reply is read back through a fresh list instance and shows under the name "我: ".
		View reply = ((ViewGroup) row(again, 0).findViewById(R.id.ll_reply)).getChildAt(0);
		assertEquals("我: 已安排", text(reply, R.id.tv_name) + text(reply, R.id.tv_content));
	}
}
