/*
 * Lets the user write a comment for the item whose id arrives in the "unid" intent extra, and
 * posts it with the current user's person id. Tapping the right button reads the text and rejects
 * an empty string; otherwise addComment sends a POST to Config.UNUSED_THIND_COMMENT_ADD. The JSON
 * reply's Ret field then decides the outcome: 1 finishes with result code 3, anything else shows
 * Retdesc. showDialog runs before the request, and stopDialog runs in both callbacks.
 */
package com.beltarex.wyb.ui.commu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.Config;

public class UnusedComentAddActivity extends BaseActivity implements View.OnClickListener {
    private Button mBtnBack;
    private Button mBtnNext;
    private EditText mEtContent;
    /**
     * Read once in findView from the launching intent and sent unchanged as the "unid" body
     * parameter; it stays null if the extra is absent.
     */
    private String unid;
    /**
     * Refreshed from the edit text on each right-button tap, before addComment reads it, so the
     * request carries the text as it was at that tap.
     */
    private String content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unused_coment_add);
        findView();
    }

    private void findView() {
        unid = getIntent().getStringExtra("unid");
        ((TextView) findViewById(R.id.tv_title)).setText("添加留言");
        findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
        findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnNext = (Button) findViewById(R.id.btn_right);
        mEtContent = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);

        mBtnNext.setText("完成");
        mBtnNext.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
    }


    /**
     * Only onClick calls this, after content has passed the empty check; uid comes from App's
     * current person id.
     */
    private void addComment() {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("content",content);
        params.addBodyParameter("unid",unid);
        params.addBodyParameter("uid", App.getInstance().getPersonId());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Config.UNUSED_THIND_COMMENT_ADD, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                JSONObject obj = JSON.parseObject(result);
                // Result code 3 lets the caller see that a comment was added; stopDialog still
                // runs after finish, because finish does not return from this method.
                if(obj.getInteger("Ret") == 1){
                    Toast.makeText(getApplicationContext(), "留言成功", Toast.LENGTH_SHORT).show();
                    setResult(3);
                    finish();
                }else{
                    Toast.makeText(getApplicationContext(), obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
                }
                stopDialog();
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure leaves the activity open with the typed text intact, so the
                // user can tap again.
                Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络", Toast.LENGTH_SHORT).show();
                stopDialog();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_right:
                content = mEtContent.getText().toString();
                // Only the exact empty string is rejected, so text made only of spaces is still
                // posted.
                if(content == null || content.equals("")){
                    Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    addComment();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
