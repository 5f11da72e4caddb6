/*
 * Binds a list of OnlieSuggest records to rows of R.layout.item_online_suggest. The list view asks
 * getCount for the size and calls getView for each visible position. getView reuses a recycled row
 * when one is passed in and fills three text views from the record at that index. The list is held
 * by reference, not copied.
 */
package com.beltarex.wyb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.model.OnlieSuggest;
import com.beltarex.wyb.util.ToolUtils;

import java.util.List;

public class OnlineSuggestAdapter extends BaseAdapter {
	private List<OnlieSuggest> oss;
	private Context context;

	public OnlineSuggestAdapter(Context context, List<OnlieSuggest> oss) {
		this.context = context;
		this.oss = oss;
	}

	@Override
	public int getCount() {
		return oss.size();
	}

	@Override
	public Object getItem(int position) {
		return oss.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids shift if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled one is passed in, so every text view below
			// is set on every call to avoid stale text from an earlier record.
			convertView = View.inflate(context, R.layout.item_online_suggest, null);
		}
		TextView mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
		TextView mTvReply = (TextView) convertView.findViewById(R.id.tv_reply);
		TextView mTvTime = (TextView) convertView.findViewById(R.id.tv_date_time);

		OnlieSuggest os = oss.get(position);
		mTvContent.setText(os.getContent());
		// 未回复时显示等待回复
		if (os.getRe_content() != null && !"".equals(os.getRe_content())) {
			mTvReply.setText("回复: " + os.getRe_content());
		} else {
			mTvReply.setText("等待回复");
		}
		// A null pattern makes getDateDesc parse create_time as yyyy/MM/dd HH:mm:ss and show a
		// relative time; text that does not parse is shown as received.
		mTvTime.setText(ToolUtils.getDateDesc(os.getCreate_time(), null));
		return convertView;
	}
}
