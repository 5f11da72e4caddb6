/*
 * Shows the signed-in user's profile, lets them change their avatar, and opens the account's
 * sub-screens. onCreate wires the views and then fetches the profile by person id. The response is
 * cached on App, and initDataInfo copies it into the labels, the avatar and the card flag. A tap
 * on the avatar row opens a camera-or-gallery menu. The chosen image comes back through
 * onActivityResult, where it is shrunk, written to a new file and uploaded by updatePhoto. Logging
 * out asks for confirmation, calls the server and finishes with result 99.
 */
package com.beltarex.wyb.ui.center;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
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
import com.beltarex.wyb.model.UserInfo;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.ToolUtils;
import com.beltarex.wyb.util.Config;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 用户中心页面
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

	private Button mBtnBack;
	private TextView mTvUserTel;
	private View mViewMyComm;
	private View mViewIdle;
	private View mViewMyInfo;
	private View mViewModiffyPass;
	private TextView mTvUserComm;
	private TextView mTvName;
	private View mViewMyPay;
	private Button mBtnExit;
	private View mViewMyBargain;
	private View mViewMyBank;
	private View mViewUnused;
	private ImageView mIvPhoto;
	private View mViewPhoto;
	/**
	 * Assigned by getImageFromCamera before the camera starts. The camera writes the photo to this
	 * file, and onActivityResult reads it back.
	 */
	private File tempFile;
	private View mViewCard;
	private TextView mTvBindText;
	/**
	 * Written by initDataInfo from the profile: "0" means not bound, and any other value counts as
	 * bound.
	 */
	private boolean isBindCard = false;
	/**
	 * Created in findView, so initDataInfo and updatePhoto depend on findView having run first.
	 */
	private BitmapUtils bitmapUtils = null;
	
	// 拍照的request code
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
	// 相册的request code
	private static final int REQUEST_CODE_PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_user);
		findView();
		// Runs after findView, because the response handler writes to the views and bitmapUtils
		// that findView sets up.
		getInfo();
	}

	/**
	 * First fills the phone and community labels from App, then overrides them with the cached
	 * UserInfo if there is one. The name and avatar change only when the profile has non-empty
	 * values, so otherwise the layout defaults stay.
	 */
	private void initDataInfo() {
		mTvUserTel.setText(App.getInstance().getTel());
		mTvUserComm.setText(App.getInstance().getComName());

		if (App.getInstance().getUserInfo() != null) {
			UserInfo info = App.getInstance().getUserInfo();
			mTvUserTel.setText(info.getTel());
			mTvUserComm.setText(info.getCom_name());
			if (info.getName() != null && !"".equals(info.getName())) {
				mTvName.setText(info.getName());
			}

			if (info.getHead_img() != null && !"".equals(info.getHead_img())) {
				// head_img is a relative path joined to Config.IMG_PATH. If loading fails, the
				// nopic image configured in findView is shown.
				bitmapUtils.display(mIvPhoto, Config.IMG_PATH + info.getHead_img());
			}
			
			if (info.getIs_bind_card().equals("0")) {
				isBindCard = false;
				mTvBindText.setText("未绑定");
			} else {
				isBindCard=true;
				mTvBindText.setText("已绑定");
			}

		}

	}

	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText("我的物业宝");
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mTvUserTel = (TextView) findViewById(R.id.tv_user_tel);
		mTvUserComm = (TextView) findViewById(R.id.tv_user_comm);
		mViewCard = findViewById(R.id.v_my_card);
		mViewMyBargain = findViewById(R.id.v_my_bargain);
		mViewMyBank = findViewById(R.id.v_my_bank);
		mViewUnused = findViewById(R.id.v_my_unused);
		mViewPhoto = findViewById(R.id.v_user_pic);

		mViewMyInfo = findViewById(R.id.v_my_info);
		mViewMyComm = findViewById(R.id.v_my_comm);
		mViewIdle = findViewById(R.id.v_my_idle);
		mViewModiffyPass = findViewById(R.id.v_modiffy_pass);
		mViewMyPay = findViewById(R.id.v_my_pay);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvBindText = (TextView)findViewById(R.id.tv_card_flag);
		mBtnExit = (Button) findViewById(R.id.btn_exit);
		mIvPhoto = (ImageView) findViewById(R.id.iv_photo);

		mBtnBack.setOnClickListener(this);
		mViewCard.setOnClickListener(this);
		mViewMyBargain.setOnClickListener(this);
		mViewMyBank.setOnClickListener(this);
		mViewUnused.setOnClickListener(this);
		mBtnExit.setOnClickListener(this);
		mViewPhoto.setOnClickListener(this);
		mViewIdle.setOnClickListener(this);
		mViewMyInfo.setOnClickListener(this);
		mViewMyComm.setOnClickListener(this);
		mViewModiffyPass.setOnClickListener(this);
		mViewMyPay.setOnClickListener(this);

		// Lets a long-press open the menu built in onCreateContextMenu. onClick also opens the
		// same menu on a plain tap.
		registerForContextMenu(mViewPhoto);
		bitmapUtils = new BitmapUtils(getApplicationContext());
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic); 

	}

	/**
	 * On Ret 1, Data is parsed as a UserInfo list and its first entry replaces the cached user. If
	 * the list is empty, initDataInfo still runs with whatever user was cached before.
	 */
	private void getInfo() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", App.getInstance().getPersonId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.USER_INFO_PATH, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						JSONObject obj = JSON.parseObject(result);
						// The dialog is closed before Ret is checked, so every parsed response
						// dismisses it, success or not.
						stopDialog();
						int ret = obj.getInteger("Ret");
						if (ret == 1) {
							String res = obj.getString("Data");
							List<UserInfo> list = JSON.parseArray(res, UserInfo.class);
							if (list != null && list.size() > 0) {
								App.getInstance().setUser(list.get(0));
							}
							
							initDataInfo();

						} else {

							Toast.makeText(getApplicationContext(), obj.getString("Retdesc"), Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT)
								.show();
						stopDialog();
					}
				});
	}

	/**
	 * Only on Ret 1 is the app marked logged out and the screen closed with result 99. On any
	 * other reply the user stays logged in and sees Retdesc.
	 */
	private void exit() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.LOGIN_OUT_PATH, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						stopDialog();
						int ret = obj.getInteger("Ret");

						if (ret == 1) {
							App.getInstance().setLogin(false);
							setResult(99);
							finish();

						} else {

							Toast.makeText(getApplicationContext(), obj.getString("Retdesc"), Toast.LENGTH_SHORT)
									.show();

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT)
								.show();
						stopDialog();
					}
				});
	}

	public void showExitDialog() {
		// The dialog cannot be dismissed with Back or by touching outside it, so only OK or Cancel
		// closes it.
		final Dialog dialog = new Dialog(this, R.style.NoDialogTitleDialog);
		dialog.setContentView(R.layout.dialog_info);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Button mBtnOk = (Button) dialog.findViewById(R.id.btn_dailog_ok);
		Button mBtnCancle = (Button) dialog.findViewById(R.id.btn_dailog_cancle);
		((TextView) dialog.findViewById(R.id.tv_info)).setText("确定退出吗?");
		mBtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// exit() opens its own progress dialog, so this confirmation dialog is dismissed
				// right after the request is started.
				exit();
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

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 1 and 2 are the ones onContextItemSelected switches on: camera and gallery.
		menu.add(0, 1, 0, "相机");
		menu.add(0, 2, 0, "相册");
	}

	// 菜单项被选择
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// 相机
			getImageFromCamera();
			break;
		case 2:
			// 相册
			getImageFromAlbum();
			break;
		default:
			break;
		}
		// Returns true for every item, including unknown ids, which marks the selection as
		// handled.
		return true;
	}

	/**
	 * 从相册获取
	 */
	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");// 相片类型
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * 从相机获取
	 */
	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		// Requires mounted external storage, because the photo goes to a file there. The file name
		// comes from the current time in milliseconds, so each capture gets a new file.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			tempFile = new File("/mnt/sdcard/wyb/temp/" + System.currentTimeMillis() + ".jpg");
			Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the image to tempFile rather than returning it
			// in the result intent, which is why onActivityResult reads the file.
			picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(picIntent, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery and camera branches do not look at resultCode. The gallery branch goes on
		// only when data is non-null, and the camera branch only when tempFile exists with at
		// least one byte.
		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			if (data != null) {
				ContentResolver resolver = getContentResolver();
				Bitmap photo = null;
				// 照片的原始资源地址
				Uri originalUri = data.getData();
				try {
					// getSmallBitmap returns a reduced bitmap. A null result skips the upload, and
					// an IOException only shows a toast.
					photo = ToolUtils.getSmallBitmap(resolver, originalUri);
					if (photo != null) {

						saveAndUpdateUI(photo);
					}
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "读取图片失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
			if (tempFile != null && tempFile.length() > 0) {
				Bitmap bmap = ToolUtils.getSmallBitmap(tempFile.getAbsolutePath());
				saveAndUpdateUI(bmap);
			}
		}else if (requestCode==100 && resultCode==100) {
			getInfo();
		}
	}

	/**
	 * Writes the reduced bitmap to a new file named by the current time and uploads that same
	 * path. updatePhoto then displays that path if the upload succeeds.
	 */
	private void saveAndUpdateUI(Bitmap photo) {
		// 保存图片
		String filePath = "/mnt/sdcard/wyb/pic/" + System.currentTimeMillis() + ".jpg";
		ToolUtils.saveBitmap2file(photo, filePath);
		// 跟新图片

		updatePhoto(filePath);

	}

	/**
	 * 更新头像
	 * 
	 * @param filePath
	 */
	private void updatePhoto(final String filePath) {
		// Sends uid and the image file as body parameters. On Ret 1 the avatar shows the local
		// file directly, without fetching the profile again; on failure the old avatar stays.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("file", new File(filePath));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.USER_UPDATE_PHOTO, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						stopDialog();
						int ret = obj.getInteger("Ret");

						if (ret == 1) {

							bitmapUtils.display(mIvPhoto, filePath);
							Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT)
									.show();
						} else {

							Toast.makeText(getApplicationContext(), obj.getString("Retdesc"), Toast.LENGTH_SHORT)
									.show();

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT)
								.show();
						stopDialog();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_user_pic:
			// A plain tap opens the same camera/gallery menu as a long-press.
			v.showContextMenu();
			break;
		case R.id.v_my_info:
			Intent infoIntent = new Intent(this, MyInfoActivity.class);
			// The only sub-screen started for a result; onActivityResult fetches the profile again
			// when it returns 100.
			startActivityForResult(infoIntent, 100);
			break;
		case R.id.v_modiffy_pass:
			Intent passIntent = new Intent(this, ModiffyPassActivity.class);
			startActivity(passIntent);
			break;
		case R.id.v_my_comm:
			Intent commIntent = new Intent(this, MyCommListActivity.class);
			startActivity(commIntent);
			break;

		case R.id.v_my_card:
			Intent cardIntent = new Intent(this, MyCardListActivity.class);
			startActivity(cardIntent);

			break;

		case R.id.v_my_pay:
			Intent payIntent = new Intent(this, MyPayActivity.class);
			startActivity(payIntent);

			break;

		case R.id.v_my_idle:
			Intent idleIntent = new Intent(this, MyIdleGoodsActivity.class);
			startActivity(idleIntent);

			break;

		case R.id.v_my_unused:
			Intent unusedIntent = new Intent(this, MyUnusedActivity.class);
			startActivity(unusedIntent);

			break;
		case R.id.v_my_bargain:
			Intent bargainIntent = new Intent(this, MyBargainActivity.class);
			startActivity(bargainIntent);

			break;
		case R.id.v_my_bank:
			Intent bankIntent = new Intent(this, MyBankActivity.class);

			startActivity(bankIntent);

			break;
		case R.id.btn_exit:
			// Logging out goes through the confirmation dialog; exit() runs only when OK is
			// pressed.
			showExitDialog();
			break;
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

}
