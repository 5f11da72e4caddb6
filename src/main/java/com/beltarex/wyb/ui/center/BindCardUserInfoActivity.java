/*
 * Collects the cardholder's name and ID number, a card type and a bank, then opens the credit-card
 * or savings-card binding screen with them. onCreate reads the isFirstBindCard, forgetPass and
 * fromPay extras before binding views, because initDataInfo and the later forwarding depend on
 * them. validate fills the name and act_id fields that the submit branch then forwards. When
 * fromPay is set, the next screen is started for result with request 99. A result code of 99 from
 * it makes this screen return 99 and finish, so the result travels back up the chain.
 */
package com.beltarex.wyb.ui.center;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvanor.wyb.R;
import com.beltarex.wyb.App;
import com.beltarex.wyb.ui.BaseActivity;
import com.beltarex.wyb.util.IDCard;

/**
 * 绑定银行卡-持卡人信息
 *
 */

public class BindCardUserInfoActivity extends BaseActivity implements View.OnClickListener {

    // 返回上一总页面
    private Button mBtnBack;
    // 持卡人身份证号码
    private EditText mEtUserCard;
    // 持卡人名称
    private EditText mEtUserName;
    /**
     * Stays 0 until a context-menu item is picked, so an unpicked type takes the savings-card
     * branch on submit and uses banks_o for the bank list.
     */
    private int cardType;// 卡类型1信用卡2储蓄卡
    /**
     * When false, the name is prefilled from the caller and locked, so the cardholder can only
     * type the ID number.
     */
    private boolean isFirstBindCard = false;
    private boolean forgetPass = false;
    private TextView mTvCardType;

