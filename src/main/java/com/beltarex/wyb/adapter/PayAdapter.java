/*
 * Binds a list of PayItem bills into ListView rows, one row per item in the list it was given.
 * getView inflates item_pay_list only when no recycled row is offered, and caches that row's views
 * in a ViewHolder stored as the row's tag. Every bind reads the holder back and overwrites each
 * field, so a recycled row shows none of the previous bill's data. The list is held by reference,
 * so the owner must notify the adapter before changes to the list appear.
 */
package com.beltarex.wyb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.model.PayItem;

import java.util.List;

/**
 * 缴费列表适配器
 */
public class PayAdapter extends BaseAdapter {

	private Context context;

	private List<PayItem> list;


	public PayAdapter(Context context,List<PayItem> list) {
		this.context = context;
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
		// The position doubles as the id, so an item's id changes when items before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_pay_list, null);
			ViewHolder holder = new ViewHolder();
			holder.mTvCostName = (TextView) convertView.findViewById(R.id.tv_pay_name);
			holder.mTvPayDate = (TextView) convertView.findViewById(R.id.tv_pay_date);
			holder.mTvPayEndDate = (TextView) convertView.findViewById(R.id.tv_pay_end_date);
			holder.mTvShouldPay = (TextView) convertView.findViewById(R.id.tv_should_pay);
			holder.mTvOwnPay = (TextView) convertView.findViewById(R.id.tv_own_pay);
			holder.mIvFlag = (ImageView) convertView.findViewById(R.id.iv_flag);
			holder.mTvRooms = (TextView) convertView.findViewById(R.id.tv_rooms);
			convertView.setTag(holder);
		}
		// The holder exists on both paths: a fresh row got it just above, and a recycled row
		// carries the one set when it was first inflated.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		PayItem pi = list.get(position);
		
		// The icon is set in both branches because a recycled row still shows the icon of whatever
		// bill it displayed before.
		if(pi.isFlagPay()){
			holder.mIvFlag.setImageResource(R.drawable.pay_icon_selected);
		}else{
			holder.mIvFlag.setImageResource(R.drawable.pay_icon_normal);
		}
		
		holder.mTvCostName.setText(pi.getCostName());
		holder.mTvPayDate.setText("费用生产日期: " + pi.getFeesStateDate());
		holder.mTvShouldPay.setText("应交费用： ￥" + pi.getDueAmount());
		holder.mTvOwnPay.setText("欠交费用： ￥" + pi.getDebtsAmount());
		// Joins the due date and end date with 至, giving text such as "A至B" after the label.
		holder.mTvPayEndDate.setText("费用起止日期：" + 
						pi
								.getFeesDueDate()
						+ "至" + pi
								.getFeesEndDate());
		holder.mTvRooms.setText("房号："+pi.getRoomSign());
		return convertView;
	}
	
	static class ViewHolder {
		//费用名称
		TextView mTvCostName;
		//车位编号还是 房号
		TextView mTvRooms;
		//费用生产日期
		TextView mTvPayDate;
		//费用起止日期
		TextView mTvPayEndDate;
		//应交费用
		TextView mTvShouldPay;
		//欠缴费用
		TextView mTvOwnPay;
		//复选 ,勾了的 就优先交费用
		ImageView mIvFlag;
	}
}
