/*
 * Shows one DisInfoItem's detail as a web page inside a WebView. onCreate reads the "id" extra
 * sent by DisinfoActivity before findView runs, because findView appends it to
 * Config.DIS_ITEM_INFO_PATH to form the address and loads it with JavaScript enabled. The
 * WebViewClient keeps followed links inside the same view and ties the loading dialog to each page
 * load, while onKeyDown makes the back key walk the WebView history before leaving the screen.
 */
package com.beltarex.wyb.ui.commu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.Config;

/**
 *
 * 优惠详情
 *
 */
public class DisinfoDetailActivity extends BaseActivity implements View.OnClickListener {
    private Button mBtnBack;
	private WebView mWvHome;

	private  String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhome);
		// Must be read before findView, which builds the URL from it.
		id=getIntent().getStringExtra("id");
		findView();

	}

	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		mBtnBack=(Button)findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title)).setText("优惠");

		mWvHome=(WebView)findViewById(R.id.wv);

		WebSettings settings=mWvHome.getSettings();
		settings.setJavaScriptEnabled(true);
		mWvHome.loadUrl(Config.DIS_ITEM_INFO_PATH+id);
		mWvHome.setWebViewClient(new WebViewClient(){
			//重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);  //当加载网页的某个链接时会走这里
				// Returning true tells the WebView the navigation was handled here, after loadUrl
				// was already called on the same view.
				return true;
			}
			//在页面加载开始时执行，显示加载对话框
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showDialog();
			}
			//在页面加载结束时执行，隐藏加载对话框
			@Override
			public void onPageFinished(WebView view, String url) {

				stopDialog();
			}


		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		// Back moves one page back while the WebView has history; once there is none, the key
		// falls through to the superclass handling.
		if(keyCode==KeyEvent.KEYCODE_BACK && mWvHome.canGoBack()){//表示按返回键 时的操作
			mWvHome.goBack();   //后退
			flag=true;
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
    	switch (v.getId()){
    		case R.id.btn_back:
    			finish();
    			break;

    	}

	}
}
