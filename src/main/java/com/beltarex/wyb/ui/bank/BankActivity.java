/*
 * Lists the products of one category chosen by the integer "flag" extra, which sets the title and
 * is also sent as "type" to the product list endpoint. Products returned in Data are appended to
 * the pis list that BankAdapter also holds, and the adapter is refreshed. Tapping a row hands that
 * ProductInfo to MoneyDetailActivity through its static pi field, together with the same flag.
 * Category 4 also shows a right-hand button that opens PersonalAcitvity, and a flag outside 1 to 4
 * finishes the screen.
 */
package com.beltarex.wyb.ui.bank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.beltarex.wyb.adapter.BankAdapter;
import com.beltarex.wyb.model.ProductInfo;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.Config;

import java.util.ArrayList;
import java.util.List;

public class BankActivity extends BaseActivity implements View.OnClickListener {

	private ListView mLvBank;
	private Button mBtnBack;
	private Button mBtnNext;
	/**
	 * -1 until findView reads the extra; 1 to 4 select a category.
	 */
	private int flag = -1;
	/**
	 * The same list instance is given to BankAdapter, so items appended in getList are what the
	 * list view shows.
	 */
	private List<ProductInfo> pis = new ArrayList<ProductInfo>();
	private BankAdapter bankAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank);
		findView();
		setTitle();
		getList();
	}

	private void findView() {
		// The intent must carry extras; if "flag" is absent getInt yields 0, which setTitle treats
		// as unknown and finishes.
		flag = getIntent().getExtras().getInt("flag");
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		mLvBank = (ListView) findViewById(R.id.lv_list_view);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		bankAdapter = new BankAdapter(this, pis);
		mLvBank.setAdapter(bankAdapter);

		mBtnBack.setOnClickListener(this);
		
		// 设置ListView监听事件
		mLvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// pi must be set before the start, because MoneyDetailActivity finishes at once
				// when pi is null.
				MoneyDetailActivity.pi = pis.get(position);
				Intent intent = new Intent(BankActivity.this,
						MoneyDetailActivity.class);
				intent.putExtra("flag", flag);
				startActivity(intent);
			}
		});
	}

	/**
	 * 给标题赋值
	 */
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
			findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
			// The right button is bound only for category 4, so the btn_right case in onClick can
			// only be reached here.
			mBtnNext = (Button) findViewById(R.id.btn_right);
			findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);
			mBtnNext.setText("个性定制");// 设置按钮的值
			mBtnNext.setOnClickListener(this);
			break;
		default:
			finish();
			break;
		}
	}

	private void getList() {
		showDialog();
		RequestParams params = new RequestParams();// 请求参数
		// The category goes out as its decimal string, e.g. flag 3 becomes "3".
		params.addBodyParameter("type", flag + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.PALM_BANK_LIST,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj = JSON.parseObject(result);
						if (obj.getInteger("Ret") == 1) {// 验证信息成功
							String data = obj.getString("Data");
							List<ProductInfo> ps = JSON.parseArray(data,
									ProductInfo.class);
							// Items are appended, not replaced; getList runs once per onCreate, so
							// pis starts empty each time.
							if (ps != null && ps.size() > 0) {
								for (ProductInfo pi : ps) {
									pis.add(pi);
								}
							}
							bankAdapter.setData(pis);
							bankAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getApplicationContext(),
									obj.getString("Retdesc"), Toast.LENGTH_SHORT)
									.show();
						}
						// The progress dialog is closed on both server outcomes, and onFailure
						// closes it as well.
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
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			Intent intent = new Intent(this, PersonalAcitvity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
