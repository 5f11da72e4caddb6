/*
 * Picks an item's condition grade from a fixed list. The caller passes the current grade as the
 * "text" extra, and the adapter marks the row whose label equals it with a flag icon. Tapping a
 * row returns that row's label. The back button closes the screen without setting a result.
 */
package com.beltarex.wyb.ui.commu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.ui.BaseActivity;

/**
 * Lists ten condition grades and returns the chosen one as the "text" extra with result code 99.
 */
public class NewAndOldActivity extends BaseActivity implements View.OnClickListener {
	private Button mBtnBack;
	private ListView mLvMain;

	private String[] oldAndNews = { "全新", "九成新", "八成新", "七成新", "六成新",
			"五成新", "四成新", "三成新", "二成新", "一成新" };
	/**
	 * onCreate overwrites this initial value with the "text" extra. getStringExtra returns null
	 * when the extra is absent, and then no row is marked.
	 */
	private String defalut = "六成新";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unused_old_and_new);
		defalut = this.getIntent().getStringExtra("text");
		findView();
	}

	/**
	 * 找控件
	 */
	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText("新旧程度");

		mBtnBack = (Button) findViewById(R.id.btn_back);
		mLvMain = (ListView) findViewById(R.id.lv_list_view);

		mBtnBack.setOnClickListener(this);

		mLvMain.setAdapter(new NewAndOldAdapter());
		mLvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map straight to array indexes, because getCount returns the array
				// length.
				String text = oldAndNews[position];
				Intent intent = new Intent();
				intent.putExtra("text", text);
				setResult(99, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 点击返回事件
			finish();
			break;
		default:
			break;
		}
	}

	private class NewAndOldAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return oldAndNews.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the label; the click listener reads the label from
			// oldAndNews itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused. The flag's visibility is set on every pass, so a reused
			// row never keeps a stale mark.
			if (convertView == null) {
				convertView = View.inflate(NewAndOldActivity.this,
						R.layout.item_ununsed_old_and_new_list, null);
			}

			TextView mTvInfo = (TextView) convertView.findViewById(R.id.tv_info);
			ImageView mIvFlag = (ImageView) convertView
					.findViewById(R.id.iv_flag);
			mTvInfo.setText(oldAndNews[position]);
			// 标记当前选中的程度，未传入时不标记
			if (oldAndNews[position].equals(defalut)) {
				mIvFlag.setVisibility(View.VISIBLE);
			} else {
				mIvFlag.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

}
