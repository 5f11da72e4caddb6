/*
 * Binds trade records (MyUnusedThing) to rows of R.layout.item_my_unused_thing_list and loads a
 * picture through a BitmapUtils the adapter builds itself. Recycled rows reuse a ViewHolder kept
 * in the view's tag. Each bind rewrites the title, time, price, seller phone, state and image, so
 * a reused row shows nothing of its previous record.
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
import com.beltarex.wyb.model.MyUnusedThing;
import com.beltarex.wyb.util.Config;

import java.util.List;

/**
 * 功能描述：<br/>
 * 闲置物品交易列表适配器
 */
public class MyUnusedThingAdapter extends BaseAdapter {

    private List<MyUnusedThing> list = null;
    private Context context;
    /**
     * Created in the constructor from the adapter's context. It shows the nopic drawable both
     * while an image loads and after a load fails.
     */
    private BitmapUtils bitmapUtils;

    public MyUnusedThingAdapter(Context context, List<MyUnusedThing> list) {
        this.context = context;
        this.list = list;
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.nopic);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);
    }

    /**
     * Replaces the list reference only, so the caller must call notifyDataSetChanged for the rows
     * to change.
     */
    public void setData(List<MyUnusedThing> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_my_unused_thing_list, null);
            holder = new ViewHolder();

            // Setting the tag before the lookups works because the tag holds the same holder
            // object that the lookups then fill.
            convertView.setTag(holder);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.mTvCreateTime = (TextView) convertView.findViewById(R.id.tv_create_time);
            holder.mTvNewPrice = (TextView) convertView.findViewById(R.id.tv_new_price);
            holder.mTvState = (TextView) convertView.findViewById(R.id.tv_state);
            holder.mTvTel = (TextView) convertView.findViewById(R.id.tv_tel);
            holder.mIvImg = (ImageView) convertView.findViewById(R.id.iv_img);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyUnusedThing ut = list.get(position);
        //暂时只取一张图片在加载
        if (ut.getImg_path() != null && !"".equals(ut.getImg_path())) {
            String[] imgs = ut.getImg_path().split(",");
            bitmapUtils.display(holder.mIvImg, Config.IMG_PATH + imgs[0]);
        }else{
            holder.mIvImg.setImageResource(R.drawable.nopic);
        }
        holder.mTvTitle.setText(ut.getTitle());
        // The time label is filled from pay_time.
        holder.mTvCreateTime.setText("交易时间: " + ut.getPay_time());
        holder.mTvNewPrice.setText("交易金额：￥" + ut.getPrice());
        holder.mTvTel.setText("卖家电话：" + ut.getTel());
        // State "1" means the trade is complete, "2" paid and "3" received by property management.
        // Other values clear the text, and a null state throws.
        if (ut.getState().equals("1")) {
            holder.mTvState.setText("交易完毕");
        } else if (ut.getState().equals("2")) {
            holder.mTvState.setText("已付款");
        } else if (ut.getState().equals("3")) {
            holder.mTvState.setText("物业收货，等待买家取货");
        } else {
            holder.mTvState.setText("");
        }
        return convertView;
    }

    static class ViewHolder {
        TextView mTvTitle;
        TextView mTvCreateTime;
        TextView mTvNewPrice;
        ImageView mIvImg;
        TextView mTvState;
        TextView mTvTel;
    }
}
