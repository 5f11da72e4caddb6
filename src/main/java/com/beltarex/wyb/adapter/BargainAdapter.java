/*
 * Lists bargain goods with an image, name, description, price and discount text. Images load
 * asynchronously through xUtils BitmapUtils, which shows the nopic drawable while loading and when
 * loading fails.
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
import com.beltarex.wyb.model.BargainItem;
import com.beltarex.wyb.util.Config;

import java.util.List;

public class BargainAdapter extends BaseAdapter {

	private Context context;
	private List<BargainItem> list = null;
	private BitmapUtils bitmapUtils = null;
	public BargainAdapter(Context context, List<BargainItem> list) {
		this.context = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nopic);
	}

	public void setData(List<BargainItem> list) {
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the boxed position, not the BargainItem; callers that need the item must index their
	 * own list.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder caches all five views once per inflated row, so recycled rows skip the
		// lookups.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_list_bargain, null);
			holder = new ViewHolder();
			holder.mIvImg = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_bar_title);
			holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_bar_content);
			holder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_bar_price);
			holder.mTvDiscounts = (TextView) convertView.findViewById(R.id.tv_discounts);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		BargainItem bi = list.get(position);
		// The image URL is Config.IMG_PATH plus the stored name. A null or empty name sets nopic
		// directly, so a recycled row never keeps the previous row's picture.
		if(bi.getGood_img()!=null&&!bi.getGood_img().equals("")){
			bitmapUtils.display(holder.mIvImg, Config.IMG_PATH+bi.getGood_img());
		}else{
			holder.mIvImg.setImageResource(R.drawable.nopic);
		}
		
		holder.mTvTitle.setText(bi.getGood_name());
		holder.mTvContent.setText(bi.getGood_desc());
		// Prefixes the yuan sign to the raw price string with no number formatting; for example,
		// "12.5" shows as "￥12.5".
		holder.mTvPrice.setText("￥" + bi.getGood_price());
		holder.mTvDiscounts.setText(bi.getDiscounts());
		
		return convertView;
	}
	static class ViewHolder {
		ImageView mIvImg;
		TextView mTvTitle;
		TextView mTvContent;
		TextView mTvPrice;
		TextView mTvDiscounts;
	}
}
