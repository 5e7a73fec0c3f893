package com.ralreno.onloc.activity;

import android.widget.ExpandableListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.onloc.ability.InfoCollectAbility;
import com.ralreno.onloc.adapter.InfoOfCollAdapter;

/** The collected records, newest first; each opens to its fields, pictures and edit/delete buttons. */
public class InfoOfCollListActivity extends BaseActivity {
    private InfoCollectAbility ability;
    private InfoOfCollAdapter adapter;

    @Override
    public void initAbility() {
        ability = new InfoCollectAbility(this);
        ability.initDatabase();
        mAbility = ability;
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_info_coll_list);
    }

    @Override
    public void initViews() {
        ((TitleView) findViewById(R.id.title)).setTitle(getString(R.string.w_title_info_collect));
        adapter = new InfoOfCollAdapter(this, ability);
        ((ExpandableListView) findViewById(R.id.info_coll_list)).setAdapter(adapter);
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
    protected void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        adapter.setMList(ability.getAllData());
        adapter.notifyDataSetChanged();
    }
}
