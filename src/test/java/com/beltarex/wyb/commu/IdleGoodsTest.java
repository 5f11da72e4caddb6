/*
 * Robolectric tests drive the community tab's idle-goods screens against the local server that
 * Host reaches. They cover the list's paging and refresh, publishing, the detail page with its
 * comments, an owner's edit and close, and buying with a bound card. Each test creates data
 * directly, through Ui.publish or Host.post, and then calls Host.signIn again, so the screens it
 * opens run under the session of that later call. Screens are walked with Ui.next and Ui.back,
 * which start the next screen and hand results back through the shared Ui.callers map. Ui.settle
 * waits for each screen's loading dialog to close before the test checks any text.
 */
package com.beltarex.wyb.commu;

import static com.beltarex.wyb.Host.text;
import static com.beltarex.wyb.Host.type;
import static com.beltarex.wyb.commu.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import com.alibaba.fastjson.JSONObject;
import com.beltarex.wyb.App;
import com.beltarex.wyb.Host;
import com.beltarex.wyb.ui.bank.*;
import com.beltarex.wyb.ui.center.*;
import com.beltarex.wyb.ui.commu.*;
import com.selvanor.wyb.R;

import android.app.*;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import org.taptwo.android.widget.ViewFlow;

import com.beltarex.wyb.view.CustomListView;

@RunWith(RobolectricTestRunner.class)
public class IdleGoodsTest {

	/**
	 * JUnit runs this after every test, whether it passed or not, so whatever Host.leave clears
	 * cannot leak into the next test.
	 */
	@After
	public void leave() {
		Host.leave();
	}

	/** The detail of the list's row with the title, opened as a person taps it in UnusedActivity. */
	static UnunsedDetailActivity detail(String title) {
		// Ui.find only searches rows that are already loaded, so the title must appear on the
		// first page. Each caller publishes its item just before calling this, and the list shows
		// the newest first.
		UnusedActivity list = Host.start(UnusedActivity.class);
		settle(list);
		ListView lv = list.findViewById(R.id.lv_list_view);
		// If the title is missing, find returns -1, and the tap then targets a row that does not
		// exist.
		tap(lv, find(lv, R.id.tv_title, title));
		return next(list, UnunsedDetailActivity.class);
	}

	@Test
	public void listPagesMoreAndRefreshesNewestFirst() throws Exception {
		// Twelve items are published with suffixes 0 to 11, all without barter ("0"). That is two
		// more than the first page holds.
		JSONObject owner = Host.signIn(true);
		String s = stamp();
		for (int i = 0; i < 12; i++)
			publish(owner, s + "-" + i, 1, "0");
		Host.signIn(true);
		UnusedActivity a = Host.start(UnusedActivity.class);
		settle(a);
		CustomListView lv = a.findViewById(R.id.lv_list_view);
		// The first page holds 10 rows, newest first. Row 0 is suffix 11 and row 9 is suffix 2,
		// since 11 down to 2 is ten items.
		assertEquals(10, rows(lv));
		assertEquals(s + "-11", text(row(lv, 0), R.id.tv_title));
		assertEquals(s + "-2", text(row(lv, 9), R.id.tv_title));

		// scrollToEnd lays out the list and reports an idle scroll state, which loads the next
		// page. That page holds the remaining suffixes 1 and 0 as rows 10 and 11.
		scrollToEnd(lv);
		settle(a);
		assertEquals(s + "-1", text(row(lv, 10), R.id.tv_title));
		assertEquals(s + "-0", text(row(lv, 11), R.id.tv_title));
		// The toast is cleared so that only the message from the final empty page can match.
		// scrollToLastPage keeps scrolling until the row count stops growing.
		ShadowToast.reset();
		scrollToLastPage(a, lv);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

		// This newer item has barter on ("1"), so after the refresh it must sit at row 0 with the
		// barter label.
		publish(owner, s + "-new", 1, "1");
		int before = rows(lv);
		// pull drags downward by 1500 pixels, which refreshes the list instead of paging it.
		// Exactly one row is added.
		pull(lv);
		settle(a);
		assertEquals(before + 1, rows(lv));
		assertEquals(s + "-new", text(row(lv, 0), R.id.tv_title));
		assertEquals("支持物物交换", text(row(lv, 0), R.id.tv_is_change));
		ShadowToast.reset();
		pull(lv);
		// showedToast with waitFor is used because the "no update" toast arrives after the server
		// answers, and other toasts may come before it.
		assertTrue(Host.waitFor(() -> ShadowToast.showedToast("暂无数据更新")));
	}

