/*
 * Lets a signed-in user list outstanding fees, pick which to settle, choose a bound card and
 * confirm with a payment password. On start, if the app holds no identity card id (null or empty),
 * a prompt asks for a 15- or 18-character number, and bindID_card posts it before listPayList
 * loads the fees; otherwise the fees load at once. Tapping rows toggles them and sums their
 * amounts onto the submit button. Submitting runs listMyCards, then a card chooser, then payBefore
 * and payInfo, which build a confirmation text; pay then posts the ticked fee ids. The "other
 * bank" route hands the ids to another screen through the App map and completes in
 * onActivityResult under request code 99.
 */
package com.beltarex.wyb.ui.property;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.beltarex.wyb.adapter.PayAdapter;
import com.beltarex.wyb.model.BindCard;
import com.beltarex.wyb.model.PayItem;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.ui.center.BindCardUserInfoActivity;
import com.beltarex.wyb.ui.center.BindCardVifiPassActivity;
import com.beltarex.wyb.util.Config;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Fee rows from the last successful listPayList. Taps toggle each row's pay flag, which the
	 * running total, payBefore and payOtherBefore all read.
	 */
	private List<PayItem> list = new ArrayList<PayItem>();
	private Button mBtnBack, mBtnPay, mBtnNext;
	private ListView mLvView;
	/**
	 * The identity prompt from showCardDialog. bindID_card reaches it through this field to
	 * re-enable and dismiss it once the number is accepted.
	 */
	private AlertDialog dialog;
	private PayAdapter adapter;
	/**
	 * Cards returned by listMyCards. showCardSelectedDialog makes one button per entry and takes
	 * the holder name from the first entry.
	 */
	private List<BindCard> bcs;
    /**
     * Id of the card picked in the chooser, copied from the button tag and posted by pay as
     * card_id.
     */
    private String cardId;
    /**
     * Comma-joined ids of the ticked fees, rebuilt by payBefore or payOtherBefore whenever a
     * payment route starts. pay and the other-bank map read it afterwards.
     */
    private String fees_ids="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_list);
		// showCardDialog may start listPayList straight away. Its response handlers use adapter
		// and mBtnPay, which findView assigns next, so they rely on the asynchronous reply
		// arriving after onCreate has returned.
		showCardDialog();
		findView();
	}

	@SuppressLint("NewApi")
	private void showCardDialog() {
		// A null and an empty card id lead to the same prompt; only a non-empty stored id skips
		// straight to loading fees.
		if (App.getInstance().getCardId() == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					R.style.Dialog_BaseTheme);
			LayoutInflater inflater = LayoutInflater.from(this);
			View layout = inflater.inflate(R.layout.edittext, null);
			builder.setView(layout); // 设置输入框
			builder.setTitle("提示");
			builder.setMessage("为保护您的信息，首次查询时请输入业主身份证号码验证，谢谢！");
			final EditText mEdit = (EditText) layout
					.findViewById(R.id.edittext);
			mEdit.setHint("请输入身份证号码");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//在这里让dialog不能自动关闭
					try {
					   // Clearing the dialog's private mShowing flag makes the button's automatic
					   // dismiss treat the prompt as already closed, so it stays on screen while
					   // the number is checked and sent. The dialog passed to field.set is the
					   // listener's parameter, the same prompt. If reflection fails, the error is
					   // printed and the prompt closes as usual.
					   Field field = PayActivity.this.dialog.getClass().getSuperclass()
					     .getDeclaredField("mShowing");
					   field.setAccessible(true);
					   // 将mShowing变量设为false，表示对话框已关闭
					   field.set(dialog, false);
					} catch (Exception e) {
					   e.printStackTrace();
					}
					String info = mEdit.getText().toString();
					// Only the length is checked: exactly 15 or 18 characters. For example, a
					// 17-character entry shows the toast and the prompt stays open, while an
					// 18-character one goes to bindID_card.
					if (info.length() != 15 && info.length() != 18 || info.length()==0) {
						Toast.makeText(PayActivity.this,
								"请输入15位或18位的身份证号码！", Toast.LENGTH_SHORT).show();
					} else {
						bindID_card(info);
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling leaves the screen, since fees are not listed without a verified
					// id.
					finish();
				}
			});
			// Not cancellable, so the back key and outside taps cannot skip the check.
			builder.setCancelable(false);
			dialog = builder.create();
			dialog.show();
		}else if(App.getInstance().getCardId().equals("")){
			// Repeats the null branch line for line, so any change to the prompt has to be made in
			// both branches.
			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					R.style.Dialog_BaseTheme);
			LayoutInflater inflater = LayoutInflater.from(this);
			View layout = inflater.inflate(R.layout.edittext, null);
			builder.setView(layout); // 设置输入框
			builder.setTitle("提示");
			builder.setMessage("为保护您的信息，首次查询时请输入业主身份证号码验证，谢谢！");
			final EditText mEdit = (EditText) layout
					.findViewById(R.id.edittext);
			mEdit.setHint("请输入身份证号码");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//在这里让dialog不能自动关闭
					try {
					   Field field = PayActivity.this.dialog.getClass().getSuperclass()
					     .getDeclaredField("mShowing");
					   field.setAccessible(true);
					   // 将mShowing变量设为false，表示对话框已关闭
					   field.set(dialog, false);
					} catch (Exception e) {
					   e.printStackTrace();
					}
					String info = mEdit.getText().toString();
					if (info.length() != 15 && info.length() != 18 || info.length()==0) {
						Toast.makeText(PayActivity.this,
								"请输入15位或18位的身份证号码！", Toast.LENGTH_SHORT).show();
					} else {
						bindID_card(info);
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setCancelable(false);
			dialog = builder.create();
			dialog.show();
		}else{
			// A stored id already exists, so fees load directly.
			listPayList();
		}
	}

	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnPay = (Button) findViewById(R.id.btn_pay);
		mBtnNext = (Button) findViewById(R.id.btn_right);
		mLvView = (ListView) findViewById(R.id.lv_list_view);
		((TextView) findViewById(R.id.tv_title)).setText("便捷缴费");
		// The right-hand header button is the deposit entry, handled under btn_right in onClick.
		mBtnNext.setText("预存");
		findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);
		mBtnBack.setOnClickListener(this);
		mBtnPay.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);

		// Submit stays hidden until listPayList returns at least one fee row.
		mBtnPay.setVisibility(View.INVISIBLE);
		// The adapter is given the activity's own list instance, and later loads refill that same
		// instance instead of replacing it.
		adapter = new PayAdapter(PayActivity.this, list);
		mLvView.setAdapter(adapter);
		mLvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the tapped row, then re-sums every flagged row from scratch instead of
				// adjusting the previous total.
				PayItem pi = list.get(position);
				if(pi.isFlagPay()){
					pi.setFlagPay(false);
				}else{
					pi.setFlagPay(true);
				}
				adapter.notifyDataSetChanged();
				BigDecimal payCoust = new BigDecimal(0);
				for(PayItem p : list){
					if(p.isFlagPay()){
						// Amounts are added as BigDecimal values built from getDebtsAmount; for
						// example, flagged rows of 120.5 and 30 total 150.5.
						payCoust = payCoust.add(new BigDecimal(p.getDebtsAmount()));
					}
				}
				if(payCoust.compareTo(new BigDecimal(0))==0){
					mBtnPay.setText("提交");
				}else{
					// "#.00" forces two decimals, so 150.5 shows as "提交(总计：150.50元)". A zero total
					// restores the plain label.
					String payStr = new DecimalFormat("#.00").format(payCoust);
					mBtnPay.setText("提交(总计："+payStr+"元)");
				}
			}
		});
	}

	// 数据请求
	private void listPayList() {
		// Progress dialog, stopped in both the success and failure callbacks.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		// 开始调用接口,参数1 表示请求方式， 2 访问网址，3 参数, 4 回调函数
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.COMM_PAY_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						// Progress stops right after parsing, before branching on Ret, so it
						// closes on both server success and server error.
						stopDialog();
						//判断是否等于1
						if (obj.getInteger("Ret") == 1) {
							// The fee array is read from the "Date" key, while listMyCards reads
							// its cards from "Data".
							String res = obj.getString("Date");
							try {
								// A parse failure and an empty result are both treated as no
								// arrears and take the same route to the deposit screen.
								List<PayItem> items = JSON.parseArray(res,
										PayItem.class);
								if (items != null && items.size() > 0) {
									// Refilled in place so the adapter keeps the instance it was
									// given; the submit button is shown only once rows exist.
									list.clear();
									for (PayItem pi : items) {
										list.add(pi);
									}
									adapter.notifyDataSetChanged();
									mBtnPay.setVisibility(View.VISIBLE);
								} else {
									// 跳转到充值界面
									Toast.makeText(
											getApplicationContext(),
											"未查到欠费记录",
											Toast.LENGTH_SHORT).show();
									
									// With nothing owed, the user is sent to the deposit screen
									// and this screen closes.
									Intent intent=new Intent(PayActivity.this, DepositActivity.class);
									startActivity(intent);
									finish();
								}
							} catch (Exception e) {
								// 跳转到充值界面
								Toast.makeText(getApplicationContext(),
										"未查到欠费记录", Toast.LENGTH_SHORT).show();
								Intent intent=new Intent(PayActivity.this, DepositActivity.class);
								startActivity(intent);
								finish();
							}
						} else {
							// A server-side refusal shows Retdesc and leaves the current rows and
							// ticks untouched.
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(),
								"获取数据,请检查你的网络", Toast.LENGTH_SHORT)
								.show();
						stopDialog();
					}
				});
	}
	
	
	
	//查询我的卡片
	private void listMyCards() {
		// Called from the submit button and, after a card has been bound, from onActivityResult.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		// 开始调用接口,参数1 表示请求方式， 2 访问网址，3 参数, 4 回调函数
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.COMM_BIND_CARD_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						stopDialog();
						//判断是否等于1
						if (obj.getInteger("Ret") == 1) {
							String data = obj.getString("Data");
							// A non-empty card list opens the chooser, which iterates bcs and so
							// needs it filled first.
							bcs=JSON.parseArray(data, BindCard.class);
							if(bcs!=null && bcs.size()>0){
								showCardSelectedDialog();
							}else{
								Toast.makeText(getApplicationContext(), "请先绑定信用卡", Toast.LENGTH_SHORT).show();
								//跳转到添加银行卡界面
								Intent intent=new Intent(PayActivity.this, BindCardUserInfoActivity.class);
								// With no bound cards, the binding flow opens under request code
								// 99. Its 99 result arrives with no App map set, so
								// onActivityResult calls listMyCards again to offer the new card.
								intent.putExtra("isFirstBindCard", true);
								intent.putExtra("fromPay", true);
								startActivityForResult(intent, 99);
							}
						} else {
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(),
								"获取数据失败", Toast.LENGTH_SHORT)
								.show();
						stopDialog();
					}
				});
	}
	
	/**
	 * 显示选择卡片的对话框
	 */
	public void showCardSelectedDialog() {
		// Bottom-anchored chooser with one button per bound card plus an "other bank" button.
		// Cancel only dismisses it, and the ticked rows keep their state.
		final Dialog dialog = new Dialog(this, R.style.NoDialogTitleDialog);
		dialog.setContentView(R.layout.dialog_card_selected);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// 得到加载view
		Button mBtnCancle = (Button) dialog.findViewById(R.id.btn_dailog_cancle);
		Window window = dialog.getWindow();
		// 设置window属性
		window.setGravity(Gravity.BOTTOM);
		// 设置对话框宽度
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// Width is 90% of the display width; for example, 972 px on a 1080 px screen.
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		window.setAttributes(p);
		LinearLayout mLyoutCards = (LinearLayout) dialog.findViewById(R.id.ll_cards);
		for(final BindCard bc : bcs){
			View v = View.inflate(this, R.layout.item_card_selected_btn, null);
			Button btn = (Button) v.findViewById(R.id.btn_card_selected);
			// The label joins getBank_name and getColumn1, and the tag carries the card id that
			// the click handler below reads back.
			btn.setText(bc.getBank_name() + bc.getColumn1());
			btn.setTag(bc.getId());
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The chooser closes first, then the card id goes into cardId for pay, and the
					// card itself goes to payBefore to choose the discount text.
					cardId=(String) v.getTag();
					payBefore(bc);
				}
			});
			mLyoutCards.addView(v);
		}
		//添加其它银行卡按钮
		View v = View.inflate(this, R.layout.item_card_selected_btn, null);
		Button btn = (Button) v.findViewById(R.id.btn_card_selected);
		btn.setText("其他银行");
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// payOtherBefore rebuilds fees_ids and returns false when nothing is ticked, so
				// the map is stored only for a real selection. onActivityResult uses this map to
				// tell this route apart from card binding.
				if(payOtherBefore()){
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("flag", "1");
					map.put("fees_ids", fees_ids);
					App.getInstance().setMap(map);
					
					Intent intent=new Intent(PayActivity.this, BindCardVifiPassActivity.class);
					intent.putExtra("fromPay", true);
					// The holder name is taken from the first bound card; bcs is non-empty here
					// because the chooser opens only in that case.
					intent.putExtra("name", bcs.get(0).getName());
					startActivityForResult(intent, 99);
				}
				// The chooser is dismissed whether or not anything was ticked.
				dialog.dismiss();
			}
		});
		mLyoutCards.addView(v);
		
		mBtnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 其它银行支付之前确认金额
	 */
	private boolean payOtherBefore(){
		// Does the same summing as payBefore but returns whether anything was ticked instead of
		// building a confirmation text, because this route confirms on another screen.
		BigDecimal payCoust = new BigDecimal("0");
		fees_ids="";
		for (PayItem pi : list) {
			if (pi.isFlagPay()) {
				payCoust = payCoust.add(new BigDecimal(pi.getDebtsAmount()));
				// Each ticked fee adds its id and a comma; for example, ids 7 and 9 give "7,9,"
				// and the trim below leaves "7,9". With no ticks the string stays empty and
				// nothing is trimmed.
				fees_ids += pi.getFeesID() + ",";
			}
		}
		if (fees_ids.contains(",")) {
			fees_ids = fees_ids.substring(0, fees_ids.length() - 1);
		}
		// A zero total, from nothing ticked or only zero amounts, shows a toast and returns false.
		if (payCoust.doubleValue() == 0) {
			Toast.makeText(getApplicationContext(), "请选择需要缴费的条目", Toast.LENGTH_SHORT)
					.show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 支付前确认金额
	 */
	private void payBefore(BindCard bc) {

		// 判断是勾选过支付
		BigDecimal payCoust = new BigDecimal("0");
		// Reset first so ids from an earlier attempt are not carried into this one.
		fees_ids="";
		for (PayItem pi : list) {
			if (pi.isFlagPay()) {
				payCoust = payCoust.add(new BigDecimal(pi.getDebtsAmount()));
				fees_ids += pi.getFeesID() + ",";
			}
		}
		if (fees_ids.contains(",")) {
			fees_ids = fees_ids.substring(0, fees_ids.length() - 1);
		}
		if (payCoust.doubleValue() == 0) {
			Toast.makeText(getApplicationContext(), "请选择需要缴费的条目", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Only a non-zero total goes on to build the confirmation text for the chosen card.
			payInfo(bc, payCoust);
		}
	}

	private void payInfo(BindCard bc, BigDecimal payCoust) {
		BigDecimal ten = new BigDecimal(10);
		
		// zhi, the total minus 10, is the base only on a card's first payment (getIsfitst equal to
		// "1"). Later payments apply their rates to the full total.
		BigDecimal zhi = payCoust.subtract(ten);
		String payStr = new DecimalFormat("#.00").format(payCoust);
		String zhiStr = new DecimalFormat("#.00").format(zhi);
		if(bc.getIsfitst().equals("1")){//是否是首次交费 1 是 非1否
			if (bc.getAct_type().equals("白金卡")) {
				// For "白金卡" the discount is 5% of the base and the amount due is 95%. For example,
				// a first payment totalling 110.00 gives base 100, discount 5.00 and due 95.00.
				// new BigDecimal(0.95) holds the double's exact binary value, so "#.00" rounds the
				// long product for display.
				BigDecimal decimal = zhi.multiply(new BigDecimal(0.95));
				BigDecimal youhui = zhi.multiply(new BigDecimal(0.05));
				String youhuiStr = new DecimalFormat("#.00").format(youhui);
				String deStr = new DecimalFormat("#.00").format(decimal);
				// When the total is 10 or less the base is zero or negative, so the due amount
				// shows as "0"; for example, a total of 8.00 gives base -2.
				if(decimal.compareTo(new BigDecimal(0))<=0){
					shwoPayDailog(getString(
							R.string.pay_info_bjk_first, youhuiStr, payStr, "0"));
				}else{
					shwoPayDailog(getString(
							R.string.pay_info_bjk_first, youhuiStr, payStr, deStr));
				}
			}else if(bc.getAct_type().equals("普卡")){
				// For "普卡" the discount is 2% and the amount due is 98%; for example, a first
				// payment totalling 110.00 gives discount 2.00 and due 98.00.
				BigDecimal decimal = zhi.multiply(new BigDecimal(0.98));
				BigDecimal youhui = zhi.multiply(new BigDecimal(0.02));
				String youhuiStr = new DecimalFormat("#.00").format(youhui);
				String deStr = new DecimalFormat("#.00").format(decimal);
				if(decimal.compareTo(new BigDecimal(0))<=0){
					shwoPayDailog(getString(
							R.string.pay_info_pk_first, youhuiStr, payStr, "0"));
				}else{
					shwoPayDailog(getString(
							R.string.pay_info_pk_first, youhuiStr, payStr, deStr));
				}
			}else if(bc.getAct_type().equals("")){
				// An empty act type gets no discount: the amount due is the total minus 10, or "0"
				// when that is not positive. An act type matching none of the three strings shows
				// no dialog.
				if(zhi.compareTo(new BigDecimal(0))<=0){
					shwoPayDailog(getString(R.string.pay_info_first, payStr, "0"));
				}else{
					shwoPayDailog(getString(R.string.pay_info_first, payStr, zhiStr));
				}
			}
		}else {
			if (bc.getAct_type().equals("白金卡")) {
				// Later payments use the same rates on the full total; for example, 100.00 on
				// "白金卡" gives 5.00 discount and 95.00 due. No floor is needed because the total is
				// positive here.
				BigDecimal decimal = payCoust.multiply(new BigDecimal(0.95));
				BigDecimal youhui = payCoust.multiply(new BigDecimal(0.05));
				String youhuiStr = new DecimalFormat("#.00").format(youhui);
				String deStr = new DecimalFormat("#.00").format(decimal);
				shwoPayDailog(getString(
						R.string.pay_info_bjk, youhuiStr, payStr, deStr));
			}else if(bc.getAct_type().equals("普卡")){
				BigDecimal decimal = payCoust.multiply(new BigDecimal(0.98));
				BigDecimal youhui = payCoust.multiply(new BigDecimal(0.02));
				String youhuiStr = new DecimalFormat("#.00").format(youhui);
				String deStr = new DecimalFormat("#.00").format(decimal);
				shwoPayDailog(getString(
						R.string.pay_info_pk, youhuiStr, payStr, deStr));
			}else if(bc.getAct_type().equals("")){
				// With no card type, the undiscounted total fills both slots of the text.
				shwoPayDailog(getString(R.string.pay_info, payStr, payStr));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 99 is shared by card binding and the other-bank screen. A 99 result with
		// the App map set means the other-bank payment succeeded, so the map is cleared and the
		// fees reload. Without the map, the result came from binding, and the chooser is rebuilt.
		if(requestCode==99 && resultCode==99){
			//其它银行接口支付成功
			if(App.getInstance().getMap()!=null){
				Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
				App.getInstance().setMap(null);
				listPayList();
			}
			else{
				listMyCards();
			}
		}else if(requestCode==99){
			// Any other result for request 99 clears the map, so a later binding return is not
			// mistaken for a payment.
			App.getInstance().setMap(null);
		}
	}
	
	/**
	 * 支付
	 */
	private void pay(String pass){
		// Sends the fee ids and card chosen by the last payBefore together with the entered
		// password. On success the list reloads from the server.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("fees_ids", fees_ids);
		params.addBodyParameter("pay_pass", pass);
		params.addBodyParameter("card_id", cardId);
		// 开始调用接口,参数1 表示请求方式， 2 访问网址，3 参数, 4 回调函数
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.COMM_PAY_COMMIT, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						stopDialog();
						//判断是否等于1
						if (obj.getInteger("Ret") == 1) {
							Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
							listPayList();
						} else {
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(),
								"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT)
								.show();
						stopDialog();
					}
				});
	}
	
	/**
	 * 显示缴费确认的对话框
	 */
	public void shwoPayDailog(String tip) {
		// Password confirmation for the text built in payInfo. Its buttons are plain views, so it
		// stays open until dismiss is called.
		final Dialog dialog = new Dialog(this, R.style.NoDialogTitleDialog);
		dialog.setContentView(R.layout.dialog_pay_info);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// 得到加载view
		Button mBtnOk = (Button) dialog.findViewById(R.id.btn_dailog_ok);
		Button mBtnCancle = (Button) dialog.findViewById(R.id.btn_dailog_cancle);
		final EditText mEtPass = (EditText) dialog.findViewById(R.id.et_pass);
		TextView mTvInfo = (TextView) dialog.findViewById(R.id.tv_info);
		mTvInfo.setText(tip);
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pass = mEtPass.getText().toString();
				// An empty password shows a toast and keeps the dialog open. Otherwise pay starts
				// and the dialog closes.
				if(pass.equals("")){
					Toast.makeText(getApplicationContext(), "请输入支付密码", Toast.LENGTH_SHORT).show();
				}else{
					pay(pass);
					dialog.dismiss();
				}
			}
		});
		
		mBtnCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			// 跳转到选择银行支付
			listMyCards();

			break;
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_right:
			// Deposit is blocked while the list shows any fee rows. With an empty list,
			// DepositActivity opens directly.
			if(mLvView.getCount()!=0){
			Dialog dialog = new AlertDialog.Builder(this,
					R.style.Dialog_BaseTheme).setTitle("提示")
					.setMessage("请先缴清欠费后再进行预存，谢谢！").setNegativeButton("确定",null).create();
			dialog.show();
			}else{
			Intent intent=new Intent(this, DepositActivity.class);
			startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	// 发送身份证号到服务器绑定
	private void bindID_card(String id_card) {
		// Posts the entered number together with uid and a fixed id of "-1".
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("ID_card", id_card);
		params.addBodyParameter("id", "-1");
		// 开始调用接口,参数1 表示请求方式， 2 访问网址，3 参数, 4 回调函数
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.BINDID_CARD, params,
				new RequestCallBack<String>() {

					@SuppressLint("NewApi")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						stopDialog();
						// 判断是否等于1
						if (obj.getInteger("Ret") == 1) {
							try {
							   // Here dialog is the identity prompt field. Setting mShowing back
							   // to true lets the dismiss below actually close it.
							   Field field = PayActivity.this.dialog.getClass().getSuperclass()
							     .getDeclaredField("mShowing");
							   field.setAccessible(true);
							   // 将mShowing变量设为true，使对话框可以正常关闭
							   field.set(dialog, true);
							} catch (Exception e) {
							   e.printStackTrace();
							}
							dialog.dismiss();
							listPayList();
						} else {
							// On rejection an alert explains the problem. Its confirm button
							// closes only the alert, leaving the identity prompt open for another
							// try, while the exit button finishes the activity.
							AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this, R.style.Dialog_BaseTheme);
							builder.setTitle("提示");
							builder.setMessage("号码输入错误，请重新输入或联系物管人员核查正确信息，谢谢！");
							builder.setPositiveButton("确定", null);
							builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									PayActivity.this.finish();;
								}
							});
							builder.setCancelable(false);
							builder.create().show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The prompt was not dismissed, so after a network failure the user can
						// press confirm again to retry.
						Toast.makeText(getApplicationContext(),
								"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT)
								.show();
						stopDialog();
					}
				});
	}
}
