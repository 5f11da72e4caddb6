/*
 * Exercises the palm bank screens against the test server: product lists by type, applying for
 * financial and special products, consulting, the loan and credit-card document uploads, personal
 * customization with photos and replies, and the applied list reached from the user center. The
 * static helpers chain screens the way Android would. open waits for the intent a screen started,
 * checks its target class and request code, records it in lastStart and starts the target with it,
 * while list waits for the rows and lays the ListView out so its row views exist. Results are fed
 * back with receiveResult on lastStart's intent, so the matching open must come first.
 */
package com.beltarex.wyb.bank;

import static com.beltarex.wyb.Host.text;
import static com.beltarex.wyb.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.beltarex.wyb.Host;
import com.beltarex.wyb.ui.PalfBankActivity;
import com.beltarex.wyb.ui.bank.BankActivity;
import com.beltarex.wyb.ui.bank.MoneyDetailActivity;
import com.beltarex.wyb.ui.bank.OnlineChatActivity;
import com.beltarex.wyb.ui.bank.OnlineChatAddActivity;
import com.beltarex.wyb.ui.bank.PersonalAcitvity;
import com.beltarex.wyb.ui.bank.PersonalAddActivity;
import com.beltarex.wyb.ui.bank.UploadProfileActivity;
import com.beltarex.wyb.ui.center.MyBankActivity;
import com.beltarex.wyb.ui.center.UserCenterActivity;
import com.selvanor.wyb.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class BankTest {

	@After
	public void leave() {
		Host.leave();
	}

	/**
	 * Marks external storage mounted before every test; the camera flows below write their photo
	 * files under the app's external files directory.
	 */
	@Before
	public void mounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The intent and request code of the screen most recently opened through open, used to send
	 * that screen's result back to the one that started it.
	 */
	static IntentForResult lastStart;

	/** The activity the app started last (waiting for the server's answer that leads to it), started as Android does. */
	static <T extends Activity> T open(Activity from, Class<T> cls, int requestCode) {
		// A one-element array lets the lambda keep the polled intent; the wait ends once the
		// screen has started something, which may happen only after a server reply.
		IntentForResult[] r = new IntentForResult[1];
		assertTrue(Host.waitFor(() -> (r[0] = shadowOf(from).getNextStartedActivityForResult()) != null));
		assertEquals(cls.getName(), r[0].intent.getComponent().getClassName());
		// Android's startActivity passes request code -1, so -1 means the screen was started
		// without a result; other codes come from startActivityForResult.
		assertEquals(requestCode, r[0].requestCode);
		lastStart = r[0];
		return Host.start(cls, r[0].intent);
	}

	/**
	 * Reads the latest toast right after the click, so it only sees toasts shown synchronously;
	 * messages that follow a server reply are waited for with toast(text).
	 */
	static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean toast(String text) {
		return Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The list laid out with its rows, after the server's rows arrived. */
	static ListView list(Activity a, int rows) {
		ListView lv = a.findViewById(R.id.lv_list_view);
		// Rows come from the server, so the adapter is polled until it holds at least the wanted
		// count.
		assertTrue(Host.waitFor(() -> lv.getAdapter().getCount() >= rows));
		// Without a measure and layout pass the ListView has no child views and getChildAt returns
		// null; 480 by 8000 pixels is tall enough for every row these tests use.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 8000);
		return lv;
	}

	static void clickRow(ListView lv, int i) {
		// The row position doubles as its item id.
		lv.performItemClick(lv.getChildAt(i), i, i);
	}

	static Intent flag(Class<?> cls, int flag) {
		// The int extra flag selects the product type (1 to 4 in these tests); flag 5 makes
		// BankActivity finish at once.
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("flag", flag);
	}

	/** A product's detail opened from its type's list, its apply state loaded. */
	static MoneyDetailActivity detail(int flag) {
		// Opens the type's list, taps its first row and follows the detail screen, which is
		// started without a result.
		BankActivity bank = Host.start(BankActivity.class, flag(BankActivity.class, flag));
		clickRow(list(bank, 1), 0);
		MoneyDetailActivity d = open(bank, MoneyDetailActivity.class, -1);
		assertEquals(flag, d.getIntent().getIntExtra("flag", 0));
		return d;
	}

	/** The apply button once the apply state came back from the server. */
	static Button applyButton(Activity d, String text) {
		Button b = d.findViewById(R.id.btn_apply);
		// The apply state is taken as loaded once the latest dialog no longer shows.
		assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(text, b.getText().toString());
		// The button is disabled exactly when it reads 已经提交申请 and enabled for any other text.
		assertEquals(!text.equals("已经提交申请"), b.isEnabled());
		return b;
	}

	@Test
	public void palmBankListsTheProductsOfEachType() throws Exception {
		Host.signIn(true);
		PalfBankActivity bank = Host.start(PalfBankActivity.class);
		// The three arrays are index-aligned: button i must open a list titled titles[i] whose
		// single row is products[i].
		int[] buttons = { R.id.btn_money, R.id.btn_card, R.id.btn_loan, R.id.btn_product };
		String[] titles = { "理财产品", "定制信用卡", "贷款不出门", "特色产品" };
		String[] products = { "稳健理财90天", "业主专属信用卡", "装修贷", "社区养老储蓄" };
		for (int i = 0; i < 4; i++) {
			bank.findViewById(buttons[i]).performClick();
			BankActivity list = open(bank, BankActivity.class, -1);
			ListView lv = list(list, 1);
			assertEquals(titles[i], text(list, R.id.tv_title));
			assertEquals(1, lv.getAdapter().getCount());
			assertEquals(products[i], text(lv.getChildAt(0), R.id.tv_title));
		}
		// There is no type 5, so the list screen must close itself.
		assertTrue(Host.start(BankActivity.class, flag(BankActivity.class, 5)).isFinishing());
	}

	@Test
	public void applyingToAFinancialAndASpecialProductShowsThemApplied() throws Exception {
		String uid = Host.signIn(true).getString("id");
		// Types 1 and 4 apply in one step from the detail screen; reopening the same intent must
		// then show the applied state.
		for (int flag : new int[] { 1, 4 }) {
			MoneyDetailActivity d = detail(flag);
			applyButton(d, "立即申请").performClick();
			assertTrue(Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("您的申请已提交成功")));
			applyButton(Host.start(MoneyDetailActivity.class, d.getIntent()), "已经提交申请");
		}
		// Direct posts check the server's rules: applying for product 1 twice is refused, and
		// product 4 is unknown to this endpoint because it is applied for through
		// char_products_apply.
		assertEquals("您已申请过该产品", Host.post("PalmbankAPI/fin_products_apply", "pid", "1", "uid", uid).getString("Retdesc"));
		assertEquals("产品不存在", Host.post("PalmbankAPI/fin_products_apply", "pid", "4", "uid", uid).getString("Retdesc"));
	}

	@Test
	public void consultingListsTheUsersQuestionsOfThatType() throws Exception {
		Host.signIn(true);
		MoneyDetailActivity d = detail(3);
		d.findViewById(R.id.btn_suggest).performClick();
		// The suggest button opens a dialog whose online button leads to the consulting list.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_online).performClick();
		OnlineChatActivity chat = open(d, OnlineChatActivity.class, -1);
		assertTrue(toast("暂无咨询内容"));
		chat.findViewById(R.id.btn_right).performClick();
		// The add screen is started with request code 3.
		OnlineChatAddActivity add = open(chat, OnlineChatAddActivity.class, 3);
		// Empty content is rejected at once, while whitespace-only content gets a different
		// message that arrives later and is waited for.
		assertEquals("内容不能为空", click(add, R.id.btn_right));
		type(add, R.id.et_content, "  ");
		click(add, R.id.btn_right);
		assertTrue(toast("请输入咨询内容"));
		type(add, R.id.et_content, "贷款利率是多少？");
		click(add, R.id.btn_right);
		assertTrue(Host.waitFor(add::isFinishing));
		assertEquals("咨询成功,请耐心等待!", ShadowToast.getTextOfLatestToast());
		// Passing the add screen's result code back through lastStart makes the chat list reload
		// with the new question.
		shadowOf(chat).receiveResult(lastStart.intent, shadowOf(add).getResultCode(), null);
		ListView lv = list(chat, 1);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("贷款利率是多少？", text(lv.getChildAt(0), R.id.tv_content));
		assertEquals("等待回复", text(lv.getChildAt(0), R.id.tv_reply));
		// The type 1 list must stay empty, so questions are listed per type.
		OnlineChatActivity other = Host.start(OnlineChatActivity.class, flag(OnlineChatActivity.class, 1));
		assertTrue(toast("暂无咨询内容"));
		assertEquals(0, ((ListView) other.findViewById(R.id.lv_list_view)).getAdapter().getCount());
	}

	/** Takes a photo into the slot (0-12) of the document rows; the file the camera wrote. */
	static File slot(UploadProfileActivity up, int slot) throws Exception {
		ListView lv = list(up, 5);
		View row = lv.getChildAt(Math.min(slot / 2, 4));
		int[] ids = slot < 8 ? new int[] { R.id.iv_img, R.id.iv_img1 } : new int[] { R.id.iv_img, R.id.iv_img1, R.id.iv_img2, R.id.iv_img3, R.id.iv_img4 };
		row.findViewById(ids[slot < 8 ? slot % 2 : slot - 8]).performClick();
		// Host.camera answers request code 1, and the file path is read from the EXTRA_OUTPUT uri
		// of the camera intent.
		return new File(((Uri) Host.camera(up, 1).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	@Test
	public void loanApplicationNeedsEachDocumentThenAmountAndDate() throws Exception {
		String uid = Host.signIn(true).getString("id");
		MoneyDetailActivity d = detail(3);
		applyButton(d, "立即申请").performClick();
		UploadProfileActivity up = open(d, UploadProfileActivity.class, 0);
		// Submit names the first missing document, and each filled slot moves the message on; slot
		// 1, not 0, satisfies the identity card and is stored as id_card_img_name1 while
		// id_card_img_name stays null.
		assertEquals("请照身份证", click(up, R.id.btn_submit));
		File shot = slot(up, 1);
		// The camera path lies under the app's external files directory, and no file is left there
		// at this point.
		assertTrue(shot.getPath().startsWith(up.getExternalFilesDir(null).getPath()));
		assertFalse(shot.exists());
		assertEquals("请照房产证", click(up, R.id.btn_submit));
		slot(up, 2);
		assertEquals("请照行驶证", click(up, R.id.btn_submit));
		slot(up, 5);
		assertEquals("请照收入证明", click(up, R.id.btn_submit));
		slot(up, 6);
		assertEquals("请照贷款金额", click(up, R.id.btn_submit));
		type(up, R.id.et_load_money, "200000");
		assertEquals("请照贷款日期", click(up, R.id.btn_submit));
		type(up, R.id.et_load_date, "5年");
		click(up, R.id.btn_submit);
		assertTrue(Host.waitFor(up::isFinishing));
		assertEquals("提交申请成功,请耐心等待!", ShadowToast.getTextOfLatestToast());
		// Even with RESULT_CANCELED the detail screen must show the applied state afterwards.
		shadowOf(d).receiveResult(lastStart.intent, Activity.RESULT_CANCELED, null);
		applyButton(d, "已经提交申请");
		JSONObject a = Server.where("applies", "uid", uid).get(0);
		assertEquals("200000", a.getString("loan_amount"));
		assertEquals("5年", a.getString("loan_date"));
		assertNull(a.getString("id_card_img_name"));
		// Each of the four document columns must name a non-empty file in Server.uploads.
		for (String f : new String[] { "id_card_img_name1", "propertycards_img_name", "drivinglicense_img_name1", "income_img_name" })
			assertTrue(f, new File(Server.uploads, a.getString(f)).length() > 0);
	}

	@Test
	public void customCreditCardApplicationSendsTheInvitationCode() throws Exception {
		String uid = Host.signIn(true).getString("id");
		MoneyDetailActivity d = detail(2);
		applyButton(d, "立即申请").performClick();
		UploadProfileActivity up = open(d, UploadProfileActivity.class, 0);
		// For a credit card (type 2) the loan amount and date block is hidden.
		assertEquals(View.GONE, up.findViewById(R.id.ll_load_info).getVisibility());
		// These five slots are enough to submit the card application; the record then holds type
		// 2, the invitation code and a non-empty other_img_name file.
		for (int slot : new int[] { 0, 2, 4, 7, 8 })
			slot(up, slot);
		type(up, R.id.et_invtcode, "INV2026");
		click(up, R.id.btn_submit);
		assertTrue(Host.waitFor(up::isFinishing));
		JSONObject a = Server.where("applies", "uid", uid).get(0);
		assertEquals("2", a.getString("type"));
		assertEquals("INV2026", a.getString("invtcode"));
		assertTrue(new File(Server.uploads, a.getString("other_img_name")).length() > 0);
	}

	@Test
	public void personalCustomizationAddsADemandWithPhotosAndRepliesToIt() throws Exception {
		Host.signIn(true);
		BankActivity bank = Host.start(BankActivity.class, flag(BankActivity.class, 4));
		// Only the special-products list (flag 4) offers the customization button checked here.
		assertEquals("个性定制", text(bank, R.id.btn_right));
		bank.findViewById(R.id.btn_right).performClick();
		PersonalAcitvity p = open(bank, PersonalAcitvity.class, -1);
		p.findViewById(R.id.btn_right).performClick();
		PersonalAddActivity add = open(p, PersonalAddActivity.class, 3);
		assertEquals("内容不能为空", click(add, R.id.btn_right));
		// One camera result adds one thumbnail to ll_pics.
		Host.camera(add, 1);
		assertEquals(1, ((ViewGroup) add.findViewById(R.id.ll_pics)).getChildCount());
		type(add, R.id.et_content, "想要一款三年期的理财");
		click(add, R.id.btn_right);
		assertTrue(Host.waitFor(add::isFinishing));
		assertEquals("提交数据成功,请耐心等待!", ShadowToast.getTextOfLatestToast());
		shadowOf(p).receiveResult(lastStart.intent, shadowOf(add).getResultCode(), null);
		View row = list(p, 1).getChildAt(0);
		assertEquals("想要一款三年期的理财", text(row, R.id.tv_content));
		// With one photo the first image is visible and the second is INVISIBLE, so the row keeps
		// its layout space.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_img1).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_img2).getVisibility());

		// A reply before any post is chosen is refused; tapping a row's reply link opens the edit
		// bar.
		assertEquals("请输入回复内容", click(p, R.id.btn_reply));
		row.findViewById(R.id.tv_reply).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.ll_reply_edit).getVisibility());
		type(p, R.id.et_reply, "期限可以商量");
		click(p, R.id.btn_reply);
		assertTrue(toast("回复成功"));
		assertTrue(Host.waitFor(() -> replies(p).getChildCount() == 1));
		// On the list screen a camera result with Menu.FIRST posts a photo reply, which becomes
		// the second reply row.
		Host.camera(p, Menu.FIRST);
		assertTrue(Host.waitFor(() -> replies(p).getChildCount() == 2));
		ViewGroup r = replies(p);
		assertEquals("我: ", text(r.getChildAt(0), R.id.tv_name));
		assertEquals("期限可以商量", text(r.getChildAt(0), R.id.tv_content));
		assertEquals("我: ", text(r.getChildAt(1), R.id.tv_name));
		assertNotNull(r.getChildAt(1).findViewById(R.id.iv_img));
		// The reply field is cleared once the reply is sent.
		assertEquals("", ((EditText) p.findViewById(R.id.et_reply)).getText().toString());
	}

	/**
	 * The reply container of the first post, relaid out each call so newly added replies are
	 * counted.
	 */
	static ViewGroup replies(Activity p) {
		return list(p, 1).getChildAt(0).findViewById(R.id.ll_reply);
	}

	@Test
	public void photoTakenWhileTheScreenIsRecreatedIsAdded() throws Exception {
		Host.signIn(true);
		// Registers Host.Media as the MediaStore provider for this test only.
		Robolectric.setupContentProvider(Host.Media.class, MediaStore.AUTHORITY);
		ActivityController<PersonalAddActivity> c = Robolectric.buildActivity(PersonalAddActivity.class).setup();
		c.get().onContextItemSelected(new RoboMenuItem(1));
		IntentForResult r = shadowOf(c.get()).getNextStartedActivityForResult();
		Host.jpeg(new File(((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The activity is recreated between taking the photo and receiving the result, so the new
		// instance must still find the photo; one thumbnail afterwards shows the output path
		// survived recreation.
		c.recreate();
		shadowOf(c.get()).callOnActivityResult(r.requestCode, Activity.RESULT_OK, null);
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.ll_pics)).getChildCount());
		// The controller's activity is torn down by hand because it was built outside Host.start.
		c.pause().stop().destroy();
	}

	@Test
	public void productScreensWithoutTheirProductClose() throws Exception {
		Host.signIn(true);
		// Clearing the static product leaves both screens without their product, and each must
		// finish as it starts.
		MoneyDetailActivity.pi = null;
		assertTrue(Host.start(MoneyDetailActivity.class, flag(MoneyDetailActivity.class, 3)).isFinishing());
		assertTrue(Host.start(UploadProfileActivity.class, flag(UploadProfileActivity.class, 3)).isFinishing());
	}

	@Test
	public void myBankListsWhatWasAppliedForAndOpensItAsApplied() throws Exception {
		String uid = Host.signIn(true).getString("id");
		UserCenterActivity center = Host.start(UserCenterActivity.class);
		center.findViewById(R.id.v_my_bank).performClick();
		open(center, MyBankActivity.class, -1);
		// Before any application the list is empty and says so with a toast.
		assertTrue(toast("暂无申请记录"));
		// Applies for product 4 straight on the server, so reopening the list must show it.
		Host.post("PalmbankAPI/char_products_apply", "pid", "4", "uid", uid);
		center.findViewById(R.id.v_my_bank).performClick();
		MyBankActivity my = open(center, MyBankActivity.class, -1);
		ListView lv = list(my, 1);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("社区养老储蓄", text(lv.getChildAt(0), R.id.tv_title));
		clickRow(lv, 0);
		MoneyDetailActivity d = open(my, MoneyDetailActivity.class, -1);
		assertEquals("特色产品", text(d, R.id.tv_title));
		assertEquals("社区养老储蓄", text(d, R.id.tv_detail_title));
		applyButton(d, "已经提交申请");
		// Opened from the applied list, the detail shows the applied state and stays open.
		assertFalse(d.isFinishing());
	}
}
