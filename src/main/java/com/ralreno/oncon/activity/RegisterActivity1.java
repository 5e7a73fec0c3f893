package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;

import unnamed.ApiResult;
import unnamed.ServiceClient;
import unnamed.StringUtils2;

/**
 * First step of register, find password, change mobile or third-party bind (extras "third_party",
 * "isChangeMobile"; FindPasswordActivity for "isfind"): the mobile number, for which the server sends
 * an SMS code; then the code step (RegisterActivity2) with "coutryCode" and "mobile".
 */
public class RegisterActivity1 extends BaseActivity {
    protected TextView countryCodeView;
    protected EditText mobileEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.register1);
        boolean thirdParty = getIntent().getBooleanExtra("third_party", false);
        boolean changeMobile = getIntent().getBooleanExtra("isChangeMobile", false);
        ((TitleView) findViewById(R.id.title)).setTitle(getString(isFind() ? R.string.find_password
                : changeMobile ? R.string.change_mobile : thirdParty ? R.string.third_party_bind : R.string.register));
        countryCodeView = (TextView) findViewById(R.id.coutryTV);
        mobileEdit = (EditText) findViewById(R.id.mobile_ET);
    }

    /** Whether this is the find-password flow. */
    protected boolean isFind() {
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.common_title_TV_left:
                finish();
                break;
            case R.id.coutryTV:
                startActivityForResult(new Intent(this, CountryCodeActivity.class), 3018);
                break;
            case R.id.next:
                final String countryCode = countryCodeView.getText().toString();
                final String mobile = mobileEdit.getText().toString().trim();
                if (StringUtils2.isEmpty(mobile)) {
                    toastToMessage(getString(R.string.please_enter) + getString(R.string.mobile));
                    break;
                }
                final String prefix = countryCode.replace("+", "00");
                showProgressDialog(R.string.wait, false);
                new Thread(new Runnable() {
                    public void run() {
                        ApiResult sent = new ServiceClient(RegisterActivity1.this)
                                .sendVerifyCode("0086".equals(prefix) ? mobile : prefix + mobile);
                        hideProgressDialog();
                        if ("0".equals(sent.getStatus())) {
                            Intent next = new Intent(RegisterActivity1.this, RegisterActivity2.class);
                            next.putExtras(getIntent());
                            next.putExtra("coutryCode", countryCode);
                            next.putExtra("mobile", mobile);
                            next.putExtra("isfind", isFind());
                            startActivity(next);
                        } else {
                            toastToMessage(StringUtils2.isEmpty(sent.getDesc()) ? getString(R.string.send_verifycode_fail) : sent.getDesc());
                        }
                    }
                }).start();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3018 && resultCode == RESULT_OK && data != null && data.hasExtra("key_country_code")) {
            countryCodeView.setText(data.getStringExtra("key_country_code"));
        }
    }
}
