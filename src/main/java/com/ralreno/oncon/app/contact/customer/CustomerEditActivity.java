package com.ralreno.oncon.app.contact.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import org.json.JSONObject;

import unnamed.CustomerApi;
import unnamed.CustomerInfo;

/**
 * Adds a customer to a department of the customer directory, or edits the one passed as
 * "employee_key" (extras enter_code, dept_id, dept_name). A saved customer is returned as
 * "employee_key" with RESULT_OK to the caller (request 100 in CustomerTreeAdapter).
 */
public class CustomerEditActivity extends BaseActivity {
    EditText nameEdit, nicknameEdit, mobileEdit, emailEdit;
    private CustomerInfo customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customer = (CustomerInfo) getIntent().getSerializableExtra("employee_key");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleView title = new TitleView(this);
        title.setTitle(getIntent().getStringExtra("dept_name"));
        layout.addView(title);
        nameEdit = field(layout, R.string.detail_name, customer == null ? null : customer.name);
        nicknameEdit = field(layout, R.string.nickname, customer == null ? null : customer.nickname);
        mobileEdit = field(layout, R.string.mobile, customer == null ? null : customer.mobile);
        emailEdit = field(layout, R.string.detail_email, customer == null ? null : customer.email);
        Button save = new Button(this);
        save.setId(R.id.save);
        save.setText(R.string.save);
        save.setOnClickListener(this);
        layout.addView(save);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, int hint, String value) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setText(value);
        layout.addView(edit);
        return edit;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
        if (v.getId() != R.id.save) {
            return;
        }
        final CustomerInfo edited = new CustomerInfo();
        if (customer != null) {
            edited.id = customer.id;
            edited.sex = customer.sex;
            edited.operateFlag = customer.operateFlag;
        }
        edited.deptId = customer != null && customer.deptId != null ? customer.deptId : getIntent().getStringExtra("dept_id");
        edited.name = nameEdit.getText().toString().trim();
        edited.nickname = nicknameEdit.getText().toString().trim();
        edited.mobile = mobileEdit.getText().toString().trim();
        edited.email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(edited.name)) {
            toastToMessage(R.string.detail_name);
            return;
        }
        showProgressDialog(R.string.wait, false);
        new Thread() {
            public void run() {
                CustomerApi api = new CustomerApi(CustomerEditActivity.this);
                final JSONObject answer = customer == null ? api.addCustomer(edited) : api.updateCustomer(edited);
                hideProgressDialog();
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (answer != null && "0".equals(answer.optString("status"))) {
                            edited.id = answer.optString("client_id", edited.id);
                            Intent data = new Intent();
                            data.putExtra("employee_key", edited);
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            toastToMessage(answer == null ? getString(R.string.fail) : answer.optString("desc"));
                        }
                    }
                });
            }
        }.start();
    }
}
