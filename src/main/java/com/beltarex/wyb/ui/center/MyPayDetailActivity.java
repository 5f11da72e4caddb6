/*
 * Shows the line items of one payment record. findView reads the record id from the "id" extra
 * that MyPayActivity sets and binds the shared list to MyPayDetailAdapter. listPayList then posts
 * that id and fills the list from the response.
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
import com.beltarex.wyb.adapter.MyPayDetailAdapter;
import com.beltarex.wyb.model.PayDetailItem;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

public class MyPayDetailActivity extends BaseActivity implements View.OnClickListener{
	private Button mBtnBack;
	private ListView mLvView;
	private List<PayDetailItem> list = new ArrayList<PayDetailItem>();
	private MyPayDetailAdapter adapter;
	/**
	 * Record id from the launching intent, set in findView before listPayList sends it.
	 */
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_pay_detail_list);
		findView();
		listPayList();
	}
	
	private void findView(){
		id = getIntent().getStringExtra("id");
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mLvView = (ListView) findViewById(R.id.lv_list_view);
		((TextView)findViewById(R.id.tv_title)).setText("缴费详情");
		mBtnBack.setOnClickListener(this);
		adapter = new MyPayDetailAdapter(this, list);
		mLvView.setAdapter(adapter);
	}
	
	
	/**
	 * Ret 1 with a non-empty Data array replaces the list contents and refreshes the adapter. A
	 * null or empty array shows a toast and leaves any earlier rows in place. Any other Ret shows
	 * the server's Retdesc.
	 */
	private void listPayList(){
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.CENTER_MY_PAY_DETAIL,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						// The dialog closes before the Ret check, so it also closes for an error
						// reply.
						stopDialog();
						if (obj.getInteger("Ret") == 1) {
							String res = obj.getString("Data");
							List<PayDetailItem> items = 
							JSON.parseArray(res, PayDetailItem.class);
							if(items!=null && items.size()>0){
								// Clearing first means a repeated call replaces rows instead of
								// duplicating them.
								list.clear();
								for(PayDetailItem pi :items){
									list.add(pi);
								}
							adapter.notifyDataSetChanged();
							}else{
								Toast.makeText(getApplicationContext(), "暂无缴费记录详情", Toast.LENGTH_SHORT).show();
							}
						} else {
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
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
