package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.service.SynService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.AccountManager;
import unnamed.CategoryFragment;
import unnamed.MoreFragment;

/** The main screen's tabs, reached from the program's start: login, then the tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends FlowTest {

    /** Logs in as zhangsan, runs the contact sync the login starts, and returns the main screen. */
    FragmentMainActivity start() throws Exception {
        saveAddresses();
        new StartLoginTest.Login(null).as("zhangsan", "123456");
        Intent main = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(FragmentMainActivity.class.getName(), main.getComponent().getClassName());
        Intent sync = waitFor(() -> shadowOf(app).getNextStartedService());
        while (sync != null && !SynService.class.getName().equals(sync.getComponent().getClassName())) {
            sync = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(SynService.class, sync).create().startCommand(0, 1);
        assertNotNull(waitFor(() -> "1".equals(AccountManager.getInstance().getSyncState())));
        return Robolectric.buildActivity(FragmentMainActivity.class, main).setup().get();
    }

    static void tapTab(FragmentMainActivity main, String title) {
        assertTrue(tap(main.findViewById(R.id.main_tab_bar), title));
    }

    static Fragment shown(FragmentMainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** J-main-tabs and J-contacts-category: the built-in tabs; a tap on Contacts shows the company from the local contacts, Me the "me" tab. */
    @Test
    public void tabsSwitchByTapAndContactsShowTheCompany() throws Exception {
        FragmentMainActivity main = start();
        LinearLayout bar = main.findViewById(R.id.main_tab_bar);
        assertEquals(4, bar.getChildCount());
        tapTab(main, main.getString(R.string.tab_contacts));
        assertTrue(shown(main) instanceof CategoryFragment);
        assertNotNull(waitFor(() -> shows(shown(main).getView(), "Ralreno Tech")));
        tapTab(main, main.getString(R.string.tab_me));
        assertTrue(shown(main) instanceof MoreFragment);
    }
}
