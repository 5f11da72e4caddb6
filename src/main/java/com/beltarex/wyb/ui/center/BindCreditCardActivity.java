/*
 * Collects credit-card details and either binds the card to the current user or resets the payment
 * password, depending on flags in the launching intent. onCreate reads those flags and findView
 * wires the fields and their input formatters. A submit click runs validate, which copies the
 * checked input into fields that forgetPassRequest or bindCard then post. Binding takes two steps:
 * bindCard posts the card, then isBindCard polls with the returned id until the server reports
 * success or 90 seconds pass. fromPay decides how a successful bind leaves the screen.
 */
package com.beltarex.wyb.ui.center;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * 描述:绑定信用卡
 */
public class BindCreditCardActivity extends BaseActivity implements
		View.OnClickListener {

	private Button mBtnBack;
	private Button mBtnNext;
	private TextView mTvinfo;
	private EditText mEtPass;
	private EditText mEtPassAgain;
	private EditText mEtUserName;
	private EditText mEtPhone;
	private EditText mEtCardNo;
	private EditText mEtCardDate;
	private EditText mEtCardCvv;
	/**
	 * Card fields below are filled only by validate and read by the request methods, so validate
	 * must succeed before either request is sent.
	 */
	private String expire_year;
	private String expire_month;
	/**
	 * Starts empty and is only overwritten when the password section is in use, so a plain bind
	 * posts an empty pay_pass.
	 */
	private String pay_pass = "";
	private String name;
	private String tel;
	private String act_id;
	private String card_no;
	private String cvv;
	/**
	 * Together with forgetPass, decides whether the payment-password section is shown in findView
	 * and checked in validate.
	 */
	private boolean isFirstBindCard = false;
	private boolean forgetPass = false;
	/**
	 * Set when bindCard's reply succeeds; isBindCard compares endTime against it to stop polling
	 * after 90 seconds.
	 */
	private long startTime;
	private long endTime;
	/**
	 * When true, the extra info line is shown, and a successful bind returns result 99 to the
	 * caller instead of opening the card list.
	 */
	private boolean fromPay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_card_step_3);
		// Flags and values come only from the intent and are not changed later; act_id is never
		// typed by the user.
		isFirstBindCard = getIntent().getBooleanExtra("isFirstBindCard", false);
		forgetPass = getIntent().getBooleanExtra("forgetPass", false);
		fromPay = getIntent().getBooleanExtra("fromPay", false);
		name = getIntent().getStringExtra("name");
		act_id = getIntent().getStringExtra("act_id");
		findView();
	}

	private void findView() {
		((TextView) findViewById(R.id.tv_title)).setText("信用卡绑卡");
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnNext = (Button) findViewById(R.id.btn_submit);
		mEtUserName = (EditText) findViewById(R.id.et_user_name);
		mEtPhone = (EditText) findViewById(R.id.et_tel);
		mEtCardNo = (EditText) findViewById(R.id.et_card_no);
		mEtCardDate = (EditText) findViewById(R.id.et_card_date);
		mEtCardCvv = (EditText) findViewById(R.id.et_card_cvv);
		mEtPass = (EditText) findViewById(R.id.et_pay_pass);
		mEtPassAgain = (EditText) findViewById(R.id.et_pay_pass_again);
		mTvinfo = (TextView) findViewById(R.id.tv_info);

		if (fromPay) {
			mTvinfo.setVisibility(View.VISIBLE);
		} else {
			mTvinfo.setVisibility(View.GONE);
		}
		mBtnNext.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		// 对日期进行格式化
		mEtCardDate.addTextChangedListener(new TextWatcher() {

			// Set in beforeTextChanged when the edit removes text (after == 0), so deleting the
			// slash does not immediately re-add it.
			boolean isDelete = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (after == 0) {
					isDelete = true;
				} else {
					isDelete = false;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

				String str = mEtCardDate.getText().toString();
				// Typing "12" gives length 2 and becomes "12/" with the cursor moved to the end.
				// The setText call fires this watcher again, but the new length is 3, so nothing
				// more is appended.
				if (!isDelete && str.length() == 2) {
					mEtCardDate.setText(s + "/");
					CharSequence text = mEtCardDate.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}

			}
		});

		mEtCardNo.addTextChangedListener(new TextWatcher() {

			boolean isDelete = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (after == 0) {
					isDelete = true;
				} else {
					isDelete = false;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

				String str = mEtCardNo.getText().toString();
				// Appends a space after each group of four digits: lengths 4, 9 and 14 turn "1234
				// 5678 9012 3456" into a spaced number. validate strips the spaces again before
				// sending.
				if (!isDelete
						&& (str.length() == 4 || str.length() == 9 || str
								.length() == 14)) {
					mEtCardNo.setText(str + " ");
					CharSequence text = mEtCardNo.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}

			}
		});

		// The holder name comes from the intent and the field is disabled, so validate's
		// empty-name check only fails when no name was passed in.
		mEtUserName.setText(name);
		mEtUserName.setEnabled(false);
		if (isFirstBindCard || forgetPass) {
			findViewById(R.id.ll_bind_card_pass).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_bind_card_pass).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_submit:
			// Nothing is sent unless every check passes; forgetPass chooses between the
			// password-reset endpoint and the bind endpoint.
			if (validate()) {
				if (forgetPass) {
					// 找回密码
					forgetPassRequest();
				} else {
					// 绑定信用卡
					bindCard();
				}
			}
			break;
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Checks the fields in screen order and stops at the first problem, showing a toast. Along the
	 * way it stores name, tel, card_no, expiry, cvv and pay_pass for the request methods.
	 */
	private boolean validate() {
		name = mEtUserName.getText().toString();
		if (name == null || "".equals(name)) {
			Toast.makeText(getApplicationContext(), "请输入持卡人姓名",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// IDCard.IDCardValidate returns "SUCCESS" or a message, and that message is shown directly
		// as the toast.
		String res = IDCard.IDCardValidate(act_id);
		if (!res.equals("SUCCESS")) {
			Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		tel = mEtPhone.getText().toString();
		if (tel == null || "".equals(tel)) {
			Toast.makeText(getApplicationContext(), "请输入银行留存电话",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// A badly formatted phone number is cleared from the field before the toast, so the user
		// re-enters it.
		if (!PhoneInfoUtils.checkPhone(tel)) {
			mEtPhone.setText("");
			Toast.makeText(getApplicationContext(), "请输入正确格式的电话号码",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		card_no = mEtCardNo.getText().toString().replaceAll(" ", "");
		if (card_no == null || "".equals(card_no)) {
			Toast.makeText(getApplicationContext(), "请输入信用卡卡号",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		String expireDate = mEtCardDate.getText().toString();
		if (expireDate == null || "".equals(expireDate)) {
			Toast.makeText(getApplicationContext(), "请输入信用卡有效期",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			// The date must contain exactly one "/". Example: "3/25" gives month "3", padded to
			// "03", and year 25, widened to "2025". A four-digit year such as "2025" is kept as
			// is.
			String[] date = expireDate.split("/");
			if (date.length != 2) {
				Toast.makeText(getApplicationContext(), "请输入有效的日期",
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				try {
					expire_year = Integer.parseInt(date[1]) + "";
					if (expire_year.length() == 2) {
						expire_year = "20" + expire_year;
					}
					expire_month = Integer.parseInt(date[0]) + "";
					if (expire_month.length() == 1) {
						expire_month = "0" + expire_month;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "请输入有效的日期",
							Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}

		cvv = mEtCardCvv.getText().toString();
		if (cvv == null || "".equals(cvv)) {
			Toast.makeText(getApplicationContext(), "请输入信用卡的CVV",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// The password pair is only read when the section is visible; the two entries must be
		// non-empty and equal.
		if (isFirstBindCard || forgetPass) {
			pay_pass = mEtPass.getText().toString();
			String pay_pass_again = mEtPassAgain.getText().toString();
			if (pay_pass == null || "".equals(pay_pass)) {
				Toast.makeText(getApplicationContext(), "请输入支付密码",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			if (pay_pass_again == null || "".equals(pay_pass_again)) {
				Toast.makeText(getApplicationContext(), "请输入确认密码",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			if (!pay_pass_again.equals(pay_pass)) {
				Toast.makeText(getApplicationContext(), "确认密码不一致",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Posts the validated card data to the password-reset endpoint with card_type "1" and the
	 * stored card id. On Ret == 1 it opens the card list and closes this screen; otherwise it
	 * shows the server's Retdesc.
	 */
	private void forgetPassRequest() {
		// Each path in the callbacks below ends with stopDialog, matching this call.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("name", name);
		// 返回的card_id 与act_id 位置对换
		params.addBodyParameter("act_id", card_no);
		params.addBodyParameter("card_no", act_id);
		params.addBodyParameter("cvv", cvv);
		params.addBodyParameter("card_type", "1");
		params.addBodyParameter("card_id", App.getInstance().getCardId());
		params.addBodyParameter("expire_year", expire_year);
		params.addBodyParameter("expire_month", expire_month);
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("pay_pass", pay_pass);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.COMM_BIND_CARD_FORGET_PASS,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						// 解析Json数据
						JSONObject obj = JSON.parseObject(result);
						int code = obj.getInteger("Ret");
						if (code == 1) {
							// The Data value is read but not used.
							obj.getString("Data");
							Intent intent = new Intent(
									BindCreditCardActivity.this,
									MyCardListActivity.class);
							startActivity(intent);
							finish();
							Toast.makeText(getApplicationContext(), "找回密码成功",
									Toast.LENGTH_SHORT).show();
						} else {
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
	 * Posts the card to the bind endpoint. Like forgetPassRequest, the typed card number goes
	 * under the "act_id" key and the intent's act_id under "card_no".
	 */
	private void bindCard() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());

		params.addBodyParameter("name", name);
		params.addBodyParameter("act_id", card_no);
		params.addBodyParameter("card_no", act_id);

		params.addBodyParameter("cvv", cvv);
		params.addBodyParameter("expire_year", expire_year);
		params.addBodyParameter("expire_month", expire_month);
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("pay_pass", pay_pass);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.COMM_BIND_CARD,
				params, new RequestCallBack<String>() {

					@SuppressLint("NewApi")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						// 解析Json数据
						JSONObject obj = JSON.parseObject(result);
						int code = obj.getInteger("Ret");
						// On success the progress dialog is left open and the server's Data id is
						// handed to isBindCard. Polling time is measured from this moment.
						if (code == 1) {
							startTime = System.currentTimeMillis();
							String id = obj.getString("Data");
							isBindCard(id);
						} else {
							stopDialog();
							Dialog dialog = new AlertDialog.Builder(
									BindCreditCardActivity.this,
									R.style.Dialog_BaseTheme)
									.setTitle("提示")
									.setMessage(obj.getString("Retdesc"))
									.setNegativeButton("确定", null).create();
							dialog.show();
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
	 * Asks whether binding with this id has finished. Ret == 1 shows a non-cancelable success
	 * dialog. Any other reply or a network failure immediately sends the next request, until more
	 * than 90 000 ms have passed since startTime; a reply at 91 000 ms then shows "绑卡失败".
	 */
	private void isBindCard(final String id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("id", id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.COMM_IS_BIND_CARD,
				params, new RequestCallBack<String>() {

					@SuppressLint("NewApi")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						// 解析Json数据
						JSONObject obj = JSON.parseObject(result);
						int code = obj.getInteger("Ret");
						if (code == 1) {
							stopDialog();
							Dialog dialog = new AlertDialog.Builder(
									BindCreditCardActivity.this,
									R.style.Dialog_BaseTheme)
									.setTitle("提示")
									.setMessage("绑卡成功")
									.setNegativeButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													// fromPay callers get result code 99 and regain
													// control; all other callers are sent to the card
													// list.
													if (!fromPay) {
														Intent intent = new Intent(
																BindCreditCardActivity.this,
																MyCardListActivity.class);
														startActivity(intent);
														finish();
													} else {
														setResult(99);
														finish();
													}
												}
											}).setCancelable(false).create();
							dialog.show();
						} else {
							endTime = System.currentTimeMillis();
							if (endTime - startTime > 90 * 1000) {
								stopDialog();
								Dialog dialog = new AlertDialog.Builder(
										BindCreditCardActivity.this,
										R.style.Dialog_BaseTheme)
										.setTitle("提示")
										.setMessage("绑卡失败")
										.setNegativeButton("确定", null).create();
								dialog.show();
							} else {
								isBindCard(id);
							}

						}
					}

					@SuppressLint("NewApi")
					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failures count toward the same 90-second limit as negative
						// replies, so polling also stops if the connection keeps failing.
						endTime = System.currentTimeMillis();
						if (endTime - startTime > 90 * 1000) {
							stopDialog();
							Dialog dialog = new AlertDialog.Builder(
									BindCreditCardActivity.this,
									R.style.Dialog_BaseTheme).setTitle("提示")
									.setMessage("绑卡失败")
									.setNegativeButton("确定", null).create();
							dialog.show();
						} else {
							isBindCard(id);
						}

					}
				});
	}
}
