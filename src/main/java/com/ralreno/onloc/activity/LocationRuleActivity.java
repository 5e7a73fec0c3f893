package com.ralreno.onloc.activity;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.receiver.LocationRule;

/** The location rule in force. */
public class LocationRuleActivity extends OnlocTextActivity {
    @Override
    protected int titleRes() {
        return R.string.w_title_location_rule;
    }

    @Override
    protected String text() {
        LocationRule rule = MyApplication.getInstance().preferences.getLocationRule();
        if (rule == null) {
            return getString(R.string.w_location_rule_none);
        }
        return getString(R.string.w_location_rule_text, rule.getDayStartTime(), rule.getDayEndTime(),
                rule.getInterval() / 1000);
    }
}
