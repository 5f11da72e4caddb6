/*
 * Loads a list of DisInfoItem entries from Config.DIS_INFO_PATH and opens a detail screen for the
 * one tapped. onCreate calls findView, which binds DisinfoAdapter to the list field and installs
 * the row click handler, then listDisInfos posts the request. When the response's Ret is 1, the
 * parsed Data array is appended to the list and the adapter is notified; any other Ret shows the
 * server's Retdesc as a toast. Tapping a row passes that item's id under the extra key "id", which
 * DisinfoDetailActivity reads to build its page address.
 */
package com.beltarex.wyb.ui.commu;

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
import com.beltarex.wyb.adapter.DisinfoAdapter;
import com.beltarex.wyb.model.DisInfoItem;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 优惠列表
 * 
 */
public class DisinfoActivity extends BaseActivity implements View.OnClickListener {
	private Button mBtnBack;
	private ListView mLvView;
	private List<DisInfoItem> list = new ArrayList<DisInfoItem>();

	private DisinfoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disinfo_list);
		findView();

		listDisInfos();
	}

	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.INVISIBLE);
		mLvView = (ListView) findViewById(R.id.lv_list_view);

		mBtnBack = (Button) findViewById(R.id.btn_back);
		((TextView) findViewById(R.id.tv_title)).setText("优惠");
		mBtnBack.setOnClickListener(this);
		adapter = new DisinfoAdapter(list, this);
		mLvView.setAdapter(adapter);

		mLvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position is used directly as an index into the list passed to the
				// adapter, so the two must stay in the same order.
				String ids = list.get(position).getId();
				Intent intent = new Intent(DisinfoActivity.this,
						DisinfoDetailActivity.class);
				intent.putExtra("id", ids);

				startActivity(intent);
			}
		});
	}

	private void listDisInfos() {
		showDialog();
		// No body parameters are added, so unlike the other requests in these screens this one
		// sends no user or community id.
		RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.DIS_INFO_PATH,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);

						if (obj.getInteger("Ret") == 1) {
							String res = obj.getString("Data");
							List<DisInfoItem> temps = JSON.parseArray(res,
									DisInfoItem.class);
							if (temps != null && temps.size() > 0) {

								// Items are appended without clearing first; listDisInfos is only
								// called once from onCreate, so the list starts empty.
								for (DisInfoItem dis : temps) {
									list.add(dis);
								}
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getApplicationContext(), "暂无数据",
										Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"), Toast.LENGTH_SHORT)
									.show();
						}
						// The dialog is closed after whichever branch ran, including the empty and
						// error-toast cases.
						stopDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(),
								"获取数据,请检查你的网络", Toast.LENGTH_SHORT).show();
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

		}

	}
}
