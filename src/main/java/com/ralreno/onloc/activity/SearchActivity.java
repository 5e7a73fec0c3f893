package com.ralreno.onloc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;

/** Asks for a keyword and returns it under "name". */
public class SearchActivity extends BaseActivity {
    private EditText keyword;

    @Override
    public void initAbility() {
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_search);
    }

    @Override
    public void initViews() {
        keyword = (EditText) findViewById(R.id.search_keyword);
    }

    @Override
    public void setValues() {
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void setKeyCodeBackAnim() {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search_go) {
            setResult(RESULT_OK, new Intent().putExtra("name", keyword.getText().toString().trim()));
            finish();
        }
    }
}
