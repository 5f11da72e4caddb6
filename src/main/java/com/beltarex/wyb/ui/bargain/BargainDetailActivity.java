/*
 * Shows a shop item's detail page in a WebView by loading Config.SHOP_DETAIL_PATH with the "id"
 * extra from the starting Intent appended. Links open inside the same WebView, a progress dialog
 * covers each page load, and the Back key steps back through the WebView's history before it
 * leaves the screen.
 */
package com.beltarex.wyb.ui.bargain;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.Config;

public class BargainDetailActivity extends BaseActivity implements OnClickListener {
	  private Button mBtnBack;
	  private Button mBtnPay;
	  private  String id;
	  private WebView mWvHome;
	  @Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_bargain_detail);
	// If the caller passed no "id" extra this is null, and string concatenation then appends the
	// text "null" to the URL.
	id=getIntent().getStringExtra("id");
	findView();
	}
	private void findView() {
	findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
	mBtnBack = (Button) findViewById(R.id.btn_back); 
	mBtnPay=(Button)findViewById(R.id.btn_pay);
	mBtnBack.setOnClickListener(this);
	mBtnPay.setOnClickListener(this);
	((TextView) findViewById(R.id.tv_title)).setText("一起砍价");
	mWvHome = (WebView) findViewById(R.id.wv);
	WebSettings webSettings = mWvHome.getSettings();
	webSettings.setJavaScriptEnabled(true);
	mWvHome.loadUrl(Config.SHOP_DETAIL_PATH+id);
		// Returning true after loading the URL into the same view keeps link taps inside this
		// screen. The page start and finish callbacks show and stop the dialog that BaseActivity
		// provides.
		mWvHome.setWebViewClient(new WebViewClient() {
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
	    }
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		showDialog();
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		stopDialog();
	}
	});
	// The pay button is hidden, so the btn_pay case in onClick only runs if something makes the
	// button visible again.
	mBtnPay.setVisibility(View.GONE);
	}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back goes to the previous page while the WebView still has history. Only when none is
		// left does the default handling run and close the activity.
		if((keyCode == KeyEvent.KEYCODE_BACK) && mWvHome.canGoBack()) {
		mWvHome.goBack();
		} else {
		result = super.onKeyDown(keyCode, event);
		}
		return result;
		}
		@Override
		public void onClick(View v) {
			Intent intent=null;
			switch (v.getId()) {
			case R.id.btn_pay:
				  intent =new Intent(BargainDetailActivity.this,BargainPayActivity.class);
				  startActivity(intent);
				  break;
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
			}	
		}
}
