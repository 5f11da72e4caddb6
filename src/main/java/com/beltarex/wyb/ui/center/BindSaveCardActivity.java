/*
 * Binds a debit card to the signed-in user, or resets the payment password, by posting the form's
 * card details to one of several server endpoints. onCreate reads the mode flags and identity
 * values from the launching Intent, and findView wires the widgets and the card-number formatter.
 * A submit click runs validate before any request is chosen. validate copies the inputs into the
 * name, tel, card_no, pay_pass and code fields, which every request method then reads, so it must
 * succeed first. When App's shared map is set, its "flag" entry picks a bind-and-pay endpoint and
 * supplies the order values that request needs.
 */
package com.beltarex.wyb.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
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
import com.beltarex.wyb.util.IDCard;
import com.beltarex.wyb.util.PhoneInfoUtils;
import com.beltarex.wyb.util.Config;

import java.util.Map;

public class BindSaveCardActivity extends BaseActivity implements View.OnClickListener{

	private Button mBtnBack;
	private Button mBtnNext;
	private EditText mEtUserName;
	private EditText mEtPhone;
	private EditText mEtCardNo;
	
	//第一次绑卡
	private EditText mEtPass;
	/**
	 * Second entry of the new payment password; validate requires it to equal mEtPass before any
	 * request is sent.
	 */
	private EditText mEtPassAgain;
	
	//forgetPass
	private boolean forgetPass = false;
	
	//短信验证码
	private EditText mEtVifiCode;;
	
	/**
	 * Starts as the Intent's "name" extra and is re-read from the disabled name field in validate,
	 * so it can only hold the value passed in.
	 */
	private String name;
	private String tel;
	private String card_no;
	
	//第一次绑卡
	private String pay_pass = "";
	/**
	 * Set from the Intent; together with forgetPass it shows the password section and makes
	 * validate require two matching, non-empty password entries.
	 */
	private boolean isFirstBindCard = false;
	private TextView mTvinfo;
	/**
	 * When true, the info text is shown and a successful bindCard returns result code 99 to the
	 * caller instead of opening the card list.
	 */
	private boolean fromPay = false;
	
	private Button mBtnGetCode;
	
	public static String yc;
	/**
	 * Holds the Intent extra "act_id", which validate checks with IDCard.IDCardValidate. Every
	 * request sends it under the key "card_no", while the typed card number is sent under
	 * "act_id".
	 */
	private String act_id;
	/**
	 * Bank identifier from the Intent; sent as "bank_id" only by bindCard, bindCardAndPayForDebts
	 * and bindCardAndYuCun.
	 */
	private String bankid;
	
