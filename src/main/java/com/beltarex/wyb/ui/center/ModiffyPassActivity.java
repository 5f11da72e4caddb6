/*
 * Changes the signed-in user's password. validate reads the old, new and confirmation fields and
 * requires all three, with the new password matching its confirmation. modiffyPass then posts them
 * together with the person id that App holds. On success it saves the new password in App and
 * closes the screen; a rejection shows the server's Retdesc text.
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

public class ModiffyPassActivity extends BaseActivity implements View.OnClickListener {

	private Button mBtnBack;

	private EditText mEtOldPass;

	private EditText mEtPass;

	private EditText mEtPassAgain;

	private Button mBtnLogin;

	private TextView mTvTipInfo;

	private String pass;

	private String oldPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modiffy_pass);
		findView();
	}

	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("密码服务");
		mEtOldPass = (EditText) findViewById(R.id.et_old_pass);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mEtPass = (EditText) findViewById(R.id.et_pass);
		mEtPassAgain = (EditText) findViewById(R.id.et_pass_again);
		mTvTipInfo = (TextView) findViewById(R.id.tv_tip_info);
		mBtnLogin.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mTvTipInfo.setText("需要验证您的旧密码，请输入正确的旧密码");
	}

	private void modiffyPass() {
		showDialog();
		RequestParams params = new RequestParams();
		// The uid is the person id that LoginActivity stores after a successful login.
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("old_pass", oldPass);
		params.addBodyParameter("new_pass", pass);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.USER_MODIFFY_PASS, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopDialog();
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						if (obj.getInteger("Ret") == 1) {
							// Updating App keeps the saved-password prefill and any later re-login
							// in step with the new password.
							App.getInstance().setPass(pass);
							finish();
							Toast.makeText(getApplicationContext(), "修改成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "修改失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * The old password is checked first; only when it is present are the new password and its
	 * confirmation checked, in that order.
	 */
	private boolean validate() {
		boolean isOk = false;
		pass = mEtPass.getText().toString();
		oldPass = mEtOldPass.getText().toString();
		if (oldPass == null || oldPass.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入旧密码",
					Toast.LENGTH_SHORT).show();
		} else {
			String passAgain = mEtPassAgain.getText().toString();
			if (pass == null || pass.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入密码",
						Toast.LENGTH_SHORT).show();
			} else if (passAgain == null || passAgain.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入确认密码",
						Toast.LENGTH_SHORT).show();
			} else if (!pass.equals(passAgain)) {
				Toast.makeText(getApplicationContext(), "密码不一致",
						Toast.LENGTH_SHORT).show();
			} else {
				isOk = true;
			}
		}
		return isOk;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_login:
			// The request is sent only after validate passes; validate also fills the pass and
			// oldPass fields that modiffyPass reads.
			if (validate()) {
				modiffyPass();
			}
			break;
		}
	}
}
