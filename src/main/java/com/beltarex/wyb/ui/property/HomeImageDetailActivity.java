/*
 * Shows a home image's detail page in a JavaScript-enabled WebView. The caller sets the static
 * imgInfo before starting this screen, and if it is missing the screen closes at once. Links open
 * inside the same view, with the progress dialog shown while each page loads, and Back walks the
 * page history first.
 */
package com.beltarex.wyb.ui.property;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.model.HomeImage;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.Config;

public class HomeImageDetailActivity extends BaseActivity {

	/**
	 * Handed in by the caller through this static field and cleared in onDestroy, so each launch
	 * needs a fresh assignment.
	 */
	public static HomeImage imgInfo;
	private Button mBtnBack;
	private WebView mWvHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhome);
		if (imgInfo == null) {
			finish();
			return;
		}
		findView();

	}

	private void findView() {
		((TextView) findViewById(R.id.tv_title)).setText("");
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mWvHome = (WebView) findViewById(R.id.wv);
		mWvHome.getSettings().setJavaScriptEnabled(true);
		String url = "";
		// Type web loads the configured detail path plus the image id; any other type uses content
		// as the URL itself.
		if (imgInfo.getType().equals("web")) {
			url = Config.HOME_IMAG_DETAIL_PATH
					+ imgInfo.getId();
		} else {
			url = imgInfo.getContent();
		}
		mWvHome.loadUrl(url);
		mWvHome.setWebViewClient(new WebViewClient() {

			// Loading the URL here and returning true keeps navigation inside this view.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showDialog();
			}

			public void onPageFinished(WebView view, String url) {
				stopDialog();
			};
		});
		mBtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HomeImageDetailActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history while there is any, and only closes the screen once
		// at the first page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWvHome.canGoBack()) {
			mWvHome.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		imgInfo = null;
	};

}
