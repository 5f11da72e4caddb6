/*
 * Shows the signed-in user's consultations of one kind in a list and lets the user add a new one.
 * findView reads the "flag" extra, and initType maps it to a type string. That type is sent with
 * the list request and also passed to OnlineChatAddActivity. When that screen returns result code
 * 3 for request code 3, the list is fetched again. The list field is the adapter's backing data,
 * so each response is copied into it and the adapter is notified, rather than the adapter being
 * replaced.
 */
package com.beltarex.wyb.ui.bank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.beltarex.wyb.adapter.OnlineSuggestAdapter;
import com.beltarex.wyb.model.OnlieSuggest;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线咨询
 *
 */
public class OnlineChatActivity extends BaseActivity implements
		View.OnClickListener  {
	private ListView mLvView;
	private OnlineSuggestAdapter adapter;

	/**
	 * Set from the "flag" extra; initType recognises only 1 to 4.
	 */
	private int flag = -1;

	/**
	 * Shared with the adapter created in findView; it is refilled in place so that the adapter
	 * shows the new items after notifyDataSetChanged.
	 */
	private List<OnlieSuggest> list = new ArrayList<OnlieSuggest>();

	/**
	 * Stays null until initType maps a recognised flag; it is sent as the "type" body parameter
	 * and forwarded to the add screen.
	 */
	private String type;

	private Button mBtnBack, mBtnNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_my_bargain);
		// findView must run before getList because it sets type, which the request reads.
		findView();
		getList();
	}

	private void findView() {
		// getExtras() is used directly, so the starting intent must carry extras that include
		// "flag".
		flag = getIntent().getExtras().getInt("flag");
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
		mLvView = (ListView) findViewById(R.id.lv_list_view);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnNext = (Button) findViewById(R.id.btn_right);
		((TextView) findViewById(R.id.tv_title)).setText("在线咨询");
		adapter = new OnlineSuggestAdapter(this,  list);
		mLvView.setAdapter(adapter);
		mBtnBack.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_img)).setImageResource(R.drawable.add_pressed);
		// initType depends on flag having been read at the top of this method.
		initType();
	}

	private void initType() {
		// Maps flag to the server's type key; for example, flag 3 gives "loan". Any other value
		// closes the screen.
		switch (flag) {
		case 1:
			type = "fin";
			break;
		case 2:
			type = "cus";
			break;
		case 3:
			type = "loan";
			break;
		case 4:
			type = "char";
			break;
		default:
			finish();
			break;
		}
	}

	private void getList() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("type", type);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.SUGGUEST_LIST_PATH, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						// A Ret of 1 means success, and Data then holds a JSON array of
						// suggestions.
						if (obj.getInteger("Ret") == 1) {
							// 请求成功
							String data = obj.getString("Data");
							List<OnlieSuggest> oss = JSON.parseArray(data,
									OnlieSuggest.class);
							// An empty or missing array leaves the items already on screen in
							// place and only shows a notice.
							if (oss != null && oss.size() > 0) {
								list.clear();
								for (OnlieSuggest os : oss) {
									list.add(os);
								}
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getApplicationContext(), "暂无咨询内容",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT).show();
						}
						// The dialog opened by showDialog is closed on every branch of both
						// callbacks.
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
		// 3 is both the request code used in onClick and the result code the add screen sets on
		// success, so only a successful add triggers a reload.
		if (requestCode == 3 && resultCode == 3) {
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
			// 添加咨询
			Intent intent = new Intent(this, OnlineChatAddActivity.class);
			// The add screen posts this same type, so the new item belongs to the list shown here.
			intent.putExtra("type", type);
			startActivityForResult(intent, 3);
			break;
		}
	}

}
