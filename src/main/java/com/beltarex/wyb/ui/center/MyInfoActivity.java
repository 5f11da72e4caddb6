/*
 * Shows and edits the signed-in user's profile, then posts it to the server. onCreate first wires
 * views and listeners in findView, then fills the fields from the App's cached UserInfo in
 * initDataInfo. The fields dateTime, id_card, name, nick_name, real_name and sex are shared state.
 * Text watchers and picker callbacks write dateTime and id_card as the user edits, validate copies
 * the rest from the views, and updateUserInfo sends all of them. Saving needs validate to return
 * true before updateUserInfo runs, which is the order onClick uses.
 */
package com.beltarex.wyb.ui.center;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.beltarex.wyb.model.UserInfo;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.IDCard;
import com.beltarex.wyb.util.ToolUtils;
import com.beltarex.wyb.util.Config;

import java.util.Calendar;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener{
	private EditText mEtNickName;// 昵称
	private TextView mEtTel;// 联系电话
	private EditText mEtCard;// 身份证
	private TextView mTvSex;// 性别
	private TextView mEtBirth;// 出生日期
	private Button mBtnBack;
	private TextView mTvSave;
	private ImageView mIvDeleteIcon;
	/**
	 * Read only to seed the pickers with the current date or time; a fresh instance is taken each
	 * time a picker opens.
	 */
	private Calendar c = null;
	private EditText mEtRealName;
	private static final int DATE_DIALOG = 0;
	private static final int TIME_DIALOG = 1;
	/**
	 * Birthday text sent to the server. initDataInfo, the ID-card watcher and the date and time
	 * pickers all write it, and the last one to run wins.
	 */
	private String dateTime = "";
	/**
	 * Values sent by updateUserInfo. id_card is assigned only by the ID-card watcher in findView;
	 * name, nick_name, real_name and sex are set by validate.
	 */
	private String id_card, nick_name, real_name, name,sex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		findView();
		initDataInfo();
	}
	
	/**
	 * Defaults the sex to male and the phone to the App's stored number. When a cached UserInfo
	 * exists, it overwrites both and fills the other fields.
	 */
	private void initDataInfo() {
		mTvSex.setText("男");
		mEtTel.setText(App.getInstance().getTel());
		if(App.getInstance().getUserInfo() != null){
			UserInfo user = App.getInstance().getUserInfo();
			mEtNickName.setText(user.getName());
			mEtTel.setText(user.getTel());
			// findView registered the ID-card watcher before this runs, so this setText fires it.
			// The watcher stores id_card and, for a valid number, a birth date; the birthday lines
			// below then replace that date.
			mEtCard.setText(user.getID_card());
			mEtRealName.setText(user.getReal_name());
			mEtBirth.setText(ToolUtils.parseDate(user.getBirthday(), 
					"yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd "));
			// trim removes the trailing space that the target pattern adds, so dateTime holds only
			// the date part.
			dateTime = mEtBirth.getText().toString().trim();
			// Sex code "0" shows female; any other value shows male.
			if(user.getSex().equals("0")){
				mTvSex.setText("女");
			}else{
				mTvSex.setText("男");
			}
		}
	}
	
	/**
	 * Requires a non-empty nickname and returns false with a toast otherwise. On success it copies
	 * the real name and maps the sex label to a code, "男" to "1" and anything else to "0", for
	 * updateUserInfo to send.
	 */
	private boolean validate() {
		boolean flag = false;
		name = mEtNickName.getText().toString();
		if(name==null||name.equals("")){
			Toast.makeText(getApplicationContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
			flag = false;
		}else{
			// The nickname view's text goes out as name, while the nick_name parameter is sent
			// empty.
			nick_name = "";
			real_name = mEtRealName.getText().toString();
			sex = mTvSex.getText().toString().equals("男")?"1":"0";
			flag = true;
		}
		return flag;
	}
	
	// 更新用户信息
	private void updateUserInfo() {
		// The progress dialog opened here is closed in both callbacks below.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", App.getInstance().getPersonId());
		params.addBodyParameter("name", name);
		params.addBodyParameter("nick_name", nick_name);
		params.addBodyParameter("id_card", id_card);
		params.addBodyParameter("real_name", real_name);
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("birthday", dateTime);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.USER_UPDATE_INFO, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						stopDialog();
						// Ret 1 means the profile was saved; result code 100 is set for the
						// calling activity, but this screen stays open. Any other Ret shows the
						// server's Retdesc text.
						if (obj.getInteger("Ret") == 1) {
							Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
							setResult(100);
						} else{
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

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 1 and 2 must match the cases in onContextItemSelected.
		menu.add(0, 1, 0, "男");
		menu.add(0, 2, 0, "女");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			mTvSex.setText("男");
			break;
		case 2:
			mTvSex.setText("女");
			break;
		}
		// Returns true for every item, marking the selection as handled.
		return true;
	}

	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		((TextView) findViewById(R.id.tv_title)).setText("个人资料");
		mTvSave = (TextView) findViewById(R.id.tv_save);
		mTvSex = (TextView) findViewById(R.id.tv_sex);// 性别
		mEtNickName = (EditText)findViewById(R.id.et_nick_name);// 昵称EditText
		mEtTel = (TextView) findViewById(R.id.et_tel);// 电话
		mEtCard = (EditText) findViewById(R.id.et_person_card);// 身份证
		mEtBirth = (TextView) findViewById(R.id.et_birth);// 生日
		mIvDeleteIcon = (ImageView)findViewById(R.id.iv_delete_icon);
		mEtRealName = (EditText)findViewById(R.id.et_realname);
		
		mBtnBack.setOnClickListener(this);
		mTvSave.setOnClickListener(this);
		mEtBirth.setOnClickListener(this);
		mTvSex.setOnClickListener(this);
		mIvDeleteIcon.setOnClickListener(this);
		mIvDeleteIcon.setVisibility(View.GONE);
		// id_card is stored upper-cased on every edit, valid or not. The birthday is overwritten
		// with the date taken from the card only when the length is 15 or 18 and IDCard reports
		// SUCCESS.
		mEtCard.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				id_card = mEtCard.getText().toString().toUpperCase();
				if (id_card.length() == 15 || id_card.length() == 18) {
					if (IDCard.IDCardValidate(id_card).equals("SUCCESS")) {
						dateTime = IDCard.getBirthDateFromCard(id_card);
						mEtBirth.setText(dateTime);
					}
				}
			}
		});
		
		mEtNickName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the nickname has text.
				if(mEtNickName.getText().length()>0){
					mIvDeleteIcon.setVisibility(View.VISIBLE);
				}else{
					mIvDeleteIcon.setVisibility(View.GONE);
				}
			}
		});
		
		// Lets showContextMenu on the sex view open the 男/女 menu built in onCreateContextMenu.
		registerForContextMenu(mTvSex);
	}

	/**
	 * Builds a date or time picker seeded with the current moment. The date picker replaces
	 * dateTime, while the time picker appends to it.
	 */
	private void showDateTimePicker(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
							// DatePicker months are zero-based, hence month + 1. Parts are not
							// zero-padded, so 3 May 1990 gives "1990-5-3".
							dateTime = new StringBuilder().append(year)
								.append("-").append((month + 1)).append("-")
								.append(dayOfMonth).toString();
							mEtBirth.setText(dateTime);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		case TIME_DIALOG:
			c = Calendar.getInstance();
			dialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							// Appends to whatever dateTime already holds; for example, "1990-5-3"
							// with 9:05 becomes "1990-5-3 9:5".
							dateTime += " "+hourOfDay+":" + minute;
							mEtBirth.setText(dateTime);
						}

					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					false);
			break;
		}
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		// Tapping the sex view opens its context menu, tapping the birthday opens the date picker,
		// and save posts only after validate passes.
		switch (v.getId()) {
		case R.id.iv_delete_icon:
			mEtNickName.setText("");
			break;
		case R.id.tv_sex:// 修改性别
			v.showContextMenu();
			break;
		case R.id.et_birth:// 修改生日
			showDateTimePicker(DATE_DIALOG);
			break;
		case R.id.tv_save:// 保存

			if (validate()) {
				updateUserInfo();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		};
	}
}
