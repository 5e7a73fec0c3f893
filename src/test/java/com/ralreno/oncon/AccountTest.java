package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import backend.AccountArea;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.RegisterActivity1;
import com.ralreno.oncon.activity.RegisterActivity2;
import com.ralreno.oncon.activity.RegisterActivity3;
import com.ralreno.oncon.activity.SettingAreaActivity;
import com.ralreno.oncon.activity.WorkNoLoginActivity;
import java.io.InputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import unnamed.AccountManager;
import unnamed.ImageUrl;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends FlowTest {

    /**
     * Head images (HeadImageView loads unnamed.ImageUrl) have no Glide loader until HeadImageGlideModule is
     * joined (LIB's job); here they load nothing, which shows the placeholder.
     */
    @Before
    public void noHeadImages() {
        Glide.get(app).register(ImageUrl.class, InputStream.class, new ModelLoaderFactory<ImageUrl, InputStream>() {
            public ModelLoader<ImageUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return (model, width, height) -> null;
            }

            public void teardown() {
            }
        });
    }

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

    /** J-register-verify and J-register-profile: code, then nickname; the new user logs in and reaches the main screen. */
    @Test
    public void registerWithTheSmsCodeMakesAUserWhoLogsIn() throws Exception {
        RegisterActivity2 verify = codeStep(R.id.login_Btn_register, "13900000009");
        ((EditText) verify.findViewById(R.id.check_code_ET)).setText(code("13900000009"));
        verify.findViewById(R.id.confirm).performClick();
        RegisterActivity3 profile = open(RegisterActivity3.class, next(RegisterActivity3.class));
        assertEquals(1, server.count("login"));
        ((EditText) profile.findViewById(R.id.nickname_ET)).setText("Newbie");
        profile.findViewById(R.id.next).performClick();
        next(FragmentMainActivity.class);
        assertEquals(2, server.count("login"));
        assertEquals("Newbie", server.area(AccountArea.class).userOfMobile("13900000009").optString("nickname"));
        assertEquals("13900000009", AccountManager.getInstance().getMobile());
    }

    /** J-register-verify: a wrong code is refused, nothing is registered, and a resent code works. */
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
        assertNotNull(waitFor(() -> !sent.equals(code("13900000008")) || server.count("send_verify_code") == 2));
    }

    /** J-mobile-verify, find password: the code of a known mobile logs in with the account's password. */
    @Test
    public void findPasswordByCodeLogsIn() throws Exception {
        RegisterActivity2 verify = codeStep(R.id.login_TV_Btn_findpwd, "13800000002");
        ((EditText) verify.findViewById(R.id.check_code_ET)).setText(code("13800000002"));
        verify.findViewById(R.id.confirm).performClick();
        Intent step3 = next(RegisterActivity3.class);
        assertEquals(0, step3.getIntExtra("isFind", 1));
        RegisterActivity3 profile = open(RegisterActivity3.class, step3);
        profile.findViewById(R.id.next).performClick();
        next(FragmentMainActivity.class);
        assertEquals("u1002", AccountManager.getInstance().getUserId());
    }

    /** J-worknum-login: work number and password open the main screen; a wrong password shows the server's message. */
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

    /** J-pick-area: region, province, city, county; the result carries the names and the county's code. */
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
}
