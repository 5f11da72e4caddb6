/*
 * Shows the signed-in user's bank product orders in a list and opens a detail screen for a tapped
 * order. onCreate builds the views and binds the adapter to the shared list, then getList posts
 * the user id, parses the Data array of the reply and appends it to that same list. A tap copies
 * four fields of the order into a new ProductInfo and hands it over through MoneyDetailActivity's
 * static pi field. It then starts that screen with the order type as flag and my set to true.
 */
package com.beltarex.wyb.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvanor.wyb.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.beltarex.wyb.App;
import com.beltarex.wyb.adapter.MyBankAdapter;
import com.beltarex.wyb.model.ProductInfo;
import com.beltarex.wyb.model.ProductOrderInfo;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.ui.bank.MoneyDetailActivity;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的掌上银行 页面
 *
 */
public class MyBankActivity extends BaseActivity implements View.OnClickListener {
	
	private ListView mLvView;
	private Button mBtnBack;
	
	/**
	 * Backing list shared by reference with the adapter; server results are appended here and the
	 * adapter is then told to redraw.
	 */
	private List<ProductOrderInfo> list = new ArrayList<ProductOrderInfo>();
	private MyBankAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank);
		// findView must run before getList, because the reply callback uses adapter, which
		// findView creates.
		findView();
		getList();
	}

	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		mLvView = (ListView) findViewById(R.id.lv_list_view);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		((TextView)findViewById(R.id.tv_title)).setText("我的掌上银行");
		
		adapter = new MyBankAdapter(this, list);
		mLvView.setAdapter(adapter);
		
		mBtnBack.setOnClickListener(this);
		mLvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				System.out.println("click");
				// position indexes list directly, since list holds the same items the adapter
				// shows.
				ProductOrderInfo poi = list.get(position);
				
				ProductInfo pi = new ProductInfo();
				pi.setPid(poi.getPid());
				pi.setTitle(poi.getTitle());
				pi.setContent(poi.getContent());
				pi.setImg_path(poi.getImg_path());
				
				// The product reaches the detail screen through this static field rather than the
				// intent, so it must be set before startActivity.
				MoneyDetailActivity.pi = pi;
				
				Intent intent = new Intent(MyBankActivity.this,
						MoneyDetailActivity.class);
				// The order type is a numeric string; parseInt turns "2" into 2 and throws
				// NumberFormatException on anything non-numeric.
				intent.putExtra("flag", Integer.parseInt(poi.getType()));
				intent.putExtra("my", true);
				
				startActivity(intent);
			}
		});
	}


	private void getList() {
		// The progress dialog opened here is closed by stopDialog on each branch of both
		// callbacks.
		showDialog();
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.CENTER_MY_BANK, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						// Ret 1 means success with the rows in Data; any other value shows the
						// server's Retdesc text instead.
						if(obj.getInteger("Ret")==1){
							String data = obj.getString("Data");
							List<ProductOrderInfo> tempList = JSON.parseArray(data, ProductOrderInfo.class);
							if(tempList!=null && tempList.size()>0) {
								for(ProductOrderInfo poi : tempList){
									list.add(poi);
								}
								adapter.setData(list);
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getApplicationContext(), "暂无申请记录", Toast.LENGTH_SHORT).show();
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			finish();
			break;
		}
		}
	}
}
