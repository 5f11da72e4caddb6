/*
 * Lets the user fill in a trip post (message, start and end points, departure time, car, phone and
 * car type) and submits it to Config.FREE_RIDE_ADD. The int extra "flag", defaulting to 1, picks
 * the title, hides the car-type row when it equals FreeRideListActivity.FLAG_REQUEST_FOR_DRIVER,
 * and is sent as the post's type. Tapping the time label runs a date dialog followed by a time
 * dialog that together rewrite the label. The right-hand button runs validate, which copies the
 * form into fields, and only if it passes does addFreeRide post them; success returns result code
 * 2 and finishes.
 */
package com.beltarex.wyb.ui.commu;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.beltarex.wyb.util.ToolUtils;
import com.beltarex.wyb.util.Config;

import java.util.Calendar;

/**
 * 添加拼车
 *
 */
public class FreeRideAddActivity extends BaseActivity implements
        View.OnClickListener {
    private EditText mEtContent;
    private EditText mEtStart;
    private EditText mEtEnd;
    private EditText mEtCar;
    private TextView mTvStartTime;
    private Button mBtnNext, mBtnBack;
    private String start;
    private String end;
    private String car;
    private String startTime;
    private String content;
    private EditText mEtTel, mEtCarType;
    private String tel;
    private String carType;

    /**
     * Post type taken from the launching intent; it selects the layout variant in findView and is
     * sent unchanged as the type parameter.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_ride_add);
        flag = getIntent().getIntExtra("flag", 1);
        findView();
    }

    private void findView() {
        findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
        findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnNext = (Button) findViewById(R.id.btn_right);
        mEtContent = (EditText) findViewById(R.id.et_content);
        mEtStart = (EditText) findViewById(R.id.et_start);
        mEtEnd = (EditText) findViewById(R.id.et_end);
        mEtCar = (EditText) findViewById(R.id.et_car);
        mTvStartTime = (TextView) findViewById(R.id.tv_start_time);
        mEtTel = (EditText) findViewById(R.id.et_tel);
        mEtCarType = (EditText) findViewById(R.id.et_car_type);

        findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);

        mBtnNext.setText("完成");
        mBtnNext.setOnClickListener(this);

        mBtnBack.setOnClickListener(this);
        mTvStartTime.setOnClickListener(this);

        // Prefills the label with ToolUtils.getNextDay in the same "yyyy-MM-dd HH:mm" pattern the
        // pickers produce, so an untouched label still submits a value in that shape.
        mTvStartTime.setText(ToolUtils.formatDate("yyyy-MM-dd HH:mm",
                ToolUtils.getNextDay()));
        if (flag == FreeRideListActivity.FLAG_REQUEST_FOR_DRIVER) {
            ((TextView) findViewById(R.id.tv_title)).setText("找车主");
            // In this mode the car-type row and its divider are hidden, so the user cannot fill in
            // carType here.
            findViewById(R.id.ll_car_type).setVisibility(View.GONE);
            findViewById(R.id.v_car_type_split).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tv_title)).setText("找乘客");
        }
    }

    /**
     * 先选日期，再选时间
     */
    private static final int DATE_DIALOG = 0;
    private static final int TIME_DIALOG = 1;

    /**
     * c is re-created from the current clock each time a dialog opens, so both pickers start at
     * now rather than at the previous choice; dateTime carries the chosen text from the date
     * dialog into the time dialog.
     */
    private Calendar c = null;
    private String dateTime = "";

    /**
     * id selects which dialog to build; only DATE_DIALOG and TIME_DIALOG produce one.
     */
    private void showDateTimePicker(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG:
                c = Calendar.getInstance();
                dialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker dp, int year,
                                                  int month, int dayOfMonth) {
                                // DatePicker months are zero-based, hence month + 1; for example
                                // month 2 and day 5 give "-03-05". Assigning rather than appending
                                // discards any earlier choice before the time is added.
                                dateTime = String.format("%d-%02d-%02d", year,
                                        month + 1, dayOfMonth);

                                // Opening the time dialog from the date callback enforces
                                // date-then-time order; cancelling it leaves the label unchanged
                                // even though dateTime already holds the new date.
                                showDateTimePicker(TIME_DIALOG);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                break;
            case TIME_DIALOG:
                c = Calendar.getInstance();
                // The false argument shows a 12-hour picker, but onTimeSet still receives
                // hourOfDay in the 0 to 23 range, so the text stays in 24-hour form.
                dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        // Appends, for example, hour 9 and minute 5 as " 09:05", completing the
                        // "yyyy-MM-dd HH:mm" shape used for the prefilled label.
                        dateTime += String.format(" %02d:%02d", hourOfDay, minute);
                        // 设置出发时间的TextView
                        mTvStartTime.setText(dateTime);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
                break;
        }

        dialog.show();
    }

    /**
     * Every form value sent here comes from fields set by validate, so validate must run and pass
     * just before this call.
     */
    private void addFreeRide() {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.getInstance().getPersonId());
        params.addBodyParameter("com_pid", App.getInstance().getComId());
        params.addBodyParameter("start", start);
        params.addBodyParameter("end", end);
        params.addBodyParameter("car", car);
        params.addBodyParameter("departure_time", startTime);
        params.addBodyParameter("type", flag + "");
        params.addBodyParameter("car_tel", tel);
        params.addBodyParameter("car_type", carType);
        params.addBodyParameter("content", content);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                Config.FREE_RIDE_ADD,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        System.out.println(result);
                        JSONObject obj = JSON.parseObject(result);

                        if (obj.getInteger("Ret") == 1) {
                            // Reports code 2 to the launching activity before closing; the dialog
                            // is still stopped afterwards.
                            setResult(2);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    obj.getString("Retdesc"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        stopDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(getApplicationContext(),
                                "获取数据,请检查你的网络", Toast.LENGTH_SHORT).show();
                        stopDialog();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_time:
                showDateTimePicker(DATE_DIALOG);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_right:
                // Submission happens only after validate has copied and checked the form.
                if (validate()) {
                    addFreeRide();
                }
                break;
        }
    }

    /**
     * Reads the form into fields and checks the message, start and end in that order, stopping at
     * the first empty one with a toast and returning false. Time, car, phone and car type are
     * copied without checks, so empty values there are submitted as empty strings.
     */
    private boolean validate() {
        boolean valid = false;

        content = mEtContent.getText().toString();
        if (content == null || content.equals("")) {
            Toast.makeText(getApplicationContext(), "请输入留言", Toast.LENGTH_SHORT)
                    .show();
            return valid;
        }
        start = mEtStart.getText().toString();
        if (start == null || start.equals("")) {
            Toast.makeText(getApplicationContext(), "请输入起点", Toast.LENGTH_SHORT)
                    .show();
            return valid;
        }

        end = mEtEnd.getText().toString();
        if (end == null || end.equals("")) {
            Toast.makeText(getApplicationContext(), "请输入终点", Toast.LENGTH_SHORT)
                    .show();
            return valid;
        }
        startTime = mTvStartTime.getText().toString();
        car = mEtCar.getText().toString();
        tel = mEtTel.getText().toString();
        carType = mEtCarType.getText().toString();
        valid = true;
        return valid;
    }
}
