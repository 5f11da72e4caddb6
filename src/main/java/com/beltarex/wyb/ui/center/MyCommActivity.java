/*
 * Shows the signed-in user's residence details, read once from the App's cached UserInfo: name,
 * property, community, building, unit, floor and room. findView must run before initDataInfo,
 * since it assigns the text views that method fills. Nothing is filled in if no user info is
 * cached.
 */
package com.beltarex.wyb.ui.center;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.App;
import com.beltarex.wyb.model.UserInfo;
import com.beltarex.wyb.ui.BaseActivity;

/**
 * 我的小区
 *
 */
public class MyCommActivity extends BaseActivity implements View.OnClickListener{
	
	private Button mBtnBack;
	private TextView mTvPersonName;
	private TextView mTvProName;
	private TextView mTvComName;
	private TextView mTvFloor;
	private TextView mTvUnit;
	private TextView mTvFloorAndRoom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comm);
		findView();
		initDataInfo();
	}

	private void initDataInfo() {
		if(App.getInstance().getUserInfo()!=null) {
			UserInfo user = App.getInstance().getUserInfo();
			mTvPersonName.setText(user.getNick_name());
			mTvProName.setText(user.getPro_name());
			mTvComName.setText(user.getCom_name());
			// Building and unit numbers get the suffixes 栋 and 单元 appended, so "5" becomes "5栋".
			mTvFloor.setText(user.getFloor()+"栋");
			mTvUnit.setText(user.getUnit()+"单元");
			// A one-character floor gets a leading zero, so floor "3" with room "02" shows as
			// "03-02", while floor "12" shows as "12-02".
			if(user.getFloors().length()==1) {
				mTvFloorAndRoom.setText("0"+user.getFloors()+"-"+user.getRoom());
			} else {
				mTvFloorAndRoom.setText(user.getFloors()+"-"+user.getRoom());
			}
		}
		
	}

	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mTvPersonName = (TextView) findViewById(R.id.tv_person_name);
		mTvProName = (TextView) findViewById(R.id.tv_property_name);
		mTvComName = (TextView) findViewById(R.id.tv_comm_name);
		mTvFloor = (TextView) findViewById(R.id.tv_floor);
		mTvUnit = (TextView) findViewById(R.id.tv_unit);
		mTvFloorAndRoom = (TextView) findViewById(R.id.tv_floors_and_room);
		
		((TextView)findViewById(R.id.tv_title)).setText("我的小区");
		
		mBtnBack.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back : {
			finish();
			break;
		}
		}
	}
}
