/*
 * Lists the ride-share posts of the user's community and leads to the detail and add screens.
 * listFreeRide posts the community id from App and replaces the contents of frs with the returned
 * posts. Tapping a row stores that post in FreeRideChatActivity.fr before starting that screen,
 * because it reads the post from the static field rather than from the intent. The right button
 * opens a context menu, and its two items start FreeRideAddActivity with a "flag" extra of 0 or 1
 * and request code 2. A result code of 2 reloads the list.
 */
package com.beltarex.wyb.ui.commu;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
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
import com.beltarex.wyb.adapter.FreeRideAdapter;
import com.beltarex.wyb.model.FreeRide;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

/*
 *  显示顺风车列表//找顺风车
 */
public class FreeRideListActivity extends BaseActivity implements
		View.OnClickListener {
	private Button mBtnBack, mBtnNext;
	private ListView mLvView;
	private FreeRideAdapter freeRideAdapter;
	/**
	 * The adapter is built over this list, so a row position in the click listener indexes
	 * directly into it.
	 */
	private List<FreeRide> frs = new ArrayList<FreeRide>();

	// 说明是找车主
	public static int FLAG_REQUEST_FOR_DRIVER = 0;
	// 说明找乘客
	public static int FLAG_REQUEST_FOR_PASSAGER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_ride_list);
		findView();
		listFreeRide();

	}

	/**
	 * 找控件
	 */
	private void findView() {

		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
		mLvView = (ListView) findViewById(R.id.lv_list_view);

		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnNext = (Button) findViewById(R.id.btn_right);

		((TextView) findViewById(R.id.tv_title)).setText("顺风车");

		findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);

		mBtnNext.setText("添加");
		mBtnNext.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		freeRideAdapter = new FreeRideAdapter(this, frs);
		mLvView.setAdapter(freeRideAdapter);
		mLvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Must be set before startActivity, because FreeRideChatActivity closes itself
				// when fr is null.
				FreeRideChatActivity.fr = frs.get(position);
				// 点击跳转页面
				Intent intent = new Intent(FreeRideListActivity.this,
						FreeRideChatActivity.class);
				startActivity(intent);

			}
		});
		// 注册点击时显示菜单
		registerForContextMenu(mBtnNext);
	}

	/**
	 * 获取顺风车列表
	 */
	private void listFreeRide() {
		// 网络
		showDialog();
		RequestParams params = new RequestParams();
		// com_pid limits the request to the community whose id App currently holds.
		params.addBodyParameter("com_pid", App.getInstance().getComId());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.FREE_RIDE_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						// 解析
						JSONObject obj = JSON.parseObject(result);
						Integer ret = obj.getInteger("Ret");
						if (ret == 1) { // 请求成功
							String res = obj.getString("Data");
							System.out.println(res);
							List<FreeRide> tempFrs = JSON.parseArray(res,
									FreeRide.class);
							// 列表
							if (tempFrs != null && tempFrs.size() > 0) {
								// Unlike the reply screen, an empty result shows a "no data" toast
								// here and leaves the previously listed posts unchanged.
								frs.clear();
								for (FreeRide fr : tempFrs) {
									frs.add(fr);
								}
								// setData receives the same list instance the adapter already
								// holds, and notifyDataSetChanged redraws the rows.
								freeRideAdapter.setData(frs);
								freeRideAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getApplicationContext(), "暂无数据",
										Toast.LENGTH_SHORT).show();
							}
						} else { // 请求失败
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT).show();
						}
						stopDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 网络出错
						Toast.makeText(getApplicationContext(),
								"获取数据,请检查你的网络", Toast.LENGTH_SHORT).show();
						stopDialog();
					}
				});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 1 and 2 are the values onContextItemSelected switches on.
		menu.add(0, 1, 0, "找车主");
		menu.add(0, 2, 0, "找乘客");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1: // 代表找车主
			Intent intent1 = new Intent(FreeRideListActivity.this,
					FreeRideAddActivity.class);
			// FLAG_REQUEST_FOR_DRIVER is 0, which matches type "0" that FreeRideChatActivity
			// labels as seeking a driver.
			intent1.putExtra("flag", FLAG_REQUEST_FOR_DRIVER);
			startActivityForResult(intent1, 2);
			break;
		case 2: // 代表找乘客
			Intent intent2 = new Intent(FreeRideListActivity.this,
					FreeRideAddActivity.class);
			intent2.putExtra("flag", FLAG_REQUEST_FOR_PASSAGER);
			startActivityForResult(intent2, 2);
			break;

		default:
			break;
		}
		// Returns true for every item, including ids that match no case.
		return true;
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both menu items use request code 2, so a result code of 2 from either add flow reloads
		// the list.
		if (requestCode == 2 && resultCode == 2) {
			listFreeRide();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right: // 点击事件显示菜单
			// The button was registered for a context menu in findView, so a plain tap opens the
			// same menu that onCreateContextMenu builds.
			mBtnNext.showContextMenu();
			break;
		default:
			break;
		}
	}
}
