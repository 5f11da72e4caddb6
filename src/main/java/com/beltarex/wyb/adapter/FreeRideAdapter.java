/*
 * Lists ride-share posts. Each row shows the poster's avatar and name, a coloured type badge, the
 * start and end points, the departure time, the plate number, a relative posting time and the
 * reply count. Avatars load asynchronously through BitmapUtils, with nopic as the placeholder and
 * failure image, and the backing list is swapped through setData.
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
import com.beltarex.wyb.model.FreeRide;
import com.beltarex.wyb.util.ToolUtils;
import com.beltarex.wyb.util.Config;

import java.util.List;

public class FreeRideAdapter extends BaseAdapter {
	private List<FreeRide> frs;
	private Context context;
	private BitmapUtils bitmapUtils;

	public FreeRideAdapter(Context context, List<FreeRide> frs) {
		this.context = context;
		this.frs = frs;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nopic);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);
	}
	/**
	 * Swaps the list only; call notifyDataSetChanged to redraw.
	 */
	public void setData(List<FreeRide> frs) {
		this.frs = frs;
	}
	@Override
	public int getCount() {
		return frs.size();
	}

	@Override
	public Object getItem(int position) {
		return frs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_free_ride_list, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All nine views are found again on every bind, even when the holder is reused.
		holder.mIvHead =(ImageView) convertView.findViewById(R.id.iv_head_img);
		holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
		holder.mTvType = (TextView) convertView.findViewById(R.id.tv_type);
		holder.mTvStart = (TextView) convertView.findViewById(R.id.tv_start);
		holder.mTvEnd = (TextView) convertView.findViewById(R.id.tv_end);
		holder.mTvStartTime = (TextView) convertView.findViewById(R.id.tv_start_time);
		holder.mTvCar = (TextView) convertView.findViewById(R.id.tv_car);
		holder.mTvCreateTime = (TextView) convertView.findViewById(R.id.tv_create_time);
		holder.mTvRecount = (TextView) convertView.findViewById(R.id.tv_recount);
		
		FreeRide fr = frs.get(position);
		// The avatar URL is Config.IMG_PATH plus head_img. A null or empty value falls back to
		// nopic, so a recycled row does not keep the old avatar.
		if(fr.getHead_img()!=null &&!"".equals(fr.getHead_img())){
			bitmapUtils.display(holder.mIvHead, Config.IMG_PATH+fr.getHead_img());
		}else{
			holder.mIvHead.setImageResource(R.drawable.nopic);
		}
		// Type "0" shows "找车主" (looking for a driver) on green, and any other value shows "找乘客"
		// (looking for passengers) on yellow. Both branches set the text and the background, so a
		// recycled row never keeps the previous colour.
		if(fr.getType().equals("0")){
			holder.mTvType.setText("找车主");
			holder.mTvType.setBackgroundResource(R.color.green);
		}else{
			holder.mTvType.setText("找乘客");
			holder.mTvType.setBackgroundResource(R.color.yellow);
		}
		holder.mTvName.setText(fr.getName());
		
		holder.mTvStart.setText("起点: "+fr.getStart());
		holder.mTvEnd.setText("终点: "+fr.getEnd());
		// ToolUtils.parseDate is given the stored pattern "yyyy/MM/dd HH:mm:ss" and the display
		// pattern "yyyy-MM-dd HH:mm", and the result follows the "出发时间" (departure time) label.
		holder.mTvStartTime.setText("出发时间: "+ToolUtils.parseDate(fr.getDeparture_time(), "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
		holder.mTvCar.setText("车牌号: "+fr.getCar());
		
		holder.mTvCreateTime.setText(ToolUtils.getDateDesc(fr.getCreate_time(), null));
		// Shows the reply count followed by "回复" (replies); for example, a count of 3 shows as
		// "3回复".
		holder.mTvRecount.setText(fr.getRecount()+"回复");
		
		return convertView;
	}
	static class ViewHolder {
		TextView mTvName;
		TextView mTvType;
		TextView mTvStart;
		TextView mTvEnd;
		TextView mTvStartTime;
		TextView mTvCar;
		TextView mTvCreateTime;
		TextView mTvRecount;
		ImageView mIvHead;
	}
}
