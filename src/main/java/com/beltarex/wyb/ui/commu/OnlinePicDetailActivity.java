/*
 * Shows a swipeable gallery of online images. The launching intent supplies an "index" and a
 * comma-separated "imgPath" string. findView splits that string into pics and gives an inner
 * adapter to a ViewFlow that opens at that index. The adapter takes its count and items from pics
 * and loads each page's image through one shared BitmapUtils.
 */
package com.beltarex.wyb.ui.commu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.lidroid.xutils.BitmapUtils;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;

import org.taptwo.android.widget.ViewFlow;

public class OnlinePicDetailActivity extends BaseActivity implements View.OnClickListener {
	private Button mBtnBack;
	private ViewFlow viewFlow;
	
	private ImageAdapter imageAdapter = null;
	private int index = 0;
	private String imgPath = null;
	/**
	 * Shared by every page of the adapter, so the loading and failure placeholders set in findView
	 * apply to all images.
	 */
	private BitmapUtils bitmapUtils;
	
	
	private ArrayList<String> pics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_details);
		findView();
	}

	private void findView() {
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nopic);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic_r_detail);
		bitmapUtils.configDefaultShowOriginal(true);

		((TextView)findViewById(R.id.tv_title)).setText("");

		// The caller must supply both extras; for example imgPath "a.jpg,b.jpg" with index 1 gives
		// pics [a.jpg, b.jpg] and opens on b.jpg.
		index = getIntent().getExtras().getInt("index");
		imgPath = getIntent().getExtras().getString("imgPath");
		System.out.println("详细页面: " + index + ", " + imgPath);
		final String[] imgs = imgPath.split(",");

		pics = new ArrayList<String>();
		for (String s : imgs) {
			pics.add(s);
		}
		
		System.out.println(index);
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.INVISIBLE);

		
		mBtnBack = (Button) findViewById(R.id.btn_back);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		
		mBtnBack.setOnClickListener(this);
		
		imageAdapter = new ImageAdapter();
		viewFlow.setAdapter(imageAdapter);
		// Selection happens after setAdapter, so the index refers to positions in pics.
		viewFlow.setSelection(index);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pics.size();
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
			// Reuses a recycled page view when ViewFlow passes one, and inflates item_image only
			// for new pages.
			if (convertView == null) {
				convertView = View.inflate(OnlinePicDetailActivity.this, R.layout.item_image, null);
			}
			ImageView mIvImge = (ImageView) convertView.findViewById(R.id.iv_img);

			// Entries in pics are relative names, so the full address is Config.IMG_PATH followed
			// by the name.
			bitmapUtils.display(mIvImge, Config.IMG_PATH + pics.get(position));
			return convertView;
		}

	}

}
