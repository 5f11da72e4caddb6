/*
 * Shows the community's second-hand item listings, fetched from the server page by page, and lets
 * the user open an item or go to the screen for posting a new one. Every fetch goes through
 * listUnused with a flag. "init" replaces the list, "more" appends the rows after the last item's
 * pid, and "refresh" puts the rows before the first item's pid in front. The adapter shows the
 * same list field, and refresh replaces that field with a new list, so the adapter is handed the
 * list again after each load. Request codes 88 (detail) and 99 (add) come back through
 * onActivityResult.
 */
package com.beltarex.wyb.ui.commu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.beltarex.wyb.adapter.UnusedThingAdapter;
import com.beltarex.wyb.model.UnusedThing;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.view.CustomListView;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

public class UnusedActivity extends BaseActivity implements View.OnClickListener {
	private CustomListView mLvUnused;
	/**
	 * Rows in display order. A refresh replaces this object with a new list rather than changing
	 * it, so the adapter has to be given it again.
	 */
	private List<UnusedThing> list = new ArrayList<UnusedThing>();
	private Button mBtnBack, mBtnNext;
	private UnusedThingAdapter adapter;
	/**
	 * Cleared only when a "more" request returns no rows. Nothing in this class sets it back to
	 * true, so after that every pull-up just shows the "no more data" toast.
	 */
	private boolean loadingMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unused_thing);
		Log.e("AndroidRuntime", "UnusedActivity");
		findView();
		listUnused("init", "");
	}

	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText("闲置品交易");
		mLvUnused = (CustomListView) findViewById(R.id.lv_list_view);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnNext = (Button) findViewById(R.id.btn_right);
		mBtnBack.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);

		((ImageView) findViewById(R.id.iv_img))
				.setImageResource(R.drawable.add_pressed);

		adapter = new UnusedThingAdapter(UnusedActivity.this, list);
		mLvUnused.setAdapter(adapter);
		mLvUnused.setOnItemClickListener(new AdapterView.OnItemClickListener() {//闲置品列表点击
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one higher than list indexes, so position 1 maps to
				// list.get(0).
				UnusedThing ut = list.get(position - 1);
				// Only state "1" opens the detail screen. The item is passed through the static
				// UnunsedDetailActivity.ut field, not the Intent. Any other state only shows a
				// toast that the deal is done.
				if (ut.getState().equals("1")) {
					UnunsedDetailActivity.ut = ut;
					Intent intent = new Intent(UnusedActivity.this,
							UnunsedDetailActivity.class);
					startActivityForResult(intent, 88);
				}else
					Toast.makeText(getApplicationContext(), "交易已经完成", Toast.LENGTH_SHORT).show();
			}

		});
		mLvUnused.setonLoadListener(new CustomListView.OnLoadListener() {

			@Override
			public void onLoad() {
				if (loadingMore) {
					// The last item's pid is the paging cursor. With nothing loaded yet, there is
					// no cursor, so it falls back to a full "init" load.
					if (list != null && list.size() > 0)
						listUnused("more", list.get(list.size() - 1).getPid());
					else
						listUnused("init", "");
				} else {
					Toast.makeText(getApplicationContext(), "没有更多数据",
							Toast.LENGTH_SHORT).show();
					mLvUnused.onLoadComplete();
				}
			}
		});
		mLvUnused.setonRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The first item's pid marks the newest row already held.
				if (list != null && list.size() > 0)
					listUnused("refresh", list.get(0).getPid());
				else
					listUnused("init", "");
			}
		});
	}

	/**
	 * Posts the community id, the flag and the unid cursor. A progress dialog shows until either
	 * callback runs. Both callbacks end the load and refresh indicators, whichever one started the
	 * request.
	 */
	private void listUnused(final String flag, String unid) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("com_id", App.getInstance().getComId());
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("unid", unid);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.UNUSED_THIND_LIST,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						// Ret 1 means success, and Data holds a JSON array of items. Otherwise the
						// server's Retdesc text is shown.
						if (obj.getInteger("Ret") == 1) {
							String res = obj.getString("Data");
							List<UnusedThing> tempUts = JSON.parseArray(res,
									UnusedThing.class);
							if (tempUts != null && tempUts.size() > 0) {
								if (flag.equals("init")) {
									list.clear();
									for (UnusedThing ut : tempUts)
										list.add(ut);
								} else if (flag.equals("more")) {
									for (UnusedThing ut : tempUts)
										list.add(ut);
								} else if (flag.equals("refresh")) {
									List<UnusedThing> newList = new ArrayList<UnusedThing>();
									for (UnusedThing ut : tempUts)
										newList.add(ut);
									for (UnusedThing ut : list)
										newList.add(ut);
									// New rows come first, then the existing ones. For example, 2
									// new rows and 10 held rows give 12, with the new ones at the
									// top.
									list = newList;
								}
								adapter.setData(list);
								adapter.notifyDataSetChanged();
							} else {
								if (flag.equals("more")) {
									// An empty "more" page ends paging for the rest of this
									// screen's life.
									loadingMore = false;
									Toast.makeText(getApplicationContext(),
											"没有更多数据", Toast.LENGTH_SHORT)
											.show();
								} else if (flag.equals("refresh"))
									Toast.makeText(getApplicationContext(),
											"暂无数据更新", Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(getApplicationContext(),
											"暂无数据", Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"), Toast.LENGTH_SHORT)
									.show();
						}
						stopDialog();
						mLvUnused.onLoadComplete();
						mLvUnused.onRefreshComplete();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络",
								Toast.LENGTH_SHORT).show();
						mLvUnused.onLoadComplete();
						mLvUnused.onRefreshComplete();
						stopDialog();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The add screen sets result 99 only after a successful submit, so a refresh from the
		// first item's pid picks up the new post. A result of 88 from the detail screen only
		// redraws the current rows and does not fetch.
		if (requestCode == 99 && resultCode == 99) {
			if (list != null && list.size() > 0)
				listUnused("refresh", list.get(0).getPid());
			else
				listUnused("init", "");
		} else if (requestCode == 88 && resultCode == 88) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_right:
			Intent intent = new Intent(UnusedActivity.this,
					UnusedAddActivity.class);
			startActivityForResult(intent, 99);
			break;
		}
	}

}
