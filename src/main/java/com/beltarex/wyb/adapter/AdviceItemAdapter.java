/*
 * Lists feedback items for AdviceListActivity, one row per AdviceItem showing its content, a
 * relative time from ToolUtils.getDateDesc and a nested list of replies inflated beneath it.
 * Tapping a row's reply text passes that view to the activity's replyClick, which can reach the
 * row's item through chained view tags.
 */
package com.beltarex.wyb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.model.AdviceItem;
import com.beltarex.wyb.model.AdviceItemReply;
import com.beltarex.wyb.ui.property.AdviceListActivity;
import com.beltarex.wyb.util.ToolUtils;

import java.util.List;

public class AdviceItemAdapter extends BaseAdapter {
	private AdviceListActivity context;
	private List<AdviceItem> ris;

	/**
	 * The cast means this adapter works only with an AdviceListActivity; any other context throws
	 * ClassCastException.
	 */
	public AdviceItemAdapter(Context context, List<AdviceItem> ris) {
		this.context = (AdviceListActivity) context;
		this.ris = ris;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setData(List<AdviceItem> ris) {
		this.ris = ris;
	}
	@Override
	public int getCount() {
		return ris.size();
	}

	@Override
	public Object getItem(int position) {
		return ris.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_advice_list, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// These lookups run on every bind, not only when the holder is created, so the holder
		// saves no work.
		viewHolder.mTvRepy = (TextView) convertView.findViewById(R.id.tv_reply);
		viewHolder.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
		viewHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
		
		AdviceItem ri = ris.get(position);
		
		viewHolder.mTvContent.setText(ri.getContent());
		viewHolder.mTvTime.setText(ToolUtils.getDateDesc(ri.getCreate_time(), null));
		
		LinearLayout mLyout = (LinearLayout) convertView.findViewById(R.id.ll_reply);
		// Cleared first because a recycled row still holds the previous item's reply views.
		mLyout.removeAllViews();
		View view;
		List<AdviceItemReply> replys = ri.getList();
		TextView mTvName;
		TextView mTvContent;
		if(replys!=null&&replys.size()>0)
		for (AdviceItemReply obj : replys) {
			view = View.inflate(context, R.layout.item_reply_text, null);
			mTvName = (TextView) view.findViewById(R.id.tv_name);
			mTvContent = (TextView) view.findViewById(R.id.tv_content);
			String name;
			// User type "0" is labelled "我" (me) and any other value "物业" (property management);
			// for example, a reply with type "1" shows as "物业: " followed by its content.
			if(obj.getUser_type().equals("0")){
				name = "我";
			}else{
				name = "物业";
			}
			mTvName.setText(name+": ");
			mTvContent.setText(obj.getContent());
			mLyout.addView(view);
		}
		
		// Tag chain runs from the reply button to the reply layout to the AdviceItem, so
		// replyClick(v) can reach both the item and its reply container.
		mLyout.setTag(ri);
		viewHolder.mTvRepy.setTag(mLyout);
		viewHolder.mTvRepy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.replyClick(v);
			}
		});
		return convertView;
	}
	static class ViewHolder {
		TextView mTvRepy;
		TextView mTvContent;
		TextView mTvTime;
	}
}
