/*
 * Lists the replies to a ride-share post, each row showing the replier's avatar, name, content and
 * a relative creation time. Avatars load asynchronously through BitmapUtils, which shows nopic
 * while loading and on failure.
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
import com.beltarex.wyb.model.FreeRideReply;
import com.beltarex.wyb.util.ToolUtils;
import com.beltarex.wyb.util.Config;

import java.util.List;

public class FreeRideChatAdapter extends BaseAdapter {
	private List<FreeRideReply> frs;
	private Context context;
	private BitmapUtils bitmapUtils;
	public FreeRideChatAdapter(Context context, List<FreeRideReply> frs) {
		this.context = context;
		this.frs = frs;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nopic);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);
	}
	/**
	 * Replaces the reference only; call notifyDataSetChanged afterwards.
	 */
	public void setData(List<FreeRideReply> frs) {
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
		// Rows are recycled without a holder, so the four views are looked up on every bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_free_ride_reply_list, null);
		}
		
		ImageView mIvHead =(ImageView) convertView.findViewById(R.id.iv_head_img);
		TextView mTvName = (TextView) convertView.findViewById(R.id.tv_name);
		TextView mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
		TextView mTvCreateTtime = (TextView) convertView.findViewById(R.id.tv_create_time);
		
		FreeRideReply frr = frs.get(position);
		// A null or empty head_img sets nopic directly, so a recycled row drops the previous
		// avatar; otherwise the URL is Config.IMG_PATH plus the name.
		if(frr.getHead_img()!=null&&!"".equals(frr.getHead_img())){
			bitmapUtils.display(mIvHead, Config.IMG_PATH+frr.getHead_img());
		} else {
			mIvHead.setImageResource(R.drawable.nopic);
		}
		mTvName.setText(frr.getName());
		mTvContent.setText(frr.getContent());
		// getDateDesc is given null as its second argument, as in the other list adapters here.
		mTvCreateTtime.setText(ToolUtils.getDateDesc(frr.getCreate_time(), null));
		
		return convertView;
	}
}
