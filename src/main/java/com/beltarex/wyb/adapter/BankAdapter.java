/*
 * Shows ProductInfo entries in a list, each row giving the item's title, content and state text.
 */
package com.beltarex.wyb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.model.ProductInfo;

import java.util.List;

public class BankAdapter extends BaseAdapter {
	private List<ProductInfo> pis;
	private Context context;

	public BankAdapter(Context context, List<ProductInfo> pis) {
		this.context = context;
		this.pis = pis;
	}

	/**
	 * Replaces the list only; call notifyDataSetChanged afterwards to refresh.
	 */
	public void setData(List<ProductInfo> pis) {
		this.pis = pis;
	}
	@Override
	public int getCount() {
		return pis.size();
	}

	@Override
	public Object getItem(int position) {
		return pis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused when offered, but there is no holder, so the three findViewById lookups
		// run on every bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_list_bank, null);
		}

		TextView mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		TextView mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
		TextView mTvState = (TextView) convertView.findViewById(R.id.tv_state);
		
		ProductInfo pi = pis.get(position);
		
		mTvTitle.setText(pi.getTitle());
		mTvContent.setText(pi.getContent());
		mTvState.setText(pi.getStateInfo());
		
		return convertView;
	}
}
