package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.GestureLockSetActivity;
import com.ralreno.oncon.activity.LockPatternActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.application.MyApplication;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import unnamed.AccountManager;
import unnamed.LockPatternStore;

@RunWith(RobolectricTestRunner.class)
public class LockLogoutTest extends FlowTest {
    static final int[] PATTERN = {0, 1, 2, 5};

    /** With no saved pattern, drawing it twice saves it and opens the requested screen. */
    @Test
    public void patternDrawnTwiceIsSavedAndOpensTheScreen() throws Exception {
        Intent intent = new Intent(app, LockPatternActivity.class).putExtra("activity", FragmentMainActivity.class.getName());
        Activity lock = Robolectric.buildActivity(LockPatternActivity.class, intent).setup().get();
        draw(lock, PATTERN);
        assertEquals(lock.getString(R.string.f_confirm_new_pwd), ((TextView) lock.findViewById(R.id.memo)).getText().toString());
        draw(lock, PATTERN);
        assertEquals(FragmentMainActivity.class, nextActivity());
        assertTrue(lock.isFinishing());
        assertTrue(new LockPatternStore(app).getSavedPattern().length() > 0);
    }

    /** Set after the guide: turning the lock on goes through the lock screen, and the main screen still gets the start's extras. */
    @Test
    public void lockTurnedOnAfterTheGuideKeepsTheStartsExtras() throws Exception {
        Intent start = new Intent(app, GestureLockSetActivity.class).putExtra("menu_tag", "tab_contacts");
        Activity set = Robolectric.buildActivity(GestureLockSetActivity.class, start).setup().get();
        set.findViewById(2).performClick();
        Intent lock = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(LockPatternActivity.class.getName(), lock.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(LockPatternActivity.class, lock).setup().get();
        draw(screen, PATTERN);
        draw(screen, PATTERN);
        Intent main = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(FragmentMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("tab_contacts", main.getStringExtra("menu_tag"));
    }

    /** The tab locks at start, not on a quick return, and again after 5 minutes away. */
    @Test
    public void tabLocksAtStartAndAfterFiveMinutesAway() throws Exception {
        app.getSharedPreferences("gesture_lock", Context.MODE_PRIVATE).edit().putInt("mode", 0).commit();
        Activity set = Robolectric.buildActivity(LockPatternActivity.class).setup().get();
        draw(set, PATTERN);
        draw(set, PATTERN);
        ActivityController<FragmentMainActivity> tab = Robolectric.buildActivity(FragmentMainActivity.class).setup();
        assertEquals(LockPatternActivity.class, nextActivity());
        ActivityController<LockPatternActivity> lock = Robolectric.buildActivity(LockPatternActivity.class).setup();
        draw(lock.get(), PATTERN);
        assertTrue(lock.get().isFinishing());
        lock.pause().stop().destroy();
        tab.pause().resume();
        idleFor(100);
        assertNull(shadowOf(app).getNextStartedActivity());
        tab.pause();
        MyApplication.getInstance().lastResumeTime = new Date(System.currentTimeMillis() - 6 * 60 * 1000);
        tab.resume();
        assertEquals(LockPatternActivity.class, nextActivity());
    }

    /** The lock's "go2login": logoutInBackground ends on the login screen, the session and pattern gone. */
    @Test
    public void go2loginLogsOutToTheLoginScreen() throws Exception {
        AccountManager.getInstance().setAccount("zhangsan");
        AccountManager.getInstance().setSessionToken("t1");
        MyApplication.getInstance().preferences.setLoginState("1");
        app.getSharedPreferences("lock_pattern", Context.MODE_PRIVATE).edit().putString("pattern", "x").commit();
        Activity lock = Robolectric.buildActivity(LockPatternActivity.class).setup().get();
        lock.findViewById(R.id.go2login).performClick();
        assertEquals(LoginActivity.class, nextActivity());
        assertEquals("", AccountManager.getInstance().getAccount());
        assertEquals("", AccountManager.getInstance().getSessionToken());
        assertEquals("0", MyApplication.getInstance().preferences.getLoginState());
        assertEquals("", new LockPatternStore(app).getSavedPattern());
    }

    /** Exit: back and confirm on the login screen send com.exit.app, which closes the screens. */
    @Test
    public void exitBroadcastClosesTheScreens() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(waitFor(() -> login.isFinishing() && main.isFinishing()));
    }

    /** Draws the cells (row*3+column) on the lock screen's pattern view, as a finger would. */
    static void draw(Activity lock, int... cells) {
        View view = lock.findViewById(R.id.lpv_lock);
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 900, 900);
        }
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = size * (cells[i] % 3 + 0.5f), y = size * (cells[i] / 3 + 0.5f);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
