/*
 * Lets the user top up a prepaid balance. On start it posts the user id to fetch the current
 * balance and room label. Submitting an amount then fetches the user's bound cards, shows a card
 * picker, previews the charge and discount for the chosen card, asks for a payment password and
 * posts the top-up. Each network step shows the base progress dialog, and the callbacks stop it
 * before acting on the JSON, where Ret 1 means success and any other value toasts Retdesc. The
 * fields bcs and cardId carry the card list and the chosen card id between these asynchronous
 * steps, so pay only runs after a card button has set cardId.
 */
package com.beltarex.wyb.ui.property;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.beltarex.wyb.App;
import com.beltarex.wyb.model.BindCard;
import com.beltarex.wyb.model.Deposit;
import com.beltarex.wyb.model.PayItem;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.ui.center.BindCardUserInfoActivity;
import com.beltarex.wyb.ui.center.BindCardVifiPassActivity;
import com.beltarex.wyb.ui.center.BindSaveCardActivity;
import com.beltarex.wyb.ui.center.YuJiaoJiLvActivity;
import com.beltarex.wyb.util.Config;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DepositActivity extends BaseActivity implements OnClickListener {

	/**
	 * Bound cards from the last card-list response; the picker and the other-bank button read it,
	 * and it is non-empty whenever the picker is shown.
	 */
	protected List<BindCard> bcs;
	/**
	 * Id of the card tapped in the picker, taken from the button tag and sent as card_id by pay.
	 */
	protected String cardId;
	/**
	 * Fee items that payOtherBefore sums, counting only those flagged for payment.
	 */
	private List<PayItem> list = new ArrayList<PayItem>();
	/**
	 * Parsed balance records; only the first entry is shown.
	 */
	List<Deposit> deposits;
	TextView mDepositTv;
	TextView ycTv;
	EditText mEdit;

	/**
	 * Views must be bound before getDeposit is called, because its callback writes into mDepositTv
	 * and ycTv.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deposit);
		findView();
		getDeposit();
	}

	/**
	 * Loads the prepaid balance for the current user. When Data is absent, or when parsing it or
	 * reading its first record fails (for example, an empty array makes get(0) throw), the room
	 * label is built instead from the floor, unit, floors and room held by App, and the balance
	 * text keeps its layout value.
	 */
	private void getDeposit() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST,
				Config.GET_YUFU_AMOUT, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(),
								"获取数据,请检查你的网络", Toast.LENGTH_SHORT).show();
						stopDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						// Stopped before Ret is checked, so the progress dialog closes on both the
						// success and the error path.
						stopDialog();
						if (obj.getInteger("Ret") == 1) {
							String data = obj.getString("Data");
							if (data == null) {

								try {
									String room = App.getInstance().getRoom();
									String floor = App.getInstance()
											.getFloor();
									String floors = App.getInstance()
											.getFloors();
									String unit = App.getInstance().getUnit();

									ycTv.setText(getString(
											R.string.yucunyuesplite, floor,
											unit, floors, room));

								} catch (Exception e) {
									String room = App.getInstance().getRoom();
									String floor = App.getInstance().getFloor();
									String floors = App.getInstance().getFloors();
									String unit = App.getInstance().getUnit();

									ycTv.setText(getString(
											R.string.yucunyuesplite, floor, unit,
											floors, room));
								}

								return;
							}

							try {
								deposits = JSON.parseArray(data, Deposit.class);
								mDepositTv
										.setText(getString(
												R.string.depositinfo,
												deposits.get(0)
														.getLeft_amount()));
								ycTv.setText(getString(R.string.yucunyue,
										deposits.get(0).getRoom_sign()));
							} catch (Exception e) {
								String room = App.getInstance().getRoom();
								String floor = App.getInstance().getFloor();
								String floors = App.getInstance().getFloors();
								String unit = App.getInstance().getUnit();

								ycTv.setText(getString(
										R.string.yucunyuesplite, floor, unit,
										floors, room));

							}

						} else {
							// 返回错误信息
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * Binds the views, sets the title and wires the clicks; the amount field is capped while the
	 * user types.
	 */
	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText("预存");
		Button back = (Button) findViewById(R.id.btn_back);
		Button submit = (Button) findViewById(R.id.btn_submit);
		mEdit = (EditText) findViewById(R.id.edit);
		mEdit.addTextChangedListener(new TextWatcher() {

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
				// Empty text is skipped because new BigDecimal("") would throw. Anything above
				// 20000 is replaced by 20000. That setText fires this watcher again, but 20000 is
				// not greater than 20000, so it stops after one round; for example, typing 25000
				// leaves 20000.
				if (!s.toString().equals("")) {
					if(new BigDecimal(s.toString()).compareTo(new BigDecimal(20000))>0){
						mEdit.setText("20000");
					}
				}

			}
		});
		mDepositTv = (TextView) findViewById(R.id.deposit);
		ycTv = (TextView) findViewById(R.id.yc);
		mDepositTv.setOnClickListener(this);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	/**
	 * Tapping the balance opens the prepaid record screen; submit needs a non-empty amount before
	 * any card lookup starts.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deposit:
			Intent intent = new Intent(this, YuJiaoJiLvActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_submit:
			if (mEdit.getText().toString().equals("")) {
				Toast.makeText(this, "请输入预存金额", Toast.LENGTH_SHORT).show();
			} else {
				listMyCards();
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
	 * Whatever screen returns and whatever the codes are, the shared map set by the other-bank
	 * button is cleared, so its flag and amount do not stay in App.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		App.getInstance().setMap(null);
	}

	/**
	 * Fetches the user's bound cards into bcs. A non-empty list opens the picker. An empty or
	 * missing list toasts and starts the first-bind screen with isFirstBindCard and fromPay set,
	 * using request code 99.
	 */
	private void listMyCards() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, Config.COMM_BIND_CARD_LIST,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						stopDialog();
						if (obj.getInteger("Ret") == 1) {
							String data = obj.getString("Data");
							bcs = JSON.parseArray(data, BindCard.class);
							if (bcs != null && bcs.size() > 0) {
								showCardSelectedDialog();
							} else {
								Toast.makeText(getApplicationContext(),
										"请先绑定信用卡", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(
										DepositActivity.this,
										BindCardUserInfoActivity.class);
								intent.putExtra("isFirstBindCard", true);
								intent.putExtra("fromPay", true);
								startActivityForResult(intent, 99);
							}
						} else {
							// 返回错误信息
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"), Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "获取数据失败",
								Toast.LENGTH_SHORT).show();
						stopDialog();
					}

				});
	}

	// 列出信用卡列表
	public void showCardSelectedDialog() {
		// Bottom-aligned, non-cancelable dialog sized to 90% of the screen width, for example 972
		// px on a 1080 px display; only its cancel button or a choice closes it.
		final Dialog dialog = new Dialog(this, R.style.NoDialogTitleDialog);
		dialog.setContentView(R.layout.dialog_card_selected);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		Button mBtnCancle = (Button) dialog.findViewById(R.id.btn_dailog_cancle);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (display.getWidth() * 0.9);
		window.setAttributes(params);

		LinearLayout mLyoutCards = (LinearLayout) dialog
				.findViewById(R.id.ll_cards);
		// Adds one button per bound card, labeled with the bank name, the last four characters of
		// Column1 and a type suffix. A card_type of 1 gets the credit label and 2 the savings
		// label; any other type keeps the layout's default text.
		for (final BindCard bc : bcs) {
			View v = View.inflate(this, R.layout.item_card_selected_btn, null);
			Button btn = (Button) v.findViewById(R.id.btn_card_selected);
			String card = bc.getColumn1().substring(
					bc.getColumn1().length() - 4, bc.getColumn1().length());
			if (bc.getCard_type().equals("1")) {
				btn.setText(bc.getBank_name() + card + "(信用卡)");
			} else if (bc.getCard_type().equals("2")) {
				btn.setText(bc.getBank_name() + card + "(储蓄卡)");
			}

			// The card id rides on the tag, so the click handler can set cardId before payBefore
			// builds the preview.
			btn.setTag(bc.getId());
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					cardId = (String) v.getTag();
					payBefore(bc);
				}
			});
			mLyoutCards.addView(v);
		}
		// An extra button always follows the card list, for paying with a bank that is not yet
		// bound.
		View v = View.inflate(this, R.layout.item_card_selected_btn, null);
		Button btn = (Button) v.findViewById(R.id.btn_card_selected);
		btn.setText("其他银行");
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores flag 4 and the amount in App, and the amount in BindSaveCardActivity.yc,
				// so the binding flow can carry the top-up through. The holder name comes from the
				// first bound card, which exists because the picker only opens for a non-empty
				// list; onActivityResult clears the map afterwards.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("flag", "4");
				map.put("yc", mEdit.getText().toString());

				App.getInstance().setMap(map);
				BindSaveCardActivity.yc = mEdit.getText().toString();
				Intent intent = new Intent(DepositActivity.this,
						BindCardVifiPassActivity.class);
				intent.putExtra("fromPay", true);
				intent.putExtra("name", bcs.get(0).getName());
				startActivityForResult(intent, 99);
			}
		});
		mLyoutCards.addView(v);

		mBtnCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private String fees_ids;

	/**
	 * Sums DebtsAmount over the flagged items in list and joins their FeesIDs with commas into
	 * fees_ids, dropping the trailing comma; for example, ids 3 and 7 give "3,7". Returns true
	 * only for a non-zero total; otherwise it toasts and returns false.
	 */
	private boolean payOtherBefore() {

		boolean flag = false;
		BigDecimal payCoust = new BigDecimal("0");

		fees_ids = "";
		for (PayItem pi : list) {
			if (pi.isFlagPay()) {
				BigDecimal amount = new BigDecimal(pi.getDebtsAmount());
				payCoust = payCoust.add(amount);
				fees_ids += pi.getFeesID() + ",";
			}
		}

		if (fees_ids.contains(",")) {
			fees_ids = fees_ids.substring(0, fees_ids.length() - 1);
		}
		if (payCoust.doubleValue() == 0) {
			Toast.makeText(getApplicationContext(), "请选择需要缴费的条目",
					Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}

		return flag;
	}

	private void payBefore(BindCard bc) {
		// The amount field is parsed again here; submit already made sure it was non-empty.
		payInfo(bc, new BigDecimal(mEdit.getText().toString()));

	}

	/**
	 * Builds the preview text for a card and amount and shows it in the password dialog. On a
	 * first-bind card, 10 is subtracted before any discount. Platinum (白金卡) then takes 5% off, the
	 * standard card (普卡) takes 2% and an empty act type takes nothing, with a non-positive result
	 * shown as 0. Later payments apply the rate to the full amount. For example, 100 on a
	 * first-bind platinum card gives a discount of 4.50 and a charge of 85.50, and 8 on a
	 * first-bind plain card shows 0.
	 */
	private void payInfo(BindCard bc, BigDecimal payCoust) {

		BigDecimal ten = new BigDecimal(10);
		BigDecimal zhi = payCoust.subtract(ten);

		// Pattern #.00 gives two decimals with no forced leading zero, so 0.5 prints as .50; the
		// products with new BigDecimal(0.95) and similar factors carry many digits and are only
		// rounded here when formatted.
		String payStr = new DecimalFormat("#.00").format(payCoust);
		String zhiStr = new DecimalFormat("#.00").format(zhi);
		// If act_type matches none of the three values in either branch, no dialog appears and the
		// flow stops here.
		if (bc.getIsfitst().equals("1")) {// 首次绑卡支付
			// 白金卡
			if (bc.getAct_type().equals("白金卡")) {
				BigDecimal decimal = zhi.multiply(new BigDecimal(0.95));
				BigDecimal youhui = zhi.multiply(new BigDecimal(0.05));
				String youhuiStr = new DecimalFormat("#.00").format(youhui);
				String deStr = new DecimalFormat("#.00").format(decimal);
				if (decimal.compareTo(new BigDecimal(0)) <= 0) {
					shwoPayDailog(getString(R.string.pay_info_bjk_first,
							youhuiStr, payStr, "0"));
				} else {
					shwoPayDailog(getString(R.string.pay_info_bjk_first,
							youhuiStr, payStr, deStr));
				}
			} else if (bc.getAct_type().equals("普卡")) {
				BigDecimal decimal = zhi.multiply(new BigDecimal(0.98));
				BigDecimal youhui = zhi.multiply(new BigDecimal(0.02));
				String youhuiStr = new DecimalFormat("#.00").format(youhui);
				String deStr = new DecimalFormat("#.00").format(decimal);
				if (decimal.compareTo(new BigDecimal(0)) <= 0) {
					shwoPayDailog(getString(R.string.pay_info_pk_first,
							youhuiStr, payStr, "0"));
				} else {
					shwoPayDailog(getString(R.string.pay_info_pk_first,
							youhuiStr, payStr, deStr));
				}
			} else if (bc.getAct_type().equals("")) {
				if (zhi.compareTo(new BigDecimal(0)) <= 0) {
					shwoPayDailog(getString(R.string.pay_info_first, payStr,
							"0"));
				} else {
					shwoPayDailog(getString(R.string.pay_info_first, payStr,
							zhiStr));
				}
			}
		} else {// 非首次绑卡支付

			// Non-first example: 100 on a standard card gives a discount of 2.00 and a charge of
			// 98.00.
			if (bc.getAct_type().equals("白金卡")) {
				BigDecimal decimal = payCoust.multiply(new BigDecimal(0.95));
				BigDecimal youhui = payCoust.multiply(new BigDecimal(0.05));
				String youhuiStr = new DecimalFormat("#.00").format(youhui);
				String deStr = new DecimalFormat("#.00").format(decimal);
				shwoPayDailog(getString(R.string.pay_info_bjk, youhuiStr,
						payStr, deStr));
			} else if (bc.getAct_type().equals("普卡")) {
				BigDecimal decimal = payCoust.multiply(new BigDecimal(0.98));
				BigDecimal youhui = payCoust.multiply(new BigDecimal(0.02));
				String youhuiStr = new DecimalFormat("#.00").format(youhui);
				String deStr = new DecimalFormat("#.00").format(decimal);
				shwoPayDailog(getString(R.string.pay_info_pk, youhuiStr,
						payStr, deStr));
			} else if (bc.getAct_type().equals("")) {
				shwoPayDailog(getString(R.string.pay_info, payStr, payStr));
			}
		}

	}

	// 展示信息
	public void shwoPayDailog(String tip) {
		// Shows the preview text with a password field. Tapping OK with an empty password only
		// toasts and keeps the dialog open; otherwise pay starts and the dialog closes.
		final Dialog dialog = new Dialog(this, R.style.NoDialogTitleDialog);
		dialog.setContentView(R.layout.dialog_pay_info);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		Button mBtnOk = (Button) dialog.findViewById(R.id.btn_dailog_ok);
		Button mBtnCancle = (Button) dialog.findViewById(R.id.btn_dailog_cancle);
		final EditText mEtPass = (EditText) dialog.findViewById(R.id.et_pass);
		TextView mTvInfo = (TextView) dialog.findViewById(R.id.tv_info);

		mTvInfo.setText(tip);
		mBtnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String pass = mEtPass.getText().toString();
				if (pass.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入支付密码",
							Toast.LENGTH_SHORT).show();
				} else {
					pay(pass);
					dialog.dismiss();
				}

			}
		});

		mBtnCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Posts uid, pay_pass, the chosen cardId and the amount text as yc. The amount is read from
	 * the field when the request is sent, and success only shows a toast.
	 */
	private void pay(String pass) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("pay_pass", pass);
		params.addBodyParameter("card_id", cardId);
		params.addBodyParameter("yc", mEdit.getText().toString());
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, Config.DEBTSYC, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						stopDialog();

						if (obj.getInteger("Ret") == 1) {
							Toast.makeText(getApplicationContext(), "支付成功",
									Toast.LENGTH_SHORT).show();

						} else {
							// 返回错误信息
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"), Toast.LENGTH_SHORT)
									.show();

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();

						stopDialog();

					}
				});
	}

}
