/*
 * Shows the loading layout fading from 30% to full opacity over two seconds, then decides where
 * the user goes. When the fade ends, redirectTo checks the App login flag: with no saved login it
 * opens LoginActivity, otherwise login posts the stored tel and pass and fills the App singleton
 * from the first record of the returned Data array. A record with a missing or empty com_name
 * leads to InputOwnActivity, any other to MainActivity, and a rejected or failed request leads
 * back to LoginActivity. Each route finishes the splash screen, so Back does not return to it.
 */
package com.beltarex.wyb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import com.beltarex.wyb.ui.center.LoginActivity;
import com.beltarex.wyb.ui.property.InputOwnActivity;
import com.beltarex.wyb.util.Config;

import java.util.List;

/**
 * 加载页面
 */
public class SplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_loading, null);
		setContentView(view);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
		alphaAnimation.setDuration(2000);
		view.startAnimation(alphaAnimation);
		// The listener is attached after startAnimation, but the end callback only arrives once
		// the 2000 ms run completes, so routing always waits for the fade.
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				redirectTo();
			}
		});

	}

	/**
	 * Only decides between the login screen and an automatic login; the network work and the final
	 * navigation happen in login's callbacks.
	 */
	private void redirectTo() {
		if (!App.getInstance().isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			login();
		}
	}

	/**
	 * Reuses the credentials App kept from an earlier successful login, so no user input is needed
	 * here.
	 */
	private void login() {
		RequestParams params = new RequestParams();// 请求参数
		String tel = App.getInstance().getTel();
		String pass = App.getInstance().getPass();
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("pass", pass);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.LOGIN_PATH, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						// Ret 1 means the credentials were accepted; any other value shows the
						// server's Retdesc text and drops back to the login screen.
						if (obj.getInteger("Ret") == 1) {// 验证信息成功
							String res = obj.getString("Data");
							List<UserInfo> list = JSON.parseArray(res,
									UserInfo.class);
							// The typed parse fills the user, card and room fields only when at
							// least one record came back.
							if (null != list && list.size() > 0) {
								App.getInstance().setUser(list.get(0));
								App.getInstance().setCardId(
										list.get(0).getCard_id());
								App.getInstance().setRoom(list.get(0).getRoom(), list.get(0).getFloors(), list.get(0).getUnit(),list.get(0).getFloor());
							}
							// Data is parsed a second time as a raw array to read id, com_name,
							// pro_pid and com_id straight from the JSON of the first record.
							JSONObject jsonObj = JSON.parseArray(res)
									.getJSONObject(0);
							App.getInstance().setPersonId(
									jsonObj.getString("id"));
							String com_name = jsonObj.getString("com_name");
							// A null or empty com_name skips storing com_name, pro_pid and com_id
							// and sends the user to InputOwnActivity instead of MainActivity.
							if (com_name == null || "".equals(com_name)) {
								Intent intent = new Intent(SplashActivity.this,
										InputOwnActivity.class);
								startActivity(intent);
							} else {
								String pro_pid = jsonObj.getString("pro_pid");
								String com_id = jsonObj.getString("com_id");
								App.getInstance().setComName(com_name);
								App.getInstance().setProPid(pro_pid);
								App.getInstance().setComId(com_id);
								Intent intent = new Intent(SplashActivity.this,
										MainActivity.class);
								startActivity(intent);
							}
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"), Toast.LENGTH_SHORT)
									.show();
							// Clearing the flag makes the next launch go straight to LoginActivity
							// through redirectTo instead of retrying these credentials.
							App.getInstance().setLogin(false);
							startActivity(new Intent(SplashActivity.this,
									LoginActivity.class));
							finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure leaves the login flag set, so the next launch tries
						// the automatic login again.
						Toast.makeText(getApplicationContext(), "自动登录失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(SplashActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
				});
	}
}
