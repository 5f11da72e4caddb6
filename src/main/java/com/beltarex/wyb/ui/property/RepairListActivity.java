/*
 * Shows the current user's repair requests and lets the user add, reply to or delete them. getList
 * posts the user id and fills the list that is shared with the adapter. It runs on create, after a
 * successful delete, and after RepairAddActivity returns result code 3. replyClick and deleteClick
 * take the target item from the tags of the clicked views and store it in ri. Those two methods
 * must run before addReply or delRepairItem use it. A reply that succeeds is added both to the
 * open reply layout and to that item's reply list, without a reload.
 */
package com.beltarex.wyb.ui.property;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.beltarex.wyb.adapter.RepairItemAdapter;
import com.beltarex.wyb.model.RepairItem;
import com.beltarex.wyb.model.RepairItemReply;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

/***
 * 报修申请
 */
public class RepairListActivity extends BaseActivity implements OnClickListener {
	/**
	 * Equals the result code that RepairAddActivity sets after a successful submit, so a single
	 * value checks both the request and the outcome.
	 */
	private static final int REQUEST_CODE_ADD_APPLY = 3;				//添加申请
	private ListView mLvView;
	private Button mBtnBack;
	private Button mBtnNext;
	private Button mBtnReply;
	private LinearLayout mLyoutReply;
	private LinearLayout mLyoutReplyEdit;
	private EditText mEtReply;
	private InputMethodManager imm;
	
	/**
	 * Backing list passed to the adapter; getList refills this same list in place.
	 */
	private List<RepairItem> ris = new ArrayList<RepairItem>();
	private RepairItemAdapter repairItemAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_list);
		findView();
		getList();
	}

	private void findView() {
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
		mLvView = (ListView) findViewById(R.id.lv_list_view);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnNext = (Button) findViewById(R.id.btn_right);
		((TextView)findViewById(R.id.tv_title)).setText("故障报修");
		mLyoutReplyEdit = (LinearLayout) findViewById(R.id.ll_reply_edit);
		mEtReply = (EditText) findViewById(R.id.et_reply);
		mBtnReply = (Button) findViewById(R.id.btn_reply);
		
		findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);
		mBtnNext.setText("添加");
		mBtnNext.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnReply.setOnClickListener(this);
		repairItemAdapter = new RepairItemAdapter(this, ris);
		mLvView.setAdapter(repairItemAdapter);
	}
	
	/**
	 * 获取故障申请列表
	 */
	private void getList(){
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.COMM_REPAIR_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						// On success the "Date" field is parsed as an array of RepairItem.
						if (obj.getInteger("Ret") == 1) {
							String data = obj.getString("Date");
							List<RepairItem> tempRis = JSON.parseArray(data,RepairItem.class);
							// Cleared before refilling, so a null or empty array leaves an empty
							// list instead of old entries.
							ris.clear();
							if (tempRis != null && tempRis.size() > 0) {
								for (RepairItem ri : tempRis) {
									ris.add(ri);
								}
							}
							repairItemAdapter.setData(ris);
							repairItemAdapter.notifyDataSetChanged();
						} else {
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Leaving the add screen without a successful submit leaves the default result code, so no
		// reload happens.
		if(requestCode == REQUEST_CODE_ADD_APPLY && resultCode == REQUEST_CODE_ADD_APPLY){
			getList();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			Intent intent = new Intent(RepairListActivity.this, RepairAddActivity.class);
			startActivityForResult(intent, REQUEST_CODE_ADD_APPLY);
			break;
		case R.id.btn_reply:
			String content = mEtReply.getText().toString();
			if(content == null || "".equals(content)){
				Toast.makeText(getApplicationContext(), "请输入回复内容", Toast.LENGTH_SHORT).show();
			}else{
				// The reply panel and keyboard are hidden as soon as the request is sent, before
				// the response arrives.
				addReply(content);
				imm.hideSoftInputFromWindow(mEtReply.getWindowToken(), 0);
				mLyoutReplyEdit.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Item targeted by the next reply or delete. replyClick and deleteClick set it, and addReply,
	 * addReplySuccess and delRepairItem read it.
	 */
	private RepairItem ri;
	/**
	 * 报修回复
	 * @param content
	 */
	private void addReply(final String content){
		// Posts the reply under ri's chat id; content is final so the callback can show it after
		// success.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("chatid", ri.getChatId());  //id
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("content", content);
		params.addBodyParameter("pro_pid", App.getInstance().getProPid());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.COMM_REPAIR_REPLY, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						if (obj.getInteger("Ret") == 1) {
							Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
							stopDialog();
							// Clears the input and then mirrors the reply locally instead of
							// reloading the list.
							mEtReply.setText("");
							addReplySuccess(content);
						} else {
							stopDialog();
							Toast.makeText(getApplicationContext(),obj.getString("Retdesc"),Toast.LENGTH_SHORT).show();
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
	 * 回复成功
	 */
	private void addReplySuccess(String content) {
		// Adds a "我" row to the reply layout chosen in replyClick. It also appends the same reply
		// to ri's list, so the model matches the screen without a reload.
		View view = View.inflate(this, R.layout.item_reply_text, null);
		TextView mTvName = (TextView) view.findViewById(R.id.tv_name);
		TextView mTvContent =  (TextView) view.findViewById(R.id.tv_content);
		mTvName.setText("我: ");
		mTvContent.setText(content);
		mLyoutReply.addView(view);
		RepairItemReply reply = new RepairItemReply();
		reply.setName("我");
		reply.setContent(content);
		ri.getList().add(reply);
	}

	/**
	 * 回复
	 * @param v
	 */
	public void replyClick(View v) {
		// Expects the clicked view's tag to be the item's reply LinearLayout, whose own tag is the
		// RepairItem. Both are kept for the reply request and its success handling.
		mLyoutReply =(LinearLayout) v.getTag();
		ri = (RepairItem) mLyoutReply.getTag();
		mLyoutReplyEdit.setVisibility(View.VISIBLE);
		mEtReply.requestFocus();
		imm.showSoftInput(mEtReply, 0);
	}

	/**
	 * 删除
	 * @param v
	 */
	public void deleteClick(View v) {
		// On the delete control the tag is the RepairItem itself.
		ri = (RepairItem) v.getTag();
		showSureDialog();
	}
	
	/**
	 * Deletes by ri's chat id at COMM_REPAIR_REPLY_DELETE and reloads the whole list on success,
	 * so the removed row disappears.
	 */
	private void delRepairItem(){
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("chatid", ri.getChatId());  //id
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.COMM_REPAIR_REPLY_DELETE, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						if (obj.getInteger("Ret") == 1) {
							Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
							stopDialog();
							getList();
						} else {
							stopDialog();
							Toast.makeText(getApplicationContext(),obj.getString("Retdesc"),Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络", Toast.LENGTH_SHORT).show();
						stopDialog();
					}
				});
	}

	public void showSureDialog() {
		// Not cancelable by back or by an outside touch, so only the two buttons close it. OK
		// starts the delete and then dismisses.
		final Dialog dialog = new Dialog(this, R.style.NoDialogTitleDialog);
		dialog.setContentView(R.layout.dialog_info);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Button mBtnOk = (Button) dialog.findViewById(R.id.btn_dailog_ok);
		Button mBtnCancle = (Button) dialog.findViewById(R.id.btn_dailog_cancle);
		((TextView)dialog.findViewById(R.id.tv_info)).setText("确定删除该报修记录?");
		mBtnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delRepairItem();
				dialog.dismiss();
			}
		});
		mBtnCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
