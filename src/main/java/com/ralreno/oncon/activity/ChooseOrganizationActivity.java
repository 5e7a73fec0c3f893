package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

import unnamed.AccountManager;
import unnamed.ApiEndpoints;
import unnamed.ApiResult;
import unnamed.AppSyncHelper;
import unnamed.Company;
import unnamed.OrgListAdapter;
import unnamed.SelectedOrgs;

/**
 * Choose the company shown in the app centre (tap on its name): the user's companies from the
 * server, the current one ticked; a tap makes it the app centre's company and syncs its apps.
 */
public class ChooseOrganizationActivity extends Activity {
    private final ArrayList<Company> companies = new ArrayList<Company>();
    private OrgListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.choose_organization);
        ListView list = new ListView(this);
        setContentView(list);
        adapter = new OrgListAdapter(this, companies);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Company company = companies.get(position);
                MyApplication.getInstance().preferences.setCompany(company.id,
                        company.fullName == null || company.fullName.length() == 0 ? company.shortName : company.fullName);
                AppSyncHelper.sync();
                finish();
            }
        });
        new Thread() {
            @Override
            public void run() {
                final ApiResult result = new ApiEndpoints(ChooseOrganizationActivity.this)
                        .fetchCompanies(AccountManager.getInstance().getUserId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("0".equals(result.getStatus()) && result.getValue() != null) {
                            String current = MyApplication.getInstance().preferences.getCompanyId();
                            for (Object o : (java.util.List<?>) result.getValue()) {
                                Company c = (Company) o;
                                companies.add(c);
                                if (c.id != null && c.id.equals(current)) {
                                    SelectedOrgs.selectedMap.put(c.id, c);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }.start();
    }
}
