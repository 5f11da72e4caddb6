/*
 * Feeds an endlessly scrolling banner of HomeImage pictures. Positions run up to Integer.MAX_VALUE
 * and are folded back onto the real list with position % size. Tapping an image stores its
 * HomeImage in the static field HomeImageDetailActivity.imgInfo and then starts that activity.
 */
package com.beltarex.wyb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selvanor.wyb.R;
import com.lidroid.xutils.BitmapUtils;
import com.beltarex.wyb.model.HomeImage;
import com.beltarex.wyb.ui.property.HomeImageDetailActivity;
import com.beltarex.wyb.util.Config;

import java.util.List;

public class ViewFlowAdapter extends BaseAdapter {

	private List<HomeImage> newsHome = null;
	private Context context;
	
	private BitmapUtils bitmapUtils;

	public ViewFlowAdapter(Context c,List<HomeImage> newsHome) {
		this.context = c;
		this.newsHome = newsHome;
		bitmapUtils = new BitmapUtils(c);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic_r_detail);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nopic_r_detail);
	}
	
	public void setData(List<HomeImage> newsHome){
		this.newsHome = newsHome;
	}

	@Override
	public int getCount() {
		// 非空时返回极大值, 实现无限循环滚动
		return newsHome.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the folded index as a boxed Integer, not the HomeImage itself. For example, with
		// 3 images, position 7 gives 1.
		return newsHome.size() == 0 ? 0 : position % newsHome.size();
	}

	@Override
	public long getItemId(int position) {
		return newsHome.size() == 0 ? 0 : position % newsHome.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_imge_viewflow, null);
		}

		// An empty list makes getCount return 0, so the list requests no row and this modulo never
		// runs with a size of 0.
		int index = position % newsHome.size();
		ImageView ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
		String imgPath = newsHome.get(index).getImg_path();
		// The tag holds the current HomeImage and the click listener reads it at tap time, so a
		// recycled view opens the image it now shows.
		ivImg.setTag(newsHome.get(index));
		if(imgPath == null || imgPath.equals("")){
			ivImg.setImageResource(R.drawable.nopic_r_detail);
		}else{
			bitmapUtils.display(ivImg,Config.IMG_PATH + imgPath);
		}
		ivImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail screen receives the image through this static field, which is
				// assigned before startActivity is called.
				HomeImageDetailActivity.imgInfo = (HomeImage) v.getTag();
				Intent intent = new Intent(context , HomeImageDetailActivity.class) ;
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
}
