package com.ralreno.onloc.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.onloc.ability.InfoCollectAbility;
import com.ralreno.onloc.adapter.SelfControlInfoAdapter;
import com.ralreno.onloc.entry.ExtInfoCollect;
import com.ralreno.onloc.entry.InfoCollect;
import com.ralreno.onloc.widget.SelfControlInfoListView;

/**
 * The information-collection form (push 1025, or a record's edit button): extras "_ID" ("1" to
 * edit), "modelID" (the template, none for the general form), "NID" (the record's row) and
 * "infoNum" (its id). The place is located as the form opens; photos come back from the camera
 * (request 200102, extras "path" and "fromViewName"); the title's right button saves the record
 * as not submitted yet (states "1").
 */
public class InfoOfCollAddUpdateActivity extends BaseActivity {
    private InfoCollectAbility ability;
    private String modelID;
    private long nid;

    @Override
    public void initAbility() {
        ability = new InfoCollectAbility(this);
        ability.initDatabase();
        mAbility = ability;
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_info_coll_add_update);
    }

    @Override
    public void initViews() {
        TitleView title = (TitleView) findViewById(R.id.title);
        title.setTitle(getString(R.string.w_title_info_collect));
        title.setRightValue(getString(R.string.w_info_coll_save));
        modelID = getIntent().getStringExtra("modelID");
        boolean edit = "1".equals(getIntent().getStringExtra("_ID"));
        nid = edit ? Long.parseLong(getIntent().getStringExtra("NID")) : 0;
        String infoNum = getIntent().getStringExtra("infoNum");
        SelfControlInfoAdapter adapter = new SelfControlInfoAdapter(this);
        adapter.setList(ability.editData(nid, modelID, TextUtils.isEmpty(modelID), nid,
                TextUtils.isEmpty(infoNum) ? "0" : infoNum));
        ((SelfControlInfoListView) findViewById(R.id.info_coll_form)).setAdapter(adapter);
    }

    @Override
    public void setValues() {
        ability.startLocationListener();
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void setKeyCodeBackAnim() {
    }

    @Override
    protected void onDestroy() {
        ability.stopLocationListener();
        ability.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200102 && resultCode == RESULT_OK && data != null) {
            ability.readPhotoInfo(data.getStringExtra("path"), data.getStringExtra("fromViewName"));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (view.getId() == R.id.common_title_TV_right) {
            InfoCollect data = ability.getBean4Save();
            data.setStates("1");
            if (nid != 0) {
                data.setNid(String.valueOf(nid));
                data.setId(getIntent().getStringExtra("infoNum"));
            }
            boolean saved = ability.save(data, modelID);
            if (saved && data.getInfoTemplateList().getInfoTemplateList() != null) {
                for (ExtInfoCollect field : data.getInfoTemplateList().getInfoTemplateList()) {
                    saved &= ability.saveCustomInfo(data.getId(), field);
                }
            }
            Toast.makeText(this, saved ? R.string.w_info_coll_saved : R.string.w_info_coll_save_fail, Toast.LENGTH_SHORT).show();
            if (saved) {
                ability.stopLocationListener();
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
