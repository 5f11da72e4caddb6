/*
 * Loads the community notice list for the current user and opens a detail screen for a tapped
 * notice. getList posts the user id. On success it replaces cns with the parsed items and sets a
 * fresh NoticeAdapter, which reads cns directly for every count and row. A row tap passes the
 * chosen notice to CommNoticeDeatilActivity through its static cn field before starting it, so the
 * detail screen relies on that assignment coming first.
 */
package com.beltarex.wyb.ui.property;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.beltarex.wyb.model.CommNotice;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 小区公告列表界面
 * 
 */
public class CommNoticeActivity extends BaseActivity implements View.OnClickListener{
	private ListView mLvView;//整体列表控件
	private Button mBtnBack;//返回按钮
	
	/**
	 * Starts empty, so the first adapter shows no rows until the load finishes.
	 */
	private List<CommNotice> cns = new ArrayList<CommNotice>();//公告集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_notice);
		findView();
		getList();
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		//显示左侧控件
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		mLvView = (ListView) findViewById(R.id.lv_list_view);
		mBtnBack= (Button) findViewById(R.id.btn_back);
		TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("小区公告");
		mBtnBack.setOnClickListener(this);
		
		// An adapter over the empty list is set straight away; getList sets a new one once data
		// arrives.
		mLvView.setAdapter(new NoticeAdapter());
		
		mLvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The static field must be set before startActivity, because the detail screen
				// reads it in onCreate and closes itself when it is null.
				CommNoticeDeatilActivity.cn = cns.get(position);
				Intent intent = new Intent(CommNoticeActivity.this,CommNoticeDeatilActivity.class);
				startActivity(intent);
			}
		});
	}
	
	
	/**
	 * 获取列表数据，在加载页面时调用
	 */
	private void getList() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.COMM_NOTICE_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						
						JSONObject obj = JSON.parseObject(result);
						if (obj.getInteger("Ret") == 1) {
							// Items come from the "Data" field. A null or empty array keeps the
							// current list and shows a no-data message.
							String data = obj.getString("Data");
							List<CommNotice> tempCns = JSON.parseArray(data, CommNotice.class);
							if (tempCns != null && tempCns.size() > 0) {
								CommNoticeActivity.this.cns = tempCns;
								// A new adapter instance is set rather than the old one being
								// notified; NoticeAdapter holds no list of its own and reads cns
								// on each call.
								mLvView.setAdapter(new NoticeAdapter());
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
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back://返回按钮
			finish();
			break;
		}
	}
	
	private class NoticeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return cns.size();
		}

		@Override
		public Object getItem(int position) {
			return cns.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StaticHolder holder = null;
			// A new row view gets a holder stored as its tag, and a recycled row takes its holder
			// back from that tag.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_list_comm_notice, null);
				holder = new StaticHolder();
				convertView.setTag(holder);
			}else{
				holder = (StaticHolder) convertView.getTag();
			}
			
			// The three text views are looked up again on every call, so the holder's fields are
			// refreshed even for recycled rows.
			holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			CommNotice cn = cns.get(position);
			// The row shows the notice's date description and its summary, while the full content
			// appears only on the detail screen.
			holder.mTvTime.setText(cn.getDateDesc());
			holder.mTvContent.setText(cn.getSummry());
			holder.mTvTitle.setText(cn.getTitle());
			return convertView;
		}
		
		class StaticHolder{
			TextView mTvTime;
			TextView mTvContent;
			TextView mTvTitle;
		}
		
	}

}
