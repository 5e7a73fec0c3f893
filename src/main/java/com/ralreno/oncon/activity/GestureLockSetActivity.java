package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import unnamed.AppLifecycleManager;

/**
 * Gesture lock setting, the step after the user guide (LoadingActivity). Mode -1 is off, 0 locks
 * at start and after 5 minutes away, 1 locks only when the app asks for it (see LockGuardFragment).
 * Then the main screen opens (with this screen's extras); turning the lock on first opens
 * LockPatternActivity, which asks for a new pattern when none is saved and then opens the main screen.
 */
public class GestureLockSetActivity extends Activity {
	private static final String PREFS = "gesture_lock";
	private static final int[] MODES = { -1, 0, 1 };
	private static final int[] LABELS = { R.string.gesture_lock_off, R.string.gesture_lock_always,
			R.string.gesture_lock_required };

	public static int getLockMode() {
		return MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("mode", -1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.gesture_lock_title);
		RadioGroup group = new RadioGroup(this);
		int current = getLockMode();
		for (int i = 0; i < MODES.length; i++) {
			RadioButton button = new RadioButton(this);
			button.setId(i + 1);
			button.setText(LABELS[i]);
			group.addView(button);
			if (MODES[i] == current) {
				button.setChecked(true);
			}
		}
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int mode = MODES[checkedId - 1];
				getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("mode", mode).apply();
				Intent main = AppLifecycleManager.getMainActivityIntent(GestureLockSetActivity.this);
				if (getIntent().getExtras() != null) {
					main.putExtras(getIntent().getExtras());
				}
				if (mode == -1) {
					startActivity(main);
				} else {
					Intent lock = new Intent(GestureLockSetActivity.this, LockPatternActivity.class);
					lock.putExtras(main);
					lock.putExtra("activity", main.getComponent().getClassName());
					startActivity(lock);
				}
				finish();
			}
		});
		setContentView(group);
	}
}
