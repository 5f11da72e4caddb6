/*
 * Lists the signed-in user's personal customization requests and lets the user reply to one of
 * them with text or a picture. replyClick receives a view tagged with a PersonalProduct, stores
 * that item in pp and opens the reply bar. The send button or the picture menu then posts a reply
 * tied to pp's chat id, and the list is refreshed on success. Pictures come from the album or the
 * camera through onActivityResult; they are reduced by ToolUtils, written to a new file under the
 * sdcard pic folder and uploaded as the "img" part. The add button opens PersonalAddActivity, and
 * the list is reloaded when that screen returns result code 3.
 */
package com.beltarex.wyb.ui.bank;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvanor.wyb.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.beltarex.wyb.App;
import com.beltarex.wyb.adapter.PersonalCustomesizAdapter;
import com.beltarex.wyb.model.PersonalProduct;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.ToolUtils;
import com.beltarex.wyb.util.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人定制
 * 
 */
public class PersonalAcitvity extends BaseActivity implements View.OnClickListener {
	/**
	 * These three request codes tell apart, in onActivityResult, the three activities started for
	 * a result.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 1;
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
	private static final int REQUEST_CODE_ADD_APPLY = 3;

	private ListView mLvMain;
	private Button mBtnBack, mBtnNext, mBtnReply;
	private ImageView mIvAddPic;
	private LinearLayout mLyoutReplyEdit;
	private EditText mEtReply;
	private InputMethodManager imm;

	/**
	 * The request being replied to. Only replyClick sets it, and addReply reads its chatId, so a
	 * reply needs a prior replyClick.
	 */
	private PersonalProduct pp;

