/*
 * Shows one second-hand listing held in the static field ut, which the caller must set before
 * starting this screen, and lets the viewer act on it. onCreate fills the views from ut, loads the
 * listing's comments from the server and builds an image pager from a comma-separated path list.
 * If the listing belongs to the signed-in user, the right toolbar button opens a context menu to
 * edit the listing, add a comment or close the listing; otherwise it opens the comment screen. A
 * card-payment flow also exists: it lists the user's bound cards, computes discounted amounts by
 * card type, asks for a payment password and posts the payment. Results go back to the caller
 * through setResult(88) whenever ut changes.
 */
package com.beltarex.wyb.ui.commu;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvanor.wyb.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.beltarex.wyb.App;
import com.beltarex.wyb.model.BindCard;
import com.beltarex.wyb.model.UnusedComment;
import com.beltarex.wyb.model.UnusedThing;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.ui.center.BindCardUserInfoActivity;
import com.beltarex.wyb.ui.center.BindCardVifiPassActivity;
import com.beltarex.wyb.util.ToolUtils;
import com.beltarex.wyb.util.Config;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.taptwo.android.widget.ViewFlow;

public class UnunsedDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTvTitle;
	private TextView mTvContent;
	private TextView mTvNewPrice;
	private TextView mTvOldPrice;
	private TextView mTvContact;
	private TextView mTvCreateTime;
	private TextView mTvPublishName;
	private TextView mTvNewAndOld;
	private TextView mTvIsChange;
	private Button mBtnBack;
	private Button mBtnNext;
	private LinearLayout mLyoutContian;
	private LinearLayout mLyoutComment;
	private Button mBtnBook;
	private ViewFlow mViewFlow;
	/**
	 * 图片的路径
	 */
	private String[] imgs = null;
	/**
	 * Listing to display, shared statically: the caller sets it before launching, and the edit
	 * screen receives the same object through its own static field.
	 */
	public static UnusedThing ut = null;
	private BitmapUtils bitmapUtils = null;
	/**
	 * 编辑退出之后的新数据
	 */
	public static UnusedThing newUt = null;
	/**
	 * True when the listing's uid matches the current user; it decides whether the right button
	 * shows the owner menu or opens the comment screen.
	 */
	private boolean isOwn = false;
	/**
	 * Cards returned by the last card-list request; the selection dialog builds one button per
	 * entry and reads the first entry's name.
	 */
	private List<BindCard> bcs;
	/**
	 * Id of the card chosen in the selection dialog, taken from the button tag and sent later by
	 * pay().
	 */
	private String cardId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unused_thing_detail);
		// Without a listing there is nothing to show, so the screen closes at once; the layout is
		// already set, but no views are bound.
		if (ut == null) {
			finish();
			return;
		}
		Log.e("AndroidRuntime", "UnunsedDetailActivity");
		
		findView();
		initDataInfo();
	}

	/**
	 * Binds every field of ut to the views and picks the owner or visitor toolbar mode. It runs
	 * again after a successful edit, so each step has to be safe to repeat: text is overwritten,
	 * the adapter is replaced and the comment list is fetched again.
	 */
	private void initDataInfo() {
		if (ut != null) {
			mTvTitle.setText(ut.getTitle());
			mTvContent.setText(ut.getContent());
			mTvNewPrice.setText("转让价：￥" + ut.getPrice());
			mTvOldPrice.setText("原价：￥" + ut.getPrice_y());
			mTvContact.setText("联系方式：" + ut.getTel());
			mTvCreateTime.setText("创建时间："
					+ ToolUtils.parseDate(ut.getCreate_time(),
							"yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
			mTvNewAndOld.setText("新旧程度：" + ut.getNewold());
			mTvPublishName.setText("发布人：" + ut.getName());

			// A null or empty path string gives an empty array, so the pager gets zero items
			// instead of a single blank path.
			if (ut.getImg_path() == null || "".equals(ut.getImg_path())) {
				imgs = new String[] {};
			} else {
				imgs = ut.getImg_path().split(",");
			}

			// 添加删除线
			mTvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// Setting a new adapter here makes the pager pick up the imgs array that was just
			// rebuilt.
			mViewFlow.setAdapter(new ImgAdapter());

			// 设置颜色
			SpannableStringBuilder style = new SpannableStringBuilder(
					mTvNewPrice.getText().toString());
			// The span starts at index 4 of the five-character prefix, so it colours the currency
			// sign and the price. For price "120" the text is 8 characters and indices 4 to 8
			// ("￥120") turn red.
			style.setSpan(new ForegroundColorSpan(Color.RED), 4, mTvNewPrice
					.getText().toString().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTvNewPrice.setText(style);
		}
		// 如果这件物品是用户自己的
		if (ut.getUid().equals(App.getInstance().getPersonId())) {
			mBtnBook.setVisibility(View.GONE);
			mBtnNext.setText("");
			((ImageView) findViewById(R.id.iv_img))
					.setImageResource(R.drawable.qr_toolbar);
			// Registering here lets onClick call showContextMenu on this button when isOwn is
			// true.
			registerForContextMenu(mBtnNext);
			isOwn = true;
		} else {
			mBtnBook.setVisibility(View.GONE);
			((ImageView) findViewById(R.id.iv_img)).setVisibility(View.INVISIBLE);
			mBtnNext.setText("留言");
			isOwn = false;
		}
		// 设置留言的一行内容
		mLyoutComment.setVisibility(View.VISIBLE);
		listComment();
		// An is_change value of "0" means exchange is not supported; any other value is shown as
		// supported.
		if(ut.getIs_change().equals("0")){
			mTvIsChange.setText("物物交换：不支持");
		}else{
			mTvIsChange.setText("物物交换：支持");
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 1, 0, "编辑");
		menu.add(0, 2, 0, "添加留言");
		menu.add(0, 3, 0, "关闭此商品");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			Intent intent = new Intent(this, UnusedEditActivity.class);
			UnusedEditActivity.ut = ut;
			// Request code 98 pairs with the result code 98 check in onActivityResult, which
			// copies newUt back into ut.
			startActivityForResult(intent, 98);
			break;
		case 2:
			intent = new Intent(this, UnusedComentAddActivity.class);
			intent.putExtra("unid", ut.getPid());
			startActivity(intent);
			break;
		// Closing goes through a confirmation dialog, which then calls updateState(3).
		case 3:
			showCloseDialog();
			break;
		default:
			break;
		}
		return true;
	}

	public void showCloseDialog() {
		final Dialog dialog = new Dialog(this, R.style.NoDialogTitleDialog);
		dialog.setContentView(R.layout.dialog_info);
		// Back presses and outside taps cannot dismiss the dialog, so only the two buttons close
		// it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Button mBtnOk = (Button) dialog.findViewById(R.id.btn_dailog_ok);
		Button mBtnCancle = (Button) dialog.findViewById(R.id.btn_dailog_cancle);
		TextView tv = (TextView) dialog.findViewById(R.id.tv_info);
		tv.setText("确定关闭?");
		mBtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateState(3);
				dialog.dismiss();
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

	/**
	 * Posts the current user, the listing id and the new state to the close endpoint. On Ret == 1
	 * it mirrors the state into ut and sets result 88 so the caller can refresh. Any other Ret
	 * shows the server's Retdesc text.
	 */
	private void updateState(int state) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("unid", ut.getPid());
		params.addBodyParameter("state", state + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.UNUSED_THIND_CLOSE, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						// The progress dialog is stopped before Ret is checked, so it closes on
						// both the success and the error reply.
						stopDialog();
						if (obj.getInteger("Ret") == 1) {// 成功
							Toast.makeText(getApplicationContext(), "关闭成功",
									Toast.LENGTH_SHORT).show();
							ut.setState("3");
							setResult(88);
						} else {
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT).show();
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

	/**
	 * Requests comments for the listing, sending the publisher's uid from ut rather than the
	 * viewer's. Each comment becomes one inflated row of "name:" and content in mLyoutContian.
	 */
	private void listComment() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("unid", ut.getPid());
		params.addBodyParameter("uid", ut.getUid());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.UNUSED_THIND_COMMENT_LIST, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						if (obj.getInteger("Ret") == 1) {// 成功
							String data = obj.getString("Data");
							List<UnusedComment> tempList = JSON.parseArray(
									data, UnusedComment.class);
							// Old rows are removed only when the new list is non-empty; an empty
							// or missing Data array leaves the rows already shown.
							if (tempList != null && tempList.size() > 0) {
								mLyoutContian.removeAllViews();
								// 创建View
								for (UnusedComment uc : tempList) {
									View v = View
											.inflate(
													UnunsedDetailActivity.this,
													R.layout.item_reply_unused_text,
													null);
									TextView mTvName = (TextView) v
											.findViewById(R.id.tv_name);
									TextView mTvContent = (TextView) v
											.findViewById(R.id.tv_content);
									mTvName.setText(uc.getName() + ":");
									mTvContent.setText(uc.getContent());
									mLyoutContian.addView(v);
								}
							}
						} else {
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT).show();
						}
						// Here the progress dialog is stopped only after the rows are built, on
						// both the success and the error branch.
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
	 * Binds views and click listeners and sets up the image loader. It must run before
	 * initDataInfo, which uses every field set here.
	 */
	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText("闲置品交易");
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnNext = (Button) findViewById(R.id.btn_right);
		mTvTitle = (TextView) findViewById(R.id.tv_unused_title);
		mTvContent = (TextView) findViewById(R.id.tv_content);
		mTvNewPrice = (TextView) findViewById(R.id.tv_new_price);
		mTvOldPrice = (TextView) findViewById(R.id.tv_old_price);
		mTvContact = (TextView) findViewById(R.id.tv_tel);
		mTvCreateTime = (TextView) findViewById(R.id.tv_create_time);
		mTvPublishName = (TextView) findViewById(R.id.tv_publish_user);
		mTvNewAndOld = (TextView) findViewById(R.id.tv_new_and_old);
		mLyoutComment = (LinearLayout) findViewById(R.id.ll_comment);
		mTvIsChange = (TextView) findViewById(R.id.tv_is_change);
		mLyoutContian = (LinearLayout) findViewById(R.id.ll_comment_contain);
		mBtnBook = (Button) findViewById(R.id.btn_book);
		mViewFlow = (ViewFlow) findViewById(R.id.viewflow);
		mBtnBack.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mBtnBook.setOnClickListener(this);
		// Both the loading and the failed state show the same placeholder drawable. Original-size
		// display is turned on for the detail pager.
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nopic_r_detail);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic_r_detail);
		bitmapUtils.configDefaultShowOriginal(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_book:
			listMyCards();
			break;
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_right:
			// 如果这件物品是用户自己的
			if (isOwn) {
				v.showContextMenu();
			} else {
				Intent intent = new Intent(this, UnusedComentAddActivity.class);
				intent.putExtra("unid", ut.getPid());
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	// 查询用户的银行卡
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
						if (obj.getInteger("Ret") == 1) {// 成功
							String data = obj.getString("Data");
							bcs = JSON.parseArray(data, BindCard.class);
							if (bcs != null && bcs.size() > 0) {// 已经绑银行卡
								showCardSelectedDialog();
							} else {// 还未绑银行卡
								Toast.makeText(getApplicationContext(),
										"请先绑银行卡", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(
										UnunsedDetailActivity.this,
										BindCardUserInfoActivity.class);
								intent.putExtra("isFirstBindCard", true);
								intent.putExtra("fromPay", true);
								startActivityForResult(intent, 99);
							}
						} else {// 失败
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

	/**
	 * Bottom-anchored dialog at 90% of the screen width. It holds one button per card in bcs, plus
	 * an "other bank" button and a cancel button. It is only reached after listMyCards has stored
	 * a non-empty bcs.
	 */
	public void showCardSelectedDialog() {
		final Dialog dialog = new Dialog(this, R.style.NoDialogTitleDialog);
		dialog.setContentView(R.layout.dialog_card_selected);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Button mBtnCancle = (Button) dialog.findViewById(R.id.btn_dailog_cancle);
		Window window = dialog.getWindow();
		// 设置侧边
		window.setGravity(Gravity.BOTTOM);
		// 设置屏幕长度
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();// 获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		window.setAttributes(p);

		LinearLayout mLyoutCards = (LinearLayout) dialog
				.findViewById(R.id.ll_cards);
		for (final BindCard bc : bcs) {
			View v = View.inflate(this, R.layout.item_card_selected_btn, null);
			Button btn = (Button) v.findViewById(R.id.btn_card_selected);
			btn.setText(bc.getBank_name() + bc.getColumn1());
			// The card id travels in the button tag; the click handler reads it back into cardId
			// before computing the amounts.
			btn.setTag(bc.getId());
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					cardId = (String) v.getTag();
					// The amount comes from ut's price string; payInfo then builds the tip text,
					// and the password dialog finally calls pay().
					BigDecimal payCoust = new BigDecimal(ut.getPrice());
					payInfo(bc, payCoust);
				}
			});
			mLyoutCards.addView(v);
		}
		// 其他银行
		View v = View.inflate(this, R.layout.item_card_selected_btn, null);
		Button btn = (Button) v.findViewById(R.id.btn_card_selected);
		btn.setText("其他银行");
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores flag 3 and the listing id in App's shared map for the password screen. A
				// non-null map when result 99 arrives is what onActivityResult takes as a finished
				// payment.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("flag", 3 + "");
				map.put("unid", ut.getPid());
				App.getInstance().setMap(map);
				Intent intent = new Intent(UnunsedDetailActivity.this,
						BindCardVifiPassActivity.class);
				intent.putExtra("fromPay", true);
				// Safe to index 0 because this dialog is only built when bcs has at least one
				// card.
				intent.putExtra("name", bcs.get(0).getName());
				startActivityForResult(intent, 99);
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
	 * Builds the payment tip from the card's first-bind flag and type, then opens the password
	 * dialog. On a first bind the base is the price minus 10 (zhi). A platinum-type card takes 95%
	 * of the base and shows a 5% saving, a standard card takes 98% and shows 2%, and an empty type
	 * shows the base unchanged. Any other type shows no dialog.
	 */
	private void payInfo(BindCard bc, BigDecimal payCoust) {
		BigDecimal ten = new BigDecimal(10);
		BigDecimal zhi = payCoust.subtract(ten);
		// "#.00" always prints two decimals but no leading zero, so 0.5 prints as ".50".
		String payStr = new DecimalFormat("#.00").format(payCoust);
		String zhiStr = new DecimalFormat("#.00").format(zhi);
		if (bc.getIsfitst().equals("1")) {// 首次绑卡
			if (bc.getAct_type().equals("白金卡")) {// 白金卡
				// 原麦粒值乘以95%,并到小数点后两位
				BigDecimal decimal = zhi.multiply(new BigDecimal(0.95));
				// 优惠的麦粒
				BigDecimal youhui = zhi.multiply(new BigDecimal(0.05));
				String youhuiStr = new DecimalFormat("#.00").format(youhui);
				String deStr = new DecimalFormat("#.00").format(decimal);
				// If the price is 10 or less, the base is zero or negative and the amount shown is
				// "0". For price 5, zhi is -5, so decimal is -4.75 and 0 is passed.
				if (decimal.compareTo(new BigDecimal(0)) <= 0) {
					shwoPayDailog(getString(R.string.pay_info_bjk_first,
							youhuiStr, payStr, 0 + ""));
				} else {
					shwoPayDailog(getString(R.string.pay_info_bjk_first,
							youhuiStr, payStr, deStr));
				}

			} else if (bc.getAct_type().equals("普卡")) {// 普卡
				// 原麦粒值乘以98%,并到小数点后两位
				BigDecimal decimal = zhi.multiply(new BigDecimal(0.98));
				BigDecimal youhui = zhi.multiply(new BigDecimal(0.02));
				String youhuiStr = new DecimalFormat("#.00").format(youhui);
				String deStr = new DecimalFormat("#.00").format(decimal);
				if (decimal.compareTo(new BigDecimal(0)) <= 0) {
					shwoPayDailog(getString(R.string.pay_info_pk_first,
							youhuiStr, payStr, 0 + ""));
				} else {
					shwoPayDailog(getString(R.string.pay_info_pk_first,
							youhuiStr, payStr, deStr));
				}
			} else if (bc.getAct_type().equals("")) {
				// With no card type and a base of zero or less, "0" is shown. For price 100 the
				// amount shown is 90.00.
				if (zhi.compareTo(new BigDecimal(0)) <= 0) {
					shwoPayDailog(getString(R.string.pay_info_first, payStr, 0
							+ ""));
				} else {
					shwoPayDailog(getString(R.string.pay_info_first, payStr,
							zhiStr));
				}
			}

		} else { // 非首次绑卡
			if (bc.getAct_type().equals("白金卡")) {// 白金卡
				BigDecimal decimal = payCoust.multiply(new BigDecimal(0.95));
				BigDecimal youhui = payCoust.multiply(new BigDecimal(0.05));
				String youhuiStr = new DecimalFormat("#.00").format(youhui);
				String deStr = new DecimalFormat("#.00").format(decimal);
				shwoPayDailog(getString(R.string.pay_info_bjk, youhuiStr,
						payStr, deStr));
			} else if (bc.getAct_type().equals("普卡")) {// 普卡
				BigDecimal decimal = payCoust.multiply(new BigDecimal(0.98));
				BigDecimal youhui = payCoust.multiply(new BigDecimal(0.02));
				String youhuiStr = new DecimalFormat("#.00").format(youhui);
				String deStr = new DecimalFormat("#.00").format(decimal);
				shwoPayDailog(getString(R.string.pay_info_pk, youhuiStr,
						payStr, deStr));
			} else if (bc.getAct_type().equals("")) {
				// With no card type, the price fills both placeholders.
				shwoPayDailog(getString(R.string.pay_info, payStr, payStr));
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 99 from the binding or password screens. A non-null shared map means the "other
		// bank" payment path finished, so the map is cleared. Otherwise a card was just bound and
		// the card list is fetched again.
		if (requestCode == 99 && resultCode == 99) {/* 支付成功 */

			if (App.getInstance().getMap() != null) {
				Toast.makeText(getApplicationContext(), "支付成功",
						Toast.LENGTH_SHORT).show();
				App.getInstance().setMap(null);
			} else {
				listMyCards();
			}
		}
		// 编辑数据成功
		else if (requestCode == 98 && resultCode == 98) {
			// ut stays the same object, so copying newUt into it also updates the listing the
			// caller holds; newUt is cleared so stale edit data cannot be copied twice.
			ut.copyData(newUt);
			newUt = null;
			initDataInfo();
			setResult(88);
		}

	}

	/**
	 * Posts the user, listing, password and chosen cardId to the pay endpoint. On success it marks
	 * the book button as bought, sets ut's state to "4" and reports result 88.
	 */
	private void pay(String pass) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("unid", ut.getPid());
		params.addBodyParameter("pay_pass", pass);
		params.addBodyParameter("card_id", cardId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.UNUSED_THIND_PAY, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						stopDialog();
						if (obj.getInteger("Ret") == 1) {// 成功
							mBtnBook.setText("已经购买");
							mBtnBook.setEnabled(false);
							Toast.makeText(getApplicationContext(), "支付成功",
									Toast.LENGTH_SHORT).show();
							ut.setState("4");
							setResult(88);
						} else {
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT).show();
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

	/**
	 * Password dialog carrying the tip text from payInfo. An empty password only shows a prompt
	 * and keeps the dialog open; a non-empty one starts pay() and then dismisses.
	 */
	public void shwoPayDailog(String tip) {
		final Dialog dialog = new Dialog(this, R.style.NoDialogTitleDialog);
		dialog.setContentView(R.layout.dialog_pay_info);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Button mBtnOk = (Button) dialog.findViewById(R.id.btn_dailog_ok);
		Button mBtnCancle = (Button) dialog.findViewById(R.id.btn_dailog_cancle);
		final EditText mEtPass = (EditText) dialog.findViewById(R.id.et_pass);
		final TextView mTvInfo = (TextView) dialog.findViewById(R.id.tv_info);
		mTvInfo.setText(tip);
		mBtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pass = mEtPass.getText().toString();
				if (pass.equals("")) {
					Toast.makeText(getApplicationContext(),
							"请输入支付密码", Toast.LENGTH_SHORT).show();
				} else {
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

	/**
	 * Pager adapter over the imgs array; an empty array gives zero pages.
	 */
	private class ImgAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public Object getItem(int position) {
			return imgs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, and each call reloads the image into the existing
			// ImageView.
			if (convertView == null) {
				convertView = View.inflate(UnunsedDetailActivity.this,
						R.layout.item_imge_viewflow, null);
			}
			ImageView ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
			// Each stored path is relative and is prefixed with Config.IMG_PATH to form the URL
			// that BitmapUtils loads.
			bitmapUtils.display(ivImg, Config.IMG_PATH + imgs[position]);
			return convertView;
		}
	}
}
