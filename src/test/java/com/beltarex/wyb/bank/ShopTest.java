/*
 * Tests the shop purchase flow and the user's home page against the test server. pick opens the
 * shop list, follows a row to its web page, checks the URL and that the page names the item, then
 * starts the pay screen directly. card binds a savings card on the server side using the SMS code
 * the server records, cardChoice waits for the card dialog, and order reads the first row of the
 * user's order list. One payment test runs from no card to the bind prompt, a wrong password and a
 * right one; the other adds a second card through the multi-step other-bank path and hands each
 * screen's result back in reverse order.
 */
package com.beltarex.wyb.bank;

import static com.beltarex.wyb.Host.text;
import static com.beltarex.wyb.Host.type;
import static com.beltarex.wyb.bank.BankTest.click;
import static com.beltarex.wyb.bank.BankTest.clickRow;
import static com.beltarex.wyb.bank.BankTest.list;
import static com.beltarex.wyb.bank.BankTest.open;
import static com.beltarex.wyb.bank.BankTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.beltarex.wyb.App;
import com.beltarex.wyb.Host;
import com.beltarex.wyb.ui.BargainActivity;
import com.beltarex.wyb.ui.MyHomeActivity;
import com.beltarex.wyb.ui.bargain.BargainDetailActivity;
import com.beltarex.wyb.ui.bargain.BargainPayActivity;
import com.beltarex.wyb.ui.center.BindCardUserInfoActivity;
import com.beltarex.wyb.ui.center.BindCardVifiPassActivity;
import com.beltarex.wyb.ui.center.BindSaveCardActivity;
import com.beltarex.wyb.ui.center.MyBargainActivity;
import com.beltarex.wyb.ui.center.UserCenterActivity;
import com.selvanor.wyb.R;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@After
	public void leave() {
		Host.leave();
	}

	static String page(String url) throws Exception {
		// Reads the whole response body as UTF-8.
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** A savings card of the user bound at the bank's side, with the pay password 654321. */
	static void card(JSONObject u, String no) throws Exception {
		// Requests a code for the number first so Server.smsCodes holds the value that BindJJK
		// needs.
		Host.post("PropertyAPI/GetVifiCode", "tel", "13912345678");
		Host.post("PropertyAPI/BindJJK", "uid", u.getString("id"), "name", "张三", "act_id", no, "card_no", "11010519491231002X",
				"tel", "13912345678", "sms", Server.smsCodes.get("13912345678"), "pay_pass", "654321", "bank_id", "工商银行");
	}

	/** The item of the shop list picked: its page opened, then its pay screen started directly. */
	static BargainPayActivity pick(int row, String goodUid) throws Exception {
		BargainActivity shop = Host.start(BargainActivity.class);
		ListView lv = list(shop, 2);
		assertEquals(2, lv.getAdapter().getCount());
		clickRow(lv, row);
		BargainDetailActivity detail = open(shop, BargainDetailActivity.class, -1);
		String url = shadowOf((WebView) detail.findViewById(R.id.wv)).getLastLoadedUrl();
		// The item's detail is a web view pointed at the test server on Host.port, with the item's
		// good_uid as query.
		assertEquals("http://127.0.0.1:" + Host.port + "/Discount/DiscountShopItem?good_uid=" + goodUid, url);
		// The detail page hides its pay button, which is why the pay screen is started directly
		// below.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_pay).getVisibility());
		assertTrue(page(url).contains(text(lv.getChildAt(row), R.id.tv_bar_title)));
		return Host.start(BargainPayActivity.class);
	}

	static ViewGroup cardChoice() {
		Dialog[] d = new Dialog[1];
		// Only a showing dialog that contains ll_cards counts, so earlier dialogs are skipped.
		assertTrue(Host.waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing() && d[0].findViewById(R.id.ll_cards) != null));
		return d[0].findViewById(R.id.ll_cards);
	}

	static View order(UserCenterActivity center) {
		center.findViewById(R.id.v_my_bargain).performClick();
		return list(open(center, MyBargainActivity.class, -1), 1).getChildAt(0);
	}

	@Test
	public void payingAnItemWithACardAndPayPasswordListsTheOrder() throws Exception {
		JSONObject u = Host.signIn(true);
		BargainPayActivity pay = pick(0, "G1");
		assertEquals("有机大米5kg", text(pay, R.id.tv_bar_title));
		assertEquals("社区便利店", text(pay, R.id.tv_bar_shop_name));
		assertEquals("￥49.9", text(pay, R.id.tv_total_price));
		// Decrement at 1 leaves the count at 1; the total is count times 49.9, so 2 gives 99.8 and
		// 9 gives 449.1, and the count is then stepped back down to 2.
		pay.findViewById(R.id.tv_btn_des).performClick();
		assertEquals("1", text(pay, R.id.et_number));
		pay.findViewById(R.id.tv_btn_add).performClick();
		assertEquals("2", text(pay, R.id.et_number));
		assertEquals("￥99.8", text(pay, R.id.tv_total_price));
		for (int i = 2; i < 9; i++)
			pay.findViewById(R.id.tv_btn_add).performClick();
		assertEquals("￥449.1", text(pay, R.id.tv_total_price));
		for (int i = 9; i > 2; i--)
			pay.findViewById(R.id.tv_btn_des).performClick();

		pay.findViewById(R.id.btn_pay).performClick();
		// With no card bound, pay shows a toast and opens the first-bind screen with request code
		// 99 and isFirstBindCard set.
		BindCardUserInfoActivity bind = open(pay, BindCardUserInfoActivity.class, 99);
		assertEquals("请先绑银行卡", ShadowToast.getTextOfLatestToast());
		assertTrue(bind.getIntent().getBooleanExtra("isFirstBindCard", false));
		// The card is bound on the server while the bind screen is open, and result 99 then brings
		// the pay screen back to its card choice.
		card(u, "6222020000001234");
		shadowOf(pay).receiveResult(bind.getIntent(), 99, null);
		ViewGroup cards = cardChoice();
		assertEquals(2, cards.getChildCount());
		// The entry shows the bank name and only the last four digits of the card number.
		assertEquals("工商银行**** **** **** 1234", text(cards.getChildAt(0), R.id.btn_card_selected));
		cards.getChildAt(0).findViewById(R.id.btn_card_selected).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// 2 × 49.9 = 99.80, less the 10 off for a first bind, gives the 89.80 quoted.
		assertEquals("应缴金额99.80元，首次绑卡缴费立减10元，实付89.80元", text(confirm.getWindow().getDecorView(), R.id.tv_info));
		// Confirming with an empty password is refused with a toast.
		confirm.findViewById(R.id.btn_dailog_ok).performClick();
		assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
		// A wrong password answered by the server keeps the pay screen open.
		pass(confirm, "000000");
		assertTrue(toast("支付密码错误"));
		assertFalse(pay.isFinishing());

		pay.findViewById(R.id.btn_pay).performClick();
		cardChoice().getChildAt(0).findViewById(R.id.btn_card_selected).performClick();
		pass(ShadowDialog.getLatestDialog(), "654321");
		assertTrue(Host.waitFor(pay::isFinishing));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

		View row = order(Host.start(UserCenterActivity.class));
		assertEquals("有机大米5kg", text(row, R.id.tv_bar_title));
		// The order keeps the full 99.80, not the discounted 89.80, with two decimals.
		assertEquals("￥49.90", text(row, R.id.tv_bar_price));
		assertEquals("￥99.80", text(row, R.id.tv_bar_total_price));
		assertEquals("付款成功", text(row, R.id.tv_flag));
	}

	static void pass(Dialog d, String pass) {
		((EditText) d.findViewById(R.id.et_pass)).setText(pass);
		d.findViewById(R.id.btn_dailog_ok).performClick();
	}

	@Test
	public void payingThroughOtherBankBindsASavingsCardAndListsTheOrder() throws Exception {
		JSONObject u = Host.signIn(true);
		// With one card already bound, the other-bank entry is at index 1.
		card(u, "6222020000001234");
		BargainPayActivity pay = pick(1, "G2");
		pay.findViewById(R.id.btn_pay).performClick();
		ViewGroup cards = cardChoice();
		assertEquals("其他银行", text(cards.getChildAt(1), R.id.btn_card_selected));
		cards.getChildAt(1).findViewById(R.id.btn_card_selected).performClick();
		// Other bank starts a chain of three screens, each with request code 99, beginning with
		// the pay password check.
		BindCardVifiPassActivity vifi = open(pay, BindCardVifiPassActivity.class, 99);
		type(vifi, R.id.et_input_pass, "654321");
		vifi.findViewById(R.id.btn_step_1).performClick();
		BindCardUserInfoActivity info = open(vifi, BindCardUserInfoActivity.class, 99);
		// The name comes prefilled from the card bound earlier.
		assertEquals("张三", text(info, R.id.et_user_name));
		type(info, R.id.et_user_card, "11010519491231002x");
		info.findViewById(R.id.btn_submit).performClick();
		BindSaveCardActivity save = open(info, BindSaveCardActivity.class, 99);
		type(save, R.id.et_tel, "13912340000");
		type(save, R.id.et_card_no, "6222020000005678");
		// Submitting before asking for a code is refused.
		assertEquals("请获取验证码", click(save, R.id.btn_submit));
		save.findViewById(R.id.btn_get_code).performClick();
		assertTrue(Host.waitFor(() -> Server.smsCodes.get("13912340000") != null));
		type(save, R.id.et_vifi_code, Server.smsCodes.get("13912340000"));
		// Clicks submit until a click adds no new toast, which is taken as the submit being
		// accepted; a click that still toasts is retried.
		assertTrue(Host.waitFor(() -> {
			int toasts = ShadowToast.shownToastCount();
			save.findViewById(R.id.btn_submit).performClick();
			return ShadowToast.shownToastCount() == toasts;
		}));
		assertTrue(Host.waitFor(save::isFinishing));
		// Results go back in reverse order of the chain: save to info, info to vifi, vifi to pay;
		// every screen but pay must finish, and pay completes the payment.
		for (Activity[] step : new Activity[][] { { info, save }, { vifi, info }, { pay, vifi } }) {
			shadowOf(step[0]).receiveResult(step[1].getIntent(), shadowOf(step[1]).getResultCode(), null);
			assertTrue(step[0] == pay || step[0].isFinishing());
		}
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// The app's stored map is null once the payment is done.
		assertNull(App.getInstance().getMap());

		View row = order(Host.start(UserCenterActivity.class));
		assertEquals("家政保洁2小时", text(row, R.id.tv_bar_title));
		assertEquals("￥60.00", text(row, R.id.tv_bar_total_price));
		// The new card is stored as the user's second card.
		assertEquals(2, Server.where("cards", "uid", u.getString("id")).size());
	}

	@Test
	public void myHomeShowsTheUsersHomePageFromTheServer() throws Exception {
		JSONObject u = Host.signIn(true);
		MyHomeActivity home = Host.start(MyHomeActivity.class);
		String url = shadowOf((WebView) home.findViewById(R.id.wv)).getLastLoadedUrl();
		// The home page is a web view of the test server's page for the user's id, whose content
		// names the user's tel and address.
		assertEquals("http://127.0.0.1:" + Host.port + "/Advert/spview?uid=" + u.getString("id"), url);
		String page = page(url);
		assertTrue(page, page.contains(u.getString("tel") + "的智能家庭"));
		assertTrue(page, page.contains("阳光花园 1栋1单元3-301"));
	}
}
