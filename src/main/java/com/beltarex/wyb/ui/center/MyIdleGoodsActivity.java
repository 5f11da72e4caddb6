/*
 * Lists the current user's idle goods and opens the detail screen for items still on offer.
 * getList posts the user id, appends the returned items to the shared list and notifies
 * IdleGoodsAdapter, which was built with that list and a BitmapUtils that has a fallback image.
 * Tapping an item with state "1" hands it to UnunsedDetailActivity through that class's static ut
 * field, then starts it with request code 88. When that screen returns result 88, the list is
 * cleared and fetched again.
 */
package com.beltarex.wyb.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvanor.wyb.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.beltarex.wyb.App;
import com.beltarex.wyb.adapter.IdleGoodsAdapter;
import com.beltarex.wyb.model.UnusedThing;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.ui.commu.UnunsedDetailActivity;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

public class MyIdleGoodsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Given to IdleGoodsAdapter and read by the click handler. getList only appends, which is why
     * onActivityResult clears it before calling getList again.
     */
    private List<UnusedThing> list = new ArrayList<>();
    ListView mListView;
    IdleGoodsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idle_goods);
        findView();
        getList();
    }

    private void findView() {
        ((TextView) findViewById(R.id.tv_title)).setText("我的闲置品");
        findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
        Button mBtnBack = (Button) findViewById(R.id.btn_back);

        mListView = (ListView) findViewById(R.id.lv_list_view);
        BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
        // Images that fail to load show R.drawable.nopic instead.
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);
        adapter = new IdleGoodsAdapter(this, list, bitmapUtils);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UnusedThing ut = list.get(position);
                // State "1" marks an item still open. Any other state is treated as a completed
                // trade and only produces a toast.
                if (ut.getState().equals("1")) {
                    // The item travels through a static field rather than the intent, so it has to
                    // be set before the activity starts.
                    UnunsedDetailActivity.ut = ut;
                    Intent intent = new Intent(MyIdleGoodsActivity.this, UnunsedDetailActivity.class);
                    startActivityForResult(intent, 88);
                } else {
                    Toast.makeText(getApplicationContext(), "交易已经完成", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mBtnBack.setOnClickListener(this);
    }

    private void getList() {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.getInstance().getPersonId());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Config.MY_IDLE_GOODS,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络", Toast.LENGTH_SHORT).show();
                        stopDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        JSONObject obj = JSON.parseObject(result);
                        // Ret 1 means success, and Data then holds a JSON array of UnusedThing.
                        // Any other Ret shows the server's Retdesc.
                        if (obj.getInteger("Ret") == 1) {
                            String data = obj.getString("Data");
                            List<UnusedThing> tempList = JSON.parseArray(data, UnusedThing.class);
                            // A null or empty array leaves the list as it is and shows 暂无闲置品信息
                            // instead of notifying the adapter.
                            if (tempList != null && tempList.size() > 0) {
                                for (UnusedThing ut : tempList) {
                                    list.add(ut);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getApplicationContext(), "暂无闲置品信息", Toast.LENGTH_SHORT).show();

                            }

                        } else {
                            Toast.makeText(getApplicationContext(), obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
                        }
                        // Closed after either branch has run. onFailure closes it on its own path.
                        stopDialog();

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 88 from the detail screen triggers a refetch. Clearing and notifying first
        // empties the view until new data arrives, and it keeps getList's appends from repeating
        // entries already shown.
        if (requestCode == 88 && resultCode == 88) {
            list.clear();
            adapter.notifyDataSetChanged();
            getList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

        }
    }
}
