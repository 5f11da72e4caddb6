/*
 * Lists bound bank cards for MyCardListActivity, showing the bank name, holder name and card
 * number. Each row's cancel-binding button calls the activity's cancelBind, with the card attached
 * to the button as its tag.
 */
package com.beltarex.wyb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.model.BindCard;
import com.beltarex.wyb.ui.center.MyCardListActivity;

import java.util.List;

public class BindCardAdapter extends BaseAdapter{
	private List<BindCard> list;
	private MyCardListActivity context;
	/**
	 * The context must be a MyCardListActivity, or the cast throws ClassCastException.
	 */
	public BindCardAdapter(Context context, List<BindCard> list) {
		this.context = (MyCardListActivity) context;
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position, not the BindCard.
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
		if(convertView==null){
			convertView = View.inflate(context, R.layout.item_list_my_card, null);
		}
		TextView mTvBankName = (TextView) convertView.findViewById(R.id.tv_bank_name);
		TextView mTvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
		TextView mTvCardNo = (TextView) convertView.findViewById(R.id.tv_card_no);
		TextView mTvCancleBind = (TextView) convertView.findViewById(R.id.tv_cancle_bind);
		
		BindCard bc = list.get(position);
		
		// Type "1" appends "(信用卡)" (credit card), "2" appends "(储蓄卡)" (debit card), and anything
		// else shows the bank name alone; for example, bank "ABC" with type "2" shows as
		// "ABC(储蓄卡)".
		String card_type = bc.getCard_type();
		switch (card_type) {
		case "1":
			mTvBankName.setText(bc.getBank_name()+"(信用卡)");
			break;
		case "2":
			mTvBankName.setText(bc.getBank_name()+"(储蓄卡)");
			break;
		default:
			mTvBankName.setText(bc.getBank_name());
			break;
		}
		
		mTvCardNo.setText(bc.getColumn1());
		mTvUserName.setText(bc.getName());
		
		// Tagging the button with the bound card lets cancelBind read which card was tapped from
		// the clicked view.
		mTvCancleBind.setTag(bc);
		mTvCancleBind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.cancelBind(v);
			}
		});
		return convertView;
	}

}
