/*
 * Builds the feed of owner-circle posts for OwnerCicleActivity, one row per OwnerCicle with
 * author, avatar, content, time, up to five pictures and the replies. Rows come from
 * R.layout.item_owner_cicle_list with a ViewHolder in the tag, while the picture slots, delete
 * area and reply container are looked up on every bind. A picture click opens
 * OnlinePicDetailActivity. Reply and delete clicks go back to the activity's replyClick and
 * deleteClick with views whose tags carry the post.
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
import com.beltarex.wyb.App;
import com.beltarex.wyb.model.ImageDetail;
import com.beltarex.wyb.model.OwnerCicle;
import com.beltarex.wyb.model.OwnerCicleReply;
import com.beltarex.wyb.ui.commu.OnlinePicDetailActivity;
import com.beltarex.wyb.ui.commu.OwnerCicleActivity;
import com.beltarex.wyb.util.ToolUtils;
import com.beltarex.wyb.util.Config;

import java.util.List;

/**
 * 业主圈 适配器
 */
public class OwnCicleAdapter extends BaseAdapter {

    /**
     * Held as the concrete activity so the click listeners can call its reply and delete handlers.
     * The constructor casts the Context it receives, so any other Context type throws
     * ClassCastException.
     */
    private OwnerCicleActivity context;
    private List<OwnerCicle> pps;
    private BitmapUtils bitmapUtils;

    public OwnCicleAdapter(Context context, List<OwnerCicle> pps) {
        this.context = (OwnerCicleActivity) context;
        this.pps = pps;
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.nopic);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);
    }

    public void setData(List<OwnerCicle> pps) {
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_owner_cicle_list, null);
            viewHolder = new ViewHolder();

            convertView.setTag(viewHolder);
            viewHolder.mTvRepy = (TextView) convertView.findViewById(R.id.tv_reply);
            viewHolder.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.mTvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
            viewHolder.mTvOwnerName = (TextView) convertView.findViewById(R.id.tv_owner_name);
            viewHolder.mIvHeader = (ImageView) convertView.findViewById(R.id.iv_img_head);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OwnerCicle pp = pps.get(position);

        // The delete area shows only when the post's uid equals the person id held by App, and a
        // null uid throws here. Both branches set the visibility, so a recycled row never keeps
        // the previous post's setting.
        if (pp.getUid().equals(App.getInstance().getPersonId())) {
            convertView.findViewById(R.id.ll_delete).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.ll_delete).setVisibility(View.GONE);
        }

        viewHolder.mTvContent.setText(pp.getContent());
        viewHolder.mTvTime.setText(ToolUtils.parseDate(pp.getCreate_time(), "yyyy/MM/dd HH:mm:ss", "MM-dd HH:mm"));
        viewHolder.mTvOwnerName.setText(pp.getName());
        if (pp.getHead_img() != null && !pp.getHead_img().equals("")) {
            bitmapUtils.display(viewHolder.mIvHeader, Config.IMG_PATH + pp.getHead_img());
        } else {
            viewHolder.mIvHeader.setImageResource(R.drawable.nopic);
        }
        // Up to five picture slots are filled from the comma-separated img_path. For
        // "a.jpg,b.jpg", slots 0 and 1 are shown and loaded, while slots 2 to 4 become INVISIBLE
        // and keep their layout space. Names past the fifth are ignored, and a null or empty path
        // makes every slot GONE.
        if (pp.getImg_path() != null && pp.getImg_path().length() > 0) {
            String[] imgs = pp.getImg_path().split(",");
            for (int i = 0; i < 5; i++) {
                if (i < imgs.length) {
                    String path = imgs[i];
                    ImageView mIvImg = getIv(i, convertView);

                    mIvImg.setVisibility(View.VISIBLE);
                    // Each picture's tag records the full path list and its slot index. The
                    // listener reads them back from the clicked view and passes them on as the
                    // imgPath and index extras.
                    final ImageDetail id = new ImageDetail(pp.getImg_path(), i);
                    mIvImg.setTag(id);
                    mIvImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageDetail idInfo = (ImageDetail) v.getTag();
                            String imgPath = idInfo.getImgePath();
                            int index = idInfo.getIndex();
                            System.out.println("路径：" + imgPath);
                            System.out.println("下标：" + index);
                            Intent intent = new Intent(context, OnlinePicDetailActivity.class);
                            intent.putExtra("imgPath", imgPath);
                            intent.putExtra("index", index);
                            context.startActivity(intent);

                        }
                    });
                    bitmapUtils.display(mIvImg, Config.IMG_PATH + path);
                } else {
                    getIv(i, convertView).setVisibility(View.INVISIBLE);
                }
            }
        } else {
            for (int i = 0; i < 5; i++) {
                getIv(i, convertView).setVisibility(View.GONE);
            }
        }
        // The container is cleared before adding views, or a recycled row would keep the replies
        // of the post it showed before. Each reply inflates a fresh item_owner_reply_text view
        // that shows the name, a colon and the content.
        LinearLayout mLyout = (LinearLayout) convertView.findViewById(R.id.ll_reply);
        mLyout.removeAllViews();
        View view;
        List<OwnerCicleReply> replys = pp.getList();
        if (replys != null && replys.size() > 0) {
            for (OwnerCicleReply obj : replys) {
                view = View.inflate(context, R.layout.item_owner_reply_text, null);
                TextView mTvName = (TextView) view.findViewById(R.id.tv_name);
                TextView mTvContent = (TextView) view.findViewById(R.id.tv_content);
                mTvName.setText(obj.getName() + ": ");
                mTvContent.setText(obj.getContent());
                mLyout.addView(view);
            }
        }
        // The reply click hands the activity the reply text view, whose tag is this layout, whose
        // own tag is the post, so replyClick can reach both.
        mLyout.setTag(pp);
        viewHolder.mTvRepy.setTag(mLyout);
        viewHolder.mTvRepy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.replyClick(v);
            }
        });

        // The delete view carries the post itself as its tag for deleteClick.
        viewHolder.mTvDelete.setTag(pp);
        viewHolder.mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.deleteClick(v);
            }
        });
        return convertView;
    }

    /**
     * Maps slot index 0 to 4 onto iv_img1 to iv_img5 in the given row. Any other index returns
     * null, but the callers' loops only pass 0 to 4.
     */
    private ImageView getIv(int i, View con) {
        ImageView iv = null;
        switch (i + 1) {
            case 1:
                iv = (ImageView) con.findViewById(R.id.iv_img1);
                break;
            case 2:
                iv = (ImageView) con.findViewById(R.id.iv_img2);
                break;
            case 3:
                iv = (ImageView) con.findViewById(R.id.iv_img3);
                break;

            case 4:
                iv = (ImageView) con.findViewById(R.id.iv_img4);
                break;
            case 5:
                iv = (ImageView) con.findViewById(R.id.iv_img5);
                break;
        }
        return iv;
    }

    static class ViewHolder {
        TextView mTvContent;
        TextView mTvTime;
        TextView mTvOwnerName;
        TextView mTvRepy;
        TextView mTvDelete;
        ImageView mIvHeader;
    }
}
