/*
 * Lists second-hand items, each row showing the first image, title, condition, relative post time,
 * swap option and price. Views are looked up once when a row is inflated and cached in a
 * ViewHolder kept as the row's tag. Each bind overwrites every field, including visibility and
 * text size, because rows are recycled. Items whose state is not "1" show 已关闭 in place of the
 * prices.
 */
package com.beltarex.wyb.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.lidroid.xutils.BitmapUtils;
import com.beltarex.wyb.model.UnusedThing;
import com.beltarex.wyb.util.ToolUtils;
import com.beltarex.wyb.util.Config;

import java.util.List;

public class UnusedThingAdapter extends BaseAdapter {

	private List<UnusedThing> list = null;
	private Context context;
	
	private BitmapUtils bitmapUtils;

	public UnusedThingAdapter(Context context, List<UnusedThing> list) {
		this.context = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nopic);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);
	}
	
	/**
	 * Swaps the list reference only; the view refreshes after notifyDataSetChanged.
	 */
	public void setData(List<UnusedThing> list){
		this.list = list;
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_unused_thing_list, null);
			ViewHolder holder = new ViewHolder();
			// Tagging the row before filling the holder works because the tag stores this same
			// holder object, and the fields are filled right after.
			convertView.setTag(holder);
			
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.mTvOldAndNew = (TextView) convertView.findViewById(R.id.tv_old_and_new);
			holder.mTvCreateTime = (TextView) convertView.findViewById(R.id.tv_create_time);
			holder.mTvOldPrice = (TextView) convertView.findViewById(R.id.tv_old_price);
			holder.mTvNewPrice = (TextView) convertView.findViewById(R.id.tv_new_price);
			holder.mIvImg = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.mTvIsChange = (TextView) convertView.findViewById(R.id.tv_is_change);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		UnusedThing ut = list.get(position);
		// A null or empty path shows nopic without a network load. Otherwise only the first
		// comma-separated path is loaded, so "a,b" shows a.
		if(ut.getImg_path() == null || "".equals(ut.getImg_path())){
			holder.mIvImg.setImageResource(R.drawable.nopic);
		}else{
			String[] imgs = ut.getImg_path().split(",");
			bitmapUtils.display(holder.mIvImg,Config.IMG_PATH + imgs[0]);
		}
		
		holder.mTvTitle.setText(ut.getTitle());
		holder.mTvOldAndNew.setText(ut.getNewold());
		holder.mTvCreateTime.setText(ToolUtils.getDateDesc(ut.getCreate_time(), null));
		// An is_change of "0" shows that swapping is not supported; any other value shows that it
		// is.
		if(ut.getIs_change().equals("0")){
			holder.mTvIsChange.setText("不支持物物交换");
		}else{
			holder.mTvIsChange.setText("支持物物交换");
		}
		// Any state other than "1" hides the original price and enlarges the price text to 18 for
		// the 已关闭 label. The else branch restores visibility and size 14 so that a recycled closed
		// row does not carry those settings into an open one.
		if(!ut.getState().equals("1")){
			holder.mTvOldPrice.setVisibility(View.GONE);
			holder.mTvNewPrice.setText("已关闭");
			holder.mTvNewPrice.setTextSize(18);
		}else{
			holder.mTvOldPrice.setVisibility(View.VISIBLE);
			holder.mTvOldPrice.setText(ut.getPrice_y());
			holder.mTvNewPrice.setTextSize(14);
			holder.mTvNewPrice.setText("￥"+ut.getPrice());
			// 给原价格设置删除线
			holder.mTvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		return convertView;
	}

	static class ViewHolder {
		// 标题
		TextView mTvTitle;
		// 新旧程度
		TextView mTvOldAndNew;
		// 发布时间
		TextView mTvCreateTime;
		// 原价格
		TextView mTvOldPrice;
		// 现价格
		TextView mTvNewPrice;
		// 图片
		ImageView mIvImg;
		//物物交换
		TextView mTvIsChange;
	}
}
