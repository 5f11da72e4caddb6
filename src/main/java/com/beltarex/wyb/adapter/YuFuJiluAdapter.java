/*
 * Supplies an Android list with one row per PayDetailItem, choosing the row layout from that
 * item's is_cun_or_pay value. For "0" it fills a fee row with the cost name, the fee dates
 * reformatted by ToolUtils.parseDate, the amounts due and owed, and the room. For "1" it fills a
 * prepayment row with the deposit amount, the bank, the last four digits of the card number, the
 * card type and the creation time. Count and items are read straight from the list reference given
 * to the constructor, so later changes to that list show up after the list view refreshes.
 */
package com.beltarex.wyb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.model.PayDetailItem;
import com.beltarex.wyb.util.ToolUtils;

import java.util.List;

public class YuFuJiluAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference and never copied; getCount, getItem and getView all index into it
	 * directly.
	 */
	private List<PayDetailItem> list;

	public YuFuJiluAdapter(Context context, List<PayDetailItem> list) {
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
		// The id is just the position, so a row's id changes whenever items are inserted or
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// is_cun_or_pay is compared with equals, so it must be non-null for every item shown.
		PayDetailItem pi = list.get(position);
		// "0": payment record, "1": prepayment record
		if(pi.getIs_cun_or_pay().equals("0")) {
			// Each call inflates a new row and does not reuse convertView; for values other than
			// "0" and "1" the passed convertView is returned as it came in.
			convertView = View.inflate(context, R.layout.item_pay_list, null);
			TextView mTvCostName = (TextView) convertView.findViewById(R.id.tv_pay_name);
			TextView mTvPayDate = (TextView) convertView.findViewById(R.id.tv_pay_date);
			TextView mTvPayEndDate = (TextView) convertView.findViewById(R.id.tv_pay_end_date);
			TextView mTvShouldPay = (TextView) convertView.findViewById(R.id.tv_should_pay);
			TextView mTvOwnPay = (TextView) convertView.findViewById(R.id.tv_own_pay);
			ImageView mIvFlag = (ImageView) convertView.findViewById(R.id.iv_flag);
			TextView mTvRooms = (TextView) convertView.findViewById(R.id.tv_rooms);
			mIvFlag.setVisibility(View.INVISIBLE);
			convertView.setBackgroundResource(android.R.color.white);
			mTvCostName.setText(pi.getCost_name());
			// The creation date is parsed with the slash pattern and shown with dashes, keeping
			// hours, minutes and seconds.
			mTvPayDate.setText("费用产生日期: " + ToolUtils.parseDate(pi.getFees_state_date(), "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
			mTvShouldPay.setText("应交费用： ￥" + pi.getDue_amount() + "元");
			mTvOwnPay.setText("欠交费用： ￥" + pi.getDebts_amount() + "元");
			// Start and end dates use the same slash input pattern but are shown as date only,
			// with the time dropped.
			mTvPayEndDate.setText("费用起止日期："+ ToolUtils.parseDate(pi.getFees_due_date(), "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd") + "至"+ToolUtils.parseDate(pi.getFees_end_date(), "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd"));
			mTvRooms.setText("房号：" + pi.getRoom_sign());
		}else if(pi.getIs_cun_or_pay().equals("1")){
			convertView = View.inflate(context, R.layout.item_pay_list_2,null);
			ImageView mImageView=(ImageView) convertView.findViewById(R.id.iv_flag);
			mImageView.setVisibility(View.INVISIBLE);
			TextView pay = (TextView) convertView.findViewById(R.id.tv_pay);
			TextView bank = (TextView) convertView.findViewById(R.id.tv_bank);
			TextView time = (TextView) convertView.findViewById(R.id.tv_time);
			pay.setText("预存金额：￥"+pi.getDo_amount());
			// Stays empty when card_type is neither "xyk" nor "jjk", so the bank line then ends
			// with a bare space.
			String cardtype="";
			// card_type must be non-null here, and act_id on the next line must have at least four
			// characters or substring throws.
			if(pi.getCard_type().equals("xyk")){
				cardtype="(信用卡)";
			}else if(pi.getCard_type().equals("jjk")){
				cardtype="(储蓄卡)";
			}
			// bank plus the last four digits of the card number
			bank.setText(pi.getBank_id()+" 尾号"+pi.getAct_id().substring(pi.getAct_id().length()-4, pi.getAct_id().length())+" "+cardtype);
			// Unlike the fee dates, the creation time is shown exactly as received, with no
			// reformatting.
			time.setText("预存时间："+pi.getCreate_time());
		}
		return convertView;
	}
}
