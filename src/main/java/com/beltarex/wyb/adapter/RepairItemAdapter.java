/*
 * Renders repair requests, each row showing content, a relative time, up to five tappable photos
 * and the reply thread carried inside each RepairItem. Tapping a photo opens
 * OnlinePicDetailActivity with the request's full comma-separated path string and the index of the
 * tapped photo. The reply and delete buttons forward to replyClick and deleteClick on the hosting
 * RepairListActivity, and their tags let those handlers find the item. The adapter must therefore
 * be constructed with that activity as context. BitmapUtils loads the photos, with nopic as the
 * placeholder.
 */
package com.beltarex.wyb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.lidroid.xutils.BitmapUtils;
import com.beltarex.wyb.model.ImageDetail;
import com.beltarex.wyb.model.RepairItem;
import com.beltarex.wyb.model.RepairItemReply;
import com.beltarex.wyb.ui.commu.OnlinePicDetailActivity;
import com.beltarex.wyb.ui.property.RepairListActivity;
import com.beltarex.wyb.util.ToolUtils;
import com.beltarex.wyb.util.Config;

import java.util.List;

public class RepairItemAdapter extends BaseAdapter {

	private List<RepairItem> ris;
	private RepairListActivity context;
	
	private BitmapUtils bitmapUtils;
	
	public RepairItemAdapter(Context context,List<RepairItem> ris){
		// Throws ClassCastException for any other context; the typed reference is what the reply
		// and delete callbacks call into.
		this.context = (RepairListActivity) context;
		this.ris = ris;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nopic);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);
	}
	
	/**
	 * Replaces the list reference only; notifyDataSetChanged must follow for the list to redraw.
	 */
	public void setData(List<RepairItem> ris){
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
		
		if(convertView == null){
			convertView = View.inflate(this.context, R.layout.item_repair_list, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.mTvRepy = (TextView) convertView.findViewById(R.id.tv_reply);
		viewHolder.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
		viewHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
		viewHolder.mTvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
		
		RepairItem ri = ris.get(position);
		viewHolder.mTvContent.setText(ri.getContent());
		viewHolder.mTvTime.setText(ToolUtils.getDateDesc(ri.getCreate_time(), null));
		if (ri.getImg_path() != null && ri.getImg_path().length() > 0) {
			String[] imgs = ri.getImg_path().split(",");
			// Exactly five slots are filled: extra paths are dropped and unused slots turn
			// INVISIBLE. For example, with "a,b,c", slots 1 to 3 show a, b and c, and a tap on c
			// passes index 2 together with the whole "a,b,c" string.
			for ( int i=0; i<5;i++) { // 设置图片
				if( i < imgs.length ) {
					String path = imgs[i] ;
					ImageView mIvImg = getIv(i, convertView) ;
					mIvImg.setVisibility(View.VISIBLE);
					ImageDetail id = new ImageDetail(ri.getImg_path(), i);
					// The listener reads the path and index from this tag at tap time, so a
					// recycled ImageView opens the photos of the item it currently shows.
					mIvImg.setTag(id);
					mIvImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ImageDetail idInfo = (ImageDetail) v.getTag();
							String imgPath = idInfo.getImgePath();
							int index = idInfo.getIndex();
							
							System.out.println("路径："+imgPath);
							System.out.println("下标："+index);
							
							Intent intent = new Intent(context,OnlinePicDetailActivity.class);
							intent.putExtra("imgPath", imgPath);
							intent.putExtra("index", index);
							context.startActivity(intent);
						}
					});
					bitmapUtils.display(mIvImg,Config.IMG_PATH+path);
				}else {
					ImageView mIvImg = getIv(i, convertView) ;
					mIvImg.setVisibility(View.INVISIBLE);
				}
			}
		} else { // 处理图片
			// With no photos all five slots collapse with GONE. Both branches touch every slot
			// because a recycled row keeps the previous item's visibility.
			for ( int i=0; i<5;i++) {
				ImageView mIvImg = getIv(i, convertView) ;
				mIvImg.setVisibility(View.GONE);
			}
		}
		
		LinearLayout mLyout = (LinearLayout) convertView.findViewById(R.id.ll_reply);
		// Emptied before filling because a recycled row still contains the previous item's reply
		// views.
		mLyout.removeAllViews() ;
		List<RepairItemReply> replys = ri.getList();
		if(replys != null && replys.size() > 0){
			for (RepairItemReply obj : replys) {
				View view = View.inflate(this.context, R.layout.item_reply_text, null);
				TextView mTvName = (TextView) view.findViewById(R.id.tv_name);
				TextView mTvContent = (TextView) view.findViewById(R.id.tv_content);
				
				String name;
				// A user_type of "0" labels the reply 我; any other value labels it 物业.
				if(obj.getUser_type().equals("0")){
					name = "我";
				}else{
					name = "物业";
				}
				mTvName.setText(name+": ");
				mTvContent.setText(obj.getContent());
				mLyout.addView(view);
			}
		}
		// The reply button's tag is the reply container, and the container's tag is the
		// RepairItem, so replyClick can reach both the layout and, through it, the item.
		mLyout.setTag(ri);
		viewHolder.mTvRepy.setTag(mLyout);
		viewHolder.mTvRepy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.replyClick(v);
			}
		});
		// The delete button carries the RepairItem directly as its tag.
		viewHolder.mTvDelete.setTag(ri);
		viewHolder.mTvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.deleteClick(v);
			}
		});
		
		return convertView;
	}
	
	private ImageView getIv(int i, View con ){
		ImageView iv = null ;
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
		//删除
		TextView mTvDelete;
	}
}
