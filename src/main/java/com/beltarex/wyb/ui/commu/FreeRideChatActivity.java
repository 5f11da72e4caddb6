/*
 * Shows one ride-share post and its replies. The post comes from the static field fr, which
 * FreeRideListActivity sets before starting this screen, and onCreate closes at once when it is
 * null. findView must run before initDataInfo, because initDataInfo uses the views and bitmapUtils
 * that findView creates. initDataInfo fills the header from fr, attaches the adapter and then
 * calls listFreeRideReplys, which posts the post's pid and reloads the reply list. The right
 * button opens FreeRideChatAddActivity with request code 2, and a result code of 2 reloads the
 * replies.
 */
package com.beltarex.wyb.ui.commu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvanor.wyb.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.beltarex.wyb.adapter.FreeRideChatAdapter;
import com.beltarex.wyb.model.FreeRide;
import com.beltarex.wyb.model.FreeRideReply;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.ToolUtils;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

public class FreeRideChatActivity extends BaseActivity implements
		View.OnClickListener {
	private Button mBtnBack, mBtnNext;
	private ImageView mIvHead;
	private TextView mTvName, mTvType, mTvRecount, mTvContent, mTvCar,
			mTvCreateTime, mTvStart, mTvEnd, mTvStartTime, mTvTel, mTvCarType;
	private ListView mLvView;
	private BitmapUtils bitmapUtils;
	/**
	 * Backing list handed to the adapter. A successful load with at least one reply clears and
	 * refills it, so a response with no replies leaves the previously shown entries in place.
	 */
	private List<FreeRideReply> list = new ArrayList<FreeRideReply>();
	private FreeRideChatAdapter adapter;

	/**
	 * 当前的行程
	 */
	public static FreeRide fr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_ride_chat);
		// Returning here skips findView and the network request, so nothing reads the missing
		// post.
		if (fr == null) {
			finish();
			return;
		}
		findView();
		initDataInfo();

	}

	private void initDataInfo() {
		// 头像
		if (fr.getHead_img() != null && !"".equals(fr.getHead_img())) {
			// The image URL is Config.IMG_PATH followed by the post's head image path. bitmapUtils
			// shows nopic while loading and on failure, as configured in findView.
			bitmapUtils.display(mIvHead, Config.IMG_PATH
					+ fr.getHead_img());
		} else {
			mIvHead.setImageResource(R.drawable.nopic);
		}

		// 类型
		if (fr.getType().equals("0")) { // 找车主
			mTvType.setText("找车主");
			mTvType.setBackgroundResource(R.color.green);
		} else { // 找乘客
			// Every type value other than "0" lands here.
			mTvType.setText("找乘客");
			mTvType.setBackgroundResource(R.color.yellow);
		}

		// 姓名
		mTvName.setText(fr.getName());
		// 时间
		mTvCreateTime.setText(ToolUtils.getDateDesc(fr.getCreate_time(), null));
		// 回复数量
		mTvRecount.setText(fr.getRecount() + "回复");
		// 内容
		mTvContent.setText("留言: " + fr.getContent());
		// 车牌
		mTvCar.setText("车牌号: " + fr.getCar());
		// 起点
		mTvStart.setText("起点: " + fr.getStart());
		// 终点
		mTvEnd.setText("终点: " + fr.getEnd());
		// 出发时间
		mTvStartTime.setText("出发时间: "
				+ ToolUtils.parseDate(fr.getDeparture_time(),
						"yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
		// 联系电话
		if (fr.getCar_tel() == null || fr.getCar_tel().equals("")) { // 如果联系电话为空则隐藏
			// GONE removes the row from the layout, so no blank gap is left where the phone line
			// would be.
			mTvTel.setVisibility(View.GONE);
		} else {
			mTvTel.setText("联系电话：" + fr.getCar_tel());
		}
		// 车型
		if (fr.getCar_type() == null || fr.getCar_type().equals("")) {
			mTvCarType.setVisibility(View.GONE);
		} else {
			mTvCarType.setText("车型：" + fr.getCar_type());
		}

		// The adapter is created before the request is sent, so the response callback always finds
		// a non-null adapter to update.
		adapter = new FreeRideChatAdapter(this, list);
		mLvView.setAdapter(adapter);
		// 拉取回复列表
		listFreeRideReplys();
	}

	/**
	 * 获取组件
	 */
	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
		mLvView = (ListView) findViewById(R.id.lv_list_view);

		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnNext = (Button) findViewById(R.id.btn_right);

		((TextView) findViewById(R.id.tv_title)).setText("顺风车");

		// 获取信息标题组件
		mIvHead = (ImageView) findViewById(R.id.iv_head_img);

		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvType = (TextView) findViewById(R.id.tv_type);

		mTvStart = (TextView) findViewById(R.id.tv_start);
		mTvEnd = (TextView) findViewById(R.id.tv_end);

		mTvStartTime = (TextView) findViewById(R.id.tv_start_time);
		mTvCar = (TextView) findViewById(R.id.tv_car);

		mTvCreateTime = (TextView) findViewById(R.id.tv_create_time);
		mTvRecount = (TextView) findViewById(R.id.tv_recount);
		mTvContent = (TextView) findViewById(R.id.tv_content);

		mTvTel = (TextView) findViewById(R.id.tv_tel);
		mTvCarType = (TextView) findViewById(R.id.tv_car_type);
		findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);

		mBtnNext.setText("回复");
		mBtnNext.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);

		bitmapUtils = new BitmapUtils(getApplicationContext());
		bitmapUtils.configDefaultLoadingImage(R.drawable.nopic);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);

		registerForContextMenu(mBtnNext);
	}

	/**
	 * 顺风车回复
	 */
	private void listFreeRideReplys() {
		// 网络
		showDialog();
		RequestParams params = new RequestParams();
		// pid is the post's id, and the server returns only that post's replies.
		params.addBodyParameter("pid", fr.getPid());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.FREE_RIDE_REPLY_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						// 解析
						JSONObject obj = JSON.parseObject(result);
						
						Integer ret = obj.getInteger("Ret");
						// A Ret of 1 marks success, and Data then holds a JSON array of replies.
						// For any other value, Retdesc holds the message shown to the user.
						if (ret == 1) { // 请求成功
							String res = obj.getString("Data");

							List<FreeRideReply> frrs = JSON.parseArray(res,
									FreeRideReply.class);
							// 列表
							if (frrs != null && frrs.size() > 0) {
								// The list is cleared only when replies arrived.
								list.clear();
								for (FreeRideReply frr : frrs) {
									list.add(frr);
								}
							} 
							// The adapter is refreshed even when no replies came back, so it stays
							// bound to the same list either way.
							adapter.setData(list);
							adapter.notifyDataSetChanged();
						} else { // 请求失败
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT).show();
						}
						// Runs after both branches, closing the dialog opened by showDialog.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes are 2 to match startActivityForResult(intent, 2) below and setResult(2),
		// which FreeRideChatAddActivity calls after a successful post.
		if (requestCode == 2 && resultCode == 2) {
			listFreeRideReplys();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right: // 添加回复事件
			Intent intent = new Intent(this, FreeRideChatAddActivity.class);
			// FreeRideChatAddActivity reads this id back from the "freeRideId" extra and sends it
			// as the reply's pid.
			intent.putExtra("freeRideId", fr.getPid());
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}

}