	@Test
	public void publishWithPhotosConditionAndBarterChecksEachField() throws Exception {
		Host.signIn(true);
		UnusedActivity list = Host.start(UnusedActivity.class);
		settle(list);
		list.findViewById(R.id.btn_right).performClick();
		UnusedAddActivity a = next(list, UnusedAddActivity.class);
		// Each tap of submit reports only the first empty field, in the order title, original
		// price, transfer price, contact and photo. Filling one field moves the message to the
		// next.
		assertEquals("请填写标题", click(a, R.id.btn_right));
		String title = stamp() + "台灯";
		type(a, R.id.et_title, title);
		assertEquals("请填写原价", click(a, R.id.btn_right));
		type(a, R.id.et_old_price, "80");
		assertEquals("请填写转让价", click(a, R.id.btn_right));
		type(a, R.id.et_new_price, "30");
		assertEquals("请填写联系方式", click(a, R.id.btn_right));
		type(a, R.id.et_contact, "13900001111");
		assertEquals("请上传宝贝照片", click(a, R.id.btn_right));

		// With storage reported as unmounted, context item 1 refuses with the SD card message. The
		// state is set back to mounted before any photos are added.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("请确认已经插入SD卡", toast(() -> menu(a, 1)));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.camera(a, 1);
		Host.camera(a, 1);
		LinearLayout pics = a.findViewById(R.id.ll_pics);
		// Each Host.camera call adds one thumbnail, so two calls give two children.
		assertEquals(2, pics.getChildCount());
		// Tapping the second thumbnail opens the viewer on index 1 of its two images. The viewer's
		// right button removes the shown image and leaves one.
		pics.getChildAt(1).findViewById(R.id.iv_img).performClick();
		PicDetailActivity pd = next(a, PicDetailActivity.class);
		ViewFlow vf = pd.findViewById(R.id.viewflow);
		assertEquals(2, vf.getAdapter().getCount());
		assertEquals(1, vf.getSelectedItemPosition());
		pd.findViewById(R.id.btn_right).performClick();
		assertEquals(1, vf.getAdapter().getCount());
		pd.finish();
		// back hands the viewer's result to the add screen, and only then does the add screen drop
		// the removed thumbnail.
		back(pd);
		assertEquals(1, pics.getChildCount());

		a.findViewById(R.id.tv_old_and_new).performClick();
		NewAndOldActivity no = next(a, NewAndOldActivity.class);
		// Row 1 of the condition picker is "九成新". The picker's result is relayed back before the
		// label is checked.
		tap(no.findViewById(R.id.lv_list_view), 1);
		back(no);
		assertEquals("九成新", text(a, R.id.tv_old_and_new));
		a.findViewById(R.id.iv_is_change).performClick();
		type(a, R.id.et_content, "八成新，可小刀");
		assertEquals("提交成功", click(a, R.id.btn_right));
		back(a);
		// A second add screen opened from the same list still demands a photo even though the text
		// fields are filled. This shows that the earlier screen's pictures do not carry over.
		list.findViewById(R.id.btn_right).performClick();
		UnusedAddActivity again = next(list, UnusedAddActivity.class);
		for (int[] f : new int[][] { { R.id.et_title, 1 }, { R.id.et_old_price, 2 }, { R.id.et_new_price, 3 }, { R.id.et_contact, 4 } })
			type(again, f[0], String.valueOf(f[1]));
		assertEquals("请上传宝贝照片", click(again, R.id.btn_right));

		CustomListView lv = list.findViewById(R.id.lv_list_view);
		// The list was refreshed by the earlier back from the add screen, so row 0 is the item
		// just submitted.
		assertEquals(title, text(row(lv, 0), R.id.tv_title));
		assertEquals("九成新", text(row(lv, 0), R.id.tv_old_and_new));
		tap(lv, 0);
		UnunsedDetailActivity d = next(list, UnunsedDetailActivity.class);
		assertEquals("联系方式：13900001111", text(d, R.id.tv_tel));
		assertEquals(1, ((ViewFlow) d.findViewById(R.id.viewflow)).getAdapter().getCount());
	}

