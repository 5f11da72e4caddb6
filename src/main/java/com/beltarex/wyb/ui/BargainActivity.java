/*
 * Shows the bargain-goods list for the user's community. onCreate binds the ListView to an adapter
 * over the list field, then posts uid and com_id to fetch items. A successful response replaces
 * the list contents and refreshes the adapter. Tapping an item hands it to BargainPayActivity
 * through that class's static field and opens the detail screen with the item's goods id.
 */
package com.beltarex.wyb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.beltarex.wyb.adapter.BargainAdapter;
import com.beltarex.wyb.model.BargainItem;
import com.beltarex.wyb.ui.bargain.BargainDetailActivity;
import com.beltarex.wyb.ui.bargain.BargainPayActivity;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 一起砍价
 * @category com.beltarex.wyb.ui
 */
public class BargainActivity extends BaseActivity {

	/**
	 * The adapter and the click handler share this list, so a ListView position indexes directly
	 * into it.
	 */
	private List<BargainItem> list = new ArrayList<BargainItem>();
	private ListView mLvBargain;
	private BargainAdapter bargainAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bargain);
		// findView must run before listBargainList because the response callback refreshes
		// bargainAdapter, which findView creates.
		findView();
		listBargainList();
	}
	private void findView() {
		TextView text = (TextView) findViewById(R.id.tv_title);
		text.setText("一起砍价");
		mLvBargain = (ListView) findViewById(R.id.lv_list_view);
		bargainAdapter = new BargainAdapter(BargainActivity.this, list);
		mLvBargain.setAdapter(bargainAdapter);
		mLvBargain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				BargainItem bi = list.get(position);
				// The selected item is passed through a static field, not the intent, so the pay
				// screen reads whichever item was tapped last.
				BargainPayActivity.bi = bi;
				Intent intent = new Intent(BargainActivity.this,BargainDetailActivity.class);
				intent.putExtra("id", bi.getGood_uid());
				startActivity(intent);
			}
		});
	}
	private void listBargainList() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("com_id",App.getInstance().getComId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.SHOP_LIST_PATH, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				JSONObject obj = JSON.parseObject(result);
				// Ret 1 means success, and Data then holds a JSON array of items. Any other value
				// shows the server's Retdesc text.
				int ret = obj.getInteger("Ret");
				if (ret == 1) {					
					String data = obj.getString("Data");
					List<BargainItem> tempList= JSON.parseArray(data,BargainItem.class);
					// A null or empty array leaves the current list unchanged and only shows a "no
					// data" toast.
					if(tempList !=null && tempList.size()>0){						
						// The list is cleared and refilled in place so the adapter and the click
						// handler keep referring to the same list object.
						list.clear();
						for(BargainItem bi : tempList){
							list.add(bi);
						}
						bargainAdapter.setData(list);
						bargainAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();						
					}
				}else{
					Toast.makeText(getApplicationContext(),obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
				}
				// The loading dialog opened in listBargainList is closed on both the success and
				// the failure path.
				stopDialog();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(),"获取数据,请检查你的网络", Toast.LENGTH_SHORT).show();
				stopDialog();
			}
		});
	}
}
