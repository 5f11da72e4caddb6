/*
 * Hosts the app's top-level tab screen: onCreate binds push, builds five tabs that each run their
 * own activity intent, and recolors tab labels and icons whenever the selected tab changes. The
 * updateTabBackground and changeIcon pair runs once after the tabs are added and again from the
 * tab-change listener, keyed by tab position. In parallel, checkUpdate posts the user id and
 * version to the update endpoint; when the server answers with ret 1, a dialog's confirm button
 * starts UpdataService with the returned url. Session fields held by App are written to and read
 * back from the instance-state bundle.
 */
package com.beltarex.wyb.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.selvanor.wyb.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.beltarex.wyb.App;
import com.beltarex.wyb.model.UpdateApp;
import com.beltarex.wyb.model.UserInfo;
import com.beltarex.wyb.service.UpdataService;
import com.beltarex.wyb.util.Config;

/**
 * MainActivity 一级导航页面,包括便捷物业，一起砍价，掌上银行，社区分享，智能家庭
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	private TabHost tabhost;
	/**
	 * Intents launched inside the tabs; each is created just before its tab is added in onCreate.
	 */
	private Intent iProperty, iBargain, iCommnuity, iBank, iMyHome;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds push with the key stored in string resources; this runs on every onCreate,
		// including recreation.
		PushManager.startWork(this, 0,
				getString(R.string.baidu_push_key));//绑定push服务---baidupush
		
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_main);

		tabhost = getTabHost();
		iProperty = new Intent(this, PropertyActivity.class);
		// The check is asynchronous, so tab setup below continues and the update dialog may appear
		// after the tabs are shown.
		checkUpdate();
		// 物业管理
		View menuProperty = View.inflate(this, R.layout.item_tab, null);
		// Each indicator is a fresh inflation of item_tab, so tv_name and iv_icon are looked up
		// per tab; the icon set here is the unselected one and updateTabBackground replaces it as
		// needed.
		TextView tv_name1 = (TextView) menuProperty.findViewById(R.id.tv_name);
		tv_name1.setText("便捷物业");
		ImageView iv_icon1 = (ImageView) menuProperty
				.findViewById(R.id.iv_icon);
		iv_icon1.setImageResource(R.drawable.bianjie);
		// Tabs are added in the order property, bargain, bank, community, home; changeIcon's cases
		// 0 to 4 depend on exactly this order.
		tabhost.addTab(tabhost.newTabSpec("iProperty").setIndicator(menuProperty)
				.setContent(iProperty));

		iBargain = new Intent(this, BargainActivity.class);
		// 一起砍价
		View menuBargain = View.inflate(this, R.layout.item_tab, null);
		TextView tv_name2 = (TextView) menuBargain.findViewById(R.id.tv_name);
		tv_name2.setText("一起砍价");
		ImageView iv_icon2 = (ImageView) menuBargain
				.findViewById(R.id.iv_icon);
		iv_icon2.setImageResource(R.drawable.kanjia);
		tabhost.addTab(tabhost.newTabSpec("iBargain").setIndicator(menuBargain)
				.setContent(iBargain));
		// 掌上银行
		iBank = new Intent(this, PalfBankActivity.class);
		View menuBank = View.inflate(this, R.layout.item_tab, null);
		TextView tv_name3 = (TextView) menuBank.findViewById(R.id.tv_name);
		tv_name3.setText("掌上银行");
		ImageView iv_icon3 = (ImageView) menuBank
				.findViewById(R.id.iv_icon);
		iv_icon3.setImageResource(R.drawable.bank);
		tabhost.addTab(tabhost.newTabSpec("iBank").setIndicator(menuBank)
				.setContent(iBank));
		// 社区分享
		iCommnuity = new Intent(this, CommunityActivity.class);
		View menuCom = View.inflate(this, R.layout.item_tab, null);
		TextView tv_name4 = (TextView) menuCom.findViewById(R.id.tv_name);
		tv_name4.setText("社区分享");
		ImageView iv_icon4 = (ImageView) menuCom
				.findViewById(R.id.iv_icon);
		iv_icon4.setImageResource(R.drawable.shequ);
		tabhost.addTab(tabhost.newTabSpec("iCommnuity")
				.setIndicator(menuCom).setContent(iCommnuity));
		// 智能家庭
		iMyHome = new Intent(this, MyHomeActivity.class);
		View menuMyHome = View.inflate(this, R.layout.item_tab, null);
		TextView tv_name5 = (TextView) menuMyHome.findViewById(R.id.tv_name);
		tv_name5.setText("智能家庭");
		ImageView iv_icon5 = (ImageView) menuMyHome
				.findViewById(R.id.iv_icon);
		iv_icon5.setImageResource(R.drawable.icon_home);
		tabhost.addTab(tabhost.newTabSpec("iMyHome")
				.setIndicator(menuMyHome).setContent(iMyHome));
		// 更新背景色
		updateTabBackground(tabhost);
		// 监听选项卡的切换
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Reapplies colors and icons to every tab, not just the old and new one, so each
				// indicator ends in the right state.
				updateTabBackground(tabhost);
			}
		});
	}

	/** 更新选项卡背景色 */
	private void updateTabBackground(TabHost tabHost) {
		// Position i is the i-th addTab call; the tab whose index equals getCurrentTab gets the
		// tabTextNav color and selected icon, and all others get tabText and the plain icon. For
		// example, with tab 2 selected, bank shows bank_nav and the other four their normal
		// drawables.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			TextView mTvName = (TextView) view.findViewById(R.id.tv_name);
			ImageView mIvIcon = (ImageView) view.findViewById(R.id.iv_icon);
			if (tabHost.getCurrentTab() == i) {
				mTvName.setTextColor(getResources()
						.getColor(R.color.tabTextNav));
				changeIcon(i, true, mIvIcon);
			} else {
				mTvName.setTextColor(getResources().getColor(R.color.tabText));
				changeIcon(i, false, mIvIcon);
			}
		}
	}

	/** 设置图标 */
	private void changeIcon(int index, boolean isNav, ImageView mIvIcon) {
		// Maps a tab position to its pair of drawables; an index outside 0 to 4 matches no case
		// and leaves the icon unchanged.
		switch (index) {
		case 0:
			if (isNav) {
				mIvIcon.setImageResource(R.drawable.bianjie_nav);
			} else {
				mIvIcon.setImageResource(R.drawable.bianjie);
			}
			break;
		case 1:
			if (isNav) {
				mIvIcon.setImageResource(R.drawable.kanjia_nav);
			} else {
				mIvIcon.setImageResource(R.drawable.kanjia);
			}
			break;
		case 2:
			if (isNav) {
				mIvIcon.setImageResource(R.drawable.bank_nav);
			} else {
				mIvIcon.setImageResource(R.drawable.bank);
			}
			break;
		case 3:
			if (isNav) {
				mIvIcon.setImageResource(R.drawable.shequ_nav);
			} else {
				mIvIcon.setImageResource(R.drawable.shequ);
			}
			break;
		case 4:
			if (isNav) {
				mIvIcon.setImageResource(R.drawable.icon_home_selected);
			} else {
				mIvIcon.setImageResource(R.drawable.icon_home);
			}
			break;
		}
	}

	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		RequestParams params = new RequestParams();
		// Both form fields come from App, so they reflect whatever session state is loaded when
		// onCreate runs.
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("version", App.getInstance().getVersion());
		HttpUtils httpUtils = new HttpUtils();//利用开源软件
		httpUtils.send(HttpRequest.HttpMethod.POST, Config.UPDATE_APP, params,
				new RequestCallBack<String>() {

					// A failed check is ignored: no message is shown and no retry is made.
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The body is parsed straight into UpdateApp; only ret equal to 1 prompts
						// the user, and retdesc then carries the address handed to the service.
						UpdateApp updateApp = JSONObject.parseObject(
								responseInfo.result, UpdateApp.class);
						if (updateApp.getRet() == 1) {
							showUpdateDialog(updateApp);
						}

					}

				});
	}

	/**
	 * Built lazily on the first update prompt and reused afterwards.
	 */
	private AlertDialog updateAppDialog;

	@SuppressLint("NewApi")
	private void showUpdateDialog(final UpdateApp updateApp) {
		// Because the dialog is created only once, its confirm listener keeps the UpdateApp from
		// the first call; later calls only show it again.
		if (updateAppDialog == null) {
			// The ignore button has a null listener, so it only dismisses the dialog.
			updateAppDialog = new AlertDialog.Builder(this,R.style.Dialog_BaseTheme)
					.setTitle("提示").setMessage("有新版本可以更新")
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this,
									UpdataService.class);
							// The download address travels to UpdataService as the "url" extra.
							intent.putExtra("url", updateApp.getRetdesc());
							startService(intent);
						}
					}).setNegativeButton("忽略", null).create();
		}

		updateAppDialog.show();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reads back the keys onSaveInstanceState wrote; setRoom takes room, floors, unit, floor
		// in that order, which differs from the order the keys are saved.
		App.getInstance().setUser(
				(UserInfo) savedInstanceState.getSerializable("user"));
		App.getInstance().setCardId(savedInstanceState.getString("card"));
		App.getInstance().setPersonId(savedInstanceState.getString("uid"));
		App.getInstance().setRoom(savedInstanceState.getString("room"),
				savedInstanceState.getString("floors"),
				savedInstanceState.getString("unit"),
				savedInstanceState.getString("floor"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys written here must match those read in onRestoreInstanceState so a recreated
		// activity can refill App.
		outState.putSerializable("user", App.getInstance().getUserInfo());
		outState.putString("uid", App.getInstance().getPersonId());
		outState.putString("card", App.getInstance().getCardId());
		outState.putString("room", App.getInstance().getRoom());
		outState.putString("floor", App.getInstance().getFloor());
		outState.putString("floors", App.getInstance().getFloors());
		outState.putString("unit", App.getInstance().getUnit());
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 取消状态栏通知
		 */
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes this app's notification with id 0 each time the tab screen comes to the
		// foreground.
		notificationManager.cancel(0);

	}
}