	@Test
	public void detailShowsPhotosAndCommentsAndTakesAComment() throws Exception {
		JSONObject owner = Host.signIn(true);
		String title = stamp() + "自行车";
		// The item gets two photos and no barter. One comment is posted through the API, and its
		// unid is the published item's pid.
		JSONObject it = publish(owner, title, 2, "0");
		Host.post("UnusedAPI/unused_exchange_insert", "uid", owner.getString("id"), "unid", it.getString("pid"), "content", "周末可看货");
		Host.signIn(true);
		UnunsedDetailActivity d = detail(title);
		assertEquals(title, text(d, R.id.tv_unused_title));
		// 60 is the fixed "price" that Ui.publish sends. The original price of 100 is not shown
		// here.
		assertEquals("转让价：￥60", text(d, R.id.tv_new_price));
		assertEquals("物物交换：不支持", text(d, R.id.tv_is_change));
		ViewFlow vf = d.findViewById(R.id.viewflow);
		assertEquals(2, vf.getAdapter().getCount());
		// The viewer's items are the comma-separated entries of img_path, in the same order.
		assertEquals(it.getString("img_path").split(",")[1], vf.getAdapter().getItem(1));
		LinearLayout comments = d.findViewById(R.id.ll_comment_contain);
		assertEquals(1, comments.getChildCount());
		assertEquals("周末可看货", text(comments.getChildAt(0), R.id.tv_content));

		assertEquals("留言", ((Button) d.findViewById(R.id.btn_right)).getText().toString());
		d.findViewById(R.id.btn_right).performClick();
		UnusedComentAddActivity c = next(d, UnusedComentAddActivity.class);
		assertEquals("内容不能为空", click(c, R.id.btn_right));
		type(c, R.id.et_content, "还能便宜吗");
		// A successful comment finishes the comment screen. The detail is then opened again from
		// the list, and the new comment is added after the existing one at index 1.
		assertEquals("留言成功", click(c, R.id.btn_right));
		assertTrue(c.isFinishing());
		comments = detail(title).findViewById(R.id.ll_comment_contain);
		assertEquals(2, comments.getChildCount());
		assertEquals("还能便宜吗", text(comments.getChildAt(1), R.id.tv_content));

		UnunsedDetailActivity.ut = null; // the process was killed while the screen was in the background
		assertTrue(Host.start(UnunsedDetailActivity.class, d.getIntent()).isFinishing());
	}

	@Test
	public void ownerEditsWithPhotosSentAgainThenClosesFromMyIdleGoods() throws Exception {
		JSONObject owner = Host.signIn(true);
		String title = stamp() + "书架";
		// Barter is "1", which is why the detail later reads "支持".
		JSONObject it = publish(owner, title, 2, "1");
		MyIdleGoodsActivity mine = Host.start(MyIdleGoodsActivity.class);
		settle(mine);
		ListView lv = mine.findViewById(R.id.lv_list_view);
		// In this list, rows carry the title in R.id.name, not R.id.tv_title. Row i is reused
		// after the close.
		int i = find(lv, R.id.name, title);
		assertEquals("正在进行中", text(row(lv, i), R.id.state));
		tap(lv, i);
		UnunsedDetailActivity d = next(mine, UnunsedDetailActivity.class);
		menu(d, 1);
		UnusedEditActivity e = next(d, UnusedEditActivity.class);
		LinearLayout pics = e.findViewById(R.id.ll_pics);
		// The edit screen fills its thumbnails after it opens, so the test waits for the first one
		// before expecting all two.
		assertTrue(Host.waitFor(() -> pics.getChildCount() > 0));
		assertEquals(2, pics.getChildCount());
		assertEquals(title, text(e, R.id.et_title));
		type(e, R.id.et_title, "");
		assertEquals("请填写标题", click(e, R.id.btn_right));
		type(e, R.id.et_title, title + "(新)");
		type(e, R.id.et_new_price, "45");
		assertEquals("提交成功", click(e, R.id.btn_right));
		back(e);
		assertEquals(title + "(新)", text(d, R.id.tv_unused_title));
		assertEquals("转让价：￥45", text(d, R.id.tv_new_price));
		assertEquals("物物交换：支持", text(d, R.id.tv_is_change));
		// The server's record still lists two photos, but with paths different from the original
		// publish. The edit uploaded the pictures again instead of keeping the old paths.
		String[] sent = Host.post("UnusedAPI/unused_get_my_list_uid", "uid", owner.getString("id")).getJSONArray("Data")
				.getJSONObject(0).getString("img_path").split(",");
		assertEquals(2, sent.length);
		assertNotEquals(it.getString("img_path"), String.join(",", sent));
		menu(d, 1);
		LinearLayout again = next(d, UnusedEditActivity.class).findViewById(R.id.ll_pics);
		assertTrue(Host.waitFor(() -> again.getChildCount() > 0));
		assertEquals(2, again.getChildCount());
		UnusedEditActivity.ut = null; // recreated after the process was killed: nothing to edit
		assertTrue(Host.start(UnusedEditActivity.class).isFinishing());

		// Context item 3 asks for confirmation in a dialog, and its OK button closes the item.
		menu(d, 3);
		Dialog close = ShadowDialog.getLatestDialog();
		assertEquals("确定关闭?", text(close.getWindow().getDecorView(), R.id.tv_info));
		assertEquals("关闭成功", toast(() -> close.findViewById(R.id.btn_dailog_ok).performClick()));
		d.finish();
		assertEquals(88, shadowOf(d).getResultCode());
		// The detail finishes with code 88. Handing that result to the list empties it at once,
		// and the following load shows the row again as closed.
		shadowOf(mine).receiveResult(d.getIntent(), 88, null);
		assertEquals(0, lv.getCount());
		settle(mine);
		assertEquals("已关闭", text(row(lv, i), R.id.state));
		// A closed row does not open its detail. The tap only produces the "transaction completed"
		// toast.
		assertEquals("交易已经完成", toast(() -> tap(lv, i)));
	}

