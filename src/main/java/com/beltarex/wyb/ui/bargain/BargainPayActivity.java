/*
 * Lets the user buy a quantity of the static BargainItem bi. The quantity buttons update the
 * total, and the pay button fetches the user's bound cards and lists them in a bottom dialog.
 * Picking a card shows a price breakdown and asks for a pay password before the order is posted.
 * With no cards, or on "其他银行", control moves to card-binding screens started with request code 99,
 * and onActivityResult resumes from there, using the HashMap held by App as shared state. number,
 * total and cardId are fields so the later pay request can read them.
 */
package com.beltarex.wyb.ui.bargain;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.beltarex.wyb.App;
import com.beltarex.wyb.model.BargainItem;
import com.beltarex.wyb.model.BindCard;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.ui.center.BindCardUserInfoActivity;
import com.beltarex.wyb.ui.center.BindCardVifiPassActivity;
import com.beltarex.wyb.util.Config;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class BargainPayActivity extends BaseActivity implements OnClickListener {
	private TextView mTvTitle,mTvShopName,mTvTotal;
	private EditText mEtNumber;
	private TextView mTvDes,mTvAdd;
	private Button mBtnBack;
	private Button mBtnPay;
	/**
	 * Quantity, which the minus button never takes below 1. total is the item price times number
	 * and is recomputed whenever number changes.
	 */
	private int number=1;
	private double total=0;
    private List<BindCard> bcs;
    private String cardId;
    /**
     * Must be set by the caller before this activity starts. onCreate closes the screen at once
     * when it is null, and every later method reads it without checking.
     */
    public static BargainItem bi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bargin_pay);
		if (bi == null) {
			finish();
			return;
		}
		findView();
		initDataInfo();
	}
	private void initDataInfo() {
		// number is still 1 here, so the total is just the parsed price: "12.5" gives ￥12.5.
		total=Double.parseDouble(bi.getGood_price())*1;
		mTvTotal.setText("￥"+total);
		mTvTitle.setText(bi.getGood_name());
		mTvShopName.setText(bi.getName());
	}
	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);			
		mBtnBack = (Button) findViewById(R.id.btn_back); 
		mBtnPay=(Button)findViewById(R.id.btn_pay);
		mTvTitle=(TextView)findViewById(R.id.tv_bar_title);
		mTvShopName=(TextView)findViewById(R.id.tv_bar_shop_name);
		mTvTotal=(TextView)findViewById(R.id.tv_total_price);
		mTvDes=(TextView)findViewById(R.id.tv_btn_des);
		mTvAdd=(TextView)findViewById(R.id.tv_btn_add);
		mEtNumber=(EditText)findViewById(R.id.et_number);
		mBtnBack.setOnClickListener(this);
		mBtnPay.setOnClickListener(this);
		mTvDes.setOnClickListener(this);
		mTvAdd.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("");
		
	}	
	/**
	 * Posts the user id to the bound-card list endpoint. On Ret 1 the parsed cards go into bcs and
	 * the selection dialog opens. An empty or null list instead sends the user to the first-time
	 * bind screen with request code 99, so onActivityResult can run this list again afterwards.
	 */
	private void listMyCards() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.COMM_BIND_CARD_LIST, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						stopDialog();
						if (obj.getInteger("Ret") == 1) {
							String data = obj.getString("Data");
							bcs = JSON.parseArray(data,
									BindCard.class);
							if (bcs != null && bcs.size() > 0) {
								showCardSelectedDialog();
							} else {
								Toast.makeText(getApplicationContext(),
										"请先绑银行卡", Toast.LENGTH_SHORT)
										.show();
								Intent intent = new Intent(
										BargainPayActivity.this,
										BindCardUserInfoActivity.class);
								intent.putExtra("isFirstBindCard", true);
								intent.putExtra("fromPay", true);
								startActivityForResult(intent, 99);
							}
						} else {
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT).show();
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both card-binding screens return on request code 99. A result code of 99 with the App
		// map still set is reported as a paid order and the map is cleared. With no map the cards
		// are fetched again, so a newly bound card shows up. Any other result for request 99 just
		// clears the map so stale order data is not reused.
		if (resultCode == 99 && requestCode == 99) {
			if (App.getInstance().getMap() != null) {
				Toast.makeText(getApplicationContext(), "支付成功",
						Toast.LENGTH_SHORT).show();
				App.getInstance().setMap(null);
				 
			} else {
				listMyCards();
			}
		} else if (requestCode == 99) {
			App.getInstance().setMap(null);
		}
	}
	
	/**
	 * Sends the order with the selected cardId, the password typed in the dialog, total and
	 * number. The discount figures from payInfo are only shown to the user and are not sent. Ret 1
	 * closes this screen; otherwise the server's Retdesc is shown.
	 */
	private void pay(String pass){
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("shop_uid", bi.getShop_uid());
	    params.addBodyParameter("good_uid", bi.getGood_uid());
		params.addBodyParameter("pay_pass", pass);
		params.addBodyParameter("card_id", cardId);
		params.addBodyParameter("price", total+"");
		params.addBodyParameter("nums", number+"");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.SHOP_ORDER_PATH,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						stopDialog();
						if (obj.getInteger("Ret") == 1) {
							Toast.makeText(getApplicationContext(),
									"支付成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(
									getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(),
								"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
						stopDialog();
					}
				});
		
	}
	
	
	
	/**
	 * Builds a bottom dialog with one button per card in bcs plus a trailing "其他银行" button, which
	 * reads bcs.get(0), so bcs must already hold at least one card. The cancel button only
	 * dismisses the dialog.
	 */
	public void showCardSelectedDialog() {
		final Dialog dialog = new Dialog(this, R.style.NoDialogTitleDialog);
		dialog.setContentView(R.layout.dialog_card_selected);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Button mBtnCancle;
		mBtnCancle = (Button) dialog.findViewById(R.id.btn_dailog_cancle);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		window.setAttributes(p); // 设置生效
		LinearLayout mLyoutCards = (LinearLayout) dialog
				.findViewById(R.id.ll_cards);

		for (final BindCard bc : bcs) {
			View v = View.inflate(this, R.layout.item_card_selected_btn, null);
			Button btn = (Button) v.findViewById(R.id.btn_card_selected);
			btn.setText(bc.getBank_name() + bc.getColumn1());
			// The card id is stored in the button tag and read back into cardId on click, and pay
			// later sends it as card_id.
			btn.setTag(bc.getId());
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					cardId=(String)v.getTag();
					payInfo(bc, new BigDecimal(total));
				}
			});
			mLyoutCards.addView(v);
		}
		View v = View.inflate(this, R.layout.item_card_selected_btn, null);
		Button btn = (Button) v.findViewById(R.id.btn_card_selected);
		btn.setText("其他银行");
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order fields go to the next screen through App's shared map rather than
				// Intent extras. onActivityResult checks and clears this map when the request-99
				// screen returns.
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("flag", "2");
				map.put("good_uid", bi.getGood_uid());
				map.put("nums", number+"");
				map.put("price", total+"");
				map.put("shop_uid", bi.getShop_uid());
				App.getInstance().setMap(map);
				Intent intent = new Intent(
						BargainPayActivity.this,
						BindCardVifiPassActivity.class);
				intent.putExtra("fromPay", true);
				intent.putExtra("name", bcs.get(0).getName());
				startActivityForResult(intent, 99);
				dialog.dismiss();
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
	/**
	 * Only formats a message for shwoPayDailog. zhi is the amount minus 10 and is used when
	 * getIsfitst() is "1". The act_type string picks a 0.95/0.05 split, a 0.98/0.02 split, or no
	 * split, and any other act_type shows no dialog. Example: total 50 on a first-time "白金卡" card
	 * gives zhi = 40, decimal = 38.00, youhui = 2.00 and payStr = 50.00. For total 8, zhi = -2
	 * makes decimal negative, so "0" is shown in its place.
	 */
	private void payInfo(BindCard bc, BigDecimal payCoust) {
		BigDecimal ten=new BigDecimal(10);
		BigDecimal zhi=payCoust.subtract(ten);
		// "#.00" prints exactly two decimals, rounding the long fractions that new
		// BigDecimal(double) produces for factors like 0.95.
		String payStr = new DecimalFormat("#.00").format(payCoust);
		String zhiStr = new DecimalFormat("#.00").format(zhi);
		if (bc.getIsfitst().equals("1")) {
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
		} else {
			// Without the first-time flag the 10 is not taken off, and the split applies to the
			// full amount: 50 on a "普卡" card shows 49.00 and 1.00.
			if (bc.getAct_type().equals("白金卡")) {
				BigDecimal decimal = payCoust
						.multiply(new BigDecimal(0.95));
				BigDecimal youhui = payCoust
						.multiply(new BigDecimal(0.05));
				String youhuiStr = new DecimalFormat("#.00").format(youhui);
				String deStr = new DecimalFormat("#.00").format(decimal);
				shwoPayDailog(getString(R.string.pay_info_bjk, youhuiStr,
						payStr, deStr));
			} else if (bc.getAct_type().equals("普卡")) {
				BigDecimal decimal = payCoust
						.multiply(new BigDecimal(0.98));
				BigDecimal youhui = payCoust
						.multiply(new BigDecimal(0.02));
				String youhuiStr = new DecimalFormat("#.00").format(youhui);
				String deStr = new DecimalFormat("#.00").format(decimal);
				shwoPayDailog(getString(R.string.pay_info_pk, youhuiStr,
						payStr, deStr));
			} else if (bc.getAct_type().equals("")) {
				shwoPayDailog(getString(R.string.pay_info, payStr, payStr));
			}
		}
	}
	
	/**
	 * Shows the breakdown text with a password field. OK refuses an empty password with a toast
	 * and leaves the dialog open; otherwise it calls pay and dismisses the dialog.
	 */
	public void shwoPayDailog(String tip) {
		final Dialog dialog = new Dialog(this, R.style.NoDialogTitleDialog);
		dialog.setContentView(R.layout.dialog_pay_info);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Button mBtnOk, mBtnCancle;
		TextView mTvInfo;
        final EditText mEtPass;
		mBtnOk = (Button) dialog.findViewById(R.id.btn_dailog_ok);
		mBtnCancle = (Button) dialog.findViewById(R.id.btn_dailog_cancle);
		mEtPass=(EditText)dialog.findViewById(R.id.et_pass);
		mTvInfo=(TextView)dialog.findViewById(R.id.tv_info);
		mTvInfo.setText(tip);
		mBtnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String pass=mEtPass.getText().toString();
				if(pass.equals("")){
					Toast.makeText(getApplicationContext(), "请输入支付密码", Toast.LENGTH_SHORT).show();
				}else{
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
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:{
			listMyCards();
			break;
		}
		case R.id.tv_btn_des:{
			// At 1 the minus button leaves number unchanged but still rewrites the field and the
			// total. mEtNumber only displays number, and text typed into it is never read back.
			if(number>1){
				number--;
			}
			mEtNumber.setText(number+"");
			// The price string is multiplied as a BigDecimal and the product is then stored as a
			// double: price "12.5" at number 3 gives 37.5, shown as ￥37.5.
			total=new BigDecimal(bi.getGood_price()).multiply(new BigDecimal(number)).doubleValue();
			mTvTotal.setText("￥"+total);
			break;
		}
		case R.id.tv_btn_add:{
			number++;
			mEtNumber.setText(number+"");
			total=new BigDecimal(bi.getGood_price()).multiply(new BigDecimal(number)).doubleValue();
			mTvTotal.setText("￥"+total);
			break;
		}
		case R.id.btn_back:{
			finish();
			break;
		}
		default:
			break;
		}
	}
}
