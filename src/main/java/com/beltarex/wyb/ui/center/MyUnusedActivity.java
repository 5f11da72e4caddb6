/*
 * Lists the signed-in user's idle-item orders. findView binds the shared list to
 * MyUnusedThingAdapter. getList then posts the person id and appends the returned orders,
 * refreshing the adapter so they appear. Back is the only click handled.
 */
package com.beltarex.wyb.ui.center;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.beltarex.wyb.adapter.MyUnusedThingAdapter;
import com.beltarex.wyb.model.MyUnusedThing;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

public class MyUnusedActivity extends BaseActivity implements View.OnClickListener{
	private Button mBtnBack;
	private ListView mLvView;
	/**
	 * Handed to the adapter in findView, so getList fills this same instance in place.
	 */
	private List<MyUnusedThing> list = new ArrayList<MyUnusedThing>();
	private MyUnusedThingAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_my_unused);
		findView();		
		getList();
	}

	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		mLvView = (ListView) findViewById(R.id.lv_list_view);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		((TextView)findViewById(R.id.tv_title)).setText("闲置品订单");
		adapter = new MyUnusedThingAdapter(this, list);
		mBtnBack.setOnClickListener(this);
		mLvView.setAdapter(adapter);
	}

	/**
	 * Ret 1 with a non-empty Data array appends each order and refreshes the list. Null or empty
	 * Data shows a no-transactions toast, and any other Ret shows Retdesc. Nothing is cleared
	 * first, so each call adds to the rows already shown.
	 */
	private void getList(){
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.CENTER_MY_UNUSED,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						if (obj.getInteger("Ret") == 1) {
							String data = obj.getString("Data");
							List<MyUnusedThing> tempList = JSON.parseArray(data,
									MyUnusedThing.class);
							if (tempList != null && tempList.size() > 0) {
								for (MyUnusedThing mut : tempList) {
									list.add(mut);
								}
								adapter.notifyDataSetChanged();
							}else{
								Toast.makeText(getApplicationContext(), "暂无交易记录", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
						}
						// Closed after every parsed reply, and in onFailure for network errors.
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
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
