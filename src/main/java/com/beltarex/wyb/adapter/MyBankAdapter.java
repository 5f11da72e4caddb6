/*
 * Shows ProductOrderInfo entries as title-and-content rows inflated from R.layout.item_list_bank.
 * A view is inflated only when none is recycled, and its two text views are looked up by id again
 * on every bind.
 */
package com.beltarex.wyb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.model.ProductOrderInfo;

import java.util.List;

/**
 * 物业银行 适配器
 */
public class MyBankAdapter extends BaseAdapter {

    private Context context;
    private List<ProductOrderInfo> pis;

    public MyBankAdapter(Context context, List<ProductOrderInfo> pis) {
        this.context = context;
        this.pis = pis;
    }

    /**
     * Swaps the backing list reference only, so the caller must call notifyDataSetChanged
     * afterwards for the list view to redraw.
     */
    public void setData(List<ProductOrderInfo> pis) {
        this.pis = pis;
    }

    @Override
    public int getCount() {
        // The list must be non-null here, because size() is called on it directly.
        return pis.size();
    }

    @Override
    public Object getItem(int position) {
        return pis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_list_bank, null);
        }
        TextView mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        TextView mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
        ProductOrderInfo pi = pis.get(position);

        mTvTitle.setText(pi.getTitle());
        mTvContent.setText(pi.getContent());
        return convertView;
    }

}
