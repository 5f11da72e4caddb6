/*
 * Lets a user type a complaint or suggestion and post it to the server. onCreate binds the title
 * bar and the input box. onClick sends the back button to finish and the right-hand button to a
 * check for empty text. addAdvice then posts the text together with the account fields held by
 * App. On a server reply with Ret 1 the screen returns result code 3 and closes, and the list
 * screen uses that code to reload.
 */
package com.beltarex.wyb.ui.property;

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
 * 投诉建议添加界面
 * 
 */
public class AdviceAddActivity extends BaseActivity implements View.OnClickListener{
	private Button mBtnBack;//返回按钮
	private Button mBtnNext;//右侧按钮（完成）
	private EditText mEtContent;//内容输入框
	
	/**
	 * Filled from the input box on each tap of the right-hand button, then read by addAdvice.
	 */
	private String content;//投诉建议内容
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_advice_add);
		findView();
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		//设置标题
		TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("添加");
		//显示左右控件
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
		
		mBtnBack= (Button) findViewById(R.id.btn_back);
		mBtnNext = (Button) findViewById(R.id.btn_right);
		mEtContent = (EditText) findViewById(R.id.et_content);
		
		//隐藏部分无用控件
		findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);
		
		//设置按钮文字
		mBtnNext.setText("完成");
		//设置监听
		mBtnNext.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
	}
	
	/**
	 * 添加投诉建议
	 */
	private void addAdvice() {
		// The progress dialog opened here is closed in both callbacks: on success whatever Ret is,
		// and on failure.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", content);
		// The title is always sent empty; only the content field carries the user's text.
		params.addBodyParameter("title", "");
		params.addBodyParameter("pro_pid", App.getInstance().getProPid());
		params.addBodyParameter("com_name", App.getInstance().getComName());
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.COMM_ADVICE_ADD, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						// Ret equal to 1 marks success. Any other value shows the server's Retdesc
						// message and keeps the screen open, so the same text can be sent again.
						if (obj.getInteger("Ret")==1) {
							Toast.makeText(getApplicationContext(), "投诉成功,请耐心等待!", Toast.LENGTH_SHORT).show();
							// Result code 3 is the value AdviceListActivity checks in
							// onActivityResult before it reloads its list.
							setResult(3);
							finish();
						}else{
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back://返回按钮
			finish();
			break;
		case R.id.btn_right://完成按钮
			content = mEtContent.getText().toString();
			// Only an exactly empty string is refused; text made only of spaces passes and is
			// sent.
			if (content == null || content.equals("")) {
				Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				addAdvice();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
