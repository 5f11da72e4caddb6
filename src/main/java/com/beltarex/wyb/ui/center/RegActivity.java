/*
 * Registers a new account in two steps. The get-code button checks the phone number, asks the
 * server to text a code, and starts a thread that counts down 60 seconds by posting each remaining
 * second to the handler, which relabels the button. The submit button needs a non-empty code and
 * matching passwords before reg() posts the phone number, password and code. On success the
 * returned ids are stored on the App singleton and the activity finishes with result 98 or 100.
 */
package com.beltarex.wyb.ui.center;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.PhoneInfoUtils;
import com.beltarex.wyb.util.Config;

/**
 * 注册
 */
public class RegActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtCode, mEtPhone;
	private Button mBtnLogin;
	private Button mBtnBack;
	private Button mBtnGetCode;
	private EditText mEtPass;
	private EditText mEtPassAgain;
	/**
	 * Assigned by validate() whenever the submit button is pressed with a code filled in, so reg()
	 * sends the password that was just checked.
	 */
	private String pass;
	/**
	 * Assigned only in getVifiCode(), so reg() sends the number the code was texted to, even if
	 * the phone field was edited afterwards; it stays null until a code is requested.
	 */
	private String tel;

	// 验证码按钮倒计时
	private Handler handler = new Handler() {
		// Receives what == 0 messages from the countdown thread, with the seconds left in obj. For
		// example, 60 shows "60秒,重新获取", and 0 re-enables the button and restores its selector
		// background and label. Views can be changed here because the handler belongs to the
		// thread that built the activity, not to the countdown thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// obj holds the boxed Integer produced by the thread's msg.obj = i.
				int time = (Integer) msg.obj;
				if (time == 0) {
					mBtnGetCode.setEnabled(true);
					mBtnGetCode.setBackgroundResource(R.drawable.btn_selector);
					mBtnGetCode.setText("获取验证码");
				} else {
					mBtnGetCode.setText(time + "秒,重新获取");
				}

				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		// Must follow setContentView, because findView looks its views up in this layout.
		findView();
	}

	/**
	 * Only the three buttons get listeners; the text fields are read later, when a button is
	 * clicked.
	 */
	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText("注册");
		mEtCode = (EditText) findViewById(R.id.et_code);
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mEtPass = (EditText) findViewById(R.id.et_pass);
		mEtPassAgain = (EditText) findViewById(R.id.et_pass_again);
		mBtnGetCode = (Button) findViewById(R.id.btn_get_code);

		mBtnGetCode.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
	}

	/**
	 * Expects tel to be set by getVifiCode and pass by validate. The code itself is read straight
	 * from its field when the request is sent. The progress dialog opened here is closed in both
	 * callbacks.
	 */
	private void reg() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("pass", pass);
		params.addBodyParameter("sms", mEtCode.getText().toString());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.REG_PATH, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopDialog();
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						int ret = obj.getInteger("Ret");

						// Ret 1 means success. Any other value shows the server's Retdesc text and
						// leaves the screen open so the user can retry.
						if (ret == 1) {

							String res = obj.getString("Data");
							App.getInstance().setTel(tel);
							App.getInstance().setPass(pass);
							System.out.println("Login Data: " + res);
							// Data is a JSON array string, and only its first element is read: id
							// always, the company fields only when set.
							JSONObject jsonObj = JSON.parseArray(res).getJSONObject(0);
							App.getInstance().setPersonId(jsonObj.getString("id"));
							Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
							String com_name = jsonObj.getString("com_name");
							// A non-empty com_name stores the company ids, marks the app logged in
							// and returns result 98. Otherwise only result 100 is returned and the
							// login flag is left untouched.
							if (com_name != null && !"".equals(com_name)) {
								String pro_pid = jsonObj.getString("pro_pid");
								String com_id = jsonObj.getString("com_id");
								App.getInstance().setComName(com_name);
								App.getInstance().setProPid(pro_pid);
								App.getInstance().setComId(com_id);

								App.getInstance().setLogin(true);
								setResult(98);
								finish();
							} else {

								setResult(100);
								finish();
							}
							
							finish();

						} else {

							Toast.makeText(getApplicationContext(), obj.getString("Retdesc"), Toast.LENGTH_SHORT)
									.show();

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "注册失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Success is silent and only a Ret other than 1 shows a message. The countdown was already
	 * started in onClick whatever the outcome.
	 */
	private void getVifiCode() {
		tel = mEtPhone.getText().toString();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", tel);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.VIFICODE_PATH, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						JSONObject obj = JSON.parseObject(result);
						int ret = obj.getInteger("Ret");

						if (ret != 1) {

							Toast.makeText(getApplicationContext(), obj.getString("Retdesc"), Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "获取验证码失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Checks in order: password empty, confirmation empty, then mismatch. It shows a toast for the
	 * first check that fails and returns false. It returns true only when both fields are
	 * non-empty and equal. pass is overwritten even when the check fails.
	 */
	private boolean validate() {
		boolean flag = false;
		pass = mEtPass.getText().toString();
		String passAgain = mEtPassAgain.getText().toString();
		if (pass == null || pass.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (passAgain == null || passAgain.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入确认密码", Toast.LENGTH_SHORT).show();
		} else if (!pass.equals(passAgain)) {
			Toast.makeText(getApplicationContext(), "密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}

		return flag;
	}

	private boolean validatePhonenNumber() {
		boolean flag = false;
		String phoneNumber = mEtPhone.getText().toString();
		// An empty field is caught before the format check in PhoneInfoUtils.checkPhone, so each
		// case gets its own message.
		if (phoneNumber.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入电话号码", Toast.LENGTH_SHORT).show();
		} else if (!PhoneInfoUtils.checkPhone(phoneNumber)) {
			Toast.makeText(getApplicationContext(), "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}

		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code:
			if (validatePhonenNumber()) {
				getVifiCode();
				// The button is disabled before the thread starts, so further taps cannot start a
				// second countdown while one is running.
				mBtnGetCode.setEnabled(false);
				mBtnGetCode.setBackgroundResource(R.drawable.btn_selected_bg);
				new Thread() {
					@Override
					public void run() {
						// Sends 61 messages, from 60 down to 0, one second apart. It stops early
						// once the activity is finishing, in which case the 0 message that
						// re-enables the button is never sent.
						for (int i = 60; i >= 0 && !isFinishing(); i--) {
							try {
								Message msg = Message.obtain();
								msg.obj=i;
								msg.what = 0;
								handler.sendMessage(msg);
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}.start();
			}

			break;
		case R.id.btn_login:
			// The code is checked before the passwords, so validate() and reg() run only when a
			// code has been typed.
			if (!mEtCode.getText().toString().equals("")) {
				if (validate()) {
					reg();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入校验码", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

}
