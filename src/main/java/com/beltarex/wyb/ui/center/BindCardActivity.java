/*
 * Collects a cardholder's name, ID number, phone, card number, expiry, CVV and payment password,
 * checks them, and binds the card through two server calls. Tapping submit runs validate(), which
 * stores the trimmed and normalised inputs in the string fields; only if it returns true does
 * bindCard() post them. A successful bind response returns an id that isBindCard() polls until the
 * server reports success or 70 seconds pass since startTime. Two TextWatchers reformat the expiry
 * and card-number fields while the user types, and showBankSelected() fills the bank label from a
 * dialog.
 */
package com.beltarex.wyb.ui.center;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.IDCard;
import com.beltarex.wyb.util.PhoneInfoUtils;
import com.beltarex.wyb.util.Config;

public class BindCardActivity extends BaseActivity implements View.OnClickListener {
	
	private Button mBtnBack;        //返回按钮
	private Button mBtnNext;        //下一步
	private EditText mEtUserName;   //用户名
	private EditText mEtUserCard;   //身份证
	private EditText mEtPhone;      //手机号
	private EditText mEtCardNo;     //卡号
	private EditText mEtCardDate;   //有效期
	private EditText mEtCardCvv;    //cvv
	private EditText mEtPass;       //支付密码
	private EditText mEtPassAgain;  //再次输入支付密码
	private TextView mTvStartBank;  //开户银行
	
