/*
 * Recovers a password with an SMS code. The user first enters a phone number and requests a code;
 * getVifiCode records that number and starts a 60-second countdown that keeps the button disabled.
 * The user then types the code and the new password twice; findPass posts all three to the server
 * and, on success, stores the phone number in App. A background thread sends the countdown seconds
 * to handler, which updates the button on the main thread.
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

public class LookPassActivity extends BaseActivity implements View.OnClickListener {

	private Button mBtnGetCode;

	private EditText mEtCode; // 校验码

	private Button mBtnBack;

	private EditText mEtPass; // 密码

	private EditText mEtPassAgain; // 确认密码

	private Button mBtnLogin;

	private TextView mTvTipInfo;

	private EditText mEtPhone; // 手机号

	/**
	 * Set only in getVifiCode, so findPass sends the number from the most recent code request, not
	 * whatever the phone field holds now.
	 */
	private String tel;
	private String pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_pass);
		findView();
	}

	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("找回密码");
		mEtCode = (EditText) findViewById(R.id.et_code);
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mEtPass = (EditText) findViewById(R.id.et_pass);
		mEtPassAgain = (EditText) findViewById(R.id.et_pass_again);
		mTvTipInfo = (TextView) findViewById(R.id.tv_tip_info);
		mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
		mBtnGetCode.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mTvTipInfo.setText("请输入正确的手机号码及验证码");
	}

	private void findPass() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("newpass", pass);
		params.addBodyParameter("sms", mEtCode.getText().toString());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.FIND_PASS_PATH, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopDialog();
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						// On success the number is stored in App, which LoginActivity reads to
						// prefill its phone field.
						if (obj.getInteger("Ret") == 1) {
							App.getInstance().setTel(tel);
							Toast.makeText(getApplicationContext(), "找回成功",
									Toast.LENGTH_SHORT).show();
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
						Toast.makeText(getApplicationContext(), "找回失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 获取验证码
	 */
	private void getVifiCode() {
		// Shows no progress dialog; a success with Ret 1 gives no message, and only a rejection or
		// a network failure shows a toast.
		tel = mEtPhone.getText().toString();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", tel);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.VIFICODE_PATH, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						if (obj.getInteger("Ret") != 1) {
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "获取验证码失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Checks in order: new password present, confirmation present, then that the two are equal;
	 * only the first failure is reported.
	 */
	private boolean validate() {
		boolean isOk = false;
		pass = mEtPass.getText().toString();
		String passAgain = mEtPassAgain.getText().toString();
		if (pass == null || pass.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT)
					.show();
		} else if (passAgain == null || passAgain.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入确认密码",
					Toast.LENGTH_SHORT).show();
		} else if (!pass.equals(passAgain)) {
			Toast.makeText(getApplicationContext(), "密码不一致", Toast.LENGTH_SHORT)
					.show();
		} else {
			isOk = true;
		}
		return isOk;
	}

	/**
	 * A number that fails PhoneInfoUtils.checkPhone is cleared from the field before the toast is
	 * shown.
	 */
	private boolean validatePhonenNumber() {
		boolean isOk = false;
		String phoneNumber = mEtPhone.getText().toString();
		if (phoneNumber.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入电话号码",
					Toast.LENGTH_SHORT).show();
		} else if (!PhoneInfoUtils.checkPhone(phoneNumber)) {
			mEtPhone.setText("");
			Toast.makeText(getApplicationContext(), "请输入正确的电话号码",
					Toast.LENGTH_SHORT).show();
		} else {
			isOk = true;
		}
		return isOk;
	}

	/**
	 * Runs on the main thread; messages with what 0 carry the remaining seconds in obj. At 0 the
	 * button is enabled again with its normal background and label; any other value shows the
	 * countdown text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				int second = (Integer) msg.obj;
				if (second == 0) {
					mBtnGetCode.setEnabled(true);
					mBtnGetCode.setBackgroundResource(R.drawable.btn_selector);
					mBtnGetCode.setText("获取验证码");
				} else {
					mBtnGetCode.setText(second + "秒,重新获取");
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_login:
			// The code is checked before validate, so an empty code is reported even when the
			// password fields are also wrong.
			String code = mEtCode.getText().toString();
			if (!code.equals("")) {
				if (validate()) {
					findPass();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入校验码",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_get_code:
			if (validatePhonenNumber()) {
				getVifiCode();
				// The button is disabled at once, before any response arrives, and stays disabled
				// until the countdown ends, whatever the request returns.
				mBtnGetCode.setEnabled(false);
				mBtnGetCode.setBackgroundResource(R.drawable.btn_selected_bg);
				new Thread() {
					public void run() {
						// Sends 61 messages one second apart, from 60 down to 0; for example, i=60
						// shows 60 seconds and i=0 re-enables the button. The loop stops early if
						// the activity is finishing, and in that case the button is not
						// re-enabled.
						for (int i = 60; i >= 0 && !isFinishing(); i--) {
							try {
								Message msg = Message.obtain();
								msg.obj = i;
								msg.what = 0;
								handler.sendMessage(msg);
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};
				}.start();
			}
			break;
		}
	}
}
