/*
 * Shows the property-services home: a title with the community name, five feature buttons plus a
 * user-center button, and an image carousel. onCreate wires the views in findView and then calls
 * listHomeImg, which posts to the home-image endpoint and appends the returned images to newsHome,
 * the list given to the carousel adapter. The carousel's auto-flow timer starts once images arrive
 * and is stopped and restarted on pause and resume only while the list is non-empty. Page switches
 * move a three-dot indicator, and a 99 result from the user center closes this screen and opens
 * login.
 */
package com.beltarex.wyb.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.beltarex.wyb.adapter.ViewFlowAdapter;
import com.beltarex.wyb.model.HomeImage;
import com.beltarex.wyb.ui.center.LoginActivity;
import com.beltarex.wyb.ui.center.UserCenterActivity;
import com.beltarex.wyb.ui.property.AdviceListActivity;
import com.beltarex.wyb.ui.property.CommNoticeActivity;
import com.beltarex.wyb.ui.property.PayActivity;
import com.beltarex.wyb.ui.property.PropertyBriefActivity;
import com.beltarex.wyb.ui.property.RepairListActivity;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.ViewFlow;

/**
 * PropertyActivity 便捷物业
 */
public class PropertyActivity extends Activity implements View.OnClickListener {
	/**
	 * Backing list for the carousel; filled only by listHomeImg's success callback and read by the
	 * adapter, the dot updater and the timer checks.
	 */
	private List<HomeImage> newsHome = new ArrayList<HomeImage>();
	// 社区公告、物业简介、缴费提醒、报修投诉、意见箱
	private Button mBtnPublic, mBtnBrief, mBtnMoeny, mBtnRepair, mBtnAdvice,
			mBtnRight;
	private ViewFlow viewFlow;
	private View dot0, dot1, dot2;
	private ViewFlowAdapter viewFlowAdapter;

	/**
	 * 获取首页广告
	 */
	private void listHomeImg() {
		// The request carries no parameters.
		RequestParams params = new RequestParams();

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.HOME_IMAG_PATH, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						// Expects Ret 1 with Data as a JSON array of HomeImage; any other Ret
						// shows Retdesc in a toast.
						if (obj.getInteger("Ret") == 1) {
							String data = obj.getString("Data");
							List<HomeImage> imgs = JSON.parseArray(data,
									HomeImage.class);
							// A null or empty Data list leaves newsHome and the timer untouched.
							if (imgs != null && imgs.size() > 0) {
								for (HomeImage hi : imgs) {
									newsHome.add(hi);
									System.out.println(hi.getType() + ":"
											+ hi.getId());
								}
								// Items were appended to the list given to the adapter in
								// findView, so the adapter is told to refresh, then the carousel
								// starts flowing.
								viewFlowAdapter.notifyDataSetChanged();
								viewFlow.startAutoFlowTimer();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"), Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						// A network failure only shows a toast; nothing is retried.
						Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property);
	
			// findView must run first, because the image callback uses the viewFlowAdapter and
			// viewFlow it assigns.
			findView();
			listHomeImg();
	}

	private void findView() {
		((TextView) findViewById(R.id.tv_title)).setText(App.getInstance().getComName());
		// fl_right is made visible for this screen.
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
		// 各功能按钮
		mBtnPublic = (Button) findViewById(R.id.btn_public);
		mBtnBrief = (Button) findViewById(R.id.btn_brief);
		mBtnMoeny = (Button) findViewById(R.id.btn_money);
		mBtnRepair = (Button) findViewById(R.id.btn_repair);
		mBtnAdvice = (Button) findViewById(R.id.btn_advice);
		mBtnRight = (Button) findViewById(R.id.btn_right);
		// 轮播图及点
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		dot0 = findViewById(R.id.dot_0);
		dot1 = findViewById(R.id.dot_1);
		dot2 = findViewById(R.id.dot_2);

		mBtnPublic.setOnClickListener(this);
		mBtnBrief.setOnClickListener(this);
		mBtnMoeny.setOnClickListener(this);
		mBtnRepair.setOnClickListener(this);
		mBtnAdvice.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);

		// The adapter receives newsHome itself, which listHomeImg later grows in place.
		viewFlowAdapter = new ViewFlowAdapter(this, newsHome);
		viewFlow.setAdapter(viewFlowAdapter);
		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int position) {
				// The position is taken modulo the image count before choosing a dot; with three
				// images, position 4 gives dot 1.
				updateDots(position % newsHome.size());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The timer is only touched when images exist, so a screen with no images never starts it.
		if (newsHome.size() > 0) {
			viewFlow.startAutoFlowTimer();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (newsHome.size() > 0) {
			viewFlow.stopAutoFlowTimer();
		}
	}

	/**
	 * Resets all three dots to normal and then focuses the one for the given index; an index above
	 * 2 leaves every dot normal, so only the first three images have an indicator.
	 */
	private void updateDots(int selecrtPostion) {
		dot0.setBackgroundResource(R.drawable.dot_normal);
		dot1.setBackgroundResource(R.drawable.dot_normal);
		dot2.setBackgroundResource(R.drawable.dot_normal);
		switch (selecrtPostion) {
		case 0:
			dot0.setBackgroundResource(R.drawable.dot_focused);
			break;
		case 1:
			dot1.setBackgroundResource(R.drawable.dot_focused);
			break;
		case 2:
			dot2.setBackgroundResource(R.drawable.dot_focused);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 99 is the user-center launch from onClick; a result of 99 from there closes this
		// screen and opens LoginActivity, and any other result is ignored.
		if (requestCode == 99 && resultCode == 99) {
			finish();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_money:
			Intent intent3 = new Intent(this, PayActivity.class);
			startActivity(intent3);
			break;
		case R.id.btn_public://查看公告
			Intent intent1 = new Intent(this, CommNoticeActivity.class);
			startActivity(intent1);
			break;
		case R.id.btn_brief://物业简介
			Intent intent2 = new Intent(this, PropertyBriefActivity.class);
			startActivity(intent2);
			break;
		case R.id.btn_repair:
			Intent intent4 = new Intent(this, RepairListActivity.class);
			startActivity(intent4);
			break;
		case R.id.btn_advice:
			Intent intent5 = new Intent(this, AdviceListActivity.class);
			startActivity(intent5);
			break;
		case R.id.btn_right:
			Intent intent = new Intent(this, UserCenterActivity.class);
			// Started for a result so that onActivityResult can react to code 99 from the user
			// center.
			startActivityForResult(intent, 99);
			break;
		}
	}
}
