/*
 * Form for posting a reply to one ride-share post. onCreate reads the post id from the
 * "freeRideId" extra. Tapping the right button checks that the text is not empty, then
 * addFreeRideReplys posts the pid, the current user's id, the text and chattype "public". When Ret
 * is 1, it sets result code 2 and closes, which makes FreeRideChatActivity reload its replies.
 * Otherwise the screen stays open and shows a toast with the server's message.
 */
package com.beltarex.wyb.ui.commu;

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

public class FreeRideChatAddActivity extends BaseActivity implements
		View.OnClickListener {
	private Button mBtnBack, mBtnNext;
	private EditText mEtContent;

	// 唯一标表顺风车
	private String freeRideId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_ride_reply_add);
		findView();
		// The id is read after findView, but it is used only once the user taps the right button.
		freeRideId = getIntent().getStringExtra("freeRideId");
	}

	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);

		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnNext = (Button) findViewById(R.id.btn_right);
		mEtContent = (EditText) findViewById(R.id.et_content);

		((TextView) findViewById(R.id.tv_title)).setText("回复");
		findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);

		mBtnNext.setText("完成");
		mBtnNext.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
	}

	/**
	 * 添加顺风车回复
	 */
	private void addFreeRideReplys(String content) {
		// 网络
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("pid", freeRideId);
		// The reply is attributed to the user whose id the App singleton currently holds.
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("content", content);
		// 主题类型
		params.addBodyParameter("chattype", "public");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.FREE_RIDE_REPLY_ADD,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// 解析
						JSONObject obj = JSON.parseObject(result);
						Integer ret = obj.getInteger("Ret");
						if (ret == 1) { // 请求成功，通知回复列表重新加载
							// Result code 2 is sent with no Intent data; the caller checks only
							// the code.
							setResult(2);
							finish();
						} else { // 请求失败
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT).show();
						}
						// Also runs after finish() in the success branch, so the dialog is still
						// closed before the screen goes away.
						stopDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 网络出错
						Toast.makeText(getApplicationContext(),
								"获取数据,请检查你的网络", Toast.LENGTH_SHORT).show();
						stopDialog();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_right: // 完成事件
			String content = mEtContent.getText().toString();
			// Only an exactly empty string is rejected, so text made only of spaces is still sent.
			if (content == null || content.equals("")) {// 内容不能为空
				Toast.makeText(getApplicationContext(), "请输入回复内容", Toast.LENGTH_SHORT).show();
				return;
			}
			// 完成事件
			addFreeRideReplys(content);
			break;

		default:
			break;
		}

	}
}
