/*
 * Shows the property-management introduction for the current user. onCreate sets up the title and
 * back button, then getBriefs posts the user id and puts the returned introduction into a
 * scrollable TextView. A loading dialog covers the request and is closed on success, on a server
 * error and on network failure.
 */
package com.beltarex.wyb.ui.property;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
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
import com.beltarex.wyb.model.Property;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.Config;

public class PropertyBriefActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnBack;
    private TextView mTvBrief;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_brief);
        findView();
        getBriefs();
    }

    private void findView() {
        findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        ((TextView) findViewById(R.id.tv_title)).setText("物业简介");
        mTvBrief = (TextView) findViewById(R.id.tv_brief);
        // Lets the TextView scroll through long introductions by itself.
        mTvBrief.setMovementMethod(ScrollingMovementMethod.getInstance());
        mBtnBack.setOnClickListener(this);
    }

    private void getBriefs() {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.getInstance().getPersonId());

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Config.COMM_BRIEF_LIST,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        JSONObject obj = JSON.parseObject(result);
                        // A Ret of 1 marks success, with Data parsed as a single Property;
                        // otherwise the server's Retdesc text is toasted.
                        if (obj.getInteger("Ret") == 1) {
                            String data = obj.getString("Data");
                            Property p = JSON.parseObject(data, Property.class);
                            // When no Property or no introduction comes back, a 暂无简介 toast is
                            // shown and the text view keeps its current text.
                            if (p == null || p.getIntroduction() == null) {
                                Toast.makeText(getApplicationContext(), "暂无简介", Toast.LENGTH_SHORT).show();
                            } else {
                                mTvBrief.setText(p.getIntroduction());
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
                        }
                        stopDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络", Toast.LENGTH_SHORT).show();
                        stopDialog();
                    }

                });
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener registered, so every other id falls through to
        // default.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
