/*
 * Lists the signed-in user's payment records and opens a detail screen for a tapped one. findView
 * binds the shared list to MyPayAdapter before getList fetches records by person id, so appending
 * to the list and calling notifyDataSetChanged shows them. Tapping a row passes that record's id
 * as the "id" extra to MyPayDetailActivity. The right button opens YuJiaoJiLvActivity.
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
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.beltarex.wyb.App;
import com.beltarex.wyb.adapter.MyPayAdapter;
import com.beltarex.wyb.model.MyPayItem;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

public class MyPayActivity extends BaseActivity implements View.OnClickListener{
	private Button mBtnBack,mBtnRight;
	private ListView mLvView;
	/**
	 * This same instance is handed to the adapter in findView, so records are added to it in place
	 * rather than by assigning a new list.
	 */
	private List<MyPayItem> list = new ArrayList<MyPayItem>();
	private MyPayAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_my_pay);
		findView();		
		getList();
	}
	
	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);
		mLvView = (ListView) findViewById(R.id.lv_list_view);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		((TextView)findViewById(R.id.tv_title)).setText("我的缴费");
		mBtnRight = (Button) findViewById(R.id.btn_right);
		mBtnRight.setText("预交记录");
		adapter = new MyPayAdapter(this, list);
		mBtnBack.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
		mLvView.setAdapter(adapter);
		mLvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyPayActivity.this, MyPayDetailActivity.class);
				// Forwards the id of the record at the tapped position under the key "id", which
				// MyPayDetailActivity reads back.
				intent.putExtra("id", list.get(position).getId());
				startActivity(intent);
			}
		});
	}

		/**
		 * Posts the person id as uid. Ret 1 with a non-empty Data array appends every record and
		 * refreshes the list. A null or empty array shows a no-records toast, and any other Ret
		 * shows Retdesc. Nothing is cleared first, so each call adds to rows already shown.
		 */
		private void getList(){
			showDialog();
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", App.getInstance().getPersonId());
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					Config.CENTER_MY_PAY,
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							JSONObject obj = JSON.parseObject(result);
							if (obj.getInteger("Ret") == 1) {
								String data = obj.getString("Data");
								System.out.println(data);
								List<MyPayItem> tempList = JSON.parseArray(data,
										MyPayItem.class);
								if (tempList != null && tempList.size() > 0) {
									for (MyPayItem item : tempList) {
										list.add(item);
									}
									adapter.notifyDataSetChanged();
								}else{
									Toast.makeText(getApplicationContext(), "暂无缴费记录", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getApplicationContext(), obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
							}
							// The dialog is closed here after either branch, and in onFailure for
							// network errors.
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
			case R.id.btn_right:
				Intent intent = new Intent(this,YuJiaoJiLvActivity.class);
				startActivity(intent);
				break;
			}
		}
}
