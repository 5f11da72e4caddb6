/*
 * Manages the user's bound bank cards. It lists them, offers add, change-password and
 * forgot-password actions from a context menu on the title bar's right button, and unbinds a card
 * after confirmation. listMyCards fetches the cards into the list shared with the adapter and sets
 * two flags: loadCardInfo once a successful reply arrives, and isFirstBindCard according to
 * whether that reply held any card. The menu handler reads both flags to choose a screen.
 * Unbinding runs cancelBind, then a confirmation dialog, then cancelBindCard, whose success calls
 * listMyCards again so the list and flags are refreshed.
 */
package com.beltarex.wyb.ui.center;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvanor.wyb.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.beltarex.wyb.App;
import com.beltarex.wyb.adapter.BindCardAdapter;
import com.beltarex.wyb.model.BindCard;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的卡片列表
 *
 */
public class MyCardListActivity extends BaseActivity implements View.OnClickListener{

	private ListView mLvMain;
	private Button mBtnBack;
	private Button mBtnNext;
	
	private BindCardAdapter adapter;
	
	private List<BindCard> list = new ArrayList<BindCard>();
	/**
	 * The card chosen for unbinding; set by cancelBind and read by cancelBindCard after the user
	 * confirms.
	 */
	private BindCard bc;
	
	private String cardId;
	
