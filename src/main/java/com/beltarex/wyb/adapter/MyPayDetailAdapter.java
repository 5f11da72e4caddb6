/*
 * Lists fee details, one PayDetailItem per row of R.layout.item_pay_list, with a ViewHolder stored
 * as the row's tag so a recycled row reuses its seven child views. Each bind first resets the flag
 * image and the background. It then fills the cost name, fee date, period, due and owed amounts
 * and room sign, so nothing from the previous item stays visible.
 */
package com.beltarex.wyb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.model.PayDetailItem;
import com.beltarex.wyb.util.ToolUtils;

import java.util.List;

/**
 * 功能描述：<br/>
 * 我的缴费详情列表
 */
public class MyPayDetailAdapter extends BaseAdapter {

    private Context context;
    private List<PayDetailItem> list;

    public MyPayDetailAdapter(Context context, List<PayDetailItem> list) {
        this.context = context;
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
            convertView = View.inflate(context, R.layout.item_pay_list, null);

            holder = new ViewHolder();
            holder.mTvCostName = (TextView) convertView.findViewById(R.id.tv_pay_name);
            holder.mTvPayDate = (TextView) convertView.findViewById(R.id.tv_pay_date);
            holder.mTvPayEndDate = (TextView) convertView.findViewById(R.id.tv_pay_end_date);
            holder.mTvShouldPay = (TextView) convertView.findViewById(R.id.tv_should_pay);
            holder.mTvOwnPay = (TextView) convertView.findViewById(R.id.tv_own_pay);
            holder.mIvFlag = (ImageView) convertView.findViewById(R.id.iv_flag);
            holder.mTvRooms = (TextView) convertView.findViewById(R.id.tv_rooms);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The flag icon is hidden on every bind, so a recycled row never shows one.
        holder.mIvFlag.setVisibility(View.INVISIBLE);
        PayDetailItem pi = list.get(position);
        // The background is put back to plain white on each bind.
        convertView.setBackgroundResource(android.R.color.white);
        holder.mTvCostName.setText(pi.getCost_name());
        // All three dates go through ToolUtils.parseDate with the stored pattern yyyy/MM/dd
        // HH:mm:ss. The fee date keeps the full time, while the start and end of the period use
        // the yyyy-MM-dd pattern.
        holder.mTvPayDate.setText("费用产生日期: " + ToolUtils.parseDate(pi.getFees_state_date(), "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
        holder.mTvShouldPay.setText("应交费用： ￥" + pi.getDue_amount() + "元");
        holder.mTvOwnPay.setText("欠交费用： ￥" + pi.getDebts_amount() + "元");
        // The period line joins the due date and the end date with 至 between them.
        holder.mTvPayEndDate.setText("费用起止日期：" + ToolUtils.parseDate(pi.getFees_due_date(), "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd") + "至" + ToolUtils.parseDate(pi.getFees_end_date(), "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd"));
        holder.mTvRooms.setText("房号：" + pi.getRoom_sign());
        return convertView;
    }

    static class ViewHolder {
        TextView mTvCostName;
        TextView mTvPayDate;
        TextView mTvPayEndDate;
        TextView mTvShouldPay;
        TextView mTvOwnPay;
        TextView mTvRooms;
        ImageView mIvFlag;
    }
}
