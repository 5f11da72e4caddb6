/*
 * Shows a list of PersonalProduct posts; each row has text, a reformatted time, up to five
 * thumbnails and a thread of replies. On every bind, fastjson parses the replies from the JSON
 * string in getHuifus, and each reply is inflated as a text row or an image row into ll_reply. The
 * reply button carries its PersonalProduct as a tag and forwards taps to replyClick on the hosting
 * PersonalAcitvity, so the adapter must be built with that activity as context. xUtils BitmapUtils
 * loads images asynchronously, with nopic as both the loading and the failure placeholder.
 */
package com.beltarex.wyb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvanor.wyb.R;
import com.lidroid.xutils.BitmapUtils;
import com.beltarex.wyb.App;
import com.beltarex.wyb.model.PersonalProduct;
import com.beltarex.wyb.model.PersonalProductReply;
import com.beltarex.wyb.ui.bank.PersonalAcitvity;
import com.beltarex.wyb.util.ToolUtils;
import com.beltarex.wyb.util.Config;

import java.util.List;

public class PersonalCustomesizAdapter extends BaseAdapter {

	
	private List<PersonalProduct> pps;
	private PersonalAcitvity context;
	
	private BitmapUtils bitmapUtils;
	
	public PersonalCustomesizAdapter(Context context,List<PersonalProduct> pps){
		// Throws ClassCastException unless the context is a PersonalAcitvity; the typed reference
		// is what the reply button calls into.
		this.context = (PersonalAcitvity)context;
		this.pps = pps;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nopic);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);
	}
	
	/**
	 * Only swaps the list reference; the caller must still call notifyDataSetChanged for the list
	 * to redraw.
	 */
	public void setData(List<PersonalProduct> pps){
		this.pps = pps;
	}
	
	@Override
	public int getCount() {
		return pps.size();
	}

	@Override
	public Object getItem(int position) {
		return pps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if(convertView == null){
			convertView = View.inflate(this.context, R.layout.item_personal_customized_list, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.mTvRepy = (TextView) convertView.findViewById(R.id.tv_reply);
		viewHolder.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
		viewHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
		
		PersonalProduct pp = pps.get(position);
		viewHolder.mTvRepy.setTag(pp);
		viewHolder.mTvRepy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.replyClick(v);
			}
		});
		viewHolder.mTvContent.setText(pp.getContent());
		// Reformats the server timestamp from yyyy/MM/dd HH:mm:ss to the shorter MM-dd HH:mm.
		viewHolder.mTvTime.setText(ToolUtils.parseDate(pp.getCreate_time(), "yyyy/MM/dd HH:mm:ss", "MM-dd HH:mm"));
		System.out.println(pp.getImg_path());
		if (pp.getImg_path() != null && pp.getImg_path().length() > 0) {
			String[] imgs = pp.getImg_path().split(",");
			// Exactly five slots are filled. Paths beyond the fifth are ignored, and slots without
			// a path become INVISIBLE so the row keeps its height. For example, "a,b" shows slots
			// 1 and 2 and hides slots 3 to 5.
			for ( int i=0; i<5;i++) { // 设置图片
				if( i < imgs.length ) {
					String path = imgs[i] ;
					ImageView mIvImg = getIv(i, convertView) ;
					mIvImg.setVisibility(View.VISIBLE);
					bitmapUtils.display(mIvImg,Config.IMG_PATH+path);
				}else {
					ImageView mIvImg = getIv(i, convertView) ;
					mIvImg.setVisibility(View.INVISIBLE);
				}
			}
		} else { // 处理图片
			// With no images every slot becomes GONE, collapsing the image row. Both branches
			// touch all five slots because a recycled row may still hold the previous post's
			// visibility.
			for ( int i=0; i<5;i++) {
				ImageView mIvImg = getIv(i, convertView) ;
				mIvImg.setVisibility(View.GONE);
			}
		}
		LinearLayout mLyout = (LinearLayout) convertView.findViewById(R.id.ll_reply);
		// Cleared first because a recycled row still holds the reply views added for its previous
		// post.
		mLyout.removeAllViews() ;
		
		List<PersonalProductReply> replys = JSON.parseArray(pp.getHuifus(), PersonalProductReply.class);
		if(replys != null && replys.size() > 0){
			for (PersonalProductReply obj : replys) {
				if(obj.getChat_type().equals("text")){
					View view = View.inflate(this.context, R.layout.item_reply_text, null);
					TextView mTvName = (TextView) view.findViewById(R.id.tv_name);
					TextView mTvContent = (TextView) view.findViewById(R.id.tv_content);
					
					String name;
					// A text reply is labelled 我 when the sender's uid equals the logged-in
					// person's id; otherwise it shows the raw uid.
					if(App.getInstance().getPersonId().equals(obj.getUid())){
						name = "我: ";
					}else{
						name = obj.getUid()+": ";
					}
					mTvName.setText(name);
					mTvContent.setText(obj.getContent());
					mLyout.addView(view);
				}else if(obj.getChat_type().equals("img")){
					View view = View.inflate(this.context, R.layout.item_reply_pic, null);
					TextView mTvName = (TextView) view.findViewById(R.id.tv_name);
					ImageView mIvImg = (ImageView) view.findViewById(R.id.iv_img);
					
					String name;
					// An image reply chooses its label by user_type instead: "0" shows 我 and any
					// other value shows 物业. Replies whose chat type is neither text nor img add no
					// view.
					if(obj.getUser_type().equals("0")){
						name = "我: ";
					}else{
						name = "物业: ";
					}
					mTvName.setText(name);
					bitmapUtils.display(mIvImg, Config.IMG_PATH+obj.getImg_path());
					mLyout.addView(view);
				}
			}
		}
		return convertView;
	}
	
	private ImageView getIv(int i, View con ){
		ImageView iv = null ;
		// Maps slot index 0 to 4 onto iv_img1 to iv_img5; any other index returns null.
		switch (i+1) {
		case 1: iv = (ImageView) con.findViewById(R.id.iv_img1) ; break;
		case 2: iv = (ImageView) con.findViewById(R.id.iv_img2) ; break;
		case 3: iv = (ImageView) con.findViewById(R.id.iv_img3) ; break;
		case 4: iv = (ImageView) con.findViewById(R.id.iv_img4) ; break;
		case 5: iv = (ImageView) con.findViewById(R.id.iv_img5) ; break;
		}
		return iv ;
	}
	
	static class ViewHolder {
		//回复
		TextView mTvRepy;
		//内容
		TextView mTvContent;
		//发表时间
		TextView mTvTime;
	}
}
