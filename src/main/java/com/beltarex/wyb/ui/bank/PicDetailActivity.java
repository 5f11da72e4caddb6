/*
 * Shows one of several static photo lists in a swipeable ViewFlow and lets the user delete the
 * photo on screen. The caller passes "flag" to choose which list to use (1 to 5) and "index" for
 * the photo to open on. A delete removes the path from that shared list and deletes its file, so a
 * caller such as PersonalAddActivity sees the change when it rebuilds from its own list. The
 * screen closes when the list becomes empty.
 */
package com.beltarex.wyb.ui.bank;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvanor.wyb.R;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.ui.commu.OwnerCicleAddActivity;
import com.beltarex.wyb.ui.commu.UnusedAddActivity;
import com.beltarex.wyb.ui.commu.UnusedEditActivity;
import com.beltarex.wyb.ui.property.RepairAddActivity;
import com.beltarex.wyb.util.ToolUtils;

import java.io.File;
import java.util.ArrayList;

import org.taptwo.android.widget.ViewFlow;

/**
 * 多个图片的查看以及删除
 * **/
public class PicDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private Button mBtnBack;
	private Button mBtnNext;
	private ViewFlow viewFlow;
	/**
	 * This is the caller's own static list, not a copy, so removals here change it directly.
	 */
	private ArrayList<String> pics;
	private ImageAdapter imageAdapter = null;
	private int index = 0 ;
	private int flag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_details);
		findView();
	}
	
	private void findView() {
		((TextView) findViewById(R.id.tv_title)).setText("编辑");
		this.index = getIntent().getExtras().getInt("index");
		this.flag  = getIntent().getExtras().getInt("flag" , 0);
		
		// A missing flag defaults to 0 and calls finish(). Setup still goes on with pics null, as
		// it also does for flags outside 1 to 5, and getCount then reports 0.
		if(flag == 0) {
			Toast.makeText(getApplicationContext(), "启动页面错误", Toast.LENGTH_SHORT).show();
			finish();
		}
		// 根据来源页面选择图片列表
		switch (flag) {
		case 1:
			pics = UnusedAddActivity.pics;
			break;
		case 2:
			pics = OwnerCicleAddActivity.pics;
			break;
		case 3:
			pics = PersonalAddActivity.pics;
			break;
		case 4:
			pics = UnusedEditActivity.pics;
			break;
		case 5:
			pics = RepairAddActivity.pics;
			break;
		default:
			break;
		}
		
		System.out.println(index);
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
		
		((ImageView) findViewById(R.id.iv_img)).setImageResource(R.drawable.icon_delete);
		
		this.mBtnBack = (Button) findViewById(R.id.btn_back);
		this.mBtnNext = (Button) findViewById(R.id.btn_right);
		this.viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		
		mBtnBack.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		
		imageAdapter = new ImageAdapter();
		viewFlow.setAdapter(imageAdapter);
		viewFlow.setSelection(index);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			// Deletes the photo currently shown, not the one the screen opened on, because the
			// user may have swiped.
			index = viewFlow.getSelectedItemPosition();
			System.out.println("Delete : " + index);
			String path = pics.remove(index);
			// A new adapter is set so that ViewFlow reads the shortened list again.
			imageAdapter = new ImageAdapter();
			viewFlow.setAdapter(imageAdapter);
			try {
				File f = new File(path);
				f.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// With no photos left, the screen closes and returns to the caller.
			if(pics.size() == 0){
				finish();
			}
			break;
		default:
			break;
		}		
	}
	
	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pics == null ? 0 : pics.size();
		}

		@Override
		public Object getItem(int position) {
			return pics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(PicDetailActivity.this, R.layout.item_image, null);
			}
			ImageView mIvImge = (ImageView) convertView.findViewById(R.id.iv_img);
			// Each page decodes a reduced bitmap from its path on every getView call; convertView
			// only saves inflating the layout again.
			mIvImge.setImageBitmap(ToolUtils.getSmallBitmap(pics.get(position)));
			return convertView;
		}

	}
	
}
