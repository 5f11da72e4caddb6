/*
 * Gives subclasses a modal loading dialog with a looping frame animation. They call showDialog
 * when a request starts and stopDialog when it ends.
 */
package com.beltarex.wyb.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.selvanor.wyb.R;

public class BaseActivity extends Activity {
	
	protected Dialog mProgressDialog;
	private ImageView animationIV;
	
	public void showDialog(){
		mProgressDialog = new Dialog(BaseActivity.this, R.style.NoTitleDialog);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setContentView(R.layout.pop_loading);
		animationIV = (ImageView) mProgressDialog.findViewById(R.id.iv_loading);
		mProgressDialog.show();
		// The drawable is set after show() and then cast to AnimationDrawable. setOneShot(false)
		// keeps it looping until stopDialog.
		animationIV.setImageResource(R.drawable.loading_anim);
		AnimationDrawable animationDrawable = (AnimationDrawable) animationIV.getDrawable();
		animationDrawable.setOneShot(false);
		animationDrawable.start();
	}
	
	/** 请求结束后,关闭进度对话框 */
	public void stopDialog() {
		// Needs a prior showDialog, since animationIV and mProgressDialog are only assigned there.
		// Each showDialog creates a new dialog, and this dismisses only the latest one.
		AnimationDrawable animationDrawable = (AnimationDrawable)animationIV.getDrawable();
		animationDrawable.stop();
		mProgressDialog.dismiss();
	}
}
