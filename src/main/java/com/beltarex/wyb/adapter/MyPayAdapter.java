/*
 * Renders payment records as rows of R.layout.item_list_my_pay_v2, showing date, order number,
 * paid and due amounts and a completion remark. Views are looked up by id on each bind without a
 * holder, and every text view is rewritten for the current item.
 */
package com.beltarex.wyb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.model.MyPayItem;

import java.util.List;

/**
 * 我的缴费列表
 */

public class MyPayAdapter extends BaseAdapter {
    private List<MyPayItem> list = null;
    private Context context;

    public MyPayAdapter(Context context, List<MyPayItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_list_my_pay_v2, null);

        }
        MyPayItem payItem = list.get(position);
        TextView mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
        TextView mTvOrderNumber = (TextView) convertView.findViewById(R.id.tv_order_number);
        TextView mTvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
        TextView mTvWillAmount = (TextView) convertView.findViewById(R.id.tv_will_amount);
        TextView mTvRemark = (TextView) convertView.findViewById(R.id.tv_remark);

        mTvDate.setText(payItem.getCreate_time());
        // The order number shown comes from the item's remark1 field.
        mTvOrderNumber.setText("订单号：" + payItem.getRemark1());
        mTvAmount.setText("支付：" + payItem.getAmounts() + "元");
        mTvWillAmount.setText("应缴：" + payItem.getWill_amounts() + "元");
        // The base remark must be set first because the next step appends to the current text, and
        // this also clears a suffix left on a recycled row. With remark2 "A" the row reads
        // 已经完成缴费-A, while a null or empty remark2 leaves the base text alone.
        mTvRemark.setText("已经完成缴费");
        if (payItem.getRemark2() != null && !"".equals(payItem.getRemark2())) {
            mTvRemark.setText(mTvRemark.getText() + "-" + payItem.getRemark2());
        }
        return convertView;
    }

}
