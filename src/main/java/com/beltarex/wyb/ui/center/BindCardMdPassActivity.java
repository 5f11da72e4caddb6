/*
 * Changes the payment password: submit runs validate(), which reads the old password and the new
 * one entered twice, and only when they are non-empty and the two new entries match does
 * modiffyPass() post old and new passwords with the user id. On Ret == 1 the screen closes with a
 * success toast, otherwise the server's Retdesc text is shown.
 */
package com.beltarex.wyb.ui.center;

import android.os.Bundle;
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
import com.beltarex.wyb.util.Config;

public class BindCardMdPassActivity extends BaseActivity implements View.OnClickListener {
	
	private Button mBtnBack;         //返回按钮
	private Button mBtnSubmit;       //提交按钮
	private EditText mEtOldPass;     //旧密码
	private EditText mEtNewPass;     //新密码
	private EditText mEtNewPassAgain;//确认密码
	
	/**
	 * Filled by validate() and read by modiffyPass(), so they hold the values from the last
	 * submit.
	 */
	private String oldPass;
	private String newPass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_card_moddify_pass);
		
		findView();
	}
	
	private void findView() {
		((TextView)findViewById(R.id.tv_title)).setText("修改支付密码");
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.INVISIBLE);
		
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		
		mEtOldPass = (EditText) findViewById(R.id.et_old_pass);
		mEtNewPass = (EditText) findViewById(R.id.et_new_pass);
		mEtNewPassAgain = (EditText) findViewById(R.id.et_new_pass_again);
		
		mBtnBack.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (validate()) {
				modiffyPass();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 更该支付密码
	 */
	private void modiffyPass() {
		// stopDialog() runs after either reply or a network failure, so the dialog never outlives
		// the request.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("oldpwd", oldPass);
		params.addBodyParameter("newpwd", newPass);
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.COMM_BIND_CARD_CHANGE_PASS, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				System.out.println(result);
				JSONObject obj = JSON.parseObject(result);
				// finish() is called before the toast, which still shows because it uses the
				// application context.
				if (obj.getInteger("Ret") == 1) {
					finish();
					Toast.makeText(getApplicationContext(), "修改密码成功", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getApplicationContext(), obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
				}
				stopDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络", Toast.LENGTH_SHORT).show();
				stopDialog();
			}
		});
	}

	/**
	 * 验证
	 */
	private boolean validate() {
		// Stops at the first empty or mismatched field with a toast naming it.
		boolean valid = false;
		
		oldPass = mEtOldPass.getText().toString();
		if (oldPass == null || oldPass.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入旧密码", Toast.LENGTH_SHORT).show();
			return valid;
		}
		
		newPass = mEtNewPass.getText().toString();
		String newPassAgain = mEtNewPassAgain.getText().toString();
		if (newPass == null || "".equals(newPass)) {
			Toast.makeText(getApplicationContext(), "请输入新密码", Toast.LENGTH_SHORT).show();
			return valid;
		}
		
		if (newPassAgain == null || "".equals(newPassAgain)) {
			Toast.makeText(getApplicationContext(), "请输入确认密码", Toast.LENGTH_SHORT).show();
			return valid;
		}
		
		// Only the two new-password entries are compared; the old password is checked by the
		// server.
		if (!newPass.equals(newPassAgain)) {
			Toast.makeText(getApplicationContext(), "确认密码不一致", Toast.LENGTH_SHORT).show();
			return valid;
		}
		
		valid = true;
		return valid;
	}
}
