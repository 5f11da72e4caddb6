/*
 * Shows one product handed over in the static pi field and lets the user apply for it or ask about
 * it. onCreate finishes at once when pi is null; otherwise it reads the "flag" category and "my"
 * extras, fills title, content and image, and, unless "my" is true, asks the server whether this
 * user has already applied, disabling the apply button if so. Categories 1 and 4 apply directly,
 * while 2 and 3 open UploadProfileActivity for a result, after which the applied state is checked
 * again. The consult button opens a bottom dialog with two call buttons, whose numbers depend on
 * the category, and an online chat entry.
 */
package com.beltarex.wyb.ui.bank;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.beltarex.wyb.model.ProductInfo;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.Config;

public class MoneyDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private Button mBtnApply;
	private Button mBtnBack;
	private Button mBtnSuggest;
	/** 产品标题 */
	private TextView mTvTitle;
	private TextView mTvContent;
	private ImageView mIvImage;
	/**
	 * Same category codes as BankActivity: 1 to 4, anything else finishes the screen.
	 */
	private int flag = -1;
	/**
	 * True when the caller passes "my"; then no server check runs and the product is shown as
	 * already applied.
	 */
	private boolean isMy = false;

	/**
	 * Set by the caller before starting this activity. Being static, it keeps its value after this
	 * screen closes.
	 */
	public static ProductInfo pi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_detail);
		// Returning here skips findView, so none of the views or click listeners are bound for a
		// null product.
		if (pi == null) {
			finish();
			return;
		}
		findView();
		initData();
		setTitle();
		if (!isMy) {
			validateIsApply();
		} else {
			mBtnApply.setText("已经提交申请");
			mBtnApply.setEnabled(false);
		}
	}

	private void initData() {
		mTvTitle.setText(pi.getTitle());
		mTvContent.setText(pi.getContent());
		System.out.println(Config.IMG_PATH
				+ pi.getImg_path());
		// The image URL is IMG_PATH plus the product's img_path. The same placeholder drawable is
		// shown while loading and when loading fails.
		BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
		bitmapUtils.configDefaultLoadingImage(R.drawable.nopic_r_detail);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic_r_detail);
		bitmapUtils.configDefaultShowOriginal(true);
		bitmapUtils.display(mIvImage, Config.IMG_PATH
				+ pi.getImg_path());
	}

	private void findView() {
		// The intent must carry extras; "my" defaults to false when absent.
		flag = getIntent().getExtras().getInt("flag");
		isMy = getIntent().getExtras().getBoolean("my", false);
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		mBtnApply = (Button) findViewById(R.id.btn_apply);
		mTvTitle = (TextView) findViewById(R.id.tv_detail_title);
		mTvContent = (TextView) findViewById(R.id.tv_detial_content);
		mIvImage = (ImageView) findViewById(R.id.iv_detail_img);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnSuggest = (Button) findViewById(R.id.btn_suggest);
		mBtnSuggest.setOnClickListener(this);
		mBtnApply.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
	}

	private void setTitle() {
		switch (flag) {
		case 1:
			((TextView) findViewById(R.id.tv_title)).setText("理财产品");
			break;
		case 2:
			((TextView) findViewById(R.id.tv_title)).setText("定制信用卡");
			break;
		case 3:
			((TextView) findViewById(R.id.tv_title)).setText("贷款不出门");
			break;
		case 4:
			((TextView) findViewById(R.id.tv_title)).setText("特色产品");
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * 验证是否申请过
	 */
	private void validateIsApply() {
		showDialog();
		RequestParams params = new RequestParams();// 请求参数
		// uid is the person id that SplashActivity stored after login, and pid identifies the
		// product, so the check is per user and product.
		params.addBodyParameter("type", flag + "");
		params.addBodyParameter("pid", pi.getPid());
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.VALIDATE_PRODUCT_APPLY,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						// Ret 1 means an application already exists and locks the button. Ret 0
						// only restores the label without re-enabling it. Any other value shows
						// Retdesc.
						if (obj.getInteger("Ret") == 1) {// 验证信息成功
							mBtnApply.setText("已经提交申请");
							mBtnApply.setEnabled(false);
						} else if (obj.getInteger("Ret") == 0) {
							mBtnApply.setText("立即申请");
						} else {
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"), Toast.LENGTH_SHORT)
									.show();
						}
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
	 * 申请资金
	 */
	private void applyMoeny() {
		showDialog();
		RequestParams params = new RequestParams();// 请求参数
		params.addBodyParameter("pid", pi.getPid());
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		String url;
		// onClick calls this only for categories 1 and 4, so the else branch serves category 4.
		if (flag == 1) {
			url = Config.APPLY_MONEY_PRODUCT;
		} else {
			url = Config.CHAR_PRODUT_PATH;
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						// A successful application only shows a toast; the button changes state
						// only when validateIsApply runs again.
						if (obj.getInteger("Ret") == 1) {// 申请成功
							System.out.println(obj.getString("Data"));
							Toast.makeText(getApplicationContext(),
									"您的申请已提交成功，光大银行专业客户经理将很快与您联系，谢谢", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"), Toast.LENGTH_SHORT)
									.show();
						}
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the upload screen started in onClick. resultCode is ignored, so
		// the check reruns even if the upload was abandoned.
		if (requestCode == 0) {
			validateIsApply();
		}
	}

	/**
	 * 咨询电话的Dialog
	 */

	public void showSuggestDailog() {
		// The dialog can't be cancelled by Back or an outside touch, so only its cancel, call or
		// chat buttons close it.
		final Dialog dialog = new Dialog(this, R.style.NoDialogTitleDialog);

		dialog.setContentView(R.layout.dialog_bank_suggest);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		Button mBtnCancle = (Button) dialog
				.findViewById(R.id.btn_dailog_cancle);
		Button mBtnTel1 = (Button) dialog.findViewById(R.id.btn_tel_1);
		Button mBtnTel2 = (Button) dialog.findViewById(R.id.btn_tel_2);
		Button mBtnOnlie = (Button) dialog.findViewById(R.id.btn_online);

		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// 对话框宽度为屏幕宽度的90%
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		// Sets the width to 90% of the display width, e.g. 1080 px gives 972 px; the height stays
		// as the layout sets it.
		p.width = (int) (d.getWidth() * 0.9);
		window.setAttributes(p); // 设置生效

		handlTelBtn(mBtnTel1, mBtnTel2, dialog);

		/** 取消按钮 */
		mBtnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		/** 在线聊天 */
		mBtnOnlie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoneyDetailActivity.this,
						OnlineChatActivity.class);
				intent.putExtra("flag", flag);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Each button's text shows a contact for the current category, while its tag holds the bare
	 * number that is dialled. A flag outside 1 to 4 leaves both texts empty and both tags unset.
	 */
	private void handlTelBtn(Button mBtnTel1, Button mBtnTel2, final Dialog dialog) {

		String tel1 = "";
		String tel2 = "";
		switch (flag) {
		case 1:
			tel1 = "致电负责人张三：13800000001";
			tel2 = "致电负责人李四：13800000002";
			mBtnTel1.setTag("13800000001");
			mBtnTel2.setTag("13800000002");
			break;
		case 2:
			tel1 = "致电负责人王五：13800000003";
			tel2 = "致电负责人李四：13800000002";
			mBtnTel1.setTag("13800000003");
			mBtnTel2.setTag("13800000002");
			break;
		case 3:
			tel1 = "致电负责人赵六：13800000004";
			tel2 = "致电负责人张三：13800000001";
			mBtnTel1.setTag("13800000004");
			mBtnTel2.setTag("13800000001");
			break;
		case 4:
			tel1 = "致电负责人王五：13800000003";
			tel2 = "致电负责人赵六：13800000004";
			mBtnTel1.setTag("13800000003");
			mBtnTel2.setTag("13800000004");
			break;
		default:
			break;
		}
		mBtnTel1.setText(tel1);
		mBtnTel2.setText(tel2);

		mBtnTel2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the number from the tag set above rather than from the button text, which
				// also contains the contact label.
				String number = v.getTag().toString();
				// ACTION_CALL dials directly without a confirmation screen, which on Android
				// requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + number));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		mBtnTel1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String number = v.getTag().toString();
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + number));
				
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_suggest:// 我要咨询
			showSuggestDailog();
			break;
		case R.id.btn_apply:
			// Categories 2 and 3 need documents uploaded first, and request code 0 triggers the
			// re-check in onActivityResult.
			if (flag == 2 || flag == 3) {// 上传资料
				Intent intent = new Intent(this, UploadProfileActivity.class);
				intent.putExtra("flag", flag);
				startActivityForResult(intent, 0);
			} else if (flag == 1 || flag == 4) {// 直接申请
				applyMoeny();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
