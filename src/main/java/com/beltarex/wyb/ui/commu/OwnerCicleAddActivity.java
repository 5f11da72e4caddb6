/*
 * Composes a new owner-circle post made of text and up to five photos, taken with the camera or
 * picked from the gallery. Each photo is reduced by ToolUtils, saved as a JPEG under
 * /mnt/sdcard/wyb/pic and shown as a thumbnail. Its path is collected in the static pics list,
 * which addOwnerCicle uploads as img0, img1 and so on, together with content and uid. Tapping a
 * thumbnail opens PicDetailActivity with flag 2 and its index; on return, the thumbnail row is
 * rebuilt from pics. A successful upload sets result code 3 and finishes.
 */
package com.beltarex.wyb.ui.commu;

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
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.ui.bank.PicDetailActivity;
import com.beltarex.wyb.util.ToolUtils;
import com.beltarex.wyb.util.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 添加业主圈界面
 */
public class OwnerCicleAddActivity extends BaseActivity implements View.OnClickListener {
	private Button mBtnBack, mBtnNext, mBtnAddPhoto;
	private LinearLayout mLyoutPhotos;
	private View mAddPicView;


	private EditText mEtContent;
	private String content;

	/**
	 * Static, so it outlives a single screen instance and other classes can reach it. onDestroy
	 * clears it so that the next post starts empty.
	 */
	public static ArrayList<String> pics = new ArrayList<String>();
	// 照相图片临时文件
	private File tempFile;