	private String name;           //姓名
	private String act_id;         //身份证
	private String tel;            //手机号
	private String card_no;        //卡号
	private String expire_year;    //年份
	private String expire_month;   //月份
	private String cvv;            //cvv
	private String pay_pass;       //支付密码
	/**
	 * startTime is set when the bind request succeeds, and endTime on each poll reply; their
	 * difference bounds the polling in isBindCard().
	 */
	private long startTime;
	private long endTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_bind_card);
		
		findView();
	}
	
	private void findView() {
		((TextView) findViewById(R.id.tv_title)).setText("绑卡");
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnNext = (Button) findViewById(R.id.btn_submit);
		mEtUserName = (EditText) findViewById(R.id.et_user_name);
		mEtUserCard = (EditText) findViewById(R.id.et_user_card);
		mEtPhone = (EditText) findViewById(R.id.et_tel);
		mEtCardNo = (EditText) findViewById(R.id.et_card_no);
		mEtCardDate = (EditText) findViewById(R.id.et_card_date);
		mEtCardCvv = (EditText) findViewById(R.id.et_card_cvv);
		mEtPass = (EditText) findViewById(R.id.et_pay_pass);
		mEtPassAgain = (EditText) findViewById(R.id.et_pay_pass_again);
		mTvStartBank = (TextView) findViewById(R.id.tv_start_bank);
		
		mBtnNext.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mTvStartBank.setOnClickListener(this);
		
		mEtCardDate.addTextChangedListener(new TextWatcher() {
			
			// Set by beforeTextChanged on every edit, so afterTextChanged knows whether the last
			// change removed text and must not re-add the slash.
			boolean isDelete =false;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// after == 0 means the changed range is replaced by nothing, i.e. a pure deletion;
				// any insertion or replacement clears the flag.
				if (after == 0) {   //序列尾，正在删除
					isDelete = true;
				}else {
					isDelete = false;
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = mEtCardDate.getText().toString();
				
				// Typing "12" gives length 2, so the text becomes "12/" and the cursor moves to
				// the end; setText fires the watcher again with length 3, so it does not loop.
				// Deleting back to "12" leaves it unchanged because isDelete is true.
				if (!isDelete && str.length() == 2) {
					mEtCardDate.setText(s + "/");
					CharSequence charSequence = mEtCardDate.getText();
                    if (charSequence instanceof Spannable) {
                        Spannable spanText = (Spannable)charSequence;
                        Selection.setSelection(spanText, charSequence.length());
                    }
				}
			}
		});
		
		mEtCardNo.addTextChangedListener(new TextWatcher() {
			
			boolean isDelete =false;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (after == 0) {   //序列尾，正在删除
					isDelete = true;
				}else {
					isDelete = false;
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = mEtCardNo.getText().toString();
				
				// Inserts a space after each group of four digits: typing "1234" gives "1234 ",
				// then "1234 5678" (length 9) gets a space, and so on up to length 14; longer
				// numbers get no further spaces. validate() strips these spaces again.
				if (!isDelete && (str.length() == 4 || str.length() == 9 || str.length() == 14)) {
					mEtCardNo.setText(str + " ");
					CharSequence charSequence = mEtCardNo.getText();
                    if (charSequence instanceof Spannable) {
                        Spannable spanText = (Spannable)charSequence;
                        Selection.setSelection(spanText, charSequence.length());
                    }
				}
			}
		});
	}
	
	/**
	 * 开户银行选择
	 */
	public void showBankSelected() {
		// The dialog cannot be closed by back or by touching outside, so it closes only through
		// the cancel button or a bank choice.
		final Dialog dialog = new Dialog(this,R.style.NoDialogTitleDialog);
		dialog.setContentView(R.layout.dialog_bank_selected);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Button mBtnCancle = (Button)dialog.findViewById(R.id.btn_dailog_cancle);
		Window window = dialog.getWindow();  
		window.setGravity(Gravity.BOTTOM);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Dialog is 90% of the display width, e.g. 1080 px gives 972 px, anchored at the bottom.
		lp.width = (int) (display.getWidth() * 0.9);
		
		window.setAttributes(lp);
		
		LinearLayout mLyoutCards = (LinearLayout) dialog.findViewById(R.id.ll_cards);
		
		String [] banks = getResources().getStringArray(R.array.banks);
		
		// Adds one button per entry of the banks string array; the tag holds the bank name so the
		// shared click logic can read it back.
		for (String str : banks) {
			View itemView = View.inflate(this, R.layout.item_card_selected_btn, null);
			Button btn = (Button) itemView.findViewById(R.id.btn_card_selected);
			btn.setText(str);
			btn.setTag(str);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					String bank = (String) v.getTag();
					mTvStartBank.setText(bank);
				}
			});
			mLyoutCards.addView(itemView);
		}
		
		mBtnCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Submit binds only after validate() passes; the bank label opens the picker; back closes
		// the activity.
		switch (v.getId()) {
		case R.id.btn_submit:
			if (validate()) {
				bindCard();
			}
			break;
		case R.id.tv_start_bank:
			showBankSelected();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 验证
	 */
	private boolean validate() {
		// Checks the fields in screen order and stops at the first problem, showing its message as
		// a toast; the fields it assigns along the way feed bindCard(), so it must run first.
		boolean valid = false;
		
		name = mEtUserName.getText().toString();
		if (name == null || "".equals(name)) {
			Toast.makeText(getApplicationContext(), "请输入持卡人姓名", Toast.LENGTH_SHORT).show();
			return valid;
		}
		
		// The ID number is upper-cased before checking, so a lowercase final "x" is accepted;
		// IDCardValidate returns "SUCCESS" or a message that is shown as the toast.
		act_id = mEtUserCard.getText().toString().toUpperCase();
		if (act_id == null || "".equals(act_id)) {
			Toast.makeText(getApplicationContext(), "请输入持卡人身份证号", Toast.LENGTH_SHORT).show();
			return valid;
		}
		String res = IDCard.IDCardValidate(act_id);
		if (!res.equals("SUCCESS")) {
			Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT).show();
			return valid;
		}
		
		tel = mEtPhone.getText().toString();
		if (tel == null || "".equals(tel)) {
			Toast.makeText(getApplicationContext(), "请输入银行留存电话", Toast.LENGTH_SHORT).show();
			return valid;
		}else {
			if (!PhoneInfoUtils.checkPhone(tel)) {
				// A phone number that fails the format check is cleared so the user retypes it.
				mEtPhone.setText("");
				Toast.makeText(getApplicationContext(), "请输入正确格式的电话号码", Toast.LENGTH_SHORT).show();
				return valid;
			}
		}
		
		// Removes the spaces the card-number watcher inserted before the emptiness check and
		// sending.
		card_no = mEtCardNo.getText().toString().replaceAll(" ", "");
		if (card_no == null || "".equals(card_no)) {
			Toast.makeText(getApplicationContext(), "请输入信用卡卡号", Toast.LENGTH_SHORT).show();
			return valid;
		}
		
		String expireDate = mEtCardDate.getText().toString();
		if (expireDate == null || "".equals(expireDate)) {
			Toast.makeText(getApplicationContext(), "请输入信用卡有效期", Toast.LENGTH_SHORT).show();
			return valid;
		}
		
		// split drops trailing empty parts, so "12/" yields one part and is rejected, as is input
		// with no slash or more than one.
		String [] date = expireDate.split("/");
		if (date.length != 2) {
			Toast.makeText(getApplicationContext(), "请输入有效的日期", Toast.LENGTH_SHORT).show();
			return valid;
		}else {
			try {
				// Parsing drops leading zeros and a two-digit year gets "20" prefixed: "5/27"
				// gives year "2027", "12/2027" keeps "2027", and a one-digit year stays as typed.
				expire_year = new Integer(Integer.parseInt(date[1])).toString();
				if (expire_year.length() == 2) {
					expire_year = "20" + expire_year;
				}
				
				// Month is re-padded to two digits: "5" or "05" both become "05"; a non-number in
				// either part ends in the invalid-date toast.
				expire_month = new Integer(Integer.parseInt(date[0])).toString();
				if (expire_month.length() == 1) {
					expire_month = "0" + expire_month;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "请输入有效的日期", Toast.LENGTH_SHORT).show();
				return valid;
			}
		}
		
		cvv = mEtCardCvv.getText().toString();
		if (cvv == null || "".equals(cvv)) {
			Toast.makeText(getApplicationContext(), "请输入信用卡的CVV", Toast.LENGTH_SHORT).show();
			return valid;
		}
		
		pay_pass = mEtPass.getText().toString();
		String pay_pass_again = mEtPassAgain.getText().toString();
		if (pay_pass == null || "".equals(pay_pass)) {
			Toast.makeText(getApplicationContext(), "请输入支付密码", Toast.LENGTH_SHORT).show();
			return valid;
		}
		if (pay_pass_again == null || "".equals(pay_pass_again)) {
			Toast.makeText(getApplicationContext(), "请输入确认密码", Toast.LENGTH_SHORT).show();
			return valid;
		}
		// Both password fields must be non-empty and equal before the form counts as valid.
		if (!pay_pass_again.equals(pay_pass)) {
			Toast.makeText(getApplicationContext(), "确认密码不一致", Toast.LENGTH_SHORT).show();
			return valid;
		}
		
		valid = true;
		return valid;
	}
	
	/**
	 * 绑卡
	 */
	private void bindCard() {
		// showDialog() here is ended by stopDialog() in the branches below and in isBindCard()
		// that finish the flow.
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
		http.send(HttpRequest.HttpMethod.POST, Config.COMM_BIND_CARD, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				System.out.println(result);
				JSONObject obj = JSON.parseObject(result);
				// Ret == 1 means the bind request was accepted; Data carries the id used to poll
				// for the final result, otherwise Retdesc is shown.
				if (obj.getInteger("Ret") == 1) {
					// Polling time is measured from this moment, not from the tap on submit.
					startTime = System.currentTimeMillis();
					String id = obj.getString("Data");
					isBindCard(id);
				}else {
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
	
	/**
	 * 绑卡结果
	 * @param id 绑卡id
	 */
	private void isBindCard(final String id) {
		// Posts the bind id and re-sends immediately on either a non-1 Ret or a network failure,
		// with no delay between requests, until success or until more than 70,000 ms have passed
		// since startTime.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("id", id);
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.COMM_IS_BIND_CARD, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				System.out.println(result);
				JSONObject obj = JSON.parseObject(result);
				if ( obj.getInteger("Ret") == 1) {
					Toast.makeText(getApplicationContext(), "绑卡成功", Toast.LENGTH_SHORT).show();
					// Result code 99 lets the calling screen see that a card was bound before this
					// activity closes.
					setResult(99);
					finish();
					stopDialog();
				}else {
					endTime = System.currentTimeMillis();
					long time = endTime - startTime;
					// For example a reply 71 s after startTime ends with the failure toast, while
					// one at 30 s sends the next poll.
					if (time > 70*1000) {
						Toast.makeText(getApplicationContext(), "绑卡失败", Toast.LENGTH_SHORT).show();
						stopDialog();
					}else {
						isBindCard(id);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failures count against the same 70-second limit as negative replies.
				endTime = System.currentTimeMillis();
				long time = endTime - startTime;
				if (time > 70*1000) {
					Toast.makeText(getApplicationContext(), "绑卡失败", Toast.LENGTH_SHORT).show();
					stopDialog();
				}else {
					isBindCard(id);
				}
			}
		});
	}
	
}
