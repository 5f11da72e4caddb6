/*
 * Displays DisInfoItem rows with an image, title and description. Images load through BitmapUtils,
 * with nopic as both the loading and the failure placeholder.
 */
package com.beltarex.wyb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.lidroid.xutils.BitmapUtils;
import com.beltarex.wyb.model.DisInfoItem;
import com.beltarex.wyb.util.Config;

import java.util.List;

public class DisinfoAdapter extends BaseAdapter {
	private List<DisInfoItem> list;
	private Context context;
	private BitmapUtils bitmapUtils;

	/**
	 * Takes the list before the context, the reverse of the other adapters in this package.
	 */
	public DisinfoAdapter(List<DisInfoItem> list, Context context) {
		this.context = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nopic);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no holder, so the three views are looked up on every bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_disinfo_list, null);
		}
		ImageView mIvImg = (ImageView) convertView.findViewById(R.id.iv_img);
		TextView mTvTtitle = (TextView) convertView.findViewById(R.id.tv_dis_title);
		TextView mTvDesc = (TextView) convertView.findViewById(R.id.tv_dis_desc);
		
		DisInfoItem dii = list.get(position);
		// A null or empty image name shows nopic directly, so a recycled row drops its old image;
		// otherwise the URL is Config.IMG_PATH plus the name.
		if(dii.getImg()!=null && !"".equals(dii.getImg())){
			bitmapUtils.display(mIvImg, Config.IMG_PATH+dii.getImg());
		}else{
			mIvImg.setImageResource(R.drawable.nopic);
		}
		mTvTtitle.setText(dii.getTitle());
		mTvDesc.setText(dii.getDesc());
		
		return convertView;
	}

}