	/**
	 * SMS verification code typed by the user, captured in validate and sent as "sms" by every
	 * request.
	 */
	private String code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_card_for_saving);
		
		// Each flag defaults to false when the extra is missing, so a plain launch means a repeat
		// bind with no password entry.
		isFirstBindCard = getIntent().getBooleanExtra("isFirstBindCard", false);
		forgetPass = getIntent().getBooleanExtra("forgetPass", false);
		fromPay = getIntent().getBooleanExtra("fromPay", false);
		
		name = getIntent().getStringExtra("name");
		bankid = getIntent().getStringExtra("bank_id");
		act_id = getIntent().getStringExtra("act_id");
		findView();
	}

	private void findView() {
		((TextView)findViewById(R.id.tv_title)).setText("储蓄卡绑卡");
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		mBtnBack = (Button)findViewById(R.id.btn_back);
		mBtnNext = (Button)findViewById(R.id.btn_submit);
		
		mEtUserName = (EditText)findViewById(R.id.et_user_name);
		mEtPhone = (EditText)findViewById(R.id.et_tel);
		mEtCardNo = (EditText)findViewById(R.id.et_card_no);
		
		//第一次绑卡
		mEtPass = (EditText) findViewById(R.id.et_pay_pass);
		mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
		mEtPassAgain = (EditText) findViewById(R.id.et_pay_pass_again);
		
		//短信验证码
		mEtVifiCode = (EditText) findViewById(R.id.et_vifi_code);
		
		mTvinfo = (TextView) findViewById(R.id.tv_info);
		
		// The info text depends only on fromPay, which is fixed at launch, so it is set once here.
		if(fromPay){
			mTvinfo.setVisibility(View.VISIBLE);
		}else{
			mTvinfo.setVisibility(View.GONE);
		}
		
		mBtnNext.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnGetCode.setOnClickListener(this);
		
		// Inserts a space after each group of four digits as the card number is typed.
		// beforeTextChanged records whether the edit is a deletion so that afterTextChanged does
		// not add back a space the user just removed.
		mEtCardNo.addTextChangedListener(new TextWatcher() {
			boolean isDelete = false;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			/*s——将要改变的字符串
　　             *start——将要改变字符串中的起始位置的下标
　　             *count——将要改变的字符串的长度
　　             *after——插入改变的字符串的长度*/
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				//after为0，说明有减少
				if (after == 0) {
					// after is 0 only when characters are removed without any replacement, which
					// is how a backspace is told apart from typing.
					isDelete = true;
				} else {
					isDelete = false;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = mEtCardNo.getText().toString();
				// The lengths 4, 9, 14 and 19 are where a group of four digits ends once the
				// earlier spaces are counted. Typing "1234" gives length 4, so the text becomes
				// "1234 " with length 5. The nested afterTextChanged call then sees length 5 and
				// stops. Deleting that space leaves "1234" with isDelete true, so no space is
				// added back.
				if (!isDelete	&& (content.length() == 4 || content.length() == 9
						|| content.length() == 14 || content.length() == 19)) {
					//注意：setText方法，意味着afterTextChanged又会调用
					mEtCardNo.setText(content + " ");

					//这样选择器会在最后
					CharSequence info = mEtCardNo.getText();
					// setText moves the cursor back to the start, so the selection is set to the
					// end of the text to let typing continue after the new space.
					if (info instanceof Spannable) {
						Spannable spanText = (Spannable) info;
						Selection.setSelection(spanText, info.length());
					}
				}
			}
		});
		
		mEtUserName.setText(name);
		// The field is disabled, so the holder name can only come from the Intent. A missing extra
		// leaves it empty, and validate then rejects the form.
		mEtUserName.setEnabled(false);
		// The password section is shown both for a first bind and for a password reset; validate
		// checks the passwords under the same condition.
		if (isFirstBindCard || forgetPass) {
			findViewById(R.id.ll_bind_card_pass).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_bind_card_pass).setVisibility(View.GONE);
		}
	}

	//重置支付密码
	private void forgetPassRequest() {
		// Every request method shows the progress dialog first and closes it in both callbacks, so
		// a finished request never leaves it on screen.
		showDialog();
		RequestParams params = new RequestParams();
//		参数

//		uid: 用户ID
//		name: 持卡人姓名
//		act_id: 卡号
//		card_no：身份证号
//		cvv:
//		card_type: 储蓄卡类型:2
//		card_id: card_id
//		expire_year: 卡有效期年
//		expire_month: 卡有效期月
//		tel: 手机号
//		pay_pass: 支付密码

		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("name", name);
		// The card number, with spaces already stripped by validate, is sent as "act_id", and the
		// value validated as an identity number is sent as "card_no".
		params.addBodyParameter("act_id", card_no);
		params.addBodyParameter("card_no", act_id);
		params.addBodyParameter("cvv", "");
		params.addBodyParameter("card_type", "2");
		params.addBodyParameter("card_id", App.getInstance().getCardId());
		params.addBodyParameter("expire_year", "");
		params.addBodyParameter("expire_month", "");
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("pay_pass", pay_pass);
		// pay_pass and code are the values validate captured; the method relies on validate having
		// just run.
		params.addBodyParameter("sms", code);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.COMM_BIND_CARD_FORGET_PASS, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						// Only a Ret value of 1 counts as success. Any other value shows the
						// server's Retdesc text and leaves the form open for another try.
						if (obj.getInteger("Ret") == 1) {
							obj.getString("Data");
							Intent intent = new Intent(BindSaveCardActivity.this, MyCardListActivity.class);
							startActivity(intent);
							finish();
							Toast.makeText(getApplicationContext(), "找回密码成功", Toast.LENGTH_SHORT).show();
						} else {// 失败

							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT).show();
						}
						stopDialog();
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
	 * Runs on the main thread and receives the countdown that the get-code click starts, so the
	 * button text can be changed safely from the worker thread's numbers.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int second = (Integer) msg.obj;
				// The last message carries 0 and restores the button to enabled, its normal
				// background and its original label. Every earlier message only updates the
				// remaining seconds.
				if (second == 0) {
					mBtnGetCode.setEnabled(true);
					mBtnGetCode.setBackgroundResource(R.drawable.btn_selector);
					mBtnGetCode.setText("获取验证码");
				} else {
					mBtnGetCode.setText(second + "秒,重新获取");
				}
				break;
			}
		}
	};
	
	//获取验证码
	private void getVifiCode() {
		// Reads the number straight from the field after validatePhonenNumber has passed. validate
		// reads it again on submit, so the number sent with the form is whatever the field holds
		// at that point.
		tel = mEtPhone.getText().toString();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", tel);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.COMM_BIND_CARD_GET_VIFICODE, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						// A successful send shows nothing. Only a Ret other than 1 or a network
						// failure produces a message.
						if (obj.getInteger("Ret") != 1) {// 失败

							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "获取验证码失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * Returns true only for a non-empty number that passes PhoneInfoUtils.checkPhone. A badly
	 * formatted number is cleared from the field as well as reported.
	 */
	private boolean validatePhonenNumber() {
		boolean b = false;
		String phoneNumber = mEtPhone.getText().toString();
		if (phoneNumber.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入电话号码",
					Toast.LENGTH_SHORT).show();
		} else if (!PhoneInfoUtils.checkPhone(phoneNumber)) {
			mEtPhone.setText("");
			Toast.makeText(getApplicationContext(), "请输入正确的电话号码",
					Toast.LENGTH_SHORT).show();
		} else {
			b = true;
		}
		return b;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code://获取验证码
			// The button is disabled and the countdown starts only after the number passes the
			// check, so an invalid number never locks the button.
			if(validatePhonenNumber()){
				
				getVifiCode();
				mBtnGetCode.setEnabled(false);
				mBtnGetCode.setBackgroundResource(R.drawable.btn_selected_bg);
				new Thread() {
					@Override
					public void run() {
						// Sends 61 messages, counting 60 down to 0, about one second apart, so the
						// button comes back after roughly a minute. The loop also ends as soon as
						// the activity is finishing, which stops messages to a closing screen.
						for (int i = 60; i >= 0 && !isFinishing(); i--) {
							try {
								Message msg = Message.obtain();
								msg.obj = i;
								msg.what = 0;
								handler.sendMessage(msg);
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}.start();
			}
			break;

		case R.id.btn_submit:
				// Nothing is sent unless validate passes. A password reset takes priority over
				// every bind path.
				if (validate()) {
					if (forgetPass) {
						forgetPassRequest();
					} else {
						// The shared map's "flag" picks the endpoint: "1" for fees, "2" for shop
						// goods, "3" for the unused-item order and "4" for the yc payment. Any
						// other flag value sends no request.
						if (App.getInstance().getMap() != null) {
							Map<String, String> map = App.getInstance().getMap();
							if (map.get("flag").equals("1")) {
								bindCardAndPayForDebts();
							} else if (map.get("flag").equals("2")) {
								bindCardAndPayForGoods();
							} else if (map.get("flag").equals("3")) {
								bindCardAndPayForUnused();
							} else if (map.get("flag").equals("4")) {
								bindCardAndYuCun();
							}

						} else {
							// With no shared map the card is only bound, with no payment attached.
							bindCard();
						}
					}
				}
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing one message at a time.
	 * Along the way they fill name, tel, card_no, pay_pass and code for the request methods.
	 */
	private boolean validate() {
		boolean b = false;
		name = mEtUserName.getText().toString();
		if(name == null || "".equals(name)){
			Toast.makeText(getApplicationContext(), "请输入持卡人姓名", Toast.LENGTH_SHORT).show();
		}else{
			// Anything other than the exact text "SUCCESS" is shown to the user as the error
			// message.
			String message = IDCard.IDCardValidate(act_id);
			if(!message.equals("SUCCESS")){
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}else{
				tel = mEtPhone.getText().toString();
				if(tel == null || "".equals(tel)){
					Toast.makeText(getApplicationContext(), "请输入银行留存电话", Toast.LENGTH_SHORT).show();
				}else{
					if (!PhoneInfoUtils.checkPhone(tel)) {
						mEtPhone.setText("");
						Toast.makeText(getApplicationContext(), "请输入正确格式的电话号码",
								Toast.LENGTH_SHORT).show();
					}else{
						// The spaces added by the card-number formatter are removed here, so the
						// server gets digits only. For example, "6222 0000 1111" becomes
						// "622200001111".
						card_no = mEtCardNo.getText().toString().replaceAll(" ", "");
						if(card_no == null || "".equals(card_no)){
							Toast.makeText(getApplicationContext(), "请输入信用卡卡号", Toast.LENGTH_SHORT).show();
						}else{
								// In any other mode pay_pass keeps its initial empty string, and
								// that empty value is what the requests send.
								if (isFirstBindCard || forgetPass) {// 第一次绑卡或找回密码需要输入密码
									pay_pass = mEtPass.getText().toString();
									String pay_pass_again = mEtPassAgain.getText().toString();
									if(pay_pass == null || "".equals(pay_pass)){
										Toast.makeText(getApplicationContext(), "请输入支付密码", Toast.LENGTH_SHORT).show();
										return b;
									}
									if(pay_pass_again == null || "".equals(pay_pass_again)){
										Toast.makeText(getApplicationContext(), "请输入确认密码", Toast.LENGTH_SHORT).show();
										return b;
									}
									if(!pay_pass_again.equals(pay_pass)){
										Toast.makeText(getApplicationContext(), "确认密码不一致", Toast.LENGTH_SHORT).show();
										return b;
									}
								
								}
								// A verification code is required in every mode. Only its presence
								// is checked here, and the server decides whether it is correct.
								code = mEtVifiCode.getText().toString();
								if("".equals(code)){
									Toast.makeText(getApplicationContext(),"请获取验证码",  Toast.LENGTH_SHORT).show();
								}else{
									b = true;
								}
						}
					}
				}
			}
			
		}
		// Stays false on every path except the final one, where all the checks have passed.
		return b;
	}
	
	//绑卡
	private void bindCard(){
		// uid: 用户名; name: 持卡人姓名; act_id: 卡号; card_no: 身份证号; tel： 手机号; pay_pass: 支付密码; bank_id: 银行ID
		showDialog();
		RequestParams params = new RequestParams();
		// Plain bind with no payment attached. On success it opens the card list, or, when fromPay
		// is set, returns result 99 and closes.
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("name", name);
		params.addBodyParameter("act_id", card_no);
		params.addBodyParameter("card_no", act_id);
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("sms", code);
		params.addBodyParameter("pay_pass", pay_pass);
		params.addBodyParameter("bank_id", bankid);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.COMM_BIND_CARD_FOR_SAVING, params,
		new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;System.out.println(result);
				JSONObject obj = JSON.parseObject(result);
				if (obj.getInteger("Ret") == 1) {
					// In the card-list branch this activity is not finished, so it stays on the
					// back stack beneath the list.
					if (!fromPay) {
						Intent intent = new Intent(BindSaveCardActivity.this, MyCardListActivity.class);
						startActivity(intent);
					} else {
						setResult(99);
						finish();
					}
				} else {// 失败
					Toast.makeText(getApplicationContext(),obj.getString("Retdesc"),Toast.LENGTH_SHORT).show();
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
	
	//缴费信息 绑卡
	private void bindCardAndPayForDebts(){
		showDialog();
//		uid: 用户名; name: 持卡人姓名; act_id: 卡号; card_no: 身份证号; tel： 手机号; pay_pass: 支付密码; bank_id: 银行ID
//		 fees_ids: 缴费类型id
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("name", name);
		params.addBodyParameter("act_id", card_no);
		params.addBodyParameter("card_no", act_id);
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("sms", code);
		// Reads "fees_ids" from the same shared map whose "flag" selected this method.
		params.addBodyParameter("fees_ids", (App.getInstance().getMap().get("fees_ids")).toString());
		params.addBodyParameter("pay_pass", pay_pass);
		params.addBodyParameter("bank_id", bankid);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.COMM_BIND_CARD_FOR_SAVING_FOR_DEBETS,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						if (obj.getInteger("Ret") == 1) {
							// Each bind-and-pay path reports success to its caller only through
							// result code 99 before closing.
							setResult(99);
							finish();
						} else {// 失败
							Toast.makeText(getApplicationContext(),obj.getString("Retdesc"),Toast.LENGTH_SHORT).show();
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
	
	//便利商店订单 绑卡
	private void bindCardAndPayForGoods() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("name", name);
		params.addBodyParameter("act_id", card_no);
		params.addBodyParameter("card_no", act_id);
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("sms", code);
		params.addBodyParameter("pay_pass", pay_pass);
//		uid: 用户名
//		shop_uid: 店铺uid
//		good_uid ：商品uid
//		price: 价格
//		nums: 数量
		params.addBodyParameter("good_uid", App.getInstance().getMap().get("good_uid"));
		params.addBodyParameter("nums", App.getInstance().getMap().get("nums"));
		params.addBodyParameter("price", App.getInstance().getMap().get("price"));
		params.addBodyParameter("shop_uid", App.getInstance().getMap().get("shop_uid"));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.COMM_BIND_CARD_FOR_SAVING_FOR_GOODS,
		params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;System.out.println(result);
				JSONObject obj = JSON.parseObject(result);
				if (obj.getInteger("Ret") == 1) {
					setResult(99);
					finish();
				} else {// 失败
					Toast.makeText(getApplicationContext(), obj.getString("Retdesc"),
							Toast.LENGTH_SHORT).show();
				}
				stopDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络",
						Toast.LENGTH_SHORT).show();
				stopDialog();
			}
		});
	}
	
	//闲置订单支付 绑卡
	private void bindCardAndPayForUnused() {
		showDialog();
//		uid: 用户ID
//		unid ：闲置ID
//		name: 持卡人姓名
//		act_id: 卡号
//		card_no: 身份证号
//		tel: 手机号
//		pay_pass: 支付密码
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("name", name);
		params.addBodyParameter("act_id", card_no);
		params.addBodyParameter("card_no", act_id);
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("sms", code);
		params.addBodyParameter("pay_pass", pay_pass);
		// The item identifier comes from the shared map; this request sends no bank_id.
		params.addBodyParameter("unid", App.getInstance().getMap().get("unid"));
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.COMM_BIND_CARD_FOR_SAVING_FOR_UNUSED,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						if (obj.getInteger("Ret") == 1) {
							setResult(99);
							finish();
						} else {// 失败

							Toast.makeText(getApplicationContext(), obj.getString("Retdesc"),
									Toast.LENGTH_SHORT).show();
						}
						stopDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络",
								Toast.LENGTH_SHORT).show();
						stopDialog();
					}
				});
	}

	//余存 付款绑卡
	private void bindCardAndYuCun() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("name", name);
		params.addBodyParameter("act_id", card_no);
		params.addBodyParameter("card_no", act_id);
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("sms", code);
		params.addBodyParameter("pay_pass", pay_pass);
		// The yc amount is taken from the shared map entry, not from a field of this activity, and
		// is sent with bank_id.
		params.addBodyParameter("yc", App.getInstance().getMap().get("yc"));
		params.addBodyParameter("bank_id", bankid);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.COMM_BIND_CARD_FOR_SAVING_FOR_YUCUN,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						if (obj.getInteger("Ret") == 1) {
							setResult(99);
							finish();
						} else {// 失败

							Toast.makeText(getApplicationContext(), obj.getString("Retdesc"),
									Toast.LENGTH_SHORT).show();
						}
						stopDialog();
					}

					// The same network-failure message and dialog cleanup appear in every request
					// method, so a failed call leaves the form ready to be submitted again.
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络",
								Toast.LENGTH_SHORT).show();
						stopDialog();
					}
				});
	}
}
