/*
 * Draws a breadcrumb trail of departments as a row of TextViews, with one child per entry in depts
 * at the same index. Adding an entry turns the previous last crumb into an underlined link.
 * Tapping an earlier crumb cuts the trail back to that crumb and reports the new current
 * department to onDeptChangeListener.
 */
package com.ralreno.onloc.locqry;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.locqry.data.DepartmentData;

import java.util.ArrayList;

/**
 * 机构指南控件
 */
public class ContactDeptGuideView extends LinearLayout {

    private ArrayList<DepartmentData> depts = new ArrayList<DepartmentData>();
    public OnDeptChangeListener onDeptChangeListener;

    public ContactDeptGuideView(Context context) {
        super(context);
        init();
    }

    public ContactDeptGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactDeptGuideView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ContactDeptGuideView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

    }

    /**
     * The crumb's idx tag is the list size before the add, which equals its child index because
     * depts and the child views grow together.
     */
    public void addDept(final DepartmentData dept) {
        String text = "";
        if (depts.size() == 0) {
            text = dept.deptab;
        } else {
            text = " > " + dept.deptab;
        }
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.setTextColor(Color.BLACK);
        tv.setText(text);
        tv.setTag(R.id.idx, depts.size());
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // For example, with the trail A > B > C, tapping B gives idx 1. The trail is
                // rebuilt by re-adding A and B, so B becomes the plain last crumb and A stays a
                // link. Tapping the last crumb does nothing.
                int idx = (Integer)view.getTag(R.id.idx);
                if (idx < (depts.size()-1)) {
                    ArrayList<DepartmentData> tmp = new ArrayList<DepartmentData>();
                    tmp.addAll(depts);
                    depts.clear();
                    removeAllViews();
                    for(int i=0;i<=idx;i++) {
                        addDept(tmp.get(i));
                    }
                    if (onDeptChangeListener != null) {
                        onDeptChangeListener.onDeptChange(getCurrDept());
                    }
                }
            }
        });
        // Restyles the old last crumb as a link, and only non-first crumbs keep the " > " prefix.
        if (depts.size() > 0) {
            int idx = depts.size() - 1;
            TextView linkTV = (TextView) getChildAt(idx);
            String _lastDeptText = "<font color='#18b4ed'><u>" + depts.get(idx).deptab + "</u></font>";
            if (idx != 0) {
                _lastDeptText = " > " + _lastDeptText;
            }
            linkTV.setText(Html.fromHtml(_lastDeptText));
        }
        depts.add(dept);
        this.addView(tv);
    }

    public DepartmentData getCurrDept() {
        // Throws when no department has been added yet.
        return depts.get(depts.size() - 1);
    }
    
    public interface OnDeptChangeListener {
        public void onDeptChange(DepartmentData currDept);
    }

}
