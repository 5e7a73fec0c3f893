package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.AccountManager;
import unnamed.ContactDao;
import unnamed.DepartmentRecord;

/**
 * A company of the contacts tab (extras org_enter_code, org_enter_name): its departments from the
 * local contacts; a tap opens the department's members (MemberActivity).
 */
public class DepartmentActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ArrayList<DepartmentRecord> departments;
    private String enterCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterCode = getIntent().getStringExtra("org_enter_code");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleView title = new TitleView(this);
        title.setTitle(getIntent().getStringExtra("org_enter_name"));
        layout.addView(title);
        departments = new ContactDao(AccountManager.getInstance().getUserId()).findDepartments(enterCode);
        ArrayList<String> names = new ArrayList<String>();
        for (DepartmentRecord dept : departments) {
            names.add(dept.deptname + " (" + dept.memNum + ")");
        }
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
        layout.addView(list);
        setContentView(layout);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DepartmentRecord dept = departments.get(position);
        Intent intent = new Intent(this, MemberActivity.class);
        intent.putExtra("dep_enter_code", enterCode);
        intent.putExtra("dep_dep_id", dept.deptid);
        intent.putExtra("parent", dept.parentid);
        intent.putExtra("dep_name", dept.deptname);
        startActivity(intent);
    }
}
