/*
 * Collects the text of a new consultation and posts it along with the type received from
 * OnlineChatActivity and the signed-in user's id. Tapping the right-hand button copies the text
 * into content and rejects an empty string before calling addSuggest. When the server answers with
 * Ret 1, the screen sets result code 3 and finishes, which makes the list screen reload.
 */
package com.beltarex.wyb.ui.bank;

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

/**
 * 在线咨询添加
 * 
 */
public class OnlineChatAddActivity extends BaseActivity implements View.OnClickListener {

	private Button mBtnBack, mBtnNext;

	private EditText mEtContent;

	/**
	 * content is filled from the edit text in onClick just before addSuggest reads it; type comes
	 * from the launching intent's "type" extra.
	 */
	private String content, type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_onlie_add);

		findView();
	}

	private void findView() {
		// Null if the launching intent carries no "type" extra.
		type = getIntent().getStringExtra("type");
		((TextView) findViewById(R.id.tv_title)).setText("添加咨询");
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnNext = (Button) findViewById(R.id.btn_right);
		mEtContent = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);
		mBtnNext.setText("完成");
		mBtnNext.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
	}

	private void addSuggest() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", type);
		params.addBodyParameter("content", content);
		// The current user's id is sent as both re_uid and uid.
		params.addBodyParameter("re_uid", App.getInstance().getPersonId());
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.SUGGUEST_ADD_PATH, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						if (obj.getInteger("Ret") == 1) {
							// 请求成功
							Toast.makeText(getApplicationContext(),
									"咨询成功,请耐心等待!", Toast.LENGTH_SHORT).show();
							// Result code 3 is the value OnlineChatActivity checks before
							// reloading its list.
							setResult(3);
							finish();
						} else {
							// On a failure response the screen stays open with the entered text,
							// so the user can send again.
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT).show();
						}
						stopDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络",
								Toast.LENGTH_SHORT).show();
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
		case R.id.btn_right:
			content = mEtContent.getText().toString();
			// Only the exact empty string is rejected, so text made only of spaces passes this
			// check and is posted.
			if(content == null || content.equals("")){
				Toast.makeText(getApplicationContext(), "内容不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			addSuggest();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
}
