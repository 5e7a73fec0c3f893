package com.ralreno.onloc.activity;

import com.ralreno.oncon.R;

/** Task feedback (push 1007/1012/1013); the server sends no task data with the push. */
public class TaskFeebackListActivity extends OnlocTextActivity {
    @Override
    protected int titleRes() {
        return R.string.w_title_task_feedback;
    }

    @Override
    protected String text() {
        return "";
    }
}
