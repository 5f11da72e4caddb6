/*
 * Lets the user write a repair request, attach up to five photos from the camera or the gallery,
 * and post everything in one multipart request. The add-photo button opens a context menu; its
 * items start the camera or the gallery picker. onActivityResult turns the returned image into a
 * scaled bitmap, and saveAndUpdateUI writes it to a new JPEG, adds a thumbnail and appends the
 * path to the static pics list. Tapping a thumbnail opens PicDetailActivity with that photo's
 * index, and the thumbnails are rebuilt from pics on return. A successful submit sets result code
 * 3 and finishes; onDestroy empties pics.
 */
package com.beltarex.wyb.ui.property;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

/***
 * 报修添加
 */
public class RepairAddActivity extends BaseActivity implements OnClickListener{
	/**
	 * Request codes matched in onActivityResult; REQUEST_CODE_EDIT_PIC (3) is also set as this
	 * activity's result code after a successful submit.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 1;					//相册
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;				//相机
	private static final int REQUEST_CODE_EDIT_PIC = 3;						//编辑图片
	private Button mBtnBack;
	private Button mBtnNext;
	private Button mBtnAddPhoto;
	private View mAddPicView;
	private LinearLayout mLyoutPhotos;
	private EditText mEtContent;
	/**
	 * Target file of the pending camera capture, set in getImageFromCamera and read when the
	 * camera result arrives.
	 */
	private File tempFile;
	/**
	 * Paths of the saved photo JPEGs in display order; each thumbnail's tag is its index here.
	 * Static, so it lives past this instance until onDestroy clears it.
	 */
	public static ArrayList<String> pics = new ArrayList<String>();
	private String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_repair_add);
		findView();
		// Restores the pending capture target, so a photo taken while this activity was recreated
		// can still be found.
		if (savedInstanceState != null) {
			tempFile = (File) savedInstanceState.getSerializable("tempFile");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("tempFile", tempFile);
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
		
		findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);
		mBtnNext.setText("完成");
		mBtnNext.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnAddPhoto.setOnClickListener(this);
		// Needed so that showContextMenu, called from onClick, can open the camera/gallery menu
		// for this button.
		registerForContextMenu(mBtnAddPhoto);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// Item ids 1 and 2 are the cases handled in onContextItemSelected.
		menu.add(0, 1, 0, "相机");
		menu.add(0, 2, 0, "相册");
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case 1:
				getImageFromCamera();
				break;
			case 2:
				getImageFromAlbum();
				break;
		}
		return true;
	}
	/**
	 * 相册
	 */
	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}
	
	/**
	 * 添加报修
	 */
	private void addRepair(){
		// Sends the text with a blank title and fault type "public", the user and project values
		// from App, and each photo as a file part named img0, img1 and so on in list order; two
		// photos give img0 and img1.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", content);
		params.addBodyParameter("title", "");
		params.addBodyParameter("pro_pid", App.getInstance().getProPid());
		params.addBodyParameter("com_name", App.getInstance().getComName());
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("fault_type", "public");
		for(int i = 0;i < pics.size(); i++){
			params.addBodyParameter("img" + i,new File(pics.get(i)));
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.COMM_REPAIR_ADD,params,
				new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				JSONObject obj = JSON.parseObject(result);
				// Ret equal to 1 means the request was accepted. Any other value shows Retdesc and
				// keeps the form open so the user can retry. Both branches close the progress
				// dialog.
				if(obj.getInteger("Ret") == 1){
					Toast.makeText(getApplicationContext(), "报修成功,请耐心等待!", Toast.LENGTH_SHORT).show();
					// RepairListActivity reloads its list only when its request returns with
					// result code 3.
					RepairAddActivity.this.setResult(REQUEST_CODE_EDIT_PIC);
					RepairAddActivity.this.finish();
				}else{
					Toast.makeText(getApplicationContext(), obj.getString("Retdesc"), Toast.LENGTH_SHORT).show();
				}
				stopDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络", Toast.LENGTH_SHORT).show();
				stopDialog();
			}
		});
	}
	
	/**
	 * 相机
	 */
	protected void getImageFromCamera() {
		// The camera writes its photo to a file on external storage, so capture is offered only
		// when that storage is mounted.
		boolean sdExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if(sdExist){
			// The timestamped name gives each capture its own file; through EXTRA_OUTPUT the
			// camera app writes the full-size image to this path.
			tempFile = new File("/mnt/sdcard/wyb/temp/" + System.currentTimeMillis() + ".jpg");
			Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(picIntent, REQUEST_CODE_CAPTURE_CAMEIA);
		}else{
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_PICK_IMAGE) {
			// A cancelled pick returns no Intent.
			if(data == null) {
				return;
			}
			ContentResolver resolver = getContentResolver();
			// 照片的原始资源地址
			Uri originalUri = data.getData();
			try {
				// 使用ContentProvider通过URI获取缩小后的图片
				Bitmap photo = ToolUtils.getSmallBitmap(resolver,
						originalUri);
				if (photo != null) {
					saveAndUpdateUI(photo);
				}
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "读取图片失败",
						Toast.LENGTH_SHORT).show();
			}
		}else if(requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
			// A missing or empty file, as after a cancelled capture, adds no photo.
			if(tempFile != null && tempFile.length() > 0) {
				Bitmap bitmap = ToolUtils.getSmallBitmap(tempFile.getAbsolutePath());
				saveAndUpdateUI(bitmap);
			}
		}else if(requestCode == REQUEST_CODE_EDIT_PIC){
			//图片删除之后
			mLyoutPhotos.removeAllViews();
			for (int i = 0; i < pics.size(); i++) {
				View view = View.inflate(this, R.layout.item_add_photo, null);
				ImageView mIvImge =(ImageView) view.findViewById(R.id.iv_img);
				BitmapUtils bitmapUtils = new BitmapUtils(this);
				bitmapUtils.display(mIvImge, pics.get(i));
				mIvImge.setTag(i);
				mLyoutPhotos.addView(view);
				mIvImge.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RepairAddActivity.this, PicDetailActivity.class);
						intent.putExtra("index", (Integer)v.getTag());
						intent.putExtra("flag", 5);
						startActivityForResult(intent, REQUEST_CODE_EDIT_PIC);
					}
				});
			}
			// The add area is shown only while fewer than five photos are attached.
			if(pics.size() == 5) {
				mAddPicView.setVisibility(View.GONE);
			}else {
				mAddPicView.setVisibility(View.VISIBLE);
			}
			return;
		}
	}
	
	private void saveAndUpdateUI(Bitmap photo) {
		// The scaled bitmap is written to a new file; this path is the one displayed, uploaded and
		// stored in pics.
		String path = "/mnt/sdcard/wyb/pic/" + System.currentTimeMillis() + ".jpg";
		ToolUtils.saveBitmap2file(photo, path);
		View view = View.inflate(this, R.layout.item_add_photo, null);
		ImageView mIvImge =(ImageView) view.findViewById(R.id.iv_img);
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(mIvImge, path);
		// index the new picture will have once added
		mIvImge.setTag(pics.size());
		mLyoutPhotos.addView(view);
		// The path is appended after the tag is set, so the tag matches its index: with two photos
		// the new tag is 2, and the path lands at index 2.
		pics.add(path);
		// Reaching the fifth photo hides the add area; only the rebuild after editing shows it
		// again.
		if(pics.size() == 5) {
			mAddPicView.setVisibility(View.GONE);
		}
		mIvImge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepairAddActivity.this, PicDetailActivity.class);
				intent.putExtra("index", (Integer)v.getTag());
				intent.putExtra("flag", 5);
				startActivityForResult(intent, REQUEST_CODE_EDIT_PIC);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			content = mEtContent.getText().toString();
			// An empty text blocks the submit; photos are optional.
			if(content == null || "".equals(content)){
				Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
			}else{
				addRepair();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_add_photo:
			v.showContextMenu();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Empties the shared static list so the next add screen starts with no photos.
		pics.clear();
		super.onDestroy();
	}
}
