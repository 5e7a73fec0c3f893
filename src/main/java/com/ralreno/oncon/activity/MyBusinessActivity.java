package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.TitleView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import unnamed.CustomerApi;
import unnamed.CustomerInfo;
import unnamed.CustomerTreeAdapter;
import unnamed.DeptNode;

/**
 * The customer directory (my business, opened from the contacts tab): a department's
 * sub-departments and customers (list_customer_dept), from the top ("0") down; a tap on a
 * department opens it. A customer's edit button opens CustomerEditActivity (request 100); a saved
 * edit reloads the department.
 */
public class MyBusinessActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TitleView title;
    private ListView list;
    private DeptNode dept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        title = new TitleView(this);
        layout.addView(title);
        list = new ListView(this);
        list.setId(android.R.id.list);
        list.setOnItemClickListener(this);
        layout.addView(list);
        setContentView(layout);
        dept = new DeptNode();
        dept.id = "0";
        dept.name = getString(R.string.org_category_right);
        load();
    }

    private void load() {
        title.setTitle(dept.name);
        final DeptNode shown = dept;
        new Thread() {
            public void run() {
                JSONObject answer = new CustomerApi(MyBusinessActivity.this).listDeptCustomers(shown.id);
                final ArrayList<Object> rows = new ArrayList<Object>();
                JSONArray depts = answer == null ? null : answer.optJSONArray("dept_list");
                for (int i = 0; depts != null && i < depts.length(); i++) {
                    DeptNode node = new DeptNode();
                    node.id = depts.optJSONObject(i).optString("dept_id");
                    node.parentId = depts.optJSONObject(i).optString("parent_id");
                    node.name = depts.optJSONObject(i).optString("dept_name");
                    rows.add(node);
                }
                JSONArray customers = answer == null ? null : answer.optJSONArray("customer_list");
                for (int i = 0; customers != null && i < customers.length(); i++) {
                    JSONObject c = customers.optJSONObject(i);
                    CustomerInfo customer = new CustomerInfo();
                    customer.id = c.optString("client_id");
                    customer.name = c.optString("client_name");
                    customer.nickname = c.optString("client_nickname");
                    customer.sex = c.optString("client_sex");
                    customer.mobile = c.optString("mphone");
                    customer.email = c.optString("email");
                    customer.deptId = c.optString("dept_id");
                    customer.operateFlag = c.optString("operate_flag");
                    rows.add(customer);
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (answer == null) {
                            toastToMessage(R.string.fail);
                        }
                        CustomerTreeAdapter adapter = new CustomerTreeAdapter(MyBusinessActivity.this, rows);
                        adapter.deptId = shown.id;
                        adapter.deptName = shown.name;
                        adapter.enterCode = MyApplication.getInstance().preferences.getEnterCode();
                        list.setAdapter(adapter);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof DeptNode) {
            dept = (DeptNode) item;
            load();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            load();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
