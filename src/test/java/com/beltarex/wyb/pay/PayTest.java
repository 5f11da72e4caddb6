/*
 * Robolectric tests drive the property-fee payment screens, the prepay screen, and the screens
 * that bind cards and manage pay passwords. Users, ID numbers, rooms and cards are set up directly
 * through Host.post. Screens are driven through static helpers that accept either an Activity or a
 * Dialog and that wait through Host.waitFor for toasts, dialogs and list sizes. next records each
 * started intent in the instance field last. A test that relays results back up a chain of
 * screens, as otherBank does, must copy last before the following next overwrites it. App's map is
 * expected to be null once an other-bank flow ends.
 */
package com.beltarex.wyb.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.beltarex.wyb.App;
import com.beltarex.wyb.Host;
import com.beltarex.wyb.model.PayItem;
import com.beltarex.wyb.ui.center.BindCardActivity;
import com.beltarex.wyb.ui.center.BindCardMdPassActivity;
import com.beltarex.wyb.ui.center.BindCardUserInfoActivity;
import com.beltarex.wyb.ui.center.BindCardVifiPassActivity;
import com.beltarex.wyb.ui.center.BindCreditCardActivity;
import com.beltarex.wyb.ui.center.BindSaveCardActivity;
import com.beltarex.wyb.ui.center.MyCardListActivity;
import com.beltarex.wyb.ui.center.MyPayActivity;
import com.beltarex.wyb.ui.center.MyPayDetailActivity;
import com.beltarex.wyb.ui.center.YuJiaoJiLvActivity;
import com.beltarex.wyb.ui.property.DepositActivity;
import com.beltarex.wyb.ui.property.PayActivity;
import com.selvanor.wyb.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@After
	public void leave() {
		Host.leave();
	}

	/**
	 * NO is the savings card number used in most tests. Its last four digits, 1234, are what the
	 * card list shows masked.
	 */
	static final String ID = "11010519491231002X", NO = "6222020200001234";
	/**
	 * This holds the intent of the most recent next. back needs it as the request intent of that
	 * screen.
	 */
	Intent last;

	/** A signed-in owner of the seed room whose ID number is on record, as the login reports it. */
	static JSONObject owner() throws Exception {
		// The ID number is bound through the API and also set in App, so PayActivity lists the
		// fees without the ID prompt that the first two tests answer by hand.
		JSONObject u = Host.signIn(true);
		Host.post("PropertyAPI/BindID_card", "uid", u.getString("id"), "ID_card", ID, "id", "-1");
		App.getInstance().setCardId(ID);
		return u;
	}

	/** A savings card of the owner bound beforehand with the pay password; its id. */
	static String card(JSONObject u, String pass) throws Exception {
		// A new phone number is used for each card. The SMS code the test server recorded for it
		// is sent with the binding. The returned Data is the card id, which DebtsFeePay takes as
		// card_id.
		String tel = Host.newTel();
		Host.post("PropertyAPI/GetVifiCode", "tel", tel);
		return Host.post("PropertyAPI/BindJJK", "uid", u.getString("id"), "name", "张三", "act_id", NO, "card_no", ID,
				"tel", tel, "sms", server.Server.smsCodes.get(tel), "pay_pass", pass, "bank_id", "中国银行").getString("Data");
	}

	static View find(Object on, int id) {
		return on instanceof Activity ? ((Activity) on).findViewById(id) : ((Dialog) on).findViewById(id);
	}

	static String text(Object on, int id) {
		return ((TextView) find(on, id)).getText().toString();
	}

	static void type(Object on, int id, String s) {
		((EditText) find(on, id)).setText(s);
	}

	static void click(Object on, int id) {
		find(on, id).performClick();
		Host.idle();
	}

	static void toast(String s) {
		// The failure message shows both the expected toast and the latest one. The reset
		// afterwards keeps an old toast from satisfying the next expectation.
		assertTrue(s + " / " + ShadowToast.getTextOfLatestToast(),
				Host.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast())));
		ShadowToast.reset();
	}

	/** Fills a field (or none), taps the button and expects the message; in threes. */
	static void steps(Activity a, int button, Object... s) {
		// The arguments come in triples: field id or null, text, and expected toast. A null field
		// means only tap. Typed fields keep their text, so each triple fixes one more field. For
		// example, (null, null, "请输入持卡人姓名") is followed by (et_user_name, "张三", "请输入持卡人身份证号").
		for (int i = 0; i < s.length; i += 3) {
			if (s[i] != null)
				type(a, (Integer) s[i], (String) s[i + 1]);
			click(a, button);
			toast((String) s[i + 2]);
		}
	}

	static Dialog dialog(int id) {
		// The dialog is matched by a view it contains, which tells the card dialog (ll_cards) from
		// the pay dialog (et_pass). It must also be showing.
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null));
		return ShadowDialog.getLatestDialog();
	}

	static AlertDialog alert(String msg) {
		// Alerts are matched by their message text. This tells the refusal alert apart from the
		// earlier ID input alert.
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& msg.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void tap(AlertDialog d, int which) {
		d.getButton(which).performClick();
		Host.idle();
	}

	/** Taps the i-th button of the card or bank dialog shown (-1: the last one, "其他银行"). */
	static void pick(int i) {
		// An index below zero picks the last child, which is the "其他银行" entry.
		ViewGroup g = (ViewGroup) dialog(R.id.ll_cards).findViewById(R.id.ll_cards);
		g.getChildAt(i < 0 ? g.getChildCount() - 1 : i).findViewById(R.id.btn_card_selected).performClick();
		Host.idle();
	}

	/** Picks the first card and confirms with the pay password; the amount text shown. */
	static String payWith(String pass) {
		// The amount text is read from the same dialog object after OK is tapped. That dialog is
		// what the callers compare with the expected amount message.
		pick(0);
		Dialog d = dialog(R.id.et_pass);
		type(d, R.id.et_pass, pass);
		click(d, R.id.btn_dailog_ok);
		return text(d, R.id.tv_info);
	}

	static ListView list(Activity a) {
		return a.findViewById(R.id.lv_list_view);
	}

	static boolean rows(Activity a, int n) {
		// The test waits until the adapter holds exactly n items, then returns the wait's result
		// for the caller to assert.
		return Host.waitFor(() -> list(a).getAdapter().getCount() == n);
	}

	static String row(Activity a, int i, int id) {
		// Each row is built by the adapter with no view to reuse, so no layout pass is needed to
		// read it.
		return text(list(a).getAdapter().getView(i, null, list(a)), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	<T extends Activity> T next(Class<T> cls) {
		// Host.nextStarted supplies the intent, which is kept in last for the back calls that
		// follow.
		last = Host.nextStarted();
		assertEquals(cls.getName(), last.getComponent().getClassName());
		return Host.start(cls, last);
	}

	/** Hands the child's result back to the screen that started it with the intent. */
	static void back(Activity parent, Intent started, Activity child) {
		// Only the result code is relayed; the result intent is always null here.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), null);
		Host.idle();
	}

	static void credit(Activity c, String no, String pass) {
		// A fresh phone number and a fixed expiry and CVV are used. An empty pass is used where
		// the screen hides its password section.
		type(c, R.id.et_tel, Host.newTel());
		type(c, R.id.et_card_no, no);
		type(c, R.id.et_card_date, "12/30");
		type(c, R.id.et_card_cvv, "123");
		type(c, R.id.et_pay_pass, pass);
		type(c, R.id.et_pay_pass_again, pass);
		click(c, R.id.btn_submit);
	}

	/** Asks for the SMS code, is refused a wrong one once it came, then sends the right one. */
	static void smsCode(Activity s, String tel) {
		click(s, R.id.btn_get_code);
		assertTrue(Host.waitFor(() -> server.Server.smsCodes.get(tel) != null));
		// "0" is refused as a code. The real code is read from the server only after waitFor shows
		// it was recorded.
		type(s, R.id.et_vifi_code, "0");
		click(s, R.id.btn_submit);
		toast("验证码错误");
		type(s, R.id.et_vifi_code, server.Server.smsCodes.get(tel));
		click(s, R.id.btn_submit);
	}

	/** "其他银行" on a pay screen: the pay password, the holder, a new savings card and its code; results relayed up. */
	void otherBank(Activity screen, String no) {
		// 111111 is the pay password that card() set in every test calling this method.
		pick(-1);
		BindCardVifiPassActivity v = next(BindCardVifiPassActivity.class);
		// Each next overwrites last, so the intents that started the password and holder screens
		// are kept in locals.
		Intent toV = last;
		type(v, R.id.et_input_pass, "111111");
		click(v, R.id.btn_step_1);
		BindCardUserInfoActivity info = next(BindCardUserInfoActivity.class);
		Intent toInfo = last;
		type(info, R.id.et_user_card, ID);
		click(info, R.id.btn_submit);
		BindSaveCardActivity s = next(BindSaveCardActivity.class);
		String tel = Host.newTel();
		type(s, R.id.et_tel, tel);
		type(s, R.id.et_card_no, no);
		smsCode(s, tel);
		assertTrue(Host.waitFor(s::isFinishing));
		// Results are relayed innermost first: savings screen to holder, holder to password check,
		// and password check to the paying screen, which then pays.
		back(info, last, s);
		back(v, toInfo, info);
		back(screen, toV, v);
	}

	@Test
	public void idNumberAskedThenFeesOfTheRoomSelectedWithTotal() throws Exception {
		// signIn(false) gives a user whose ID number the server refuses. The alert's negative
		// button closes the fee screen.
		Host.signIn(false);
		PayActivity none = Host.start(PayActivity.class);
		type(ShadowAlertDialog.getLatestAlertDialog(), R.id.edittext, ID);
		tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		tap(alert("号码输入错误，请重新输入或联系物管人员核查正确信息，谢谢！"), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(none.isFinishing());

		Host.signIn(true);
		PayActivity a = Host.start(PayActivity.class);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A ten-digit number gets the length toast and the list stays empty. The dialog stays open
		// for a second try.
		type(d, R.id.edittext, "1101051949");
		tap(d, AlertDialog.BUTTON_POSITIVE);
		toast("请输入15位或18位的身份证号码！");
		assertEquals(0, list(a).getCount());
		type(d, R.id.edittext, ID);
		tap(d, AlertDialog.BUTTON_POSITIVE);
		assertTrue(rows(a, 3));
		assertEquals("水费", ((PayItem) list(a).getAdapter().getItem(2)).getCostName());
		// Tapping a row toggles it. Items 0 and 2 give 155.50 and item 2 alone gives 35.50, so
		// item 0 is 120.00.
		list(a).performItemClick(null, 0, 0);
		list(a).performItemClick(null, 2, 2);
		assertEquals("提交(总计：155.50元)", text(a, R.id.btn_pay));
		list(a).performItemClick(null, 0, 0);
		assertEquals("提交(总计：35.50元)", text(a, R.id.btn_pay));
	}

	@Test
	public void idNumberRefusedOnceThenAcceptedClosesItsDialog() throws Exception {
		JSONObject u = Host.signIn(false);
		PayActivity a = Host.start(PayActivity.class);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		type(d, R.id.edittext, ID);
		tap(d, AlertDialog.BUTTON_POSITIVE);
		// The positive button of the refusal alert keeps the ID dialog. Once the user is placed in
		// a room through the API, the same number is accepted and the dialog closes.
		tap(alert("号码输入错误，请重新输入或联系物管人员核查正确信息，谢谢！"), AlertDialog.BUTTON_POSITIVE);
		Host.post("ConvenientPropertyAPI/user_community_validate_v2", "uid", u.getString("id"), "user_name", "张三",
				"pid", "1", "floor", "1", "floors", "3", "unit", "1", "room", "301", "invtcode", "");
		tap(d, AlertDialog.BUTTON_POSITIVE);
		assertTrue(rows(a, 3));
		assertFalse(d.isShowing());
	}

	@Test
	public void payFeesWithCardThenMyPaymentsListItAndItsFees() throws Exception {
		card(owner(), "111111");
		PayActivity a = Host.start(PayActivity.class);
		assertTrue(rows(a, 3));
		// Item 1 is 150.00, the parking fee. With a card's first payment, 10 is taken off, so
		// 140.00 is paid, and two items remain.
		list(a).performItemClick(null, 1, 1);
		click(a, R.id.btn_pay);
		assertEquals("应缴金额150.00元，首次绑卡缴费立减10元，实付140.00元", payWith("111111"));
		toast("支付成功");
		assertTrue(rows(a, 2));

		MyPayActivity m = Host.start(MyPayActivity.class);
		assertTrue(rows(m, 1));
		assertEquals("支付：140.00元", row(m, 0, R.id.tv_amount));
		assertEquals("应缴：150.00元", row(m, 0, R.id.tv_will_amount));
		list(m).performItemClick(null, 0, 0);
		MyPayDetailActivity d = next(MyPayDetailActivity.class);
		assertTrue(rows(d, 1));
		assertEquals("停车费", row(d, 0, R.id.tv_pay_name));
	}

	@Test
	public void payRefusedWithoutSelectionOrWithWrongPassAndPrepayAlertWhileOwing() throws Exception {
		card(owner(), "111111");
		PayActivity a = Host.start(PayActivity.class);
		assertTrue(rows(a, 3));
		// Prepay is refused with an alert while fees are owed.
		click(a, R.id.btn_right);
		assertEquals("请先缴清欠费后再进行预存，谢谢！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(a, R.id.btn_pay);
		// With nothing selected, the refusal comes only after a card is picked.
		pick(0);
		toast("请选择需要缴费的条目");
		list(a).performItemClick(null, 0, 0);
		click(a, R.id.btn_pay);
		// An empty and then a wrong password are both refused. The pay dialog stays open, and all
		// three fees remain.
		payWith("");
		toast("请输入支付密码");
		Dialog d = dialog(R.id.et_pass);
		type(d, R.id.et_pass, "000000");
		click(d, R.id.btn_dailog_ok);
		toast("支付密码错误");
		assertTrue(rows(a, 3));
		click(a, R.id.btn_pay);
		pick(-1);
		// Cancelling the other-bank screen clears App's map.
		shadowOf(a).receiveResult(Host.nextStarted(), Activity.RESULT_CANCELED, null);
		assertNull(App.getInstance().getMap());
	}

	@Test
	public void payWithoutCardLeadsToBindingFirstCreditCardThenPays() throws Exception {
		owner();
		PayActivity a = Host.start(PayActivity.class);
		assertTrue(rows(a, 3));
		list(a).performItemClick(null, 0, 0);
		click(a, R.id.btn_pay);
		toast("请先绑定信用卡");
		BindCardUserInfoActivity info = next(BindCardUserInfoActivity.class);
		Intent toInfo = last;
		// "110105194912310021" differs from ID only in its last character and is refused as
		// invalid.
		steps(info, R.id.btn_submit, null, null, "请输入持卡人姓名", R.id.et_user_name, "张三", "请输入持卡人身份证号",
				R.id.et_user_card, "110105194912310021", "身份证无效，不是合法的身份证号码");
		type(info, R.id.et_user_card, ID);
		// Context item 1 on the holder screen leads to the credit-card screen.
		info.onContextItemSelected(new RoboMenuItem(1));
		click(info, R.id.btn_submit);
		BindCreditCardActivity c = next(BindCreditCardActivity.class);
		credit(c, "6222020200005678", "123456");
		tap(alert("绑卡成功"), AlertDialog.BUTTON_NEGATIVE);
		back(info, last, c);
		assertTrue(info.isFinishing());
		// The holder screen finishes after the credit screen's result. Relaying its result to the
		// fee screen opens the payment.
		back(a, toInfo, info);
		// Item 0 is 120.00, and a first binding takes 10 off, giving 110.00. A standard card then
		// takes 2% of 110.00, which is 2.20, leaving 107.80.
		assertEquals("首次绑卡缴费立减10元，普卡再享98折优惠2.20元，应缴金额120.00元，实付107.80元", payWith("123456"));
		toast("支付成功");
		assertTrue(rows(a, 2));
	}

	@Test
	public void anotherCreditCardAfterPayPasswordCheckIsListedInMyCards() throws Exception {
		card(owner(), "111111");
		MyCardListActivity m = Host.start(MyCardListActivity.class);
		assertTrue(rows(m, 1));
		m.onContextItemSelected(new RoboMenuItem(1));
		BindCardVifiPassActivity v = next(BindCardVifiPassActivity.class);
		steps(v, R.id.btn_step_1, null, null, "请输入支付密码", R.id.et_input_pass, "000000", "支付密码错误",
				R.id.et_input_pass, "111111", "密码正确");
		BindCardUserInfoActivity info = next(BindCardUserInfoActivity.class);
		assertEquals("张三", text(info, R.id.et_user_name));
		// After the password check, the holder name comes from the existing card and cannot be
		// edited.
		assertFalse(info.findViewById(R.id.et_user_name).isEnabled());
		type(info, R.id.et_user_card, ID);
		info.onContextItemSelected(new RoboMenuItem(1));
		click(info, R.id.btn_submit);
		BindCreditCardActivity c = next(BindCreditCardActivity.class);
		// The existing card already set a pay password, so this credit form hides the password
		// section and is sent with an empty pass.
		assertEquals(View.GONE, c.findViewById(R.id.ll_bind_card_pass).getVisibility());
		credit(c, "6222020200005678", "");
		tap(alert("绑卡成功"), AlertDialog.BUTTON_NEGATIVE);
		MyCardListActivity after = next(MyCardListActivity.class);
		assertTrue(rows(after, 2));
		assertEquals("合作银行(信用卡)", row(after, 1, R.id.tv_bank_name));
	}

	@Test
	public void bindCardOnOneScreenChecksEachFieldInTurn() throws Exception {
		Host.signIn(false);
		BindCardActivity b = Host.start(BindCardActivity.class);
		// This form checks its fields in screen order, one per tap. The checks cover the ID
		// length, the phone format, the "12/30" date shape, and the password confirmation. Success
		// sets result 99 and finishes.
		steps(b, R.id.btn_submit, null, null, "请输入持卡人姓名", R.id.et_user_name, "张三", "请输入持卡人身份证号",
				R.id.et_user_card, "1101051949", "身份证号码长度应该为15位或18位", R.id.et_user_card, ID, "请输入银行留存电话",
				R.id.et_tel, "12345", "请输入正确格式的电话号码", R.id.et_tel, Host.newTel(), "请输入信用卡卡号",
				R.id.et_card_no, NO, "请输入信用卡有效期", R.id.et_card_date, "1230", "请输入有效的日期",
				R.id.et_card_date, "12/30", "请输入信用卡的CVV", R.id.et_card_cvv, "123", "请输入支付密码",
				R.id.et_pay_pass, "123456", "请输入确认密码", R.id.et_pay_pass_again, "654321", "确认密码不一致",
				R.id.et_pay_pass_again, "123456", "绑卡成功");
		assertEquals(99, shadowOf(b).getResultCode());
		assertTrue(b.isFinishing());
	}

	@Test
	public void firstSavingsCardWithSmsCodeIsListedInMyCards() throws Exception {
		owner();
		MyCardListActivity m = Host.start(MyCardListActivity.class);
		// With no card yet, context item 1 goes straight to the holder screen without a
		// pay-password check.
		toast("未绑定任何信用卡");
		m.onContextItemSelected(new RoboMenuItem(1));
		BindCardUserInfoActivity info = next(BindCardUserInfoActivity.class);
		type(info, R.id.et_user_name, "张三");
		type(info, R.id.et_user_card, ID);
		click(info, R.id.tv_start_bank);
		// Bank 1 in the bank dialog is shown as "中国工商银行".
		pick(1);
		assertEquals("中国工商银行", text(info, R.id.tv_start_bank));
		click(info, R.id.btn_submit);
		BindSaveCardActivity s = next(BindSaveCardActivity.class);
		String tel = Host.newTel();
		type(s, R.id.et_tel, tel);
		type(s, R.id.et_card_no, NO);
		type(s, R.id.et_pay_pass, "123456");
		type(s, R.id.et_pay_pass_again, "123456");
		click(s, R.id.btn_submit);
		toast("请获取验证码");
		// A code requested for another phone is refused for this one before the real code is sent.
		String other = Host.newTel();
		type(s, R.id.et_tel, other);
		click(s, R.id.btn_get_code);
		assertTrue(Host.waitFor(() -> server.Server.smsCodes.get(other) != null));
		type(s, R.id.et_tel, tel);
		type(s, R.id.et_vifi_code, server.Server.smsCodes.get(other));
		click(s, R.id.btn_submit);
		toast("验证码错误");
		smsCode(s, tel);
		MyCardListActivity after = next(MyCardListActivity.class);
		assertTrue(rows(after, 1));
		assertEquals("中国工商银行(储蓄卡)", row(after, 0, R.id.tv_bank_name));
		assertEquals("**** **** **** 1234", row(after, 0, R.id.tv_card_no));
	}

	@Test
	public void prepayWithCardGrowsBalanceAndIsInHistory() throws Exception {
		JSONObject u = owner();
		String card = card(u, "111111");
		// Paying F1 to F3 through the API leaves nothing owed. The fee screen then toasts and
		// hands over to the deposit screen, finishing itself.
		Host.post("PropertyAPI/DebtsFeePay", "uid", u.getString("id"), "fees_ids", "F1,F2,F3", "pay_pass", "111111", "card_id", card);
		PayActivity p = Host.start(PayActivity.class);
		toast("未查到欠费记录");
		DepositActivity d = next(DepositActivity.class);
		assertTrue(p.isFinishing());
		assertTrue(Host.waitFor(() -> text(d, R.id.yc).equals("预存房屋：1栋1单元3层301室")));
		steps(d, R.id.btn_submit, null, null, "请输入预存金额");
		// Both entries come out as "20000" in the field.
		type(d, R.id.edit, "30000");
		assertEquals("20000", text(d, R.id.edit));
		type(d, R.id.edit, "123456789012");
		assertEquals("20000", text(d, R.id.edit));
		type(d, R.id.edit, "200");
		click(d, R.id.btn_submit);
		// No reduction appears, because this card has already paid through DebtsFeePay.
		assertEquals("应缴金额200.00元，实付200.00元", payWith("111111"));
		toast("支付成功");

		DepositActivity again = Host.start(DepositActivity.class);
		assertTrue(Host.waitFor(() -> text(again, R.id.deposit).equals("预存余额：200.00元")));
		assertEquals("预存房屋：阳光花园1栋1单元301", text(again, R.id.yc));
		click(again, R.id.deposit);
		YuJiaoJiLvActivity h = next(YuJiaoJiLvActivity.class);
		// The history shows four entries, with the 200.00 prepay at index 3.
		assertTrue(rows(h, 4));
		assertEquals("预存金额：￥200.00", row(h, 3, R.id.tv_pay));
	}

	@Test
	public void otherBankOnPrepayBindsSavingsCardAndPrepays() throws Exception {
		card(owner(), "111111");
		DepositActivity d = Host.start(DepositActivity.class);
		type(d, R.id.edit, "300");
		click(d, R.id.btn_submit);
		otherBank(d, "6222020200009999");
		assertNull(App.getInstance().getMap());
		DepositActivity again = Host.start(DepositActivity.class);
		assertTrue(Host.waitFor(() -> text(again, R.id.deposit).equals("预存余额：300.00元")));
	}

	@Test
	public void otherBankOnFeesBindsSavingsCardAndPays() throws Exception {
		card(owner(), "111111");
		PayActivity a = Host.start(PayActivity.class);
		assertTrue(rows(a, 3));
		list(a).performItemClick(null, 0, 0);
		click(a, R.id.btn_pay);
		otherBank(a, "6222020200009999");
		toast("支付成功");
		assertNull(App.getInstance().getMap());
		assertTrue(rows(a, 2));
	}

	@Test
	public void unbindCardFromMyCards() throws Exception {
		card(owner(), "111111");
		MyCardListActivity m = Host.start(MyCardListActivity.class);
		assertTrue(rows(m, 1));
		// Unbinding the only card shows the success toast, then the empty-list toast, and leaves
		// the list with no rows.
		list(m).getAdapter().getView(0, null, list(m)).findViewById(R.id.tv_cancle_bind).performClick();
		Dialog d = dialog(R.id.btn_dailog_ok);
		assertEquals("确定解除绑定此信用卡?", text(d, R.id.tv_info));
		click(d, R.id.btn_dailog_ok);
		assertTrue(Host.waitFor(() -> ShadowToast.showedToast("未绑定任何信用卡")));
		assertTrue(ShadowToast.showedToast("解除绑定成功"));
		assertEquals(0, list(m).getAdapter().getCount());
		assertEquals(0, list(m).getCount());
	}

	@Test
	public void changedPayPasswordIsTheOneThatPays() throws Exception {
		card(owner(), "111111");
		MyCardListActivity m = Host.start(MyCardListActivity.class);
		assertTrue(rows(m, 1));
		m.onContextItemSelected(new RoboMenuItem(2));
		BindCardMdPassActivity p = next(BindCardMdPassActivity.class);
		// Empty fields are refused in order, and then a mismatched confirmation. The wrong old
		// password is caught only once the new ones match.
		steps(p, R.id.btn_submit, null, null, "请输入旧密码", R.id.et_old_pass, "000000", "请输入新密码",
				R.id.et_new_pass, "222222", "请输入确认密码", R.id.et_new_pass_again, "333333", "确认密码不一致",
				R.id.et_new_pass_again, "222222", "支付密码错误", R.id.et_old_pass, "111111", "修改密码成功");
		assertTrue(p.isFinishing());

		DepositActivity d = Host.start(DepositActivity.class);
		type(d, R.id.edit, "100");
		click(d, R.id.btn_submit);
		// After the change, the old password is refused and the new one pays.
		payWith("111111");
		toast("支付密码错误");
		click(d, R.id.btn_submit);
		payWith("222222");
		toast("支付成功");
	}

	@Test
	public void forgottenPayPasswordResetWithCreditAndWithSavingsCard() throws Exception {
		JSONObject u = owner();
		String uid = u.getString("id");
		// A credit card is bound and marked through is_bind_card, and then a savings card is
		// added, so the list has two rows.
		String c = Host.post("PropertyAPI/bind_card", "uid", uid, "name", "张三", "act_id", "6222020200005678", "card_no", ID,
				"tel", Host.newTel(), "cvv", "123", "expire_year", "2030", "expire_month", "12", "pay_pass", "111111")
				.getString("Data");
		Host.post("PropertyAPI/is_bind_card", "uid", uid, "id", c);
		card(u, "111111");
		for (int i = 0; i < 2; i++) {
			MyCardListActivity m = Host.start(MyCardListActivity.class);
			assertTrue(rows(m, 2));
			m.onContextItemSelected(new RoboMenuItem(3));
			// Pass 0 resets through the credit card (context item 1), and pass 1 through the
			// savings card (item 2). The new passwords are 222220 and 222221.
			pick(i);
			BindCardUserInfoActivity info = next(BindCardUserInfoActivity.class);
			type(info, R.id.et_user_card, ID);
			info.onContextItemSelected(new RoboMenuItem(i + 1));
			click(info, R.id.btn_submit);
			String pass = "22222" + i;
			if (i == 0) {
				BindCreditCardActivity cc = next(BindCreditCardActivity.class);
				assertEquals(View.VISIBLE, cc.findViewById(R.id.ll_bind_card_pass).getVisibility());
				// NO is not the credit card's number, so the holder check fails until the credit
				// card's own number is typed.
				credit(cc, NO, pass);
				toast("持卡人信息与银行卡不符");
				type(cc, R.id.et_card_no, "6222020200005678");
				click(cc, R.id.btn_submit);
			} else {
				BindSaveCardActivity s = next(BindSaveCardActivity.class);
				String tel = Host.newTel();
				type(s, R.id.et_tel, tel);
				type(s, R.id.et_card_no, NO);
				type(s, R.id.et_pay_pass, pass);
				type(s, R.id.et_pay_pass_again, pass);
				smsCode(s, tel);
			}
			toast("找回密码成功");
			next(MyCardListActivity.class);
			// The server confirms that the new password of each pass is valid.
			assertEquals(1, Host.post("PropertyAPI/VifiPayPass", "uid", uid, "paypass", pass).getIntValue("Ret"));
		}
	}
}
