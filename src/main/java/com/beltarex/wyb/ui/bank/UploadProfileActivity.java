/*
 * Collects photos of documents and sends them, with the product id and user id, as a multipart
 * POST to one of two endpoints. A five-row list shows two image slots for each of four document
 * kinds and five optional extra slots. Tapping a slot records its tag in index and the view in
 * mImageView, then opens a camera/album menu; the returned picture is shrunk, saved to the cache
 * directory, and its path is stored in the field that index selects. Submitting runs validate,
 * which also reads the loan fields, and only then apply; the flag extra chooses the layout and the
 * request kind.
 */
package com.beltarex.wyb.ui.bank;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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

public class UploadProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that let onActivityResult tell an album pick from a camera capture.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;

    private Button mBtnBack;
    private Button mBtnSubmit;
    private EditText mEtLoanMoney;
    private EditText mEtLoanDate;
    private EditText mEtInvtCode;

    private ListView mLvMain;

    /**
     * Slot number (0 to 12) of the image last tapped. It is set in onClick and read later in
     * saveAndUpdateUI, after the picker or camera returns, so it must not change in between.
     */
    private int index;

    /**
     * Local paths of the saved slot images, null until chosen. Each numbered pair belongs to one
     * list row, and apply uploads only the non-empty ones.
     */
    private String idCardImg;
    private String idCardImg1;
    private String houseImg; // 房产证
    private String houseImg1;
    private String driverImg; // 行驶证
    private String driverImg1;
    private String inComeImg;// 收入证明
    private String inComeImg1;
    private String otherImg;// 其他
    private String otherImg1;
    private String otherImg2;
    private String otherImg3;
    private String otherImg4;

    /**
     * Filled by validate and read by apply, so validate must run first.
     */
    private String loanMoney;
    private String loanDate;

    /**
     * File the camera app is told to write to; it is checked and deleted in onActivityResult.
     */
    private File tempFile;

    /**
     * Image view of the tapped slot; the saved picture is shown in it.
     */
    private ImageView mImageView;

    private View mViewInvtCode;
    /**
     * Read from the launching intent's "flag" extra. A value of 2 adds the invitation code footer,
     * hides the loan fields and posts to the credit path; any other value requires loan amount and
     * date.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_profile);
        // The shared product holder must be set because apply reads pid from it; without it the
        // screen closes before any view is wired. The return keeps findView from running.
        if (MoneyDetailActivity.pi == null) {
            finish();
            return;
        }
        findView();
    }

    private void findView() {
        flag = getIntent().getExtras().getInt("flag");

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("提交申请资料");
        findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mLvMain = (ListView) findViewById(R.id.lv_list_view);
        mBtnBack.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);

        // The footer is added before setAdapter, which older ListView versions require.
        if (flag == 2) {
            mViewInvtCode = View.inflate(this, R.layout.item_invt_code, null);
            mEtInvtCode = (EditText) mViewInvtCode.findViewById(R.id.et_invtcode);
            mLvMain.addFooterView(mViewInvtCode);
        }
        mLvMain.setAdapter(new UiAdapter());

        // Registers the list for context menus; onClick opens the menu on the tapped image.
        registerForContextMenu(mLvMain);

        if (flag == 2) {
            findViewById(R.id.ll_load_info).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_load_info).setVisibility(View.VISIBLE);
            // These stay null when flag is 2, which is safe only because validate and apply read
            // them only when flag is not 2.
            mEtLoanMoney = (EditText) findViewById(R.id.et_load_money);
            mEtLoanDate = (EditText) findViewById(R.id.et_load_date);
        }

    }

    /**
     * Fixed five-row adapter: rows 0–3 are two-image document rows and row 4 holds the five extra
     * images. A fresh row is inflated on each call, so tags and listeners are attached again every
     * time.
     */
    private class UiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // The last row uses its own layout with five slots tagged 8 to 12, which follow the
            // document rows' 0 to 7.
            if (position == 4) {
                Log.e("AndroidRuntime", position + "other");
                view = View.inflate(UploadProfileActivity.this, R.layout.item_upload_profile_other, null);
                ImageView mIvImage = (ImageView) view.findViewById(R.id.iv_img);
                ImageView mIvImage1 = (ImageView) view.findViewById(R.id.iv_img1);
                ImageView mIvImage2 = (ImageView) view.findViewById(R.id.iv_img2);
                ImageView mIvImage3 = (ImageView) view.findViewById(R.id.iv_img3);
                ImageView mIvImage4 = (ImageView) view.findViewById(R.id.iv_img4);

                mIvImage.setTag(8);
                mIvImage.setOnClickListener(UploadProfileActivity.this);
                mIvImage1.setTag(9);
                mIvImage1.setOnClickListener(UploadProfileActivity.this);
                mIvImage2.setTag(10);
                mIvImage2.setOnClickListener(UploadProfileActivity.this);
                mIvImage3.setTag(11);
                mIvImage3.setOnClickListener(UploadProfileActivity.this);
                mIvImage4.setTag(12);
                mIvImage4.setOnClickListener(UploadProfileActivity.this);
            } else {
                view = View.inflate(UploadProfileActivity.this, R.layout.item_upload_profile, null);
                Log.e("AndroidRuntime", position + "");
                TextView mTvTitle = (TextView) view.findViewById(R.id.tv_profile_title);
                TextView mTvNeed = (TextView) view.findViewById(R.id.tv_profile_need);
                ImageView mIvImage = (ImageView) view.findViewById(R.id.iv_img);
                ImageView mIvImage1 = (ImageView) view.findViewById(R.id.iv_img1);
                // Tags are position*2 and position*2+1; for example, row 2 gives 4 and 5, which
                // saveAndUpdateUI maps to driverImg and driverImg1.
                mIvImage.setTag(position * 2);
                mIvImage.setOnClickListener(UploadProfileActivity.this);
                mIvImage1.setTag(position * 2 + 1);
                mIvImage1.setOnClickListener(UploadProfileActivity.this);
                view.setTag(mIvImage);

                setTitle(position, mTvTitle, mTvNeed);
                Log.e("AndroidRuntime", position + "");
            }

            return view;
        }

        /**
         * Sets only the title text for rows 0 to 3; any other position leaves both views as
         * inflated.
         */
        public void setTitle(int posiztion, TextView mTvTitle, TextView mTvNeed) {
            switch (posiztion) {
            case 0:
                mTvTitle.setText("点击上传\"身份证\"");

                break;
            case 1:
                mTvTitle.setText("点击上传\"房产证\"");

                break;
            case 2:
                mTvTitle.setText("点击上传\"行驶证\"");

                break;
            case 3:
                mTvTitle.setText("点击上传\"收入证明\"");

                break;

            default:
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_submit:
            // the invitation code field only exists for credit applications
            if (mEtInvtCode != null) {
                Log.e("AndroidRuntime", mEtInvtCode.getText().toString());
            }
            if (validate()) {
                apply();
            }
            break;

        // All slot image views share these ids across rows, so the tag, not the id, tells which
        // slot was tapped.
        case R.id.iv_img:
        case R.id.iv_img1:
        case R.id.iv_img2:
        case R.id.iv_img3:
        case R.id.iv_img4:
            index = (Integer) v.getTag();
            mImageView = (ImageView) v;
            // The menu items come from onCreateContextMenu, and the choice reaches
            // onContextItemSelected.
            v.showContextMenu();
            break;
        default:
            break;

        }
    }

    /**
     * Checks the required documents in a fixed order: ID, property, vehicle, income. Each needs at
     * least one of its two slots filled; the extra images are optional. The first failure shows
     * its toast and returns false, so only one message appears. Unless flag is 2, the loan amount
     * and date must then be non-empty; they are saved to fields for apply.
     */
    private boolean validate() {
        boolean valid = false;
        if (idCardImg != null && !"".equals(idCardImg) || idCardImg1 != null && !"".equals(idCardImg1)) {
            if (houseImg != null && !"".equals(houseImg) || houseImg1 != null && !"".equals(houseImg1)) {
                if (driverImg != null && !"".equals(driverImg) || driverImg1 != null && !"".equals(driverImg1)) {
                    if (inComeImg != null && !"".equals(inComeImg) || inComeImg1 != null && !"".equals(inComeImg1)) {
                        if (flag != 2) {
                            loanMoney = mEtLoanMoney.getText().toString();
                            if (isNotNull(loanMoney)) {
                                loanDate = mEtLoanDate.getText().toString();
                                if (isNotNull(loanDate)) {
                                    valid = true;
                                } else {
                                    Toast.makeText(getApplicationContext(), "请照贷款日期", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "请照贷款金额", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            valid = true;
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "请照收入证明", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请照行驶证", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "请照房产证", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "请照身份证", Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids 1 and 2 are the values onContextItemSelected switches on.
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
        // Returning true marks every item as handled, including unknown ids.
        return true;
    }

    protected void getImageFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");// 相片类型
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    protected void getImageFromCamera() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // A timestamped name in the app's external files directory; the capture intent is
            // given this file as its output target.
            tempFile = new File(getExternalFilesDir(null), System.currentTimeMillis() + ".jpg");
            Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            startActivityForResult(picIntent, REQUEST_CODE_CAPTURE_CAMEIA);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Treats both null and the empty string as missing.
     */
    private boolean isNotNull(String str) {

        return (str != null && !str.equals(""));
    }

    /**
     * Server field names are numbered from 2 for the second extra image, so otherImg1 maps to
     * other_img_name2.
     */
    private void addOtherImg(RequestParams params) {
        if (isNotNull(otherImg))
            params.addBodyParameter("other_img_name", new File(otherImg));
        if (isNotNull(otherImg1))
            params.addBodyParameter("other_img_name2", new File(otherImg1));
        if (isNotNull(otherImg2))
            params.addBodyParameter("other_img_name3", new File(otherImg2));
        if (isNotNull(otherImg3))
            params.addBodyParameter("other_img_name4", new File(otherImg3));
        if (isNotNull(otherImg4))
            params.addBodyParameter("other_img_name5", new File(otherImg4));
    }

    private void apply() {
        // Both callbacks call stopDialog, so the dialog shown here is closed on success and on
        // failure.
        showDialog();
        String url;
        RequestParams params = new RequestParams();
        params.addBodyParameter("pid", MoneyDetailActivity.pi.getPid());
        params.addBodyParameter("uid", App.getInstance().getPersonId());
        // The invitation code is only sent, and the footer only exists, when flag is 2.
        if (flag == 2) {
            params.addBodyParameter("invtcode", mEtInvtCode.getText().toString());
        }
        if (isNotNull(idCardImg))
            params.addBodyParameter("id_card_img_name", new File(idCardImg));
        if (isNotNull(idCardImg1))
            params.addBodyParameter("id_card_img_name1", new File(idCardImg1));
        if (isNotNull(driverImg))
            params.addBodyParameter("drivinglicense_img_name", new File(driverImg));
        if (isNotNull(driverImg1))
            params.addBodyParameter("drivinglicense_img_name1", new File(driverImg1));
        if (isNotNull(houseImg))
            params.addBodyParameter("propertycards_img_name", new File(houseImg));
        if (isNotNull(houseImg1))
            params.addBodyParameter("propertycards_img_name1", new File(houseImg1));
        if (isNotNull(inComeImg))
            params.addBodyParameter("income_img_name", new File(inComeImg));
        if (isNotNull(inComeImg1))
            params.addBodyParameter("income_img_name1", new File(inComeImg1));
        addOtherImg(params);
        if (flag == 2) {
            url = Config.CUSTOMER_CREIDTE_PATH;
        } else {
            params.addBodyParameter("loan_amount", loanMoney);
            params.addBodyParameter("loan_date", loanDate);
            url = Config.LOAN_APPLY_PATH;
        }

        HttpUtils http = new HttpUtils();
        // The response is JSON whose "Ret" equals 1 on success. Success shows a toast and closes
        // the screen; otherwise the server's "Retdesc" text is shown and the user can retry.
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                System.out.println(result);
                JSONObject obj = JSON.parseObject(result);
                if (obj.getInteger("Ret") == 1) {
                    System.out.println(obj.getString("Data"));
                    Toast.makeText(getApplicationContext(), "提交申请成功,请耐心等待!", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The album path decodes a reduced bitmap from the returned content Uri; a read error
        // shows a toast and leaves the slot unchanged.
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {// 相册
            if (data != null) {
                ContentResolver resolver = getContentResolver();
                if (data != null) {
                    Uri originalUri = data.getData();
                    try {
                        Bitmap photo = ToolUtils.getSmallBitmap(resolver, originalUri);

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
        } else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {// 相机
            // A zero length means the camera wrote nothing, as when the capture is cancelled, so
            // no slot is touched. The temporary file is deleted once it has been decoded, because
            // the saved copy in the cache dir is what gets uploaded.
            if (tempFile != null && tempFile.length() > 0) {
                Bitmap bmap = ToolUtils.getSmallBitmap(tempFile.getAbsolutePath());
                tempFile.delete();
                saveAndUpdateUI(bmap);
            }
        }
    }

    /**
     * Saves the bitmap under a timestamped name in the cache directory, shows it in the tapped
     * view, and stores the path in the slot that index selects. Any earlier file for that slot is
     * deleted first, so replacing a picture does not leave stale files.
     */
    private void saveAndUpdateUI(Bitmap photo) {
        String path = getCacheDir() + "/" + System.currentTimeMillis() + ".jpg";
        ToolUtils.saveBitmap2file(photo, path);

        BitmapUtils bitmapUtils = new BitmapUtils(this);
        bitmapUtils.display(mImageView, path);

        switch (index) {
        case 0:
            deleteImage(idCardImg);
            idCardImg = path;
            break;
        case 1:
            deleteImage(idCardImg1);
            idCardImg1 = path;
            break;
        case 2:
            deleteImage(houseImg);
            houseImg = path;
            break;
        case 3:
            deleteImage(houseImg1);
            houseImg1 = path;
            break;
        case 4:
            deleteImage(driverImg);
            driverImg = path;
            break;
        case 5:
            deleteImage(driverImg1);
            driverImg1 = path;
            break;
        case 6:
            deleteImage(inComeImg);
            inComeImg = path;
            break;
        case 7:
            deleteImage(inComeImg1);
            inComeImg1 = path;
            break;
        case 8:
            deleteImage(otherImg);
            otherImg = path;
            break;
        case 9:
            deleteImage(otherImg1);
            otherImg1 = path;
            break;
        case 10:
            deleteImage(otherImg2);
            otherImg2 = path;
            break;
        case 11:
            deleteImage(otherImg3);
            otherImg3 = path;
            break;
        case 12:
            deleteImage(otherImg4);
            otherImg4 = path;
            break;
        default:
            break;
        }
    }

    /**
     * Null or empty paths are skipped; the result of delete is not checked.
     */
    public void deleteImage(String path) {
        if (path != null && !"".equals(path)) {
            File f = new File(path);
            f.delete();
        }
    }
}
