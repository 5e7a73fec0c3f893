package com.ralreno.onloc.activity;

import com.ralreno.oncon.R;

/** Tasks (push 1008); the server sends no task data with the push. */
public class TaskListActivity extends OnlocTextActivity {
    @Override
    protected int titleRes() {
        return R.string.w_title_task_list;
    }

    @Override
    protected String text() {
        return "";
    }
}
