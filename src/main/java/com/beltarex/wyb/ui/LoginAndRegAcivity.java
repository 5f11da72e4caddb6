/*
 * Phone-number login and registration. The user first requests an SMS code, which reveals the code
 * field and starts a 60-second countdown on the request button. The code is then submitted with
 * the number and the device id. On success, users with no community go to InputOwnActivity to bind
 * one, and all others have their community data saved in App and go to MainActivity.
 */
package com.beltarex.wyb.ui;

import android.content.Intent;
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
import com.beltarex.wyb.ui.property.InputOwnActivity;
import com.beltarex.wyb.util.PhoneInfoUtils;
import com.beltarex.wyb.util.Config;

/**
 * 登录/注册
 * @category com.beltarex.wyb.ui
 */
public class LoginAndRegAcivity extends BaseActivity implements View.OnClickListener {
	
	private EditText mEtPhone,mEtCode;
	private Button mBtnGetCode,mBtnLogin,mBtnBack;
	/**
	 * getVifiCode sets this and loginOrReg reuses it, so editing the phone field after requesting
	 * a code does not change the number sent at login.
	 */
	private String tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_and_reg);
		findView();
	}
	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("登录/注册");
		mEtCode = (EditText) findViewById(R.id.et_code);
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
		// The code field stays hidden until a code has been requested.
		mEtCode.setVisibility(View.GONE);
		
		mBtnGetCode.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
	}
	private void loginOrReg() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("udid", PhoneInfoUtils.getDeviceId(getApplicationContext()));
		params.addBodyParameter("sms", mEtCode.getText().toString());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.LOGIN_AND_REG_PATH, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is dismissed first so it closes whatever Ret turns out to be.
				stopDialog();
				String result = responseInfo.result;
				JSONObject obj = JSON.parseObject(result);
				int ret = obj.getInteger("Ret");
				if (ret == 1) {
					String res = obj.getString("Data");
					App.getInstance().setTel(tel);
					System.out.println("Login Data: "+res);
					// Data is a JSON array, and only its first element is read for id, com_name,
					// pro_pid and com_id.
					JSONObject jsonObj = JSON.parseArray(res).getJSONObject(0);
					App.getInstance().setPersonId(jsonObj.getString("id"));
					Toast.makeText(getApplicationContext(),"登录成功", Toast.LENGTH_SHORT).show();
					
					String com_name= jsonObj.getString("com_name");
					// A missing or empty com_name means the account has no community yet.
					// firstBinding is set to 1 before InputOwnActivity opens.
					if(com_name == null || "".equals(com_name)){
						Intent intent =new Intent(LoginAndRegAcivity.this,InputOwnActivity.class);
						App.firstBinding = 1;
						startActivity(intent);
					}else{
						String pro_pid = jsonObj.getString("pro_pid");
						String com_id = jsonObj.getString("com_id");
						App.getInstance().setComName(com_name);
						App.getInstance().setProPid(pro_pid);
						App.getInstance().setComId(com_id);
						// setLogin(true) is reached only in this branch, so this screen does not
						// mark accounts sent to InputOwnActivity as logged in.
						App.getInstance().setLogin(true);

						Intent intent = new Intent(LoginAndRegAcivity.this,MainActivity.class);
						startActivity(intent);
					}
					// Both branches finish this screen, so Back from the next screen does not
					// return to login.
					finish();
				}else{
					Toast.makeText(getApplicationContext(),obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				stopDialog();
				Toast.makeText(getApplicationContext(),"登录/注册失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void getVifiCode() {
		tel = mEtPhone.getText().toString();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", tel);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.VIFICODE_PATH, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				JSONObject obj = JSON.parseObject(result);
				int ret = obj.getInteger("Ret");
				// A successful request gives no feedback. Only a Ret other than 1 shows the
				// server's Retdesc message.
				if (ret != 1) {
					Toast.makeText(getApplicationContext(),obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(),"获取验证码失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	private boolean validatePhonenNumber() {
		boolean isVal = false;
		String phoneNumber = mEtPhone.getText().toString();
		// Empty input and a number that checkPhone rejects each get their own toast. Only input
		// that passes both checks returns true.
		if (phoneNumber.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入电话号码", Toast.LENGTH_SHORT).show();
		} else if(!PhoneInfoUtils.checkPhone(phoneNumber)){
			Toast.makeText(getApplicationContext(), "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
		} else {
			isVal = true;
		}
		return isVal;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_get_code://获取验证码
			if(validatePhonenNumber()){
				getVifiCode();
				// The code field is shown and the button disabled as soon as the request is sent,
				// without waiting for the reply.
				mEtCode.setVisibility(View.VISIBLE);
				mBtnGetCode.setEnabled(false);
				mBtnGetCode.setBackgroundResource(R.drawable.btn_selected_bg);
				// The worker thread counts from 60 down to 0, posting one message per second. That
				// makes 61 messages, so the button unlocks about 60 seconds later. All view
				// changes happen in handler.
				new Thread() {
					@Override
					public void run() {
						for (int i = 60; i >= 0; i--) {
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
					}
				}.start();
			}
			break;
		case R.id.btn_login://登录或注册
			// Only checks that the code field is not empty. Whether the code is correct is left to
			// the server.
			if(!mEtCode.getText().toString().equals("")){
				loginOrReg();
			}else{
				Toast.makeText(getApplicationContext(), "请输入校验码", Toast.LENGTH_SHORT).show();				
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and can
	 * update views for messages sent from the counting thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int second = (Integer) msg.obj;
				// For example, obj 45 shows "45秒,重新获取". obj 0 re-enables the button and restores
				// its original background and label.
				if (second == 0) {
					mBtnGetCode.setEnabled(true);
					mBtnGetCode.setBackgroundResource(R.drawable.btn_selector);
					mBtnGetCode.setText("获取验证码");
				}else{					
					mBtnGetCode.setText(second+"秒,重新获取");
				}
				break;
			default:
				break;
			}
		}
	};
}
