package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.R;

import unnamed.AppLifecycleManager;

/** Language choice: follow the system ("Default"), Chinese or English. */
public class LanguageChangeActivity extends Activity {
    private static final String[] LOCALES = {"Default", "zh_CN", "en_US"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.language_change);
        String[] names = {getString(R.string.follow_system), "简体中文", "English"};
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppLifecycleManager.setAppLocale(LanguageChangeActivity.this, LOCALES[position], position == 0);
                finish();
            }
        });
        setContentView(list);
    }
}
