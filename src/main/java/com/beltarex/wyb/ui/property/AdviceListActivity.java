/*
 * Shows the user's complaints and suggestions and lets them add new ones or reply to one. getList
 * posts the user id and fills the adapter from the response. The right-hand button opens
 * AdviceAddActivity for a result, and a result code of 3 triggers another getList. Replying takes
 * two steps: replyClick records which item and reply container were tapped and shows the edit bar,
 * then the reply button sends the text through addReply. On success addReply draws the reply into
 * that container and appends it to the item's reply list, with the fields ai and mLyoutReply
 * carrying the tapped item between the steps.
 */
package com.beltarex.wyb.ui.property;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.beltarex.wyb.adapter.AdviceItemAdapter;
import com.beltarex.wyb.model.AdviceItem;
import com.beltarex.wyb.model.AdviceItemReply;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 投诉建议界面
 * 
 */
public class AdviceListActivity extends BaseActivity implements View.OnClickListener{
	private ListView mLvView;//整体列表控件
	private Button mBtnBack;//返回按钮
	private Button mBtnNext;//右侧按钮（添加）
	private Button mBtnReply;//回复按钮
	private EditText mEtReply;//回复内容隐藏框
	/**
	 * Set by replyClick from the tapped view's tag; addReplySuccess adds each new reply row to it.
	 */
	private LinearLayout mLyoutReply;//回复内容容器，方便添加布局（记录从里到外第一层）
	private LinearLayout mLyoutReplyEdit;//点击回复外面的大layout让它隐藏和显示的
	private InputMethodManager imm;//隐藏输入法的
	/**
	 * Request code paired with the result code 3 that AdviceAddActivity sets on a successful
	 * submission.
	 */
	private static final int REQUEST_CODE_ADD_APPLY = 0x03;//添加投诉
	
	/**
	 * Replaced as a whole by the parsed list on each successful load, and handed to the adapter
	 * through setData.
	 */
	private List<AdviceItem> ais = new ArrayList<AdviceItem>();//投诉建议集合
	private AdviceItemAdapter adapter = null;//适配器
	
	/**
	 * Set by replyClick. addReply reads its chat id and addReplySuccess appends to its reply list,
	 * so a reply can only be sent after a reply click.
	 */
	private AdviceItem ai;//当前回复的投诉建议记录
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_list);
		findView();
		getList();
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		//显示左右控件
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
		
		mLvView = (ListView) findViewById(R.id.lv_list_view);
		mBtnBack= (Button) findViewById(R.id.btn_back);
		mBtnNext = (Button) findViewById(R.id.btn_right);
		TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("投诉建议");
		mLyoutReplyEdit = (LinearLayout) findViewById(R.id.ll_reply_edit);
		mEtReply = (EditText) findViewById(R.id.et_reply);
		mBtnReply = (Button) findViewById(R.id.btn_reply);
		
		//隐藏部分无用控件
		findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);
		
		//设置按钮文字
		mBtnNext.setText("添加");
		//设置监听
		mBtnNext.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnReply.setOnClickListener(this);
		///建立适配器
		adapter = new AdviceItemAdapter(this, ais);
		mLvView.setAdapter(adapter);
	}
	
	/**
	 * 获取列表数据，在加载页面时调用
	 */
	private void getList() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.COMM_ADVICE_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						if (obj.getInteger("Ret") == 1) {
							// The item array is read from the field named "Date". A null or empty
							// parse leaves the current list on screen and shows a no-data message.
							String data = obj.getString("Date");
							List<AdviceItem> ais = JSON.parseArray(data, AdviceItem.class);
							if (ais != null && ais.size() > 0) {
								AdviceListActivity.this.ais = ais;
								adapter.setData(AdviceListActivity.this.ais);
								adapter.notifyDataSetChanged();
								
							} else {
								Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
							}
						} else {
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
	 * 从添加投诉中跳转回来关闭后，刷新列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return from the add screen with result code 3, meaning the submission succeeded,
		// reloads the list; backing out of that screen does not.
		if (requestCode==REQUEST_CODE_ADD_APPLY && resultCode == 3) {
			getList();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reply://回复按钮
			// Empty text is refused with a message and leaves the edit bar open. Otherwise the
			// keyboard is hidden and the bar is closed at once, before the server answers.
			String content = mEtReply.getText().toString();
			if (content == null || "".equals(content)) {
				Toast.makeText(getApplicationContext(), "请输入回复内容", Toast.LENGTH_SHORT).show();
			}else{
				addReply(content);
				imm.hideSoftInputFromWindow(mEtReply.getWindowToken(), 0);
				mLyoutReplyEdit.setVisibility(View.GONE);
			}
			
			break;
		case R.id.btn_back://返回按钮
			finish();
			break;
		case R.id.btn_right://右侧按钮（这里是添加）
			Intent intent = new Intent(AdviceListActivity.this, AdviceAddActivity.class);
			startActivityForResult(intent, REQUEST_CODE_ADD_APPLY);
			break;
		}
	}
	
	/**
	 * 添加回复
	 */
	private void addReply(final String content) {
		showDialog();
		RequestParams params = new RequestParams();
		// ai must already be set by replyClick, which supplies the chat id of the item being
		// answered.
		params.addBodyParameter("chatid", ai.getChatId());
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("content", content);
		params.addBodyParameter("pro_pid", App.getInstance().getProPid());
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.COMM_ADVICE_REPLY, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						if (obj.getInteger("Ret") == 1) {
							Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
							// Unlike the other requests here, each branch closes the dialog itself
							// before doing its other work.
							stopDialog();
							// The input is cleared only on success, so a rejected reply keeps its
							// text for another try.
							mEtReply.setText("");
							addReplySuccess(content);
						} else {
							stopDialog();
							Toast.makeText(getApplicationContext(), obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络", Toast.LENGTH_SHORT).show();
						stopDialog();
					}
				});
	}

	/**
	 * 添加回复成功后，把这段内容写到页面中
	 */
	private void addReplySuccess(String content) {
		View view = View.inflate(this, R.layout.item_reply_text, null);
		TextView mTvName = (TextView) view.findViewById(R.id.tv_name);
		TextView mTvContent = (TextView) view.findViewById(R.id.tv_content);
		// The new row is labelled with "我", and the same name is stored in the model reply below.
		mTvName.setText("我: ");
		mTvContent.setText(content);
		mLyoutReply.addView(view);
		AdviceItemReply reply = new AdviceItemReply();
		reply.setName("我");
		reply.setContent(content);
		// Adding to the item's own reply list keeps the model in step with the row just drawn into
		// the container.
		ai.getList().add(reply);
	}
	
	/**
	 * 回复按钮
	 */
	public void replyClick(View view){
		// Expects the clicked view's tag to be the reply container LinearLayout, and that
		// container's tag to be its AdviceItem. Both are stored for addReply and addReplySuccess.
		mLyoutReply = (LinearLayout) view.getTag();
		ai = (AdviceItem) mLyoutReply.getTag();
		mLyoutReplyEdit.setVisibility(View.VISIBLE);
		// Focus is requested before showSoftInput so that the keyboard opens on the reply box.
		mEtReply.requestFocus();
		imm.showSoftInput(mEtReply, 0);
	}
	
}
