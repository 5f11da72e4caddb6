/*
 * Community-sharing hub screen. Four buttons each open one sub-screen, and the activity itself is
 * the shared click listener that routes by view id. It extends Activity directly rather than
 * BaseActivity, so it has no loading dialog.
 */
package com.beltarex.wyb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.ui.commu.DisinfoActivity;
import com.beltarex.wyb.ui.commu.FreeRideListActivity;
import com.beltarex.wyb.ui.commu.OwnerCicleActivity;
import com.beltarex.wyb.ui.commu.UnusedActivity;

/**
 * 首页社区分享模块
 * @category com.beltarex.wyb.ui
 */
public class CommunityActivity extends Activity implements View.OnClickListener {
	
	/**
	 * These fields are kept only to register listeners. onClick identifies the button by its view
	 * id, not by these references.
	 */
	private Button mBtnCom1,mBtnCom2,mBtnCom3,mBtnCom4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community);
		findView();
	}
	private void findView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("社区分享");
		mBtnCom1 = (Button)findViewById(R.id.btn_com1);
		mBtnCom2 = (Button)findViewById(R.id.btn_com2);
		mBtnCom3 = (Button)findViewById(R.id.btn_com3);
		mBtnCom4 = (Button)findViewById(R.id.btn_com4);
		mBtnCom1.setOnClickListener(this);
		mBtnCom2.setOnClickListener(this);
		mBtnCom3.setOnClickListener(this);
		mBtnCom4.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each case starts its screen with no extras or flags, leaving this activity on the back
		// stack so Back returns here. Any id without a case is ignored.
		switch(v.getId()){
		case R.id.btn_com1://业主圈
			Intent intent1 = new Intent(CommunityActivity.this,OwnerCicleActivity.class);
			startActivity(intent1);
			break;
		case R.id.btn_com2://闲置交换
			Intent intent3 = new Intent(CommunityActivity.this,UnusedActivity.class);
			startActivity(intent3);
			break;
		case R.id.btn_com3://搭顺风车
			Intent intent2 = new Intent(CommunityActivity.this,FreeRideListActivity.class);
			startActivity(intent2);
			break;
		case R.id.btn_com4:
			Intent intent4 = new Intent(CommunityActivity.this,DisinfoActivity.class);
			startActivity(intent4);
			break;
		}
	}
}