	/**
	 * Becomes true only after a reply with Ret 1; until then every context menu choice is refused
	 * with a toast.
	 */
	private boolean loadCardInfo = false;
	/**
	 * True until a successful reply brings at least one card; while it is false, list holds at
	 * least one card, so list.get(0) below has an element.
	 */
	private boolean isFirstBindCard = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_my_cards);
		findView();
		listMyCards();
	}

	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
		
		((TextView)findViewById(R.id.tv_title)).setText("我的银行卡");
		mLvMain = (ListView) findViewById(R.id.lv_list_view);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnNext = (Button) findViewById(R.id.btn_right);
		
		mBtnBack.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_img)).setImageResource(R.drawable.qr_toolbar);
		
		mBtnBack.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		
		adapter = new BindCardAdapter(this, list);
		mLvMain.setAdapter(adapter);
		
		// Registering lets both a long press and the showContextMenu call in onClick open the menu
		// built in onCreateContextMenu.
		registerForContextMenu(mBtnNext);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		// Item ids 1 to 3 are the cases matched in onContextItemSelected.
		menu.add(0, 1, 0, "添加银行卡");
		menu.add(0, 2, 0, "修改支付密码");
		menu.add(0, 3, 0, "忘记支付密码");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(!loadCardInfo) {
			Toast.makeText(getApplicationContext(), "获取卡信息失败", Toast.LENGTH_SHORT).show();
			return true;
		}
		switch (item.getItemId()) {
		case 1: {
			// With no bound card the user goes to the user-info form flagged as a first binding;
			// otherwise to the password check screen with the cardholder name from the first card.
			if(isFirstBindCard) {
				Intent intent = new Intent(this, BindCardUserInfoActivity.class);
				intent.putExtra("isFirstBindCard", true);
				startActivity(intent);
			} else {
				Intent intent= new Intent(this,BindCardVifiPassActivity.class);
				intent.putExtra("name", list.get(0).getName());
				startActivity(intent);
			}
			break;
		}
		case 2: {
			if(loadCardInfo && !isFirstBindCard) {
				Intent intent = new Intent(this, BindCardMdPassActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), "你还没有绑卡", Toast.LENGTH_SHORT).show();
			}
			break ;
		}
		// Forgot-password needs at least one card to pick from.
		case 3 : {
			if(!isFirstBindCard) {
				showCardSelectedDialog();
			} else {
				Toast.makeText(getApplicationContext(), "请先添加银行卡", Toast.LENGTH_SHORT).show();
			}
		}
		}
		return true;
	}
	
	/**
	 * Builds a bottom-anchored dialog with one button per card in list; tapping a button stores
	 * that card's id in App and opens BindCardUserInfoActivity in forgot-password mode.
	 */
	public void showCardSelectedDialog() {
		final Dialog dialog = new Dialog(MyCardListActivity.this,
				R.style.NoDialogTitleDialog);
		dialog.setContentView(R.layout.dialog_card_selected);
		dialog.setCancelable(false);// false后，该对话框不能被后退键取消掉。默认为true
		dialog.setCanceledOnTouchOutside(false);// 设置为false，点击对话框外面部分对话框不消失。默认为true
		
		Button mBtnCancle = (Button) dialog.findViewById(R.id.btn_dailog_cancle);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams p = window
				.getAttributes(); // 获取对话框当前的参数值
		// Example: a 1080-pixel-wide display gives a 972-pixel dialog; the cast drops any
		// fraction.
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		window.setAttributes(p); // 设置生效

		LinearLayout mLyoutCards = (LinearLayout) dialog.findViewById(R.id.ll_cards);
		// The loop variable shadows the bc field, so choosing a card here leaves the card picked
		// for unbinding unchanged.
		for(BindCard bc : list) {
			View v =View.inflate(this, R.layout.item_card_selected_btn, null);
			Button btn = (Button) v.findViewById(R.id.btn_card_selected);
			btn.setText(bc.getBank_name()+bc.getColumn1());
			// The tag carries the card id to the click handler, which reads it back as a String.
			btn.setTag(bc.getId());
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					cardId = (String) v.getTag();
					App.getInstance().setCardId(cardId);
					Intent intent = new Intent(MyCardListActivity.this ,BindCardUserInfoActivity.class);
					intent.putExtra("forgetPass", true);
					intent.putExtra("name", list.get(0).getName());
					startActivity(intent);
				}
			});
			mLyoutCards.addView(v);
		}
		
		mBtnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}


	private void listMyCards() {
		showDialog();
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		
		HttpUtils http = new HttpUtils();
		
		http.send(HttpRequest.HttpMethod.POST, Config.COMM_BIND_CARD_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						// The dialog is closed before the Ret check, so it goes away on an error
						// reply as well.
						stopDialog();
						if(obj.getInteger("Ret")==1){
							String data = obj.getString("Data");
							List<BindCard> bcs = JSON.parseArray(data, BindCard.class);
							// Cleared before refilling so a refresh after unbinding replaces the
							// old cards instead of adding to them; a reply without Ret 1 leaves
							// the list and both flags as they were.
							list.clear();
							if(bcs!=null && bcs.size()>0) {
								for(BindCard bc : bcs){
									list.add(bc);
								}
								adapter.notifyDataSetChanged();
								isFirstBindCard = false;
							} else {
								// The adapter is still notified so that a card removed by the last
								// unbind disappears from the view.
								adapter.notifyDataSetChanged();
								Toast.makeText(getApplicationContext(), "未绑定任何信用卡", Toast.LENGTH_SHORT).show();
								isFirstBindCard = true;
							}
							loadCardInfo = true;
						} else {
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			finish();
			break;
		}
		case R.id.btn_right: {
			v.showContextMenu();
			break;
		}
		}
	}
	
	/**
	 * Expects the view's tag to hold the BindCard to unbind, and only asks for confirmation; no
	 * request is sent until the user accepts.
	 */
	public void cancelBind(View v) {
		bc = (BindCard) v.getTag();
		showCancleBindSure();
	}
	
	private void cancelBindCard(){
		showDialog();
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("card_id", bc.getId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.COMM_CANCLE_BIND_CARD, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						stopDialog();
						if(obj.getInteger("Ret")==1){
							Toast.makeText(getApplicationContext(), "解除绑定成功", Toast.LENGTH_SHORT).show();
							// Reloads the cards so that the list and the isFirstBindCard flag
							// reflect the removal.
							listMyCards();
						} else {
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
	
	public void showCancleBindSure() {
		final Dialog dialog = new Dialog(MyCardListActivity.this,
				R.style.NoDialogTitleDialog);
		dialog.setContentView(R.layout.dialog_info);
		dialog.setCancelable(false);// false后，该对话框不能被后退键取消掉。默认为true
		dialog.setCanceledOnTouchOutside(false);// 设置为false，点击对话框外面部分对话框不消失。默认为true
		Button mBtnOk = (Button) dialog.findViewById(R.id.btn_dailog_ok);
		Button mBtnCancle = (Button) dialog.findViewById(R.id.btn_dailog_cancle);
		
		TextView tv = (TextView) dialog.findViewById(R.id.tv_info);
		tv.setText("确定解除绑定此信用卡?");
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancelBindCard reads the bc field set in cancelBind.
				cancelBindCard();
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
}
