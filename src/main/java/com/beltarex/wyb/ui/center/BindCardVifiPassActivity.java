/*
 * Checks the user's payment password with the server before bank-card binding continues. onClick
 * runs validate, and only a non-empty password leads to bindCardStep1. That method posts uid and
 * paypass and, when Ret is 1, opens the cardholder-info screen with the name received from its own
 * caller. The isFirstBindCard extra is not passed on, so that screen shows the name prefilled and
 * locked. With fromPay, the next screen is started for result 99 and this one stays open to relay
 * a 99 result. Otherwise it finishes right away.
 */
package com.beltarex.wyb.ui.center;

import android.content.Intent;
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

/**
 * 验证原密码
 *
 */
public class BindCardVifiPassActivity extends BaseActivity implements View.OnClickListener {

    // 返回上一总页面
    private Button mBtnBack;
    private EditText mEtPass;
    private Button mBtnNext;
    /**
     * Read from the incoming intent and only forwarded; this screen never shows it.
     */
    private String name;
    private String pay_pass;
    /**
     * Decides whether this screen waits for a result from the next one or finishes as soon as the
     * password is accepted.
     */
    private boolean fromPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_card_step_1);
        name = getIntent().getStringExtra("name");
        fromPay = getIntent().getBooleanExtra("fromPay", false);
        findView();
    }

    private void findView() {
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("绑定银行卡");
        findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
        findViewById(R.id.fl_right).setVisibility(View.INVISIBLE);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnNext = (Button) findViewById(R.id.btn_step_1);
        mEtPass = (EditText) findViewById(R.id.et_input_pass);
        mBtnBack.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
    }

    private boolean validate() {
        boolean b = false;
        pay_pass = mEtPass.getText().toString();
        if (pay_pass != null && !"".equals(pay_pass)) {
            b = true;
        } else {
            Toast.makeText(getApplicationContext(), "请输入支付密码", Toast.LENGTH_SHORT).show();
        }
        return b;
    }

    /**
     * showDialog is paired with stopDialog in both callbacks, so the progress dialog closes
     * whether the request succeeds, is rejected or fails on the network.
     */
    private void bindCardStep1() {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.getInstance().getPersonId());
        params.addBodyParameter("paypass", pay_pass);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Config.COMM_BIND_CARD_SETP_1, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        System.out.println(result);
                        JSONObject obj = JSON.parseObject(result);
                        // Ret equal to 1 means the password was accepted; any other value shows
                        // the server's Retdesc text and keeps the user here to retry.
                        if (obj.getInteger("Ret") == 1) {
                            if (fromPay) {
                                Intent intent = new Intent(BindCardVifiPassActivity.this,
                                        BindCardUserInfoActivity.class);
                                intent.putExtra("name", name);
                                intent.putExtra("fromPay", true);
                                // This screen stays on the back stack so onActivityResult can pass
                                // a 99 result up to its own caller.
                                startActivityForResult(intent, 99);
                            } else {
                                Intent intent = new Intent(BindCardVifiPassActivity.this,
                                        BindCardUserInfoActivity.class);
                                intent.putExtra("name", name);
                                startActivity(intent);
                                // Finishing here means pressing back on the next screen skips the
                                // password step.
                                finish();
                            }
                            Toast.makeText(getApplicationContext(), "密码正确",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), obj.getString("Retdesc"),
                                    Toast.LENGTH_SHORT).show();
                        }
                        stopDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Covers transport failures only; a server-side rejection arrives through
                        // onSuccess with a Ret other than 1.
                        Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络",
                                Toast.LENGTH_SHORT).show();
                        stopDialog();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_step_1:
                if (validate()) {
                    bindCardStep1();
                }
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the combination of request 99 and result 99 is relayed; any other result leaves
        // this screen open.
        if (requestCode == 99 && resultCode == 99) {
            setResult(99);
            finish();
        }
    }
}
