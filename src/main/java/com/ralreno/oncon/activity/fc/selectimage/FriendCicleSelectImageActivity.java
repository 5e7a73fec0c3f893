package com.ralreno.oncon.activity.fc.selectimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Picks pictures (extras "channel", e.g. "mng_self_head", and "need_select", how many): the system's
 * picture chooser opens, and the chosen picture's uri comes back as the result's data.
 */
public class FriendCicleSelectImageActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra("need_select", 1) > 1);
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