	/**
	 * Backing list shared with the adapter; it is cleared and refilled on each successful fetch.
	 */
	private List<PersonalProduct> pps = new ArrayList<PersonalProduct>();
	private PersonalCustomesizAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_customized);

		findView();
		listPersonalProduct();
	}

	private void findView() {
		// Kept to show the keyboard in replyClick and to hide it after a text reply is sent.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnNext = (Button) findViewById(R.id.btn_right);
		mBtnReply = (Button) findViewById(R.id.btn_reply);
		mLvMain = (ListView) findViewById(R.id.lv_list_view);
		mEtReply = (EditText) findViewById(R.id.et_reply);
		mIvAddPic = (ImageView) findViewById(R.id.btn_add_pic);
		mLyoutReplyEdit = (LinearLayout) findViewById(R.id.ll_reply_edit);

		((TextView) findViewById(R.id.tv_title)).setText("个性定制");
		findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);
		mBtnNext.setText("添加");
		mBtnNext.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		adapter = new PersonalCustomesizAdapter(this, pps);
		mLvMain.setAdapter(adapter);
		mBtnReply.setOnClickListener(this);
		mIvAddPic.setOnClickListener(this);

		// 注册上下文菜单
		registerForContextMenu(mIvAddPic);
	}

	/**
	 * 回复按钮的点击事件
	 * 
	 * @param view
	 */
	public void replyClick(View view) {
		// The tapped view must carry a PersonalProduct tag, or this cast throws a
		// ClassCastException.
		pp = (PersonalProduct) view.getTag();
		mLyoutReplyEdit.setVisibility(View.VISIBLE);
		// Focus is requested first so that the keyboard opens on the reply field.
		mEtReply.requestFocus();
		imm.showSoftInput(mEtReply, 0);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The item ids Menu.FIRST and Menu.FIRST + 1 are the values matched in
		// onContextItemSelected.
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "相机");
		menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "相册");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:// 相机
			getImageFromCamera();
			break;

		case Menu.FIRST + 1:// 相册
			getImageFromAlbum();
			break;
		}
		// Returns true for any item, so every selection counts as handled here.
		return true;
	}

	
	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	
	/**
	 * Holds the camera target between getImageFromCamera and onActivityResult; the capture intent
	 * writes the photo to this file through EXTRA_OUTPUT, and the result reads it back from there.
	 */
	private File tempFile;

	/**
	 * 利用系统自带的相机应用:拍照
	 */
	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// The name uses the current time in milliseconds, so each capture targets a new file,
			// such as /mnt/sdcard/wyb/temp/<millis>.jpg.
			tempFile = new File("/mnt/sdcard/wyb/temp/"
					+ System.currentTimeMillis() + ".jpg");
			Intent picIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			picIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(tempFile));
			startActivityForResult(picIntent, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 如果是直接从相册获取
		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			// When the picker returns no intent, nothing is loaded or uploaded.
			if (data != null) {
				ContentResolver resolver = getContentResolver();
				// 照片的原始资源地址
				if (data != null) {
					Uri originalUri = data.getData();
					try {
						// The picked image is loaded through the content resolver in reduced form
						// before upload; an IOException shows a read-failure notice instead.
						Bitmap photo = ToolUtils.getSmallBitmap(
								resolver, originalUri);
						// 得到bitmap后的操作
						if (photo != null) {
							saveAndUpdateUI(photo);
						}
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "读取图片失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {// 如果是调用相机拍照时
			// length() is 0 when the file is empty or was never written, so in that case no upload
			// happens.
			if (tempFile != null && tempFile.length() > 0) {
				Bitmap bmap = ToolUtils.getSmallBitmap(tempFile
						.getAbsolutePath());
				saveAndUpdateUI(bmap);
			}
		} else if (requestCode == REQUEST_CODE_ADD_APPLY && resultCode == 3) {
			listPersonalProduct();
		}
	}

	
	private void saveAndUpdateUI(Bitmap photo) {
		// The reduced bitmap goes to a fresh timestamped file, and addReply uploads that file
		// rather than the bitmap.
		String path = "/mnt/sdcard/wyb/pic/" + System.currentTimeMillis()
				+ ".jpg";
		ToolUtils.saveBitmap2file(photo, path);
		// Image replies pass an empty content string; when the type is "img", addReply sends only
		// the file.
		addReply("", "img", new File(path));
	}

	// 添加回复
	private void addReply(String content, String type, File file) {
		// chat_type decides the body: "img" adds a file part, and any other type adds a "content"
		// text field.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("chatId", pp.getChatId());
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		params.addBodyParameter("chat_type", type);
		// Calling equals on the literal also handles a null type without throwing.
		if ("img".equals(type)) {
			params.addBodyParameter("img", file);
		} else {
			params.addBodyParameter("content", content);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.FIN_DEMAND_REPPLY_PATH, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						if (obj.getInteger("Ret") == 1) {
							// 请求成功
							Toast.makeText(getApplicationContext(), "回复成功",
									Toast.LENGTH_SHORT).show();
							// The dialog is closed before listPersonalProduct opens its own, and
							// the reply field is cleared only after a successful post.
							stopDialog();
							listPersonalProduct();
							mEtReply.setText("");
						} else {
							stopDialog();
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "获取数据,请检查你的网络",
								Toast.LENGTH_SHORT).show();
						stopDialog();
					}

				});
	}

	/*
	 * 查看个人定制列表
	 */
	private void listPersonalProduct() {
		// Fetches all customization requests for the user and replaces pps with them; unlike the
		// other responses here, this one is read with the lowercase keys "ret", "data" and
		// "retdesc".
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.getInstance().getPersonId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.GET_FIN_DEMAND_PATH, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						JSONObject obj = JSON.parseObject(result);
						if (obj.getInteger("ret") == 1) {
							// 请求成功
							String res = obj.getString("data");
							// pps is cleared before parsing, so an empty or missing data array
							// empties the list on screen.
							pps.clear();
							List<PersonalProduct> temppps = JSON.parseArray(
									res, PersonalProduct.class);
							if (temppps != null && temppps.size() > 0) {
								for (PersonalProduct pp : temppps) {
									pps.add(pp);
								}
							}
							adapter.setData(pps);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getApplicationContext(),
									obj.getString("retdesc"),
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reply:
			String content = mEtReply.getText().toString();
			// Only non-empty text is sent. The reply bar is hidden and the keyboard dismissed as
			// soon as the request starts, without waiting for its result.
			if (content != null && !"".equals(content)) {
				addReply(content, "text", null);

				imm.hideSoftInputFromWindow(mEtReply.getWindowToken(), 0);
				mLyoutReplyEdit.setVisibility(View.GONE);
			} else {
				Toast.makeText(getApplicationContext(), "请输入回复内容",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_add_pic:
			// Opens the camera and album menu registered for this view in findView.
			v.showContextMenu();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			Intent intent = new Intent(this, PersonalAddActivity.class);
			// REQUEST_CODE_ADD_APPLY is 3, the code onActivityResult pairs with result code 3 to
			// reload the list.
			startActivityForResult(intent, REQUEST_CODE_ADD_APPLY);
			break;

		}
	}
}
