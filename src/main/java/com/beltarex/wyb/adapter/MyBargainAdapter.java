/*
 * Fills bargain-order rows from a list of BargainOrder objects. Each row's five text views are
 * cached in a ViewHolder kept as the view's tag, so recycled rows skip the lookups. Every bind
 * writes all five fields, so no text from a previously shown order survives in a reused row.
 */
package com.beltarex.wyb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.model.BargainOrder;
import com.beltarex.wyb.util.ToolUtils;

import java.util.List;

/**
 * 我的砍价列表
 */
public class MyBargainAdapter extends BaseAdapter {
    /**
     * Held as given, not copied, and getCount needs it to be non-null.
     */
    private List<BargainOrder> list = null;
    private Context context;

    public MyBargainAdapter(List<BargainOrder> list, Context context) {
        this.list = list;
        this.context = context;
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
            convertView = View.inflate(context, R.layout.item_list_my_bargain, null);
            holder = new ViewHolder();
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_bar_title);
            holder.mTvPayTime = (TextView) convertView.findViewById(R.id.tv_pay_time);
            holder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_bar_price);
            holder.mTvTotalPrice = (TextView) convertView.findViewById(R.id.tv_bar_total_price);
            holder.mTvFlag = (TextView) convertView.findViewById(R.id.tv_flag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BargainOrder bo = list.get(position);

        holder.mTvTitle.setText(bo.getGood_name());
        // The creation time goes to ToolUtils.parseDate with the stored pattern yyyy/MM/dd
        // HH:mm:ss and the display pattern yyyy-MM-dd HH:mm.
        holder.mTvPayTime.setText("支付时间：" + ToolUtils.parseDate(bo.getCreate_time(), "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
        holder.mTvPrice.setText("￥" + bo.getGood_price());
        holder.mTvTotalPrice.setText("￥" + bo.getPrice());
        // Only state "1" shows the payment-success label. Every other non-null state shows the
        // received-or-consumed label, and a null state throws.
        if (bo.getState().equals("1")) {
            holder.mTvFlag.setText("付款成功");
        } else {
            holder.mTvFlag.setText("已收货或消费");
        }
        return convertView;
    }

    static class ViewHolder {
        TextView mTvTitle;
        TextView mTvPayTime;
        TextView mTvPrice;
        TextView mTvTotalPrice;
        TextView mTvFlag;
    }
}
