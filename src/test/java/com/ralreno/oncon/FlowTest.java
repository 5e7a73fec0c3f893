package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.BackendServer;
import backend.XmppServer;
import com.android.okhttp.internal.tls.OkHostnameVerifier;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.receiver.ScreenOrHomeReceiver;
import com.ralreno.oncon.service.SynService;
import java.time.Duration;
import java.util.concurrent.Callable;
import javax.net.ssl.HttpsURLConnection;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import unnamed.AccountManager;
import unnamed.ApiEndpoints;
import unnamed.AppConstants;
import unnamed.AppLifecycleManager;

/** Shared set-up of the start and lock tests: the backend stand-in on loopback, a fresh session, waiting helpers. */
public abstract class FlowTest {
    static final String CLOSED = "http://127.0.0.1:1";
    protected BackendServer server;
    Application app;

    @Before
    public void reset() {
        // each test is a fresh process, as the host gives the app: no Glide or contact names left from the last one
        org.robolectric.util.ReflectionHelpers.callStaticMethod(com.bumptech.glide.Glide.class, "tearDown");
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(unnamed.ContactNameCache.class, "names")).clear();
        unnamed.MapConfig.getInstance().release(); // no location updates asked of the last test's host
        // the device trusts the IM stand-in's certificate from its start: the platform keeps the
        // default trust managers of the first TLS context, which a test's background IM login may make
        XmppServer.trustOnThisHost();
        server = BackendServer.start(0);
        app = RuntimeEnvironment.getApplication();
        AccountManager.release();
        ApiEndpoints.baseUrl = server.url();
        AppConstants.forcedToLogin = false;
        ScreenOrHomeReceiver.needLock = false;
        MyApplication.getInstance().preferences.setGuideShown(true);
    }

    @After
    public void stop() {
        server.stop();
        AppLifecycleManager.clearServerConfig();
        AccountManager.release();
        AppConstants.forcedToLogin = false;
    }

    /** The saved server-address config, as an earlier start saved it. */
    void saveAddresses() {
        MyApplication.getInstance().preferences.setServerConfig("{\"common_https\":\"" + server.url() + "\",\"forced_to_login\":\"1\"}");
    }

    /**
     * The IM server stand-in on 127.0.0.1 at the app's IM port. This JVM plays the device: it trusts
     * the server's certificate, and its default host-name check is the one Android's platform has
     * (the JVM's own default refuses every name).
     */
    static XmppServer startXmpp() {
        XmppServer.trustOnThisHost();
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        return XmppServer.start(SIXmppAccout.port);
    }

    /** Idles the main looper while background threads work, up to 10 s. */
    protected static <T> T waitFor(Callable<T> what) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = what.call();
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Logs in through the login screen as a user would, then lets SynService store the company's contacts. */
    void loginAndSync(String account, String password) throws Exception {
        saveAddresses();
        new StartLoginTest.Login(null).as(account, password);
        assertEquals(com.ralreno.oncon.activity.FragmentMainActivity.class, nextActivity());
        Intent sync = waitFor(() -> shadowOf(app).getNextStartedService());
        while (sync != null && !SynService.class.getName().equals(sync.getComponent().getClassName())) {
            sync = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(SynService.class, sync).create().startCommand(0, 1);
        assertNotNull(waitFor(() -> "1".equals(AccountManager.getInstance().getSyncState())));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the main screen's own starts are not the test's
        }
    }

    /** The next activity the app starts (waiting for it), as its class. */
    Class<?> nextActivity() throws Exception {
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the view of a dialog (or screen) that shows the given text. */
    static boolean tap(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void tap(Dialog dialog, String text) {
        if (!tap(dialog.getWindow().getDecorView(), text)) {
            throw new AssertionError("no \"" + text + "\" in the dialog");
        }
    }
}
