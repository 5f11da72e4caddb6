/*
 * Shows one community notice in full, taken from the static cn field that the list screen sets
 * before starting it. If cn is null, initData shows an error message and finishes at once.
 * Otherwise it fills in the title, the body and a date reformatted for display. The back button
 * closes the screen.
 */
package com.beltarex.wyb.ui.property;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selvanor.wyb.R;
import com.beltarex.wyb.model.CommNotice;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.ToolUtils;

public class CommNoticeDeatilActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set by CommNoticeActivity on a row tap, and it keeps the last chosen notice until another
	 * one is tapped.
	 */
	public static CommNotice cn;
	
	private Button mBtnBack;
	private TextView mTvTime;
	private TextView mTvContent;
	private TextView mTvNewsTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_notice_detail);
		findView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		mBtnBack= (Button) findViewById(R.id.btn_back);
		TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("小区公告");
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mTvContent = (TextView) findViewById(R.id.tv_content);
		this.mTvNewsTitle = (TextView) findViewById(R.id.tv_news_title);
		mBtnBack.setOnClickListener(this);
	}
	
	
	private void initData() {
		if (cn != null) {
			mTvContent.setText(cn.getContent());
			mTvNewsTitle.setText(cn.getTitle());
			// The create time is read in the pattern yyyy/MM/dd HH:mm:ss and shown as year, month
			// and day only, dropping the time of day.
			mTvTime.setText(ToolUtils.parseDate(cn.getCreatetime(),"yyyy/MM/dd HH:mm:ss","yyyy年MM月dd日"));
		}else{
			Toast.makeText(getApplicationContext(), "获取数据出错", Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}


	/**
	 * 响应点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back://返回按钮
			finish();
			break;
		}
	}
	
}
