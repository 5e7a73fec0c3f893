package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LoadingActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.app.cnf.ui.ConfLiveActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.service.SynService;
import com.ralreno.oncon.widget.EditableSpinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.AccountManager;
import unnamed.ApiEndpoints;
import unnamed.AppConstants;
import unnamed.ImagePathConfig;

@RunWith(RobolectricTestRunner.class)
public class StartLoginTest extends FlowTest {

    /** First start: no server -> retry/exit dialog; retry once it is up -> its addresses are kept, login screen. */
    @Test
    public void firstStartRetriesTheServerAddressesThenOpensLogin() throws Exception {
        ApiEndpoints.baseUrl = CLOSED;
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        ApiEndpoints.baseUrl = server.url();
        tap(dialog, splash.getString(R.string.retry));
        assertEquals(LoginActivity.class, nextActivity());
        assertTrue(MyApplication.getInstance().preferences.isServerAddressReady());
        assertTrue(AppConstants.forcedToLogin);
        assertEquals(server.url(), ApiEndpoints.baseUrl);
    }

    /** Exit on the fail dialog closes the splash. */
    @Test
    public void exitOnTheFailDialogClosesTheSplash() throws Exception {
        ApiEndpoints.baseUrl = CLOSED;
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        tap(waitFor(() -> ShadowDialog.getLatestDialog()), splash.getString(R.string.exit));
        assertTrue(splash.isFinishing());
    }

    /** With saved addresses: the countdown runs down and enters when it ends. */
    @Test
    public void countdownEntersAfterFiveSeconds() throws Exception {
        saveAddresses();
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        TextView rest = splash.findViewById(R.id.restTime);
        idleFor(4000);
        assertTrue(rest.getText().toString().matches(splash.getString(R.string.rest_time_to_enter, 9).replace("9", "[01]")));
        assertNull(shadowOf(app).getNextStartedActivity());
        idleFor(1000);
        assertEquals(FragmentMainActivity.class, nextActivity());
        // browse mode: the main screen and its message tab open with nobody logged in
        assertTrue(Robolectric.buildActivity(FragmentMainActivity.class).setup().get().findViewById(R.id.im_list_empty).isShown());
    }

    /** A tap on restTime enters at once, and the 5 s timer does not enter a second time. */
    @Test
    public void skipTapEntersOnce() throws Exception {
        saveAddresses();
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        splash.findViewById(R.id.restTime).performClick();
        assertEquals(FragmentMainActivity.class, nextActivity());
        idleFor(6000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A later start with a saved account: auto-login straight to the main screen. */
    @Test
    public void savedAccountLogsInAutomatically() throws Exception {
        saveAddresses();
        AccountManager.getInstance().setAccount("zhangsan");
        AccountManager.getInstance().setPassword("123456");
        AccountManager.getInstance().setLoginType("0");
        MyApplication.getInstance().preferences.setLoginState("1");
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        splash.findViewById(R.id.restTime).performClick();
        assertEquals(FragmentMainActivity.class, nextActivity());
        assertEquals(1, server.count("login"));
    }

    /** The right password opens the main screen, syncs the contacts and is offered next time. */
    @Test
    public void loginEntersMainScreenAndSyncs() throws Exception {
        saveAddresses();
        new Login(null).as("zhangsan", "123456");
        assertEquals(FragmentMainActivity.class, nextActivity());
        Intent sync = waitFor(() -> shadowOf(app).getNextStartedService());
        while (sync != null && !SynService.class.getName().equals(sync.getComponent().getClassName())) {
            sync = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(SynService.class, sync).create().startCommand(0, 1);
        assertNotNull(waitFor(() -> "1".equals(AccountManager.getInstance().getSyncState())));
        assertEquals(1, server.count("sync_contacts"));
        assertEquals("zhangsan", new Login(null).username.getValue());
    }

    /** A video-conference link while the company forces the login: the login screen hands its room on, and the main screen joins that live conference. */
    @Test
    public void videoConferenceLinkJoinsTheRoomAfterTheForcedLogin() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("oncon://VideoConf?roomid=v5001")).setClass(app, LoadingActivity.class);
        Robolectric.buildActivity(LoadingActivity.class, link).setup();
        Intent login = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(AppConstants.forcedToLogin);
        new Login(login).as("zhangsan", "123456");
        Intent main = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(FragmentMainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(FragmentMainActivity.class, main).setup();
        Intent live = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(ConfLiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("v5001", live.getStringExtra("confid"));
    }

    /** A wrong password shows the server's message and stays. */
    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        saveAddresses();
        new Login(null).as("lisi", "nope");
        assertNotNull(waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** An empty password is asked for before any request. */
    @Test
    public void emptyPasswordIsAskedFor() throws Exception {
        saveAddresses();
        Login login = new Login(null);
        login.as("lisi", "");
        idleFor(100);
        assertEquals(login.screen.getString(R.string.please_enter) + login.screen.getString(R.string.password), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("login"));
    }

    /** Third party: the UMeng stand-in answers no login, so the screen stays and asks the server nothing. */
    @Test
    public void thirdPartyLoginThatIsCancelledStaysOnTheLoginScreen() throws Exception {
        saveAddresses();
        Login login = new Login(null);
        login.screen.findViewById(R.id.wechatIV).performClick();
        idleFor(1000);
        assertEquals("6", ImagePathConfig.loginType);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, server.count("login"));
        assertEquals(0, server.count("query_server_info"));
    }

    /** The login screen as a user drives it. */
    static class Login {
        final Activity screen;
        final EditableSpinner username;

        Login(Intent intent) {
            screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
            username = screen.findViewById(R.id.login_ES_username);
        }

        void as(String account, String password) {
            username.setValue(account);
            ((EditText) screen.findViewById(R.id.login_ET_password)).setText(password);
            screen.findViewById(R.id.login_TV_Btn_login).performClick();
        }
    }
}
