/*
 * Lists owner-circle posts page by page, lets the user reply to or delete a post, and opens
 * OwnerCicleAddActivity to add one. listOwnerCicle posts uid and page to the list endpoint and
 * appends the parsed OwnerCicle items to ocs, the list the adapter shows. The load-more listener,
 * onActivityResult and the delete callback all share page and loadCompleted to track the next page
 * and the end of the data. replyClick and deleteClick store the target post in oc, which addReply
 * and dellOwnerCicle then read. A successful reply is added to the post's reply layout on the
 * spot, without reloading the list.
 */
package com.beltarex.wyb.ui.commu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvanor.wyb.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.beltarex.wyb.App;
import com.beltarex.wyb.adapter.OwnCicleAdapter;
import com.beltarex.wyb.model.OwnerCicle;
import com.beltarex.wyb.model.OwnerCicleReply;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.view.CustomListView;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 业主圈
 *
 */
public class OwnerCicleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the request code when opening the add screen, and also expected back as the result
     * code; OwnerCicleAddActivity calls setResult with its own constant 3 after a successful post.
     */
    private static final int REQUEST_CODE_ADD_APPLY = 3;
    private OwnCicleAdapter ownCicleAdapter;
    private Button mBtnback, mBtnreply, mBtnnext;
    /**
     * Next page to request. It starts at 1, rises by one after each non-empty page, and is reset
     * to 1 to reload from the top.
     */
    private int page = 1;
    private List<OwnerCicle> ocs = new ArrayList<OwnerCicle>();
    private CustomListView mLvcicles;
    private LinearLayout mLyoutReply, mLyoutReplyEdit;
    /**
     * Target post for a reply or delete. replyClick or deleteClick must set it before addReply or
     * dellOwnerCicle read its pid.
     */
    private OwnerCicle oc;
    private EditText mEtReply;
    private InputMethodManager imm;
    /**
     * Becomes true once the server returns an empty page, which stops the load-more listener from
     * sending further requests until a reload resets it.
     */
    private boolean loadCompleted = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_cicle);
        findView();
        // Loads page 1 right after the views and the adapter exist, because the success callback
        // updates the adapter.
        listOwnerCicle();
    }

    private void findView() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
        findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tv_title)).setText("业主圈");
        mLvcicles = (CustomListView) findViewById(R.id.lv_list_view);
        mBtnback = (Button) findViewById(R.id.btn_back);
        mBtnreply = (Button) findViewById(R.id.btn_reply);
        mBtnnext = (Button) findViewById(R.id.btn_right);
        mLyoutReplyEdit = (LinearLayout) findViewById(R.id.ll_reply_edit);
        mEtReply = (EditText) findViewById(R.id.et_reply);
        mBtnback.setOnClickListener(this);
        mBtnreply.setOnClickListener(this);
        mBtnnext.setOnClickListener(this);
       
        mBtnnext.setText("添加");
        
        // Hides the header image so that only the back and add buttons show in the title bar.
        findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);

        // The adapter gets the same ocs list that the request callbacks fill, so
        // notifyDataSetChanged is enough to show new items.
        ownCicleAdapter = new OwnCicleAdapter(this, ocs);
        mLvcicles.setAdapter(ownCicleAdapter);

        mLvcicles.setonLoadListener(new CustomListView.OnLoadListener() {

            public void onLoad() {

                // When no data is left, the list's loading state is still ended here, because no
                // request will arrive to end it.
                if (!loadCompleted) {
                    listOwnerCicle();
                } else {
                    mLvcicles.onLoadComplete();
                    Toast.makeText(getApplicationContext(), "没有数据了", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取业主圈信息
     */
    private void listOwnerCicle() {
        // The progress dialog opened here is closed in both callbacks.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.getInstance().getPersonId());
        params.addBodyParameter("page", page + "");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Config.OWNER_CICLE_LIST,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        System.out.println(result);
                        // 提交成功解析解析返回的json
                        JSONObject obj = JSON.parseObject(result);
                        // A Ret of 1 means success, and the "Date" field then holds a JSON array
                        // of posts.
                        if (obj.getInteger("Ret") == 1) {
                            String res = obj.getString("Date");

                            List<OwnerCicle> tempOcs = JSON.parseArray(res,
                                    OwnerCicle.class);
                            // Page 1 means a fresh load, so old posts are removed first; otherwise
                            // a reload after adding or deleting would duplicate the list.
                            if (page == 1) {
                                ocs.clear();
                                ownCicleAdapter.notifyDataSetChanged();
                            }
                            // A non-empty page is appended and page advances, so after the first
                            // load page is 2 and the next scroll asks for page 2. An empty page
                            // only sets loadCompleted and leaves page unchanged.
                            if (tempOcs != null && tempOcs.size() > 0) {
                                for (OwnerCicle tempOc : tempOcs) {
                                    ocs.add(tempOc);
                                }
                                ownCicleAdapter.setData(ocs);
                                ownCicleAdapter.notifyDataSetChanged();
                                page++;
                            } else {
                                // 加载完毕
                                loadCompleted = true;
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
                        }
                        stopDialog();
                        // Ends the list's load-more state on every success path, error replies
                        // included, so that scrolling can trigger the next load.
                        mLvcicles.onLoadComplete();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络", Toast.LENGTH_SHORT).show();
                        stopDialog();
                        // On network failure page is not advanced, so the next load-more retries
                        // the same page.
                        mLvcicles.onLoadComplete();
                    }
                });
    }

    /**
     * The clicked view's tag is the post's reply LinearLayout, and that layout's tag is the
     * OwnerCicle. Both are kept so that addReplySuccess can append a row to the right post. The
     * method also shows the reply editor, focuses it and toggles the soft keyboard.
     */
    public void replyClick(View view) {
        mLyoutReply = (LinearLayout) view.getTag();
        oc = (OwnerCicle) mLyoutReply.getTag();
        mLyoutReplyEdit.setVisibility(View.VISIBLE);
        mEtReply.requestFocus();
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a matching request code and result code of 3 reload the list. The method resets
        // paging so listOwnerCicle clears and refetches from page 1.
        if (requestCode == REQUEST_CODE_ADD_APPLY && resultCode == REQUEST_CODE_ADD_APPLY) {
            page = 1;
            loadCompleted = false;
            listOwnerCicle();
        }
    }

    /***
     * 删除业主圈
     */
    private void dellOwnerCicle() {
        // Sends the pid of oc with the user id. On success it resets paging and reloads from page
        // 1, so the deleted post disappears from ocs.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("pid", oc.getPid());
        params.addBodyParameter("uid", App.getInstance().getPersonId());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Config.OWNER_CICLE_DELETE,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        System.out.println(result);
                        // 提交成功解析解析返回的json
                        JSONObject obj = JSON.parseObject(result);
                        if (obj.getInteger("Ret") == 1) {
                            Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT)
                                    .show();
                            stopDialog();
                            // Resetting both fields is needed: with loadCompleted still true the
                            // list could not page further after the reload.
                            page = 1;
                            loadCompleted = false;
                            listOwnerCicle();
                        } else {
                            stopDialog();
                            Toast.makeText(getApplicationContext(),
                                    obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络",
                                Toast.LENGTH_SHORT).show();
                        stopDialog();
                    }
                });
    }

    /**
     * 回复留言
     */
    private void addReply(final String content) {
        // content is final because the success callback passes it to addReplySuccess once the
        // server confirms.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("pid", oc.getPid());
        params.addBodyParameter("uid", App.getInstance().getPersonId());
        params.addBodyParameter("content", content);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Config.OWNER_CICLE_REPLY,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        System.out.println(result);
                        // 提交成功解析解析返回的json
                        JSONObject obj = JSON.parseObject(result);
                        if (obj.getInteger("Ret") == 1) {
                            Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT)
                                    .show();
                            stopDialog();
                            // Clears the editor only after the server accepts the reply, then
                            // shows the reply locally.
                            mEtReply.setText("");
                            addReplySuccess(content);
                        } else {
                            stopDialog();
                            Toast.makeText(getApplicationContext(),
                                    obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络",
                                Toast.LENGTH_SHORT).show();
                        stopDialog();
                    }
                });
    }

    /**
     * 回复成功后 在留评布局中动态添加回复内容
     */
    private void addReplySuccess(String content) {
        // Builds one reply row labelled as the current user and adds it to the layout captured by
        // replyClick. The same reply is also added to oc's reply list, so the model holds what the
        // screen shows.
        View view = View.inflate(this, R.layout.item_owner_reply_text, null);
        TextView mTvName = (TextView) view.findViewById(R.id.tv_name);
        TextView mTvContent = (TextView) view.findViewById(R.id.tv_content);
        ImageView mIvImgHead = (ImageView) view.findViewById(R.id.iv_img_head);

        mTvName.setText("我: ");
        mTvContent.setText(content);
        mLyoutReply.addView(view);
        OwnerCicleReply ocr = new OwnerCicleReply();
        ocr.setName("我");
        ocr.setContent(content);
        oc.getList().add(ocr);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reply:
                String content = mEtReply.getText().toString();
                // Empty text is rejected with a toast. Otherwise the request is sent, and the
                // keyboard and editor are hidden at once, before any response arrives.
                if (content != null && !"".equals(content)) {
                    addReply(content);
                    imm.hideSoftInputFromWindow(mEtReply.getWindowToken(), 0);
                    mLyoutReplyEdit.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getApplicationContext(), "请输入回复内容", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_right:
                // Opened for a result so that onActivityResult can reload the list after a
                // successful post.
                Intent intent = new Intent(this, OwnerCicleAddActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD_APPLY);
                break;
        }
    }

    /**
     * The clicked view's tag holds the OwnerCicle to delete, and the request is sent straight
     * away.
     */
    public void deleteClick(View v) {
        oc = (OwnerCicle) v.getTag();
        dellOwnerCicle();
    }
}