	/**
	 * This ID number is sent as card_no when a card is bound, and it is typed again into the
	 * holder screen in the other-bank test.
	 */
	static final String ID_NO = "11010519491231002X";

	/**
	 * This binds a savings card through the API, not through the screens. It requests an SMS code
	 * for the user's phone, reads the code the test server recorded, and sets pay password 654321.
	 * The name 李四 is what the holder screen later shows pre-filled.
	 */
	static JSONObject bindCard(JSONObject u) throws Exception {
		Host.post("PropertyAPI/GetVifiCode", "tel", u.getString("tel"));
		return Host.post("PropertyAPI/BindJJK", "uid", u.getString("id"), "name", "李四", "act_id", "6222000011112222",
				"card_no", ID_NO, "tel", u.getString("tel"), "sms", server.Server.smsCodes.get(u.getString("tel")), "pay_pass", "654321", "bank_id", "工商银行");
	}

	/** The buy started through the detail's own (hidden) buy button: the card dialog, then the pay dialog with the password. */
	static Dialog chooseCard(UnunsedDetailActivity d, int button) {
		// The card dialog appears only after the card list has loaded, hence the settle. The last
		// child is the "其他银行" entry.
		d.findViewById(R.id.btn_book).performClick();
		settle(d);
		LinearLayout cards = ShadowDialog.getLatestDialog().findViewById(R.id.ll_cards);
		cards.getChildAt(button < 0 ? cards.getChildCount() - 1 : button).findViewById(R.id.btn_card_selected).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * The first card is chosen, the password is typed into the pay dialog, and the toast shown
	 * after OK is returned.
	 */
	static String pay(UnunsedDetailActivity d, String pass) {
		Dialog p = chooseCard(d, 0);
		((EditText) p.findViewById(R.id.et_pass)).setText(pass);
		return toast(() -> p.findViewById(R.id.btn_dailog_ok).performClick());
	}

	@Test
	public void anotherUserBuysWithCardAndPayPasswordThenSeesItInMyPurchases() throws Exception {
		String title = stamp() + "婴儿车";
		publish(Host.signIn(true), title, 1, "0");
		JSONObject buyer = Host.signIn(true);
		UnunsedDetailActivity d = detail(title);
		// A buyer with no card is told to bind one and is sent to the holder screen, flagged as a
		// first binding.
		assertEquals("请先绑银行卡", toast(() -> d.findViewById(R.id.btn_book).performClick()));
		BindCardUserInfoActivity bind = next(d, BindCardUserInfoActivity.class);
		assertTrue(bind.getIntent().getBooleanExtra("isFirstBindCard", false));
		// The card is bound through the API. Result 99 is then handed to the detail as if the
		// holder screen had finished, and the detail reopens the card dialog.
		bindCard(buyer);
		shadowOf(d).receiveResult(bind.getIntent(), 99, null);
		settle(d);
		LinearLayout cards = ShadowDialog.getLatestDialog().findViewById(R.id.ll_cards);
		// The dialog has two children: the card just bound, and "其他银行" as the last one.
		assertEquals(2, cards.getChildCount());
		assertEquals("其他银行", text(cards.getChildAt(1), R.id.btn_card_selected));
		cards.getChildAt(0).findViewById(R.id.btn_card_selected).performClick();
		Dialog p = ShadowDialog.getLatestDialog();
		// 60.00 is the publish price, and 50.00 is 10 lower, the same first-binding reduction
		// PayTest shows for fees.
		assertEquals(d.getString(R.string.pay_info_first, "60.00", "50.00"), text(p.getWindow().getDecorView(), R.id.tv_info));
		assertEquals("请输入支付密码", toast(() -> p.findViewById(R.id.btn_dailog_ok).performClick()));
		// The dialog is dismissed so that each pay call starts again from the buy button.
		p.dismiss();
		assertEquals("支付密码错误", pay(d, "000000"));
		assertEquals("支付成功", pay(d, "654321"));
		assertEquals("已经购买", ((Button) d.findViewById(R.id.btn_book)).getText().toString());
		assertEquals(88, shadowOf(d).getResultCode());
		// After a successful payment, the button reads "已经购买" and the result code is 88. A second
		// payment is refused because the item is sold.
		assertEquals("该闲置已下架或已售出", pay(d, "654321"));

		MyUnusedActivity mine = Host.start(MyUnusedActivity.class);
		settle(mine);
		View r = row(mine.findViewById(R.id.lv_list_view), 0);
		assertEquals(title, text(r, R.id.tv_title));
		assertEquals("已付款", text(r, R.id.tv_state));
		assertEquals("交易金额：￥60", text(r, R.id.tv_new_price));
	}

	@Test
	public void anotherUserBuysThroughOtherBankBindingASavingsCard() throws Exception {
		String title = stamp() + "吉他";
		publish(Host.signIn(true), title, 1, "0");
		JSONObject buyer = Host.signIn(true);
		// The card is bound before the detail opens, so the buy button goes straight to the card
		// dialog.
		bindCard(buyer);
		UnunsedDetailActivity d = detail(title);
		chooseCard(d, -1);
		// Choosing the last entry ("其他银行") stores flag "3" in App's map before the password check
		// screen opens.
		assertEquals("3", App.getInstance().getMap().get("flag"));
		BindCardVifiPassActivity v = next(d, BindCardVifiPassActivity.class);
		type(v, R.id.et_input_pass, "000000");
		assertEquals("支付密码错误", click(v, R.id.btn_step_1));
		type(v, R.id.et_input_pass, "654321");
		assertEquals("密码正确", click(v, R.id.btn_step_1));
		BindCardUserInfoActivity u = next(v, BindCardUserInfoActivity.class);
		// The holder name comes pre-filled from the card bound through bindCard.
		assertEquals("李四", text(u, R.id.et_user_name));
		type(u, R.id.et_user_card, ID_NO);
		// On this screen, context item 2 leads to the savings-card screen, while item 1 leads to
		// the credit-card screen in PayTest.
		menu(u, 2);
		u.findViewById(R.id.tv_start_bank).performClick();
		((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_cards)).getChildAt(0).findViewById(R.id.btn_card_selected).performClick();
		u.findViewById(R.id.btn_submit).performClick();
		BindSaveCardActivity s = next(u, BindSaveCardActivity.class);
		String tel = Host.newTel();
		type(s, R.id.et_tel, tel);
		type(s, R.id.et_card_no, "6222000033334444");
		// Submitting before any code was requested is refused. The code is then requested, and the
		// test waits until the server records it.
		assertEquals("请获取验证码", click(s, R.id.btn_submit));
		s.findViewById(R.id.btn_get_code).performClick();
		assertTrue(Host.waitFor(() -> server.Server.smsCodes.get(tel) != null));
		type(s, R.id.et_vifi_code, server.Server.smsCodes.get(tel));
		s.findViewById(R.id.btn_submit).performClick();
		settle(s);
		// Results are relayed innermost first: savings screen to holder screen, then holder screen
		// to password screen. The last hand-off, to the detail, sets off the payment with the new
		// card.
		back(s);
		back(u);
		assertEquals("支付成功", toast(() -> back(v)));
		// App's map is null once the payment has finished.
		assertEquals(null, App.getInstance().getMap());
		JSONObject order = Host.post("UnusedAPI/unused_pay_list_uid", "uid", buyer.getString("id")).getJSONArray("Data").getJSONObject(0);
		assertEquals(title, order.getString("title"));
		// The buyer now has two cards: the one from bindCard and the savings card bound through
		// the screens.
		assertEquals(2, Host.post("PropertyAPI/bind_card_list", "uid", buyer.getString("id")).getJSONArray("Data").size());
	}

	static void pull(ListView lv) {
		// Each triple is an action and a y position. A finger goes down at y 0, moves to 1500 and
		// lifts there, at x 100. Host.idle then runs the work the gesture queued.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 1500 }, { MotionEvent.ACTION_UP, 1500 } })
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
		Host.idle();
	}
}
