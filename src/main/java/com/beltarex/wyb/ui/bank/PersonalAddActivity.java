/*
 * Lets the user write some text and attach photos from the camera or the album, then posts the
 * text and photos to the server as one multipart request. Each picked or captured image is shrunk,
 * saved as a new JPEG under the pic folder, shown as a thumbnail, and its path appended to the
 * static pics list. Tapping a thumbnail opens PicDetailActivity with flag 3, which edits that same
 * list in place; when it returns, the thumbnail row is rebuilt from the list. The add control is
 * hidden once five photos are attached, and the list is emptied in onDestroy.
 */
package com.beltarex.wyb.ui.bank;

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
import com.beltarex.wyb.util.ToolUtils;
import com.beltarex.wyb.util.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 添加个人求购
 * */
public class PersonalAddActivity extends BaseActivity implements View.OnClickListener{
	
	private static final int REQUEST_CODE_PICK_IMAGE = 1;
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
	private static final int REQUEST_CODE_EDIT_PIC = 3;
	/**
	 * PicDetailActivity reaches this same list through flag 3 and removes entries from it. Its
	 * order matches both the thumbnail tags and the img index used on upload.
	 */
	public static ArrayList<String> pics = new ArrayList<String>();
	
	private Button mBtnNext;
	private Button mBtnBack;
	private Button mBtnAddPhoto;
	private EditText mEtContent;
	private LinearLayout mLyoutPhotos;
	private View mAddPicView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_add);
		findView();
		// Restores the camera target path, because the activity can be recreated while the camera
		// app is open, and onActivityResult needs tempFile to find the captured image.
		if (savedInstanceState != null) {
			tempFile = (File) savedInstanceState.getSerializable("tempFile");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("tempFile", tempFile);
	}
	
	private void findView(){
		((TextView)findViewById(R.id.tv_title)).setText("添加");
		
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
		
		this.mLyoutPhotos = (LinearLayout) findViewById(R.id.ll_pics);
		this.mBtnBack = (Button)findViewById(R.id.btn_back);
		this.mBtnNext = (Button)findViewById(R.id.btn_right);
		this.mBtnAddPhoto = (Button) findViewById(R.id.btn_add_photo);
		this.mAddPicView = findViewById(R.id.fl_add_pic);
		
		this.mEtContent = (EditText) findViewById(R.id.et_content);
		
		findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);
		mBtnNext.setText("完成");
		mBtnNext.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		
		mBtnAddPhoto.setOnClickListener(this);
		// The add-photo button opens this menu on a plain click too, because onClick calls
		// showContextMenu.
		this.registerForContextMenu(mBtnAddPhoto);
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 1 and 2 are matched in onContextItemSelected: 1 for the camera, 2 for the
		// album.
		menu.add(0, 1, 0, "相机");  
		menu.add(0, 2, 0, "相册");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			getImageFromCamera() ;
		    break;
		case 2:
			getImageFromAlbum();
			break;
		}

		return true;
		
	}
	
	protected void getImageFromAlbum(){
		Intent intent = new Intent(Intent.ACTION_PICK);
		// 如果朋友们要限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型"
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}
	
	protected void getImageFromCamera(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// The timestamp gives each capture its own file name. The camera writes the full image
			// here through EXTRA_OUTPUT, so the result branch reads this file rather than the
			// returned Intent.
			this.tempFile = new File("/mnt/sdcard/wyb/temp/" + System.currentTimeMillis() + ".jpg");
			Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
		}else{
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
		}
	}
	private File tempFile;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// resultCode is not checked. Instead, a null data Intent from the album is skipped, and a
		// capture is only used if the target file has content.
		if(requestCode == REQUEST_CODE_PICK_IMAGE){
			// 从相册返回的数据
			if (data != null) {
				ContentResolver resolver = getContentResolver();
				// 照片的原始资源地址
				Uri originalUri = data.getData();
				try {
					// 使用ContentProvider通过URI获取缩小后的图片
					Bitmap photo = ToolUtils.getSmallBitmap(resolver, originalUri);
					if (photo != null) {
						saveAndUpdateUI(photo);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else if(requestCode == REQUEST_CODE_CAPTURE_CAMEIA){
			// File.length() is 0 when the file does not exist, so a capture that wrote nothing
			// adds no photo.
			if(tempFile != null && tempFile.length() > 0){
				Bitmap bmap = ToolUtils.getSmallBitmap(tempFile.getAbsolutePath());
				saveAndUpdateUI(bmap);
			}
		}else if(requestCode == REQUEST_CODE_EDIT_PIC){
			// PicDetailActivity may have removed entries, so the row is rebuilt from pics, which
			// makes each tag equal its list index again. For example, deleting index 1 from
			// [a,b,c] leaves [a,c] tagged 0 and 1.
			mLyoutPhotos.removeAllViews();
			View view;
			ImageView mIvImge;
			for(int i = 0 , size = pics.size() ; i < size ; i ++){
				view = View.inflate(this, R.layout.item_add_photo, null);
				mIvImge = (ImageView) view.findViewById(R.id.iv_img);
				BitmapUtils bitmapUtils = new BitmapUtils(this);
				bitmapUtils.display(mIvImge, pics.get(i));
				mIvImge.setTag(i);
				mLyoutPhotos.addView(view);
				
				mIvImge.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PersonalAddActivity.this , PicDetailActivity.class);
						intent.putExtra("index", (Integer)v.getTag());
						intent.putExtra("flag", 3);
						startActivityForResult(intent, REQUEST_CODE_EDIT_PIC);
					}
				});
			}
			
			// Shows the add control again once deletions bring the count below five.
			if(pics.size() == 5){
				mAddPicView.setVisibility(View.GONE);
			}else{
				mAddPicView.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Saves a shrunk copy under a new timestamped path, which is the file PicDetailActivity
	 * deletes on removal. It then adds a thumbnail tagged with its index and appends the path to
	 * pics.
	 */
	private void saveAndUpdateUI(Bitmap photo) {
		// 将图片显示到UI界面上
		String path = "/mnt/sdcard/wyb/pic/" + System.currentTimeMillis() + ".jpg";
		ToolUtils.saveBitmap2file(photo, path);
		
		View view = View.inflate(this, R.layout.item_add_photo, null);
		ImageView mIvImge = (ImageView) view.findViewById(R.id.iv_img);
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(mIvImge, path);
		// The tag is set before the path is added, so size() here equals the new entry's index.
		// With two photos already attached, the third gets tag 2.
		mIvImge.setTag(pics.size());
		
		mLyoutPhotos.addView(view);
		pics.add(path);
		
		// At five photos the add control is hidden, so the screen offers no way to add a sixth.
		if(pics.size() == 5){
			mAddPicView.setVisibility(View.GONE);
		}
		mIvImge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalAddActivity.this , PicDetailActivity.class);
				intent.putExtra("index", (Integer)v.getTag());
				intent.putExtra("flag", 3);
				startActivityForResult(intent, REQUEST_CODE_EDIT_PIC);
			}
		});
	}

	private String content;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			this.content = mEtContent.getText().toString();
			// Only non-empty text is submitted; photos alone are not enough.
			if(content != null && !content.equals("")){
				addPersonalProduct();
			}else{
				Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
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
	
	private void addPersonalProduct(){
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", content);
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		// Each photo becomes a file part named by its position, so with the five-photo cap the
		// names run from img0 to img4.
		for(int i = 0 ; i < pics.size() ; i++){
			params.addBodyParameter("img"+ i, new File(pics.get(i)));
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.FIN_DEMAND_APPLY_PATH, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				JSONObject obj = JSON.parseObject(result);
				// A Ret of 1 counts as success: result code 3 is returned to the caller and the
				// screen closes. Any other value shows the server's Retdesc text and keeps the
				// screen open.
				if(obj.getInteger("Ret") == 1){
					Toast.makeText(getApplicationContext(), "提交数据成功,请耐心等待!", Toast.LENGTH_SHORT).show();
					setResult(3);
					PersonalAddActivity.this.finish();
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
	
	@Override
	protected void onDestroy() {
		// Empties the shared list so the next visit to this screen starts with no photos.
		pics.clear();
		super.onDestroy();
	}

}
