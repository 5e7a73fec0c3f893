package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import backend.AccountArea;
import com.bumptech.glide.load.model.ModelLoader;
import com.ralreno.oncon.activity.AboutActivity;
import com.ralreno.oncon.activity.AccountAndSafeActivity;
import com.ralreno.oncon.activity.AddAddressActivity;
import com.ralreno.oncon.activity.AddFriendActivity;
import com.ralreno.oncon.activity.LanguageChangeActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.activity.PersonalContactSettingActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.SelfInfoActivity;
import com.ralreno.oncon.activity.SettingActivity;
import com.ralreno.oncon.activity.SettingRecGoodsActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.service.AppStatusService;
import com.ralreno.oncon.service.MyService;
import com.ralreno.oncon.service.NewRecommendAttentionService;
import com.ralreno.oncon.service.SyncPersonalContactService;
import com.ralreno.oncon.activity.RegisterActivity1;
import com.ralreno.oncon.activity.RegisterActivity2;
import com.ralreno.oncon.activity.RegisterActivity3;
import com.ralreno.oncon.activity.SettingAreaActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.WorkNoLoginActivity;
import com.ralreno.oncon.activity.connections.PrivateConfigActivity;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.AccountManager;
import unnamed.AddressItem;
import unnamed.AesCipher;
import unnamed.AppConfig;
import unnamed.ApiResult;
import unnamed.AppConstants;
import unnamed.CustomDialog;
import unnamed.ImagePathConfig;
import unnamed.ServerAddressStore;
import unnamed.StringUtils2;
import unnamed.TelecomVerifyRequest;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends FlowTest {

    /** The next started activity's intent, checked against the expected screen. */
    Intent next(Class<?> screen) throws Exception {
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** From the login screen's link (register or find password): the mobile step sends a code, the code step opens. */
    RegisterActivity2 codeStep(int link, String mobile) throws Exception {
        saveAddresses();
        new StartLoginTest.Login(null).screen.findViewById(link).performClick();
        Intent first = waitFor(() -> shadowOf(app).getNextStartedActivity());
        Activity step1 = open((Class<? extends Activity>) Class.forName(first.getComponent().getClassName()), first);
        ((EditText) step1.findViewById(R.id.mobile_ET)).setText(mobile);
        step1.findViewById(R.id.next).performClick();
        return open(RegisterActivity2.class, next(RegisterActivity2.class));
    }

    String code(String mobile) {
        return server.area(AccountArea.class).smsCode(mobile);
    }

    /** Code, then nickname and own password; the new user logs in and reaches the main screen. */
    @Test
    public void registerWithTheSmsCodeMakesAUserWhoLogsIn() throws Exception {
        RegisterActivity2 verify = codeStep(R.id.login_Btn_register, "13900000009");
        ((EditText) verify.findViewById(R.id.check_code_ET)).setText(code("13900000009"));
        verify.findViewById(R.id.confirm).performClick();
        RegisterActivity3 profile = open(RegisterActivity3.class, next(RegisterActivity3.class));
        assertEquals(1, server.count("login"));
        ((EditText) profile.findViewById(R.id.nickname_ET)).setText("Newbie");
        ((EditText) profile.findViewById(R.id.password_ET)).setText("my-secret");
        ((EditText) profile.findViewById(R.id.confirm_password_ET)).setText("my-secret");
        profile.findViewById(R.id.next).performClick();
        next(FragmentMainActivity.class);
        assertEquals(2, server.count("login"));
        assertEquals("Newbie", server.area(AccountArea.class).userOfMobile("13900000009").optString("nickname"));
        assertEquals("my-secret", server.area(AccountArea.class).userOfMobile("13900000009").optString("password"));
        assertEquals("13900000009", AccountManager.getInstance().getMobile());
    }

    /** A wrong code is refused and nothing is registered; resend asks for a new code; the carrier's one-key register (a stand-in) fails. */
    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        RegisterActivity2 verify = codeStep(R.id.login_Btn_register, "13900000008");
        String sent = code("13900000008");
        ((EditText) verify.findViewById(R.id.check_code_ET)).setText(sent.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.confirm).performClick();
        assertNotNull(waitFor(() -> verify.getString(R.string.fail).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(server.area(AccountArea.class).userOfMobile("13900000008"));
        assertEquals(0, server.count("login"));
        verify.findViewById(R.id.resendTV).performClick();
        assertNotNull(waitFor(() -> server.count("send_verify_code") == 2));
        verify.findViewById(R.id.onekey_register).performClick();
        assertNotNull(waitFor(() -> verify.getString(R.string.onekey_register_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, server.count("login"));
    }

    /** Find password: the code of a known mobile lets the user set a new password, which then logs in. */
    @Test
    public void findPasswordByCodeLogsIn() throws Exception {
        RegisterActivity2 verify = codeStep(R.id.login_TV_Btn_findpwd, "13800000002");
        ((EditText) verify.findViewById(R.id.check_code_ET)).setText(code("13800000002"));
        verify.findViewById(R.id.confirm).performClick();
        Intent step3 = next(RegisterActivity3.class);
        assertEquals(0, step3.getIntExtra("isFind", 1));
        RegisterActivity3 profile = open(RegisterActivity3.class, step3);
        ((EditText) profile.findViewById(R.id.password_ET)).setText("new-pass");
        ((EditText) profile.findViewById(R.id.confirm_password_ET)).setText("other");
        profile.findViewById(R.id.next).performClick();
        assertNotNull(waitFor(() -> profile.getString(R.string.password_not_match).equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) profile.findViewById(R.id.confirm_password_ET)).setText("new-pass");
        profile.findViewById(R.id.next).performClick();
        next(FragmentMainActivity.class);
        assertEquals("u1002", AccountManager.getInstance().getUserId());
        new StartLoginTest.Login(null).as("lisi", "new-pass");
        next(FragmentMainActivity.class);
    }

    /** Work number and password open the main screen; a wrong password shows the server's message. */
    @Test
    public void workNumberLogin() throws Exception {
        saveAddresses();
        WorkNoLoginActivity screen = open(WorkNoLoginActivity.class, null);
        ((EditText) screen.findViewById(R.id.workno_et)).setText("1003");
        ((EditText) screen.findViewById(R.id.workno_pwd_et)).setText("bad");
        screen.findViewById(R.id.login_btn).performClick();
        assertNotNull(waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) screen.findViewById(R.id.workno_pwd_et)).setText("ww@pass");
        screen.findViewById(R.id.login_btn).performClick();
        next(FragmentMainActivity.class);
        assertEquals("u1003", AccountManager.getInstance().getUserId());
    }

    /** Region, province, city, county; the result carries the names and the county's code. */
    @Test
    public void pickAreaReturnsNamesAndCode() throws Exception {
        SettingAreaActivity picker = open(SettingAreaActivity.class, null);
        ListView list = picker.findViewById(R.id.list);
        for (String name : new String[] {"North China", "Beijing", "Beijing City", "Haidian"}) {
            int at = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                at = name.equals(((unnamed.AreaItem) list.getAdapter().getItem(i)).name) ? i : at;
            }
            list.performItemClick(null, at, at);
        }
        assertTrue(picker.isFinishing());
        assertEquals(10001, shadowOf(picker).getResultCode());
        assertEquals("North China Beijing Beijing City Haidian", shadowOf(picker).getResultIntent().getStringExtra("areaInfo"));
        assertEquals("110108", shadowOf(picker).getResultIntent().getStringExtra("areaCode"));
        assertFalse(shadowOf(picker).getResultIntent().hasExtra("missing"));
    }
    /** Logs in as zhangsan from the login screen. */
    void loginAsZhangsan() throws Exception {
        saveAddresses();
        new StartLoginTest.Login(null).as("zhangsan", "123456");
        next(FragmentMainActivity.class);
    }

    /** The location-monitor row shows for a user the server allows, its switch is saved there; auto-update flips locally; exit (keep-data box unticked) broadcasts com.exit.app. */
    @Test
    public void settingsHub() throws Exception {
        loginAsZhangsan();
        SettingActivity settings = open(SettingActivity.class, null);
        View locRow = settings.findViewById(R.id.setting_loc_moniter_switch);
        assertNotNull(waitFor(() -> server.count("get_loc_moniter_switch") == 1));
        Thread.sleep(500); // the page's own read of the switch comes back first
        idleFor(10);
        assertEquals(View.VISIBLE, locRow.getVisibility());
        locRow.performClick();
        View locToggle = settings.findViewById(R.id.togglebutton_loc_moniter_switch);
        assertNotNull(waitFor(() -> locToggle.isSelected()));
        assertEquals(1, server.count("set_loc_moniter_switch"));
        boolean autoUpdate = MyApplication.getInstance().preferences.isAutoUpdateOn();
        settings.findViewById(R.id.setting_auto_update).performClick();
        idleFor(10);
        assertEquals(!autoUpdate, MyApplication.getInstance().preferences.isAutoUpdateOn());
        assertEquals(!autoUpdate, settings.findViewById(R.id.togglebutton_auto_update).isSelected());
        settings.findViewById(R.id.setting_exit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Dialog exit = waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog ? ShadowDialog.getLatestDialog() : null);
        tap(exit, settings.getString(R.string.confirm));
        assertNotNull(waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.exit.app".equals(i.getAction()))));
        assertEquals("", AccountManager.getInstance().getSessionToken());
    }

    /** About: the About screen shows the app's name and version. */
    @Test
    public void aboutShowsTheVersion() throws Exception {
        open(SettingActivity.class, null).findViewById(R.id.setting_about).performClick();
        Activity about = open(AboutActivity.class, next(AboutActivity.class));
        View shown = ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("OnCon 1.0", ((android.widget.TextView) shown).getText().toString());
    }

    /** Private config: the screen's title back button closes it. */
    @Test
    public void privateConfigClosesOnTheTitlesBackButton() throws Exception {
        open(SettingActivity.class, null).findViewById(R.id.setting_private_config).performClick();
        PrivateConfigActivity config = open(PrivateConfigActivity.class, next(PrivateConfigActivity.class));
        assertTrue(config.findViewById(R.id.common_title_TV_left).performClick());
        assertTrue(config.isFinishing());
    }

    /** Change account: confirming logs out (login state "0", no token) and leaves the page. */
    @Test
    public void changeAccountLogsOut() throws Exception {
        loginAsZhangsan();
        SettingActivity settings = open(SettingActivity.class, null);
        settings.findViewById(R.id.setting_exit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        tap(waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog ? ShadowDialog.getLatestDialog() : null),
                settings.getString(R.string.confirm));
        assertNotNull(waitFor(() -> shadowOf(app).getNextStartedActivity()));
        assertEquals("0", MyApplication.getInstance().preferences.getLoginState());
        assertEquals("", AccountManager.getInstance().getSessionToken());
    }

    /** Delivery addresses, from the user's own info: the list, a long-press delete on the server, an add with a picked area. */
    @Test
    public void deliveryAddresses() throws Exception {
        loginAsZhangsan();
        open(SelfInfoActivity.class, null).findViewById(R.id.self_info_address).performClick();
        SettingRecGoodsActivity list = open(SettingRecGoodsActivity.class, next(SettingRecGoodsActivity.class));
        ListView rows = list.findViewById(R.id.All_Rec_List);
        assertNotNull(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNotNull(waitFor(() -> rows.getAdapter().getCount() == 1 && server.count("delete_address") == 1));
        list.findViewById(R.id.common_title_TV_right).performClick();
        AddAddressActivity add = open(AddAddressActivity.class, next(AddAddressActivity.class));
        ((EditText) add.findViewById(R.id.name_ET)).setText("Li Lei");
        ((EditText) add.findViewById(R.id.mobile_ET)).setText("13700000007");
        ((EditText) add.findViewById(R.id.detail_ET)).setText("5 West Lake Road");
        add.findViewById(R.id.area_TV).performClick();
        Intent picker = next(SettingAreaActivity.class);
        shadowOf(add).receiveResult(picker, 10001, new Intent().putExtra("areaInfo", "East China Zhejiang Hangzhou Xihu").putExtra("areaCode", "330106"));
        add.findViewById(R.id.common_title_TV_right).performClick();
        assertNotNull(waitFor(() -> add.isFinishing()));
        ListView again = open(SettingRecGoodsActivity.class, null).findViewById(R.id.All_Rec_List);
        assertNotNull(waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2));
        assertEquals("Li Lei", ((AddressItem) again.getAdapter().getItem(1)).name);
        assertEquals("330106", ((AddressItem) again.getAdapter().getItem(1)).areaCode);
    }
    /** Change mobile from settings: the new number's code and the password move the account; the relogin dialog shows. */
    @Test
    public void changeMobileFromSettings() throws Exception {
        loginAsZhangsan();
        open(SettingActivity.class, null).findViewById(R.id.setting_accountandsafe).performClick();
        open(AccountAndSafeActivity.class, next(AccountAndSafeActivity.class)).findViewById(R.id.account_change_mobile).performClick();
        RegisterActivity1 step1 = open(RegisterActivity1.class, next(RegisterActivity1.class));
        ((EditText) step1.findViewById(R.id.mobile_ET)).setText("13900000005");
        step1.findViewById(R.id.next).performClick();
        RegisterActivity2 verify = open(RegisterActivity2.class, next(RegisterActivity2.class));
        ((EditText) verify.findViewById(R.id.check_code_ET)).setText(code("13900000005"));
        ((EditText) verify.findViewById(R.id.password_ET)).setText("123456");
        verify.findViewById(R.id.confirm).performClick();
        assertNotNull(waitFor(() -> "The mobile number is changed, please log in again".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("u1001", server.area(AccountArea.class).userOfMobile("13900000005").optString("userid"));
        assertNull(server.area(AccountArea.class).userOfMobile("13800000001"));
    }
    /** Third-party bind: the code binds the mobile through DialogRequestHandler and the new account logs in. */
    @Test
    public void thirdPartyBindRegistersTheMobile() throws Exception {
        saveAddresses();
        ImagePathConfig.loginType = "6";
        RegisterActivity1 step1 = open(RegisterActivity1.class, new Intent(app, RegisterActivity1.class).putExtra("third_party", true));
        ((EditText) step1.findViewById(R.id.mobile_ET)).setText("13900000006");
        step1.findViewById(R.id.next).performClick();
        RegisterActivity2 verify = open(RegisterActivity2.class, next(RegisterActivity2.class));
        ((EditText) verify.findViewById(R.id.check_code_ET)).setText(code("13900000006"));
        verify.findViewById(R.id.confirm).performClick();
        next(RegisterActivity3.class);
        assertEquals(1, server.count("bind_third_party"));
        assertEquals("r13900000006", AccountManager.getInstance().getUserId());
    }

    /** After login the service fetches the recommended follows once a day. */
    @Test
    public void recommendedFollowsRefreshOncePerDay() throws Exception {
        loginAsZhangsan();
        Robolectric.buildService(NewRecommendAttentionService.class).create().startCommand(0, 1);
        assertNotNull(waitFor(() -> !StringUtils2.isEmpty(MyApplication.getInstance().preferences.getValue("13800000001"))));
        int fetched = server.count("get_recommend_attention");
        Robolectric.buildService(NewRecommendAttentionService.class).create().startCommand(0, 2);
        Thread.sleep(300);
        assertEquals(fetched, server.count("get_recommend_attention"));
    }

    /** A heartbeat alarm that finds no session token (or no network) still sets the next one. */
    @Test
    public void heartbeatAlarmKeepsTicking() throws Exception {
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idleFor(10);
        assertNotNull(alarms.peekNextScheduledAlarm());
        service.destroy();
    }

    /** A screen that stops while the app is in the background starts AppStatusService, which warns. */
    @Test
    public void leavingTheAppWarnsAgainstPhishing() throws Exception {
        Activity screen = Robolectric.buildActivity(SettingAreaActivity.class).setup().stop().get();
        Intent started = waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (AppStatusService.class.getName().equals(i.getComponent().getClassName())) {
                    return i;
                }
            }
            return null;
        });
        assertNotNull(started);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(process));
        Robolectric.buildService(AppStatusService.class, started).create().startCommand(0, 1);
        idleFor(1100);
        assertEquals(screen.getString(R.string.anti_phishing_memo), ShadowToast.getTextOfLatestToast());
    }

    /** A chosen language reaches the services; following the system again gives them the system's. */
    @Test
    public void servicesFollowTheChosenLanguage() throws Exception {
        Locale system = Locale.getDefault();
        try {
            LanguageChangeActivity languages = open(LanguageChangeActivity.class, null);
            ListView choices = (ListView) ((android.view.ViewGroup) languages.findViewById(android.R.id.content)).getChildAt(0);
            choices.performItemClick(null, 1, 1);
            Locale service = Robolectric.buildService(NewRecommendAttentionService.class).create().get().getResources().getConfiguration().getLocales().get(0);
            assertEquals(Locale.SIMPLIFIED_CHINESE, service);
            choices = (ListView) ((android.view.ViewGroup) open(LanguageChangeActivity.class, null).findViewById(android.R.id.content)).getChildAt(0);
            choices.performItemClick(null, 0, 0);
            service = Robolectric.buildService(NewRecommendAttentionService.class).create().get().getResources().getConfiguration().getLocales().get(0);
            assertEquals(system, service);
        } finally {
            Locale.setDefault(system);
        }
    }

    /** The sent code gives the account's login password; another code is refused. */
    @Test
    public void telecomSmsVerify() throws Exception {
        TelecomVerifyRequest telecom = new TelecomVerifyRequest(app);
        assertEquals("0", telecom.requestTelecomSmsCode("13800000003", "31", "CT").getStatus());
        String sent = code("13800000003");
        ApiResult wrong = telecom.verifyTelecomSmsCode("13800000003", sent.equals("000000") ? "111111" : "000000", "31", "CT");
        assertEquals("1", wrong.getStatus());
        ApiResult right = telecom.verifyTelecomSmsCode("13800000003", sent, "31", "CT");
        assertEquals("0", right.getStatus());
        assertEquals("ww@pass", right.getValue());
    }

    /** A contact QR code carried through login opens "add friend" for a number that is not a contact. */
    @Test
    public void qrCodeOfANewContactOpensAddFriend() throws Exception {
        saveAddresses();
        String qr = AesCipher.encrypt("13700000001,Wang Fang", AppConstants.QRCODE_KEY);
        new StartLoginTest.Login(new Intent(app, LoginActivity.class).putExtra("encryptInfo", qr)).as("zhangsan", "123456");
        open(FragmentMainActivity.class, next(FragmentMainActivity.class));
        Intent add = next(AddFriendActivity.class);
        assertEquals("Wang Fang", add.getStringExtra("qrcode_name"));
        assertTrue(add.getBooleanExtra("isQRCode", false));
    }

    /** The settings' cloud row: its switch is the per-user contact sync that the start reads; on starts the sync, off stops it. */
    @Test
    public void personalContactSyncSwitch() throws Exception {
        loginAsZhangsan();
        open(SettingActivity.class, null).findViewById(R.id.setting_yixincloud).performClick();
        PersonalContactSettingActivity screen = open(PersonalContactSettingActivity.class, next(PersonalContactSettingActivity.class));
        Switch sync = (Switch) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertFalse(sync.isChecked());
        while (shadowOf(app).getNextStartedService() != null || shadowOf(app).getNextStoppedService() != null) {
        }
        sync.performClick();
        assertTrue(MyApplication.getInstance().preferences.getBoolean("u1001_sync_personalcontact"));
        assertEquals(SyncPersonalContactService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        sync.performClick();
        assertFalse(MyApplication.getInstance().preferences.getBoolean("u1001_sync_personalcontact"));
        assertEquals(SyncPersonalContactService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** The settings' feedback row opens the feedback page that the server-address config names. */
    @Test
    public void feedbackRowOpensTheConfiguredPage() throws Exception {
        loginAsZhangsan();
        new ServerAddressStore(app, null).requestServerAddresses(false); // as the start does
        String page = server.url() + "/web/feedback.html";
        assertNotNull(waitFor(() -> page.equals(AppConfig.FEEDBACK_URL)));
        open(SettingActivity.class, null).findViewById(R.id.setting_feedback).performClick();
        assertEquals(page, next(WebViewActivity.class).getStringExtra("url"));
    }
}
