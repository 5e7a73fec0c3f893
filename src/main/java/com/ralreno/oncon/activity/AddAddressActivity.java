package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;

import unnamed.AddressItem;
import unnamed.ApiResult;
import unnamed.ServerConfig;
import unnamed.StringUtils2;

/**
 * Adds a delivery address, or edits the one given as "addressData"; the area comes from
 * SettingAreaActivity (result 10001, "areaInfo" and "areaCode").
 */
public class AddAddressActivity extends BaseActivity {
    private AddressItem address;
    private EditText nameEdit;
    private EditText mobileEdit;
    private TextView areaView;
    private EditText detailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_add_address);
        TitleView title = (TitleView) findViewById(R.id.title);
        title.setTitle(getString(R.string.delivery_address));
        title.setRightValue(getString(R.string.save));
        nameEdit = (EditText) findViewById(R.id.name_ET);
        mobileEdit = (EditText) findViewById(R.id.mobile_ET);
        areaView = (TextView) findViewById(R.id.area_TV);
        detailEdit = (EditText) findViewById(R.id.detail_ET);
        address = (AddressItem) getIntent().getSerializableExtra("addressData");
        if (address == null) {
            address = new AddressItem();
        } else {
            nameEdit.setText(address.name);
            mobileEdit.setText(address.mobile);
            areaView.setText(address.areaInfo);
            detailEdit.setText(address.detail);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.area_TV) {
            startActivityForResult(new Intent(this, SettingAreaActivity.class), 1);
        } else if (id == R.id.common_title_TV_right) {
            address.name = nameEdit.getText().toString().trim();
            address.mobile = mobileEdit.getText().toString().trim();
            address.detail = detailEdit.getText().toString().trim();
            if (StringUtils2.isEmpty(address.name) || StringUtils2.isEmpty(address.mobile)
                    || StringUtils2.isEmpty(address.areaCode) || StringUtils2.isEmpty(address.detail)) {
                toastToMessage(R.string.address_incomplete);
                return;
            }
            showProgressDialog(R.string.wait, false);
            new Thread(new Runnable() {
                public void run() {
                    ApiResult result = new ServerConfig(AddAddressActivity.this).saveAddress(address);
                    hideProgressDialog();
                    if ("0".equals(result.getStatus())) {
                        finish();
                    } else {
                        toastToMessage(StringUtils2.isEmpty(result.getDesc()) ? getString(R.string.fail) : result.getDesc());
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 10001 && data != null) {
            address.areaInfo = data.getStringExtra("areaInfo");
            address.areaCode = data.getStringExtra("areaCode");
            areaView.setText(address.areaInfo);
        }
    }
}
