/*
 * Lets a user sign in with a phone number and password, then routes them to a screen based on what
 * the server returns. validate reads the two fields into tel and pass and saves the two checkbox
 * preferences to App. login posts tel and pass and, when Ret is 1, writes the returned user and
 * session fields into the App singleton. It then opens MainActivity, or InputOwnActivity when
 * com_name is empty. Registration is started for a result, and its result code decides whether to
 * open a screen or log in again with the credentials App has stored.
 */
package com.beltarex.wyb.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvanor.wyb.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.beltarex.wyb.App;
import com.beltarex.wyb.model.UserInfo;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.ui.MainActivity;
import com.beltarex.wyb.ui.property.InputOwnActivity;
import com.beltarex.wyb.util.Config;

import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for RegActivity; onActivityResult ignores every result whose request code is
	 * not this one.
	 */
	private static final int REQUEST_CODE_REG = 99;
	/**
	 * Result codes from RegActivity: 100 opens InputOwnActivity, 98 opens MainActivity, and 99
	 * logs in again with the credentials stored in App.
	 */
	private static final int RESULT_CODE_IN = 100;
	private static final int RESULT_CODE_HOME = 98;
	private static final int RESULT_CODE_MAIN = 99;

	private Button mBtnBack;

	private EditText mEtTel;

	private EditText mEtPass;

	private Button mBtnLogin;

	private TextView mTvReg;

	private CheckBox mCbSavePass;

	private CheckBox mCbAutoLogin;

	/**
	 * Filled by validate or onActivityResult and read by login and its callback, so one of those
	 * must run before login.
	 */
	private String tel;

	private String pass;

	private boolean autoLogin;

	private boolean savePass;

	private TextView mTvLookPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findView();
	}

	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("登录");
		mEtTel = (EditText) findViewById(R.id.et_tel);
		mEtPass = (EditText) findViewById(R.id.et_pass);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mTvReg = (TextView) findViewById(R.id.tv_reg);
		mTvLookPass = (TextView) findViewById(R.id.tv_look_pass);
		mCbSavePass = (CheckBox) findViewById(R.id.cb_save_pass);
		mCbAutoLogin = (CheckBox) findViewById(R.id.cb_auto_login);
		mBtnBack.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mTvReg.setOnClickListener(this);
		mTvLookPass.setOnClickListener(this);
		// Prefills from App; the password field is filled only when the save-password preference
		// was on.
		mEtTel.setText(App.getInstance().getTel());
		mCbSavePass.setChecked(App.getInstance().isSavePass());
		mCbAutoLogin.setChecked(App.getInstance().isAutoLogin());
		if (App.getInstance().isSavePass()) {
			mEtPass.setText(App.getInstance().getPass());
		}
		// Both listeners are attached after the initial setChecked calls, so restoring the saved
		// state does not trigger the coupling between the boxes.
		mCbSavePass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Turning off save-password also turns off auto-login, so auto-login is never left
				// on without a saved password.
				if (!isChecked) {
					mCbAutoLogin.setChecked(false);
				}
			}
		});
		mCbAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Turning on auto-login forces save-password on, which is the other half of the
				// same rule.
				if (isChecked) {
					mCbSavePass.setChecked(true);
				}
			}
		});
	}

	/**
	 * Checks the account first, then the password; the first empty field shows its toast and
	 * returns false. The preferences are written to App only when both fields are non-empty.
	 */
	private boolean validate() {
		boolean isOk = false;
		tel = mEtTel.getText().toString();
		pass = mEtPass.getText().toString();
		if (tel == null || tel.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入账号", Toast.LENGTH_SHORT)
					.show();
		} else if (pass == null || pass.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT)
					.show();
		} else {
			savePass = mCbSavePass.isChecked();
			autoLogin = mCbAutoLogin.isChecked();
			App.getInstance().setSavePass(savePass);
			App.getInstance().setIsAutoLogin(autoLogin);
			isOk = true;
		}
		return isOk;
	}

	private void login() {
		// The progress dialog is closed in both the success and the failure callback.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("pass", pass);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.LOGIN_PATH,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopDialog();
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						// Ret 1 means the login succeeded; any other value shows the server's
						// Retdesc text and keeps this screen open.
						if (obj.getInteger("Ret") == 1) {
							String res = obj.getString("Data");
							List<UserInfo> list = JSON.parseArray(res,
									UserInfo.class);
							// Only the first record is used; an empty list leaves the App user
							// unchanged, but the flow still continues.
							if (list != null && list.size() > 0) {
								App.getInstance().setUser(list.get(0));
								App.getInstance().setCardId(
										list.get(0).getCard_id());
								App.getInstance().setRoom(
										list.get(0).getRoom(),
										list.get(0).getFloors(),
										list.get(0).getUnit(),
										list.get(0).getFloor());
							}
							// Credentials are stored whether or not save-password is checked;
							// findView decides later whether to show the stored password.
							App.getInstance().setTel(tel);
							App.getInstance().setPass(pass);
							System.out.println("Login Data: "+res);
							// Data is parsed a second time as raw JSON to read id, com_name,
							// pro_pid and com_id from its first element.
							JSONObject jsonObj = JSON.parseArray(res)
									.getJSONObject(0);
							App.getInstance().setPersonId(
									jsonObj.getString("id"));
							Toast.makeText(getApplicationContext(), "登录成功",
									Toast.LENGTH_SHORT).show();
							String com_name = jsonObj.getString("com_name");
							// A null or empty com_name sends the user to InputOwnActivity with
							// App.firstBinding set to 1. Otherwise the community fields are stored
							// and MainActivity opens.
							if (com_name == null || "".equals(com_name)) {
								Intent intent = new Intent(LoginActivity.this,
										InputOwnActivity.class);
								App.firstBinding = 1;
								startActivity(intent);
							} else {
								String pro_pid = jsonObj.getString("pro_pid");
								String com_id = jsonObj.getString("com_id");
								App.getInstance().setComName(com_name);
								App.getInstance().setProPid(pro_pid);
								App.getInstance().setComId(com_id);
								Intent intent = new Intent(LoginActivity.this,
										MainActivity.class);
								startActivity(intent);
								// Both the auto-login preference and the login flag follow the
								// checkbox as it is at the moment of success.
								App.getInstance().setIsAutoLogin(
										mCbAutoLogin.isChecked());
								App.getInstance().setLogin(
										mCbAutoLogin.isChecked());
							}
							// Runs on both routing branches, so a successful login always closes
							// this screen.
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "登录失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For result 100 this activity is not finished, so it stays under InputOwnActivity; for
		// result 98 it is finished.
		if (requestCode == REQUEST_CODE_REG && resultCode == RESULT_CODE_IN) {
			Intent intent = new Intent(LoginActivity.this,
					InputOwnActivity.class);
			App.firstBinding = 1;
			startActivity(intent);
		} else if (requestCode == REQUEST_CODE_REG
				&& resultCode == RESULT_CODE_HOME) {
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		} else if (requestCode == REQUEST_CODE_REG
				&& resultCode == RESULT_CODE_MAIN) {
			// Uses the credentials App holds instead of the text fields, then logs in without
			// calling validate.
			tel = App.getInstance().getTel();
			pass = App.getInstance().getPass();
			login();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_login:
			if (validate()) {
				login();
			}
			break;
		case R.id.tv_reg:
			// Started for a result so that onActivityResult can pick the next step from
			// RegActivity's result code.
			Intent intent = new Intent(LoginActivity.this, RegActivity.class);
			startActivityForResult(intent, REQUEST_CODE_REG);
			break;
		case R.id.tv_look_pass:
			Intent intent2 = new Intent(LoginActivity.this,
					LookPassActivity.class);
			startActivity(intent2);
			break;
		}
	}

}
