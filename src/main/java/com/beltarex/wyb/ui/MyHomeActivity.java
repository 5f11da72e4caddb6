/*
 * Shows the smart-home page in a WebView with JavaScript enabled, loading a url made from
 * Config.MY_HOME_PATH followed by the user's person id.
 */
package com.beltarex.wyb.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.App;
import com.beltarex.wyb.util.Config;

/**
 * MyHomeActivity 智能家庭
 */
public class MyHomeActivity extends BaseActivity {

	private WebView mWvHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhome);
		findView();
	}

	private void findView() {
		((TextView) findViewById(R.id.tv_title)).setText("智能家庭");
		mWvHome = (WebView) findViewById(R.id.wv);
		mWvHome.getSettings().setJavaScriptEnabled(true);
		mWvHome.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// The person id is appended as-is to the path string, with no separator added here.
		mWvHome.loadUrl(Config.MY_HOME_PATH+App.getInstance().getPersonId());
		mWvHome.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url in the same view keeps link navigation inside this WebView and
				// its back history.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// showDialog and stopDialog are paired per page load, started when a page begins
				// and ended when it finishes.
				showDialog();
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				stopDialog();
			}
		});
		mWvHome.setWebChromeClient(new WebChromeClient());
	}
	/**
	 * 返回按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView's history first; only when there is no earlier page does
		// the activity handle the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWvHome.canGoBack()) {
			mWvHome.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
