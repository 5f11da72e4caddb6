/*
 * Edits an existing listing held in the static ut. onCreate fills the form from ut, downloads its
 * images on a worker thread into local files listed in the static pics, and rebuilds the photo row
 * once a Handler message arrives. Camera or gallery photos, chosen through a context menu, are
 * saved as JPEGs and appended to pics, and the add view hides at 5. The right button runs
 * validate, which copies the form into fields, then editUnUsedThing posts them with pics as
 * img1..imgN files. On Ret 1 the returned Data becomes UnunsedDetailActivity.newUt and the
 * activity finishes with result 98.
 */
package com.beltarex.wyb.ui.commu;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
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
import com.beltarex.wyb.model.UnusedThing;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.ui.bank.PicDetailActivity;
import com.beltarex.wyb.util.ToolUtils;
import com.beltarex.wyb.util.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UnusedEditActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
	private static final int REQUEST_CODE_PICK_IMAGE = 1;
	/**
	 * Request codes matched in onActivityResult; the new/old picker uses the literal 99 instead of
	 * a constant.
	 */
	private static final int REQUEST_CODE_EDIT_PIC = 3;
	private Button mBtnBack;
	private Button mBtnNext;
	private LinearLayout mLyoutPhotos;
	private Button mBtnAddPhoto;
	private TextView mTvNewAndOld;
	private ImageView mIvIsChange;
	private EditText mEtTitle;
	private EditText mEtContent;
	private EditText mEtOldPrice;
	private EditText mEtNewPrice;
	private EditText mEtContact;
	private View mAddPicView;
	/**
	 * Must be set by whoever starts this activity, or onCreate finishes at once; it is read for
	 * the form values and for pid in the edit request, and is never cleared here.
	 */
	public static UnusedThing ut;
	private String title;
	private String oldPrice;
	private String newPrice;
	private String contact;
	private String content;
	/**
	 * Sent as is_change; starts from ut's value, and the toggle turns "0" into "1" and any other
	 * value into "0".
	 */
	private String isChange = "0";
	/**
	 * The camera is told to write here; onActivityResult treats a non-empty file as a successful
	 * capture.
	 */
	private File tempFile;
	private String newAndOld;
	/**
	 * Local image paths in display order: entry i is shown by the thumbnail tagged i and uploaded
	 * as field img(i+1). Because it is static, onCreate clears it so paths from an earlier edit
	 * are not carried over.
	 */
	public static ArrayList<String> pics = new ArrayList<String>();
	/**
	 * Created during field initialisation on the main thread, so message 1 from the download
	 * thread makes initPicsInfo touch the views on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initPicsInfo();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unused_thing_add);
		if (ut == null) {
			finish();
			return;
		}
		Log.e("AndroidRuntime", "UnusedEditActivity");
		// Cleared before initDataInfo starts the download thread, which adds to the same list.
		pics.clear();
		findView();
		initDataInfo();
	}

	private void initDataInfo() {
		if (ut != null) {
			mEtTitle.setText(ut.getTitle());
			mEtContent.setText(ut.getContent());
			mEtNewPrice.setText(ut.getPrice());
			mEtOldPrice.setText(ut.getPrice_y());
			mEtContact.setText(ut.getTel());
			mTvNewAndOld.setText(ut.getNewold());
			// Copies ut's flag so that a form saved without touching the toggle resends the stored
			// value.
			isChange = ut.getIs_change();
			if (ut.getIs_change().equals("1")) {
				mIvIsChange.setImageResource(R.drawable.set_icon_on);
			} else {
				mIvIsChange.setImageResource(R.drawable.set_icon_off);
			}
			// The download thread starts only when img_path is non-empty; otherwise pics stays
			// empty and validate will ask for a photo.
			if (ut.getImg_path() != null && !ut.getImg_path().equals("")) {
				new Thread() {

					public void run() {
						// img_path is a comma-separated list of paths relative to Config.IMG_PATH,
						// so "a.jpg,b.jpg" gives two downloads in that order.
						String[] imagePath = ut.getImg_path().split(",");
						for (String path : imagePath) {
							String filePath = "/mnt/sdcard/wyb/pic/"
									+ System.currentTimeMillis() + ".jpg";
							boolean succesed = ToolUtils.download(Config.IMG_PATH + path, filePath);
							// A failed download is skipped, so pics can hold fewer entries than
							// img_path listed.
							if (succesed) {
								pics.add(filePath);
							}
						}
						// Sent once, after every path has been tried, so the row is rebuilt a
						// single time with all successful downloads.
						handler.sendEmptyMessage(1);
					}

				}.start();
			}
		}
	}

	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText("闲置品交易");
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnNext = (Button) findViewById(R.id.btn_right);
		mLyoutPhotos = (LinearLayout) findViewById(R.id.ll_pics);
		mBtnAddPhoto = (Button) findViewById(R.id.btn_add_photo);
		mTvNewAndOld = (TextView) findViewById(R.id.tv_old_and_new);
		mIvIsChange = (ImageView) findViewById(R.id.iv_is_change);
		mAddPicView = findViewById(R.id.fl_add_pic);
		mEtTitle = (EditText) findViewById(R.id.et_title);
		mEtContent = (EditText) findViewById(R.id.et_content);
		mEtOldPrice = (EditText) findViewById(R.id.et_old_price);
		mEtNewPrice = (EditText) findViewById(R.id.et_new_price);
		mEtContact = (EditText) findViewById(R.id.et_contact);

		mBtnBack.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mBtnAddPhoto.setOnClickListener(this);
		mTvNewAndOld.setOnClickListener(this);
		mIvIsChange.setOnClickListener(this);
		mBtnNext.setText("完成");
		findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);
		// Registering the add button lets onClick open the camera/album menu with showContextMenu.
		registerForContextMenu(mBtnAddPhoto);
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 1 and 2 are matched in onContextItemSelected: 1 opens the camera and 2 opens
		// the gallery.
		menu.add(0, 1, 0, "相机");
		menu.add(0, 2, 0, "相册");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			getImageFromCamera();
			break;
		case 2:
			getImageFromAlbum();
			break;
		}
		return true;
	}

	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");// 从数据中获取图片数据
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	protected void getImageFromCamera() {
		// The capture file lives on external storage, so a camera capture needs mounted media;
		// otherwise only a toast is shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			tempFile = new File("/mnt/sdcard/wyb/temp/" + System.currentTimeMillis()
					+ ".jpg");
			Intent picIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(picIntent, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_SHORT).show();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The pick and camera branches do not check resultCode; they rely on data being non-null
		// or tempFile being non-empty instead.
		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			if (data != null) {
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData(); // 获得图片的uri
				try {
					Bitmap photo = ToolUtils.getSmallBitmap(resolver,
							originalUri);
					// 保持图片并且更新UI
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
				Bitmap bmap = ToolUtils.getSmallBitmap(tempFile
						.getAbsolutePath());
				// 保存图片
				saveAndUpdateUI(bmap);
			}
		} else if (requestCode == REQUEST_CODE_EDIT_PIC) {
			// Coming back from the picture detail screen redraws the whole row from pics rather
			// than trusting the existing thumbnails.
			initPicsInfo();
		} else if (requestCode == 99 && resultCode == 99) {
			// Only the 99/99 pair is read, and the returned "text" extra replaces the new/old
			// label shown in the form.
			String newAndOldText = data.getStringExtra("text");
			mTvNewAndOld.setText(newAndOldText);
		}
	}

	private void initPicsInfo() {
		// Rebuilding from scratch keeps each thumbnail's tag equal to its current index in pics
		// after entries change.
		mLyoutPhotos.removeAllViews();
		for (int i = 0; i < pics.size(); i++) {
			View view = View.inflate(this, R.layout.item_add_photo, null);
			ImageView mIvImge = (ImageView) view.findViewById(R.id.iv_img);
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(mIvImge, pics.get(i));
			mIvImge.setTag(i);
			mLyoutPhotos.addView(view);
			mIvImge.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UnusedEditActivity.this,
							PicDetailActivity.class);
					// Thumbnails built here pass flag 4, while those added in saveAndUpdateUI pass
					// 1; in both cases "index" is the position in pics.
					intent.putExtra("flag", 4);
					intent.putExtra("index", (Integer) v.getTag());
					startActivityForResult(intent, REQUEST_CODE_EDIT_PIC);
				}
			});
		}

		// Uses >= because downloads can leave more than 5 entries; the add view stays hidden for
		// any count of 5 or more.
		if (pics.size() >= 5) {
			mAddPicView.setVisibility(View.GONE);
		} else {
			mAddPicView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Appends a single thumbnail without rebuilding the row; the photo is first written to a
	 * millisecond-named file under the pic folder, and that path is stored.
	 */
	private void saveAndUpdateUI(Bitmap photo) {
		String path = "/mnt/sdcard/wyb/pic/" + System.currentTimeMillis() + ".jpg";
		ToolUtils.saveBitmap2file(photo, path);
		View view = View.inflate(this, R.layout.item_add_photo, null);
		ImageView mIvImge = (ImageView) view.findViewById(R.id.iv_img);
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(mIvImge, path);
		// The tag is read before the add, so with 2 photos already present the new one gets tag 2,
		// matching its index after pics.add.
		mIvImge.setTag(pics.size());
		mLyoutPhotos.addView(view);
		pics.add(path);
		// The add view hides only when this add brings the count to exactly 5.
		if (pics.size() == 5) {
			mAddPicView.setVisibility(View.GONE);
		}
		mIvImge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UnusedEditActivity.this,
						PicDetailActivity.class);
				intent.putExtra("flag", 1);
				intent.putExtra("index", (Integer) v.getTag());
				startActivityForResult(intent, REQUEST_CODE_EDIT_PIC);
			}
		});
	}

	// 提交闲置品交易的修改
	private void editUnUsedThing() {
		showDialog();

		RequestParams params = new RequestParams();
		params.addBodyParameter("com_id", App.getInstance().getComId());
		params.addBodyParameter("content", content);
		params.addBodyParameter("newold", newAndOld);
		params.addBodyParameter("price", newPrice);
		params.addBodyParameter("price_y", oldPrice);
		params.addBodyParameter("tel", contact);
		params.addBodyParameter("is_change", isChange);

		params.addBodyParameter("title", title);
		// pid from ut identifies which listing the server should update.
		params.addBodyParameter("pid", ut.getPid());
		params.addBodyParameter("uid", App.getInstance().getPersonId());

		// Files are numbered from 1, so 3 photos upload as img1, img2 and img3.
		for (int i = 0; i < pics.size(); i++) {
			params.addBodyParameter("img" + (i + 1), new File(pics.get(i)));
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.UNUSED_THIND_EDIT, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						if (obj.getInteger("Ret") == 1) {
							String data = obj.getString("Data");
							UnusedThing newUt = JSON.parseObject(data,
									UnusedThing.class);
							// The parsed listing is handed over through a static field, while
							// result code 98 tells the caller that an edit was saved.
							UnunsedDetailActivity.newUt = newUt;
							setResult(98);
							Toast.makeText(getApplicationContext(), "提交成功",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT).show();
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
	 * Checks title, original price, transfer price and contact in that order, then requires at
	 * least one photo, and shows a toast only for the first failure. Each field is stored as it is
	 * checked, and content and newAndOld may be empty. editUnUsedThing runs only after this
	 * returns true.
	 */
	private boolean validate() {
		title = mEtTitle.getText().toString();
		if (title != null && !title.equals("")) {
			oldPrice = mEtOldPrice.getText().toString();
			if (oldPrice != null && !oldPrice.equals("")) {
				newPrice = mEtNewPrice.getText().toString();
				if (newPrice != null && !newPrice.equals("")) {
					contact = mEtContact.getText().toString();
					if (contact != null && !contact.equals("")) {
						if (pics.size() == 0) {
							Toast.makeText(getApplicationContext(), "请上传宝贝照片",
									Toast.LENGTH_SHORT).show();
						} else {
							content = mEtContent.getText().toString();
							newAndOld = mTvNewAndOld.getText().toString();
							return true;
						}
					} else {
						Toast.makeText(getApplicationContext(), "请填写联系方式",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "请填写转让价",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请填写原价",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "请填写标题",
					Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_photo:
			v.showContextMenu();
			break;
		case R.id.tv_old_and_new:
			Intent intent = new Intent(this, NewAndOldActivity.class);
			intent.putExtra("text", mTvNewAndOld.getText().toString());
			// The current label is passed in as "text", and the result comes back under request
			// and result code 99.
			startActivityForResult(intent, 99);
			break;
		case R.id.iv_is_change:
			if (isChange.equals("0")) {
				isChange = "1";
				mIvIsChange.setImageResource(R.drawable.set_icon_on);
			} else {
				isChange = "0";
				mIvIsChange.setImageResource(R.drawable.set_icon_off);
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			// Sends nothing when validation fails; the toast from validate is the only feedback.
			if (validate()) {
				editUnUsedThing();
			}
			break;
		}
	}
}