    private Button mBtnNext;
    private String name;
    private String act_id;
    private TextView mTvStartBank;
    private String bankid;
    /**
     * Chooses between startActivityForResult(…, 99) and a plain startActivity for the next screen,
     * and is forwarded to it.
     */
    private boolean fromPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_card_step_2);
        // These extras must be read before initDataInfo runs, since it branches on
        // isFirstBindCard.
        isFirstBindCard = getIntent().getBooleanExtra("isFirstBindCard", false);
        forgetPass = getIntent().getBooleanExtra("forgetPass", false);
        fromPay = getIntent().getBooleanExtra("fromPay", false);
        findView();
        initDataInfo();
    }

    private void initDataInfo() {
        if (!isFirstBindCard) {

            // This local shadows the name field, so the field is only set later by validate from
            // the edit text's contents.
            String name = getIntent().getStringExtra("name");

            mEtUserName.setText(name);
            // Disabling the field keeps the forwarded name equal to the caller's value on later
            // binds.
            mEtUserName.setEnabled(false);
        }
    }

    private void findView() {
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("绑定银行卡");
        findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
        findViewById(R.id.fl_right).setVisibility(View.INVISIBLE);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mEtUserName = (EditText) findViewById(R.id.et_user_name);
        mEtUserCard = (EditText) findViewById(R.id.et_user_card);
        mTvCardType = (TextView) findViewById(R.id.tv_card_type);
        mBtnNext = (Button) findViewById(R.id.btn_submit);
        mTvStartBank = (TextView) findViewById(R.id.tv_start_bank);
        mBtnBack.setOnClickListener(this);
        mTvStartBank.setOnClickListener(this);
        mTvCardType.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        // Lets the card-type label open the menu built in onCreateContextMenu; onClick triggers it
        // with showContextMenu.
        registerForContextMenu(mTvCardType);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids 1 and 2 double as the cardType codes that onContextItemSelected stores.
        menu.add(0, 1, 0, "信用卡");
        menu.add(0, 2, 0, "储蓄卡");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                cardType = 1;
                mTvCardType.setText("信用卡");
                break;
            case 2:
                cardType = 2;
                mTvCardType.setText("储蓄卡");
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Builds a bottom dialog with one button per entry of the given string array; tapping a button
     * stores its bank name in bankid and shows it on the bank label.
     */
    public void showBankSelected(int bankResource) {
        final Dialog dialog = new Dialog(this, R.style.NoDialogTitleDialog);
        dialog.setContentView(R.layout.dialog_bank_selected);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button mBtnCancle = (Button) dialog.findViewById(R.id.btn_dailog_cancle);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sizes the dialog to 90% of the display width; for example, a 1080-pixel-wide display
        // gives 972.
        lp.width = (int) (display.getWidth() * 0.9);
        window.setAttributes(lp);
        LinearLayout mLyoutCards = (LinearLayout) dialog.findViewById(R.id.ll_cards);
        String[] banks = getResources().getStringArray(bankResource);
        for (String bankName : banks) {
            View v = View.inflate(this, R.layout.item_card_selected_btn, null);
            Button btn = (Button) v.findViewById(R.id.btn_card_selected);
            btn.setText(bankName);
            // The tag carries the bank name into the shared click listener, so bankid holds the
            // displayed name, not a separate code.
            btn.setTag(bankName);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    bankid = (String) v.getTag();
                    mTvStartBank.setText(bankid);
                }
            });
            mLyoutCards.addView(v);
        }
        mBtnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (validate()) {
                    if (cardType == 1) {
                        // Resets the map held by App before entering the credit-card flow.
                        App.getInstance().setMap(null);
                        Intent intent = new Intent(this, BindCreditCardActivity.class);
                        intent.putExtra("isFirstBindCard", isFirstBindCard);
                        intent.putExtra("forgetPass", forgetPass);
                        intent.putExtra("name", name);
                        intent.putExtra("act_id", act_id);
                        intent.putExtra("fromPay", fromPay);
                        if (fromPay) {
                            startActivityForResult(intent, 99);
                        } else {
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(this, BindSaveCardActivity.class);
                        intent.putExtra("isFirstBindCard", isFirstBindCard);
                        intent.putExtra("forgetPass", forgetPass);
                        intent.putExtra("name", name);
                        intent.putExtra("act_id", act_id);
                        intent.putExtra("fromPay", fromPay);
                        // Only the savings branch forwards bank_id; it is null if no bank was
                        // chosen.
                        intent.putExtra("bank_id", bankid);
                        if (fromPay) {
                            startActivityForResult(intent, 99);
                        } else {
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.tv_card_type://卡类型
                v.showContextMenu();
                break;
            case R.id.tv_start_bank://弹出银行选择框
                // The bank list depends on the current cardType, so choosing the type first
                // changes which banks are offered.
                if (cardType == 1) {
                    showBankSelected(R.array.banks);
                } else {
                    showBankSelected(R.array.banks_o);
                }
                break;
            case R.id.btn_back://返回
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 99 is the one used for both binding screens when fromPay is set; passing 99 on
        // lets the caller that started this screen finish too.
        if (requestCode == 99 && resultCode == 99) {
            setResult(99);
            finish();
        }

    }

    /**
     * Checks the fields in order (name, then ID) and shows at most one toast per call; returns
     * true only when IDCard.IDCardValidate returns "SUCCESS".
     */
    private boolean validate() {
        boolean valid = false;
        name = mEtUserName.getText().toString();
        if (name != null && !"".equals(name)) {
            // Upper-casing turns a lowercase check letter such as a trailing "x" into "X" before
            // validation, and the upper-cased value is what gets forwarded.
            act_id = mEtUserCard.getText().toString().toUpperCase();
            if (act_id != null && !"".equals(act_id)) {
                String res = IDCard.IDCardValidate(act_id);
                if (!res.equals("SUCCESS")) {
                    // The validator's non-success return string is itself the message shown to the
                    // user.
                    Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    valid = true;
                }
            } else {
                Toast.makeText(getApplicationContext(), "请输入持卡人身份证号",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "请输入持卡人姓名",
                    Toast.LENGTH_SHORT).show();
        }
        return valid;
    }
}
