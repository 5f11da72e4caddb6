/*
 * Shows the communities bound to the current user and lets the user pick the current one, verify
 * an owner ID card or add another community. onCreate wires the views, then calls listMyComms,
 * whose POST result fills the shared list that MyCommAdapter renders. Tapping a row either applies
 * an entry with state "1" to the App singleton or sends a set-default request, which reloads the
 * list on success. Tapping the verify label opens a dialog whose 15- or 18-character input goes to
 * bindID_card, which also reloads on success. The dialog field holds the last AlertDialog built by
 * either of those two steps.
 */
package com.beltarex.wyb.ui.center;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.beltarex.wyb.model.CommInfoModel;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.ui.property.InputOwnActivity;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

public class MyCommListActivity extends BaseActivity implements View.OnClickListener {

    private ListView mLvMain;
    private MyCommAdapter adapter;
    private Button mBtnBack;
    private Button mBtnNext;
    /**
     * Backing data for MyCommAdapter and the row click handler. listMyComms replaces its contents
     * only when the server returns at least one entry.
     */
    private List<CommInfoModel> list = new ArrayList<CommInfoModel>();
    /**
     * Entry from the most recent row tap, set in the item click handler before either branch runs.
     */
    private CommInfoModel cim = null;
    /**
     * Last AlertDialog built by showCardDialog or by the rejection branch of bindID_card. A
     * successful bind dismisses whatever it holds at that moment.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_my_comms);
        findView();

        // findView must run first because this request's callback calls notifyDataSetChanged on
        // the adapter it creates.
        listMyComms();
    }

    private void findView() {
        findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
        findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText("我的小区");
        mLvMain = (ListView) findViewById(R.id.lv_list_view);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        // The right header button starts InputOwnActivity for adding a community; see onClick and
        // onActivityResult.
        mBtnNext = (Button) findViewById(R.id.btn_right);
        mBtnBack.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_img)).setImageResource(R.drawable.add_pressed);
        mBtnBack.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        adapter = new MyCommAdapter();
        mLvMain.setAdapter(adapter);

        mLvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row whose state is "1" is treated as the current community, so tapping it only
                // re-applies its room and card to App. Any other row is sent to the server as the
                // new default.
                cim = list.get(position);
                if (cim.getState().equals("1")) {
                    // setRoom receives room, floors, unit and floor in that order, the reverse of
                    // the order the row text prints them in.
                    App.getInstance().setRoom(cim.getRoom(), cim.getFloors(), cim.getUnit(), cim.getFloor());
                    App.getInstance().setCardId(cim.getCard_id());
                    Toast.makeText(MyCommListActivity.this.getApplicationContext(), "已经设置为该小区", Toast.LENGTH_SHORT).show();
                } else {
                    setDefaultComm(cim.getId());
                }
            }
        });
    }

    /**
     * 设置为默认小区
     */
    private void setDefaultComm(String id) {
        // Posts uid and the entry id to COMM_SET_DEFAULT. The progress dialog opened here is
        // closed in both callbacks.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.getInstance().getPersonId());
        params.addBodyParameter("id", id);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Config.COMM_SET_DEFAULT,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        JSONObject obj = JSON.parseObject(result);
                        stopDialog();
                        // On Ret 1 the list is fetched again, so the state flags and check marks
                        // come from the server rather than being changed locally. Otherwise the
                        // server's Retdesc is shown.
                        if (obj.getInteger("Ret") == 1) {//查询成功
                            String data = obj.getString("Data");
                            // Data is only printed. The refreshed state comes from the listMyComms
                            // call that follows.
                            System.out.println(data);

                            listMyComms();
                            Toast.makeText(getApplicationContext(), "切换成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                        stopDialog();
                    }
                });
    }

    /**
     * 获取我的小区
     */
    private void listMyComms() {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.getInstance().getPersonId());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Config.COMM_BIND_COMM_LIST,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        JSONObject obj = JSON.parseObject(result);
                        stopDialog();
                        // Ret 1 means success, and Data then holds a JSON array of CommInfoModel.
                        if (obj.getInteger("Ret") == 1) {//查询成功
                            String data = obj.getString("Data");
                            List<CommInfoModel> tempList = JSON.parseArray(data, CommInfoModel.class);
                            // A non-empty array replaces list entirely. A null or empty array
                            // keeps the previous entries, and the adapter is notified in either
                            // case.
                            if (tempList != null && tempList.size() > 0) {
                                list.clear();
                                for (CommInfoModel cim : tempList) {
                                    list.add(cim);
                                }

                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getApplicationContext(), obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                        stopDialog();
                    }
                });
    }

    /**
     * Renders list directly. Rows are reused through convertView, so every text, colour, listener
     * and visibility set in one branch is reset in the other branch.
     */
    private class MyCommAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the model. The click handler reads list itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(MyCommListActivity.this, R.layout.item_my_comm_list, null);
            }
            TextView mTvCommName = (TextView) convertView.findViewById(R.id.tv_comm_name);
            TextView mTvHouseName = (TextView) convertView.findViewById(R.id.tv_house_name);
            TextView mTvRoomInfo = (TextView) convertView.findViewById(R.id.tv_room_info);
            TextView mTvCardId = (TextView) convertView.findViewById(R.id.tv_card_id);
            TextView mTvYanzheng = (TextView) convertView.findViewById(R.id.tv_yanzheng);
            ImageView mIvFlag = (ImageView) convertView.findViewById(R.id.iv_flag);
            // Declared final so the verify click listener below can capture this row's entry.
            final CommInfoModel cim = list.get(position);
            mTvCommName.setText("小区名称：" + cim.getCom_name());
            mTvHouseName.setText("业主姓名： " + cim.getUser_name());
            mTvCardId.setText("身份证号：" + cim.getCard_id());
            // With floor "3", unit "2", floors "5" and room "01" this reads 房号：3栋2单元5-01.
            mTvRoomInfo.setText("房号：" + cim.getFloor() + "栋" + cim.getUnit() + "单元" + cim.getFloors() + "-" + cim.getRoom());
            // An empty card id means the owner is unverified, so the label becomes a blue link
            // that opens the ID dialog for this entry's id. Verified rows clear the listener and
            // colour because a recycled view may still carry them from an unverified row.
            if (cim.getCard_id().equals("")) {
                mTvYanzheng.setText("验证身份信息");
                mTvYanzheng.setTextColor(getResources().getColor(R.color.blue));
                mTvYanzheng.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCardDialog(cim.getId());
                    }
                });
            } else {
                mTvYanzheng.setText("已验证");
                mTvYanzheng.setOnClickListener(null);
                mTvYanzheng.setTextColor(getResources().getColor(R.color.tabText));
            }
            // Drawing the current row also copies its card id into App, so App takes the server's
            // default card each time this row is rendered.
            if (cim.getState().equals("1")) {
                App.getInstance().setCardId(cim.getCard_id());
                mIvFlag.setVisibility(View.VISIBLE);
            } else {
                mIvFlag.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 99 is the add-community screen started from onClick. Only a result code of
        // 99 from it triggers a reload.
        if (requestCode == 99 && resultCode == 99) {
            listMyComms();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_right:
                Intent intent = new Intent(this, InputOwnActivity.class);
                // isAdd is passed as true to InputOwnActivity.
                intent.putExtra("isAdd", true);
                startActivityForResult(intent, 99);

                break;
        }
    }

    /**
     * @Description:绑定身份证号
     */
    private void bindID_card(String id_card, String id) {
        // Posts uid, the typed number as ID_card and the entry id to BINDID_CARD.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.getInstance().getPersonId());
        params.addBodyParameter("ID_card", id_card);
        params.addBodyParameter("id", id);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Config.BINDID_CARD, params,
                new RequestCallBack<String>() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        System.out.println(result);
                        JSONObject obj = JSON.parseObject(result);
                        stopDialog();
                        // On Ret 1 the held dialog is dismissed and the list reloaded, so the row
                        // shows 已验证. Any other Ret replaces dialog with a non-cancelable notice
                        // asking the user to re-enter the number or contact property staff.
                        if (obj.getInteger("Ret") == 1) {
                            dialog.dismiss();
                            listMyComms();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MyCommListActivity.this, R.style.Dialog_BaseTheme);
                            builder.setTitle("提示");
                            builder.setMessage("号码输入错误，请重新输入或联系物管人员核查正确信息，谢谢！");
                            builder.setPositiveButton("确定", null);
                            builder.setCancelable(false);
                            dialog = builder.create();
                            dialog.show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                        stopDialog();
                    }
                });

    }

    /**
     * Builds a prompt around the EditText from R.layout.edittext and stores it in dialog before
     * showing it.
     */
    @SuppressLint("NewApi")
    private void showCardDialog(final String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyCommListActivity.this, R.style.Dialog_BaseTheme);
        View layout = LayoutInflater.from(MyCommListActivity.this).inflate(R.layout.edittext, null);
        builder.setView(layout);
        builder.setTitle("提示");
        builder.setMessage("为保护您的信息，首次查询时请输入业主身份证号码验证，谢谢！");
        final EditText mEdit = (EditText) layout.findViewById(R.id.edittext);
        mEdit.setHint("请输入身份证号码");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String info = mEdit.getText().toString();
                // Only the length is checked here, and whether the number matches is left to the
                // server. A 17-character entry shows a toast and sends no request.
                if (info.length() != 15 && info.length() != 18) {
                    Toast.makeText(MyCommListActivity.this, "请输入15位或18位的身份证号码！", Toast.LENGTH_SHORT).show();
                } else {
                    bindID_card(info, id);
                }

            }
        });
        builder.setNegativeButton("取消", null);
        // With cancel disabled, back presses and outside taps do not close the prompt; only 确定 or
        // 取消 do.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }
}
