/*
 * Binds a list of UnusedThing items to rows of R.layout.item_idle_goods, loading each row's photo
 * through the BitmapUtils the caller passes in. A row is inflated only when no recycled view is
 * offered, and its child views are then cached in a ViewHolder stored as the view's tag. Each
 * later getView reuses that holder and rewrites the name, price, time, photo and state for the
 * item at the given position.
 */
package com.beltarex.wyb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.lidroid.xutils.BitmapUtils;
import com.beltarex.wyb.model.UnusedThing;
import com.beltarex.wyb.util.Config;

import java.util.List;

public class IdleGoodsAdapter extends BaseAdapter{
	private Context context;
	List<UnusedThing> list;
	private BitmapUtils bitmapUtils;
	public IdleGoodsAdapter(Context context, List<UnusedThing> list, BitmapUtils bitmapUtils) {
		super();
		this.context = context;
		this.list = list;
		this.bitmapUtils=bitmapUtils;
	}
	@Override
	public int getCount() {
		
		// A null list reports zero rows, so the list view asks for no items instead of reaching
		// into a missing list.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView==null) {
			vh=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_idle_goods, null);
			vh.img=(ImageView) convertView.findViewById(R.id.iv_photo);
			vh.name=(TextView) convertView.findViewById(R.id.name);
			vh.price=(TextView) convertView.findViewById(R.id.price);
			vh.createtime=(TextView) convertView.findViewById(R.id.createtime);
			vh.state=(TextView) convertView.findViewById(R.id.state);
			convertView.setTag(vh);
		}else {
			vh=(ViewHolder) convertView.getTag();
		}
		UnusedThing item = list.get(position);
		vh.createtime.setText("创建时间："+item.getCreate_time());
		vh.price.setText("￥"+item.getPrice());
		vh.name.setText(item.getTitle());
		bitmapUtils.display(vh.img, Config.IMG_PATH+item.getImg_path());
		// The state string picks the status label: "1" shows in progress, "2" shows bought and "3"
		// shows closed.
		switch (item.getState()) {
		case "1":
			vh.state.setText("正在进行中");
			break;
		case "2":
			vh.state.setText("已被购买");
			break;
		case "3":
			vh.state.setText("已关闭");
			break;
		}
		return convertView;
	}
	class ViewHolder{
		ImageView img;
		TextView name,price,createtime,state;
	}
}
