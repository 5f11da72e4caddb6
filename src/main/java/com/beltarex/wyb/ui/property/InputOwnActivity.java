/*
 * Lets a user bind to a residential community by picking a community, building and unit from
 * server data and typing floor, room and name, then posting the binding. onCreate loads the
 * community list into comms. Tapping one of the three read-only fields launches a picker activity,
 * which is handed its list through a static field; onActivityResult then copies the public static
 * comm, floor and unit back into the fields. The 完成 button runs validate, which also captures the
 * typed values, and then applyComm. On success it either returns result 99 to the caller when
 * started with isAdd, or calls getInfo to store the user's community data and open MainActivity.
 */
package com.beltarex.wyb.ui.property;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.beltarex.wyb.model.Comm;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.ui.MainActivity;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

public class InputOwnActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnBack;
    private Button mBtnNext;
    private EditText mEtComm;// 小区
    private EditText mEtUnit;// 单元号
    private EditText mEtName;// 姓名
    private EditText mEtFloor;// 栋号
    private EditText mEtFloors;// 楼层
    private EditText mEtRooms;// 房间号
    private EditText mEtInvtCode; // 邀请码

    /**
     * Public static, so comm, floor and unit outlive any one instance and are read directly by
     * onActivityResult; findView clears comm and floor when the screen is built.
     */
    public static Comm comm; // 选中的楼盘
    /**
     * Filled by listComm and handed by reference to SearchCommActivity.comms when the community
     * field is tapped.
     */
    private List<Comm> comms = new ArrayList<Comm>();
    public static String floor; //选中的栋号
    public static String unit; // 选中的单元号
    /**
     * name, floors and room are set only by validate and then read by applyComm.
     */
    private String name; // 界面获取的姓名
    private String floors; //界面获取的楼层
    private String room; // 界面获取的房间号

    /**
     * True when the intent carries isAdd. In that case listComm preselects the first community,
     * and a successful apply returns result 99 instead of loading user info.
     */
    private boolean isAdd = false;
    private LinearLayout mLlInvtCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_input_own);
        findView();
        listComm();
        isAdd = getIntent().getBooleanExtra("isAdd", false);
    }

    private void findView() {
        findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
        findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText("绑定小区");
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnNext = (Button) findViewById(R.id.btn_right);
        mEtComm = (EditText) findViewById(R.id.et_comm);
        mEtUnit = (EditText) findViewById(R.id.et_unit);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtFloor = (EditText) findViewById(R.id.et_floor);
        mEtFloors = (EditText) findViewById(R.id.et_floors);
        mEtRooms = (EditText) findViewById(R.id.et_rooms);
        mEtInvtCode = (EditText) findViewById(R.id.et_invtcode);
        mLlInvtCode = (LinearLayout) findViewById(R.id.ll_invtcode);

        // The invite-code row appears only when App.firstBinding is nonzero; applyComm sends invtcode under
        // the same condition.
        if (App.firstBinding != 0) {
            mLlInvtCode.setVisibility(View.VISIBLE);
        }

        // These fields cannot take focus from a touch, so a tap reaches onClick and opens a picker
        // instead of a keyboard.
        mEtComm.setFocusableInTouchMode(false);
        mEtUnit.setFocusableInTouchMode(false);
        mEtFloor.setFocusableInTouchMode(false);

        mBtnNext.setText("完成");
        findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);

        mBtnBack.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mEtComm.setOnClickListener(this);
        mEtUnit.setOnClickListener(this);
        mEtFloor.setOnClickListener(this);

        comm = null;
        floor = null;
    }

    private void listComm() {
        showDialog();
        RequestParams params = new RequestParams();
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Config.COMM_GET_LIST,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        System.out.println(result);
                        JSONObject obj = JSON.parseObject(result);
                        // A Ret of 1 marks success, and Data is then parsed as a JSON array of
                        // Comm that is appended to comms; on any other value the server's Retdesc
                        // text is toasted.
                        if (obj.getInteger("Ret") == 1) {
                            String res = obj.getString("Data");
                            List<Comm> cs = JSON.parseArray(res, Comm.class);
                            if (cs != null && cs.size() > 0) {
                                for (Comm c : cs) {
                                    comms.add(c);
                                }
                                // In add mode the first community is chosen automatically, and
                                // building and unit are cleared to empty strings, so validate
                                // still asks for both.
                                if (isAdd) {
                                    comm = comms.get(0);
                                    mEtComm.setText(comm.getName());
                                    floor = "";
                                    unit = "";
                                    mEtUnit.setText("");
                                    mEtFloor.setText("");
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
                        }
                        // The loading dialog is closed on both Ret branches and in onFailure.
                        stopDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络", Toast.LENGTH_SHORT).show();
                        stopDialog();
                    }

                });
    }

    private void applyComm() {
        showDialog();
        RequestParams params = new RequestParams();

        params.addBodyParameter("uid", App.getInstance().getPersonId());
        params.addBodyParameter("user_name", name);
        params.addBodyParameter("pid", comm.getPid());
        // floor loses its last character, and unit loses the two-character 单元 suffix that onClick
        // appends, so a unit picked as 3单元 is sent as 3. Both steps rely on validate having
        // rejected null or empty values.
        params.addBodyParameter("floor", floor.substring(0, floor.length() - 1));
        params.addBodyParameter("floors", floors);
        params.addBodyParameter("unit", unit.substring(0, unit.length() - 2));
        params.addBodyParameter("room", room);

        // invtcode is sent under the same App.firstBinding check that made its input row visible.
        if (App.firstBinding != 0) {
            params.addBodyParameter("invtcode", mEtInvtCode.getText().toString());
        }

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                Config.COMM_APPLY,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        System.out.println(result);
                        JSONObject obj = JSON.parseObject(result);
                        if (obj.getInteger("Ret") == 1) {
                            // In the non-add path the dialog is left open here; getInfo closes it
                            // when its own response arrives.
                            if (isAdd) {
                                setResult(99);
                                finish();
                            } else {
                                getInfo();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
                            stopDialog();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络", Toast.LENGTH_SHORT).show();
                        stopDialog();
                    }

                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes match onClick: 1 is community, 2 is unit and 3 is building. The result
        // Intent is ignored, and the chosen values are read from the static fields.
        if (requestCode == 1) {
            // A newly chosen community makes the old building and unit meaningless, so both are
            // cleared and must be picked again.
            if (comm != null) {
                mEtComm.setText(comm.getName());
                floor = "";
                unit = "";
                mEtUnit.setText("");
                mEtFloor.setText("");
            }
        } else if (requestCode == 2) {
            mEtUnit.setText(unit);
        } else if (requestCode == 3) {//选择栋号
            mEtFloor.setText(floor);
            //选择的单元号还原，让用户重新选择
            unit = "";
            mEtUnit.setText("");
        }
    }

    /**
     * Typed fields are checked before the selections, and only the first problem is toasted; for
     * example, an empty floor and an empty name show only 请输入楼层. This method also stores name,
     * floors and room for applyComm, so it must run before that call.
     */
    private boolean validate() {
        boolean valid = false;

        name = mEtName.getText().toString();
        floors = mEtFloors.getText().toString();
        room = mEtRooms.getText().toString();

        if (floors == null || "".equals(floors)) {
            Toast.makeText(getApplicationContext(), "请输入楼层", Toast.LENGTH_SHORT).show();
        } else if (room == null || "".equals(room)) {
            Toast.makeText(getApplicationContext(), "请输入房间号", Toast.LENGTH_SHORT).show();
        } else if (name == null || "".equals(name)) {
            Toast.makeText(getApplicationContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
        } else if (comm == null) {
            Toast.makeText(getApplicationContext(), "请选择小区", Toast.LENGTH_SHORT).show();
        } else if (floor == null || "".equals(floor)) {
            Toast.makeText(getApplicationContext(), "请选择栋号", Toast.LENGTH_SHORT).show();
        } else if (unit == null || "".equals(unit)) {
            Toast.makeText(getApplicationContext(), "请选择单元号", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    private void getInfo() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", App.getInstance().getPersonId());

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Config.USER_INFO_PATH,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        JSONObject obj = JSON.parseObject(result);
                        stopDialog();
                        if (obj.getInteger("Ret") == 1) {
                            String res = obj.getString("Data");
                            // Only the first element of the Data array is used, and its id
                            // replaces the stored person id.
                            JSONObject jsonObj = JSON.parseArray(res).getJSONObject(0);
                            App.getInstance().setPersonId(jsonObj.getString("id"));
                            String com_name = jsonObj.getString("com_name");
                            // When com_name is empty, nothing more is stored and the screen stays
                            // open without a message.
                            if (com_name != null && !"".equals(com_name)) {
                                String pro_pid = jsonObj.getString("pro_pid");
                                String com_id = jsonObj.getString("com_id");

                                App.getInstance().setComName(com_name);
                                App.getInstance().setProPid(pro_pid);
                                App.getInstance().setComId(com_id);
                                // The login flag is set to whatever the auto-login setting
                                // currently holds.
                                App.getInstance().setLogin(App.getInstance().isAutoLogin());
                                // 跳转到主页面
                                Intent intent = new Intent(InputOwnActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
                        stopDialog();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_comm:
                SearchCommActivity.comms = comms;
                Intent intent = new Intent(InputOwnActivity.this, SearchCommActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.et_unit://选择的单元号
                // A unit can only be picked after a building, because the unit count comes from
                // that building's floorInfo entry.
                if (floor != null && !floor.equals("")) {
                    List<String> unitList = new ArrayList<String>();
                    if (comm != null) {
                        // floorInfo is read as entries joined by _, each one building,unitCount.
                        // For A,3_B,2 with building A chosen, the list becomes 1单元, 2单元, 3单元; if
                        // no entry matches, the picker gets an empty list.
                        String[] floors = comm.getFloorInfo().split("_");
                        for (String s : floors) {
                            if (s.split(",")[0].equals(floor)) {
                                //计算出单元号
                                int totalUnits = Integer.parseInt(s.split(",")[1]);
                                for (int i = 1; i <= totalUnits; i++) {
                                    unitList.add(i + "单元");
                                }
                                break;
                            }
                        }
                    }
                    SearchFloorActivity.floors = unitList;
                    Intent intent2 = new Intent(InputOwnActivity.this, SearchFloorActivity.class);
                    // flag 1 marks unit picking; the building picker below passes 0.
                    intent2.putExtra("flag", "1");
                    startActivityForResult(intent2, 2);
                } else {
                    Toast.makeText(getApplicationContext(), "请先选择栋号", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.et_floor://选择楼栋
                // The building list takes the first part of each floorInfo entry, so A,3_B,2 gives
                // A and B; with no community chosen, the picker gets an empty list.
                List<String> floorsList = new ArrayList<String>();
                if (comm != null) {
                    String[] floors = comm.getFloorInfo().split("_");
                    for (String s : floors) {
                        //计算出栋号
                        floorsList.add(s.split(",")[0]);
                    }
                }
                SearchFloorActivity.floors = floorsList;
                Intent intent2 = new Intent(InputOwnActivity.this, SearchFloorActivity.class);
                intent2.putExtra("flag", "0");
                startActivityForResult(intent2, 3);
                break;
            case R.id.btn_right:
                // applyComm runs only after validate has passed and filled name, floors and room.
                if (validate()) {
                    applyComm();
                }

                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
