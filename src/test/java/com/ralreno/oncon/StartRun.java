package com.ralreno.oncon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import backend.BackendServer;
import backend.ConfArea;
import backend.LuckyArea;
import backend.XmppServer;
import com.ralreno.oncon.widget.EditableSpinner;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import unnamed.ApiEndpoints;
import unnamed.AppConfig;
import unnamed.AppConstants;

/**
 * The program's start, as the README's start command runs it (not part of the test run): the
 * backend and IM (XMPP) stand-ins on loopback, then the app from its launcher under Robolectric, following each
 * activity it starts, printing its title and visible texts and saving a PNG of each screen under
 * target/screens/. It taps the user guide; given -Dlogin.account and -Dlogin.password, it types them on the login screen
 * and taps the login button, as a user would, starting the app again from the launcher when the
 * first start ends without the login screen (the first start enters browse mode).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartRun {
    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 18080));
        XmppServer xmpp = FlowTest.startXmpp();
        server.area(LuckyArea.class).im = xmpp; // the coupon and conference servers send their notices by IM
        server.area(ConfArea.class).im = xmpp;
        try {
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("oncon_preferences", 0).edit().putString("baseUrl", server.url())
                    .putString("PHOTO_SERVER_URL", server.url() + "/photo/").putString("fileUrlPrefix", server.url() + "/photo/")
                    .putString("CONTACT_AVATAR_URL", server.url() + "/album/").putString("NETWORK_QUERY_URL", server.url() + "/network_query")
                    .putString("cacheUploadUrl", server.url() + "/cache_upload").commit();
            ApiEndpoints.baseUrl = server.url();
            AppConstants.PHOTO_SERVER_URL = server.url() + "/photo/";
            AppConstants.fileUrlPrefix = server.url() + "/photo/";
            AppConstants.cacheUploadUrl = server.url() + "/cache_upload";
            AppConfig.CONTACT_AVATAR_URL = server.url() + "/album/";
            AppConfig.NETWORK_QUERY_URL = server.url() + "/network_query";
            screens.mkdirs();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Intent next = launch;
            List<String> seen = new ArrayList<String>();
            boolean relaunched = false;
            while (next != null && seen.size() < 12) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, next).setup().get();
                seen.add(cls.getSimpleName());
                next = waitForNext(activity, app);
                if (next == null && cls.getSimpleName().equals("UserGuideActivity")) {
                    System.out.println("-- tapping the guide");
                    ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
                    next = waitForNext(activity, app);
                }
                if (next == null && activity.getClass().getSimpleName().equals("LoginActivity")
                        && System.getProperty("login.account") != null) {
                    EditableSpinner account = activity.findViewById(R.id.login_ES_username);
                    account.setValue(System.getProperty("login.account"));
                    ((EditText) activity.findViewById(R.id.login_ET_password)).setText(System.getProperty("login.password", ""));
                    System.out.println("-- typed the account and password, tapping login");
                    activity.findViewById(R.id.login_TV_Btn_login).performClick();
                    next = waitForNext(activity, app);
                }
                if (next == null && !relaunched && !seen.contains("LoginActivity")
                        && System.getProperty("login.account") != null) {
                    System.out.println("-- started again from the launcher");
                    relaunched = true;
                    next = launch;
                }
            }
            System.out.println("== screens: " + seen);
        } finally {
            xmpp.stop();
            server.stop();
        }
    }

    /** Lets the screen run for up to 12 s, then shows it; returns the next activity it starts, if any. */
    private Intent waitForNext(Activity activity, Application app) throws Exception {
        Intent next = null;
        for (int i = 0; i < 120 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
        show(activity);
        return next != null && next.getComponent() != null ? next : null;
    }

    private void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        printTexts(root, "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog:");
            printTexts(dialog.getWindow().getDecorView(), "     ");
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(360 * 3, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640 * 3, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png);
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println(indent + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println(indent + "[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