	private static final int REQUEST_CODE_PICK_IMAGE = 1;
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
	/**
	 * Also passed to setResult on success; its value 3 is the code OwnerCicleActivity checks
	 * before reloading.
	 */
	private static final int REQUEST_CODE_EDIT_PIC = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_add);
		findView();
	}

	private void findView() {

		((TextView)findViewById(R.id.tv_title)).setText("添加");
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
		
		mLyoutPhotos = (LinearLayout) findViewById(R.id.ll_pics);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnNext = (Button) findViewById(R.id.btn_right);
		mBtnAddPhoto = (Button) findViewById(R.id.btn_add_photo);
		mAddPicView = findViewById(R.id.fl_add_pic);
		mEtContent = (EditText) findViewById(R.id.et_content);
		mBtnNext.setOnClickListener(this);
		mBtnNext.setText("完成");
        
        findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);
		mBtnBack.setOnClickListener(this);

		mBtnAddPhoto.setOnClickListener(this);
		// Registration lets onClick open this menu on a normal tap through showContextMenu.
		registerForContextMenu(mBtnAddPhoto);
	}

	/**
	 * 创建选择照片的弹出菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 1 and 2 are the values onContextItemSelected switches on to choose the camera
		// or the album.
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

		default:
			break;
		}
		return true;
	}


	/**
	 * 从手机相册中选择图片
	 */
	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");// 相片类型
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * 添加业主圈信息
	 */
	private void addOwnerCicle() {

		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", content);
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		// Each photo becomes a file part named by its position; for example, three photos give
		// img0, img1 and img2.
		for (int i = 0, size = pics.size(); i < size; i++) {
			params.addBodyParameter("img" + i, new File(pics.get(i)));
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.OWNER_CICLE_ADD,
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// 提交成功解析解析返回的json
						JSONObject obj = JSON.parseObject(result);
						if (obj.getInteger("Ret") == 1) {
							Toast.makeText(getApplicationContext(), "添加心情成功", Toast.LENGTH_SHORT)
							.show();
							// Sets result 3 before finishing, so the list screen refreshes.
							setResult(REQUEST_CODE_EDIT_PIC);
							finish();
						} else {
							Toast.makeText(
									getApplicationContext(),
									obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
						}
						stopDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络", Toast.LENGTH_SHORT)
						.show();
						stopDialog();
					}
				});
	}

	/**
	 * 获取照片 拍照
	 */
	protected void getImageFromCamera() {
		// The camera runs only when external storage is mounted, since its output file lives
		// there. The timestamp keeps each capture's file name distinct.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			tempFile = new File("/mnt/sdcard/wyb/temp/"
					+ System.currentTimeMillis() + ".jpg");
			Intent picIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			picIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(tempFile));
			startActivityForResult(picIntent,
					REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 添加图片成功后显示图片并保存到手机
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择照片后 
		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			// Nothing is added when the picker returns no intent.
			if (data != null) {
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData(); // 获得图片的uri
				Bitmap photo = null;
				try {
					photo = ToolUtils.getSmallBitmap(resolver,
							originalUri); // 显得到bitmap图片

					// Nothing is added if the reduced bitmap comes back null.
					if (photo != null) {
						saveAndUpdateUI(photo);
					}

				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "读取图片失败",
							Toast.LENGTH_SHORT).show();
				}
			}
			// 照相后
		} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
			// A non-empty tempFile shows the camera actually wrote an image; otherwise no
			// thumbnail or path is added.
			if (tempFile != null && tempFile.length() > 0) {
				// 压缩照片到最小
				Bitmap bmap = ToolUtils
						.getSmallBitmap(tempFile.getAbsolutePath());

				saveAndUpdateUI(bmap);
			}
		} else if (requestCode == REQUEST_CODE_EDIT_PIC) {

			// The row is rebuilt from scratch after the detail screen, so thumbnails and their
			// index tags match the current contents of pics.
			mLyoutPhotos.removeAllViews();

			for (int i = 0, size = pics.size(); i < size; i++) {
				View view = View.inflate(this, R.layout.item_add_photo, null);
				ImageView mIvImge = (ImageView) view
						.findViewById(R.id.iv_img);
				BitmapUtils bitmapUtils = new BitmapUtils(this);
				bitmapUtils.display(mIvImge, pics.get(i));
				mIvImge.setTag(i);
				mLyoutPhotos.addView(view);
				mIvImge.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(OwnerCicleAddActivity.this,
								PicDetailActivity.class);
						intent.putExtra("flag", 2);
						intent.putExtra("index", (Integer) v.getTag());
						startActivityForResult(intent, REQUEST_CODE_EDIT_PIC);
					}
				});
			}
			// The add control stays hidden only at exactly five photos; at fewer it is shown
			// again.
			if (pics.size() == 5) {
				mAddPicView.setVisibility(View.GONE);
			} else {
				mAddPicView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 保存文件和 更新UI
	 * 
	 * @param photo
	 */
	private void saveAndUpdateUI(Bitmap photo) {
		// Every photo is copied to its own timestamp-named file, and that path is what the upload
		// sends.
		String path = "/mnt/sdcard/wyb/pic/"
				+ System.currentTimeMillis() + ".jpg";

		ToolUtils.saveBitmap2file(photo, path);

		View view = View.inflate(this, R.layout.item_add_photo, null);
		ImageView mIvImge = (ImageView) view.findViewById(R.id.iv_img);
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(mIvImge, path);
		// The tag is set before the path is added, so it equals the new photo's index; with two
		// photos present, the third gets tag 2.
		mIvImge.setTag(pics.size());
		mLyoutPhotos.addView(view);

		pics.add(path);

		if (pics.size() == 5) {
			mAddPicView.setVisibility(View.GONE);
		}

		mIvImge.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(OwnerCicleAddActivity.this,
						PicDetailActivity.class);
				intent.putExtra("flag", 2);
				intent.putExtra("index", (Integer) v.getTag());
				startActivityForResult(intent, REQUEST_CODE_EDIT_PIC);
			}
		});
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_photo:
                v.showContextMenu();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_right:
                // Stored in a field because addOwnerCicle reads content instead of taking it as a
                // parameter.
                content = mEtContent.getText().toString();
                if (content != null && !content.equals("")) {
                    addOwnerCicle();
                } else {
                    Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
        }

	}

	@Override
	protected void onDestroy() {
		// Clears the shared static list so that photos from this post are not carried into the
		// next one.
		pics.clear();
		super.onDestroy();
	}
}
