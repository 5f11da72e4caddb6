/*
 * Drives the user-center screens under Robolectric against the test server reached through Host.
 * One test goes from the property screen into the user center, checks the profile fields, uploads
 * an album photo and logs out. A second walks every validation message of the password change, and
 * a third edits personal info and checks it is shown again after reload and stored on the server.
 * Each test signs in through Host.signIn first, and screens are chained by starting the next
 * activity with the intent the previous one started, with results handed back through
 * receiveResult.
 */
package com.beltarex.wyb.account;

import static com.beltarex.wyb.Host.text;
import static com.beltarex.wyb.Host.type;
import static com.beltarex.wyb.account.LoginTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.beltarex.wyb.App;
import com.beltarex.wyb.Host;
import com.beltarex.wyb.ui.PropertyActivity;
import com.beltarex.wyb.ui.MainActivity;
import com.beltarex.wyb.ui.center.LoginActivity;
import com.beltarex.wyb.ui.center.ModiffyPassActivity;
import com.beltarex.wyb.ui.center.MyInfoActivity;
import com.beltarex.wyb.ui.center.UserCenterActivity;
import com.selvanor.wyb.R;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	/**
	 * JUnit runs this after each test, failing ones included, so Host.leave runs between tests.
	 */
	@After
	public void leave() {
		Host.leave();
	}

	/**
	 * Starts the user center on its own, with no property screen waiting for its result.
	 */
	static UserCenterActivity center() {
		return Host.start(UserCenterActivity.class);
	}

	@Test
	public void showsInfoUploadsAvatarAndLogsOut() throws Exception {
		// The returned user JSON supplies the tel and id compared against the screens and the
		// server record below.
		JSONObject u = Host.signIn(true);
		// Login and auto-login are both set before any screen starts, so the launch check after
		// logout starts from a logged-in state.
		App.getInstance().setLogin(true);
		App.getInstance().setIsAutoLogin(true);
		PropertyActivity property = Host.start(PropertyActivity.class);
		property.findViewById(R.id.btn_right).performClick();
		// The right button starts the user center for result; the same intent is used later to
		// hand the center's result code back to the property screen.
		IntentForResult i = shadowOf(property).getNextStartedActivityForResult();
		UserCenterActivity uc = Host.start(UserCenterActivity.class, i.intent);
		// Profile fields arrive from the server, so the community name is polled first and the tel
		// and card checks run once it has appeared.
		assertTrue(Host.waitFor(() -> text(uc, R.id.tv_user_comm).equals("阳光花园")));
		assertEquals(u.getString("tel"), text(uc, R.id.tv_user_tel));
		assertEquals(u.getString("tel"), text(uc, R.id.tv_name));
		assertEquals("未绑定", text(uc, R.id.tv_card_flag));

		// Menu item 2 picks the album source, which must start an ACTION_PICK intent.
		uc.onContextItemSelected(new RoboMenuItem(2));
		IntentForResult album = shadowOf(uc).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		File photo = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 1920 by 3200 JPEG, wider than the 480 pixels expected on the server, so a passing
			// check shows the upload was scaled down.
			Bitmap.createBitmap(1920, 3200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Cleared so LoginTest.toast reads only the toast produced by this upload.
		ShadowToast.reset();
		shadowOf(uc).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals("上传成功", LoginTest.toast());
		// The server record's head_img names the stored file inside Server.uploads, whose width
		// must be 480.
		String head = server.Server.find("users", "id", u.getString("id")).getString("head_img");
		assertEquals(480, javax.imageio.ImageIO.read(new File(server.Server.uploads, head)).getWidth());
		// A fresh user center must load the new avatar: the wait passes only when the image view
		// holds a bitmap whose constant state differs from the nopic placeholder.
		UserCenterActivity again = center();
		ImageView iv = again.findViewById(R.id.iv_photo);
		Drawable nopic = again.getDrawable(R.drawable.nopic);
		assertTrue(Host.waitFor(() -> iv.getDrawable() instanceof BitmapDrawable
				&& iv.getDrawable().getConstantState() != nopic.getConstantState()));

		uc.findViewById(R.id.btn_exit).performClick();
		// Logout goes through a confirm dialog; its OK button must make the center finish.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dailog_ok).performClick();
		assertTrue(Host.waitFor(uc::isFinishing));
		// Passing the center's result code to the property screen through the original request
		// intent must make the property screen finish as well.
		shadowOf(property).receiveResult(i.intent, shadowOf(uc).getResultCode(), null);
		assertTrue(property.isFinishing());
		assertEquals(LoginActivity.class.getName(), LoginTest.next());
		// Clears the property screen's queue of started intents before the relaunch check.
		shadowOf(property).clearNextStartedActivities();
		// After logout, a fresh launch must land on the login screen rather than the main one.
		assertEquals(LoginActivity.class, Host.launch().getClass());
	}

	@Test
	public void changePassword() throws Exception {
		Host.signIn(true);
		UserCenterActivity uc = center();
		uc.findViewById(R.id.v_modiffy_pass).performClick();
		ModiffyPassActivity a = Host.start(ModiffyPassActivity.class, Host.nextStarted());
		// Each click returns the latest toast, so the messages fix the order of the checks: old
		// password, new password, confirmation, match, then the server's check of the old
		// password.
		assertEquals("请输入旧密码", click(a, R.id.btn_login));
		type(a, R.id.et_old_pass, "123457");
		assertEquals("请输入密码", click(a, R.id.btn_login));
		type(a, R.id.et_pass, "abc123");
		assertEquals("请输入确认密码", click(a, R.id.btn_login));
		type(a, R.id.et_pass_again, "abc124");
		assertEquals("密码不一致", click(a, R.id.btn_login));
		type(a, R.id.et_pass_again, "abc123");
		// 123457 passes every local check but the server rejects it; 123456 is then accepted as
		// the current password.
		assertEquals("原密码错误", click(a, R.id.btn_login));
		type(a, R.id.et_old_pass, "123456");
		assertEquals("修改成功", click(a, R.id.btn_login));
		assertTrue(a.isFinishing());
		// The change finishes the screen; with the login flag set again, launch goes to the main
		// screen.
		App.getInstance().setLogin(true);
		assertEquals(MainActivity.class, Host.launch().getClass());
	}

	@Test
	public void editMyInfoShownAgainAfterReload() throws Exception {
		// Kept to compare with the phone field of the reloaded info screen.
		String tel = Host.signIn(true).getString("tel");
		UserCenterActivity uc = center();
		uc.findViewById(R.id.v_my_info).performClick();
		IntentForResult i = shadowOf(uc).getNextStartedActivityForResult();
		// Request code 100 is also the result code the info screen sets on save, which the center
		// needs in order to reload.
		assertEquals(100, i.requestCode);
		MyInfoActivity info = Host.start(MyInfoActivity.class, i.intent);
		type(info, R.id.et_nick_name, "");
		assertEquals("请输入昵称", click(info, R.id.tv_save));
		type(info, R.id.et_nick_name, "老张");
		type(info, R.id.et_realname, "张三");
		// With the final character 1 the birth field stays empty, while the same number ending in
		// x shows 1949-12-31, the digits 19491231 inside the number.
		type(info, R.id.et_person_card, "110105194912310021");
		assertEquals("", text(info, R.id.et_birth).trim());
		type(info, R.id.et_person_card, "11010519491231002x");
		assertEquals("1949-12-31", text(info, R.id.et_birth));
		// Menu item 2 picks the sex that the reloaded screen must show as 女.
		info.onContextItemSelected(new RoboMenuItem(2));
		assertEquals("保存成功", click(info, R.id.tv_save));
		assertEquals(100, shadowOf(info).getResultCode());
		// Delivering result 100 to the center makes it reload the user, which shows the new
		// nickname.
		shadowOf(uc).receiveResult(i.intent, 100, null);
		assertTrue(Host.waitFor(() -> text(uc, R.id.tv_name).equals("老张")));
		info = Host.start(MyInfoActivity.class, i.intent);
		assertEquals("张三", text(info, R.id.et_realname));
		// The lowercase x typed earlier comes back upper-cased from the stored record.
		assertEquals("11010519491231002X", text(info, R.id.et_person_card));
		assertEquals("女", text(info, R.id.tv_sex));
		assertEquals("1949-12-31", text(info, R.id.et_birth).trim());
		assertEquals(tel, text(info, R.id.et_tel));
		info.findViewById(R.id.et_birth).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 4 is May: the date is kept as 1990/05/17 and
		// shown as 1990-05-17.
		d.updateDate(1990, 4, 17);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the picker's callback fill the birth field before saving.
		Host.idle();
		assertEquals("保存成功", click(info, R.id.tv_save));
		shadowOf(uc).receiveResult(i.intent, 100, null);
		// The center's reload refreshes App's cached user info, whose birthday uses slashes.
		assertTrue(Host.waitFor(() -> App.getInstance().getUserInfo().getBirthday().startsWith("1990/05/17")));
		// Reopening and saving again without changes must keep the date, which is then read
		// straight from the server rather than from the app's cache.
		info = Host.start(MyInfoActivity.class, i.intent);
		assertEquals("1990-05-17", text(info, R.id.et_birth).trim());
		assertEquals("保存成功", click(info, R.id.tv_save));
		assertTrue(Host.post("Users/GetUserInfo", "id", App.getInstance().getPersonId()).getJSONArray("Data").getJSONObject(0).getString("birthday").startsWith("1990/05/17"));
	}
}
