/*
 * Shows the mobile-bank menu, where four buttons all open BankActivity and differ only in the int
 * extra "flag", valued 1 to 4, passed with the intent.
 */
package com.beltarex.wyb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.ui.bank.BankActivity;

/**
 * PalfBankActivity 掌上银行
 */
public class PalfBankActivity extends BaseActivity implements View.OnClickListener {
	// 账户管理、绑定名片、申请贷款、理财产品
	private Button mBtnMoeny, mBtnCard, mBtnLoan, mBtnProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_palfm_bank);
		findView();
	}

	private void findView() {
		((TextView) findViewById(R.id.tv_title)).setText("掌上银行");
		mBtnMoeny = (Button) findViewById(R.id.btn_money);
		mBtnCard = (Button) findViewById(R.id.btn_card);
		mBtnLoan = (Button) findViewById(R.id.btn_loan);
		mBtnProduct = (Button) findViewById(R.id.btn_product);
		// The activity itself handles all four clicks and tells them apart by view id.
		mBtnMoeny.setOnClickListener(this);
		mBtnCard.setOnClickListener(this);
		mBtnLoan.setOnClickListener(this);
		mBtnProduct.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An id not listed here does nothing.
		switch (v.getId()) {
		case R.id.btn_money:
			// Each case builds a new intent; only the flag value distinguishes them, so adding a
			// section means a new id case with a new flag value.
			Intent intentMoney = new Intent(this, BankActivity.class);
			intentMoney.putExtra("flag", 1);//账户管理
			startActivity(intentMoney);
			break;
		case R.id.btn_card:
			Intent intentCard = new Intent(this, BankActivity.class);
			intentCard.putExtra("flag", 2);//绑定名片
			startActivity(intentCard);
			break;
		case R.id.btn_loan:
			Intent intentLoan = new Intent(this, BankActivity.class);
			intentLoan.putExtra("flag", 3);//申请贷款
			startActivity(intentLoan);
			break;
		case R.id.btn_product:
			Intent intentProduct = new Intent(this, BankActivity.class);
			intentProduct.putExtra("flag", 4);//理财产品
			startActivity(intentProduct);
			break;
		}
	}
}
