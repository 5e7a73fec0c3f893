package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import backend.LibArea;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.ralreno.oncon.FlowTest;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.luckypacket.PacketDetailActivity;
import com.ralreno.onloc.receiver.OnLocReceiver;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

/** LIB: the Glide model loaders, the log task queue and upload, usage records, device facts, the url store. */
@RunWith(RobolectricTestRunner.class)
public class LibTest extends FlowTest {
    static final String IMEI = "860000000000001";
    Application ctx;
    LibArea lib;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        lib = server.area(LibArea.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConstants.PHOTO_SERVER_URL = server.url() + "/photo/";
        AnalyticsConfig.uploadUrl = server.url() + "/analytics/upload";
    }

    @After
    public void tearDown() {
        AppConstants.PHOTO_SERVER_URL = "";
        AnalyticsConfig.uploadUrl = "";
        AnalyticsConfig.imei = null;
    }

    /** A head on a screen is fetched from the photo server into the cache file and shown. */
    @Test
    public void headOnScreenIsDownloadedCachedAndShown() throws Exception {
        LuckyPacketInfo packet = new LuckyPacketInfo();
        packet.couponSender = "13800000002";
        packet.payRecords = new ArrayList<PayRecord>();
        Intent intent = new Intent(ctx, PacketDetailActivity.class).putExtra("data", packet);
        PacketDetailActivity screen = Robolectric.buildActivity(PacketDetailActivity.class, intent).setup().get();
        android.widget.ImageView head = (android.widget.ImageView) screen.findViewById(R.id.head);
        assertNotNull(waitFor(() -> head.getDrawable() instanceof GlideDrawable));
        assertTrue(new File(BitmapCache.getInstance().getFilePath("13800000002")).length() > 0);
    }

    /** Fixed ids and org codes get their bundled icons; an unknown head gives no stream. */
    @Test
    public void fixedIdsAndOrgCodesGetBundledIcons() throws Exception {
        DatabaseHelper.getInstance().getDatabase(AccountManager.getInstance().getUserId())
                .execSQL("insert into org (enter_code, enter_name) values (?, ?)", new Object[]{"E100", "Ralreno Tech"});
        assertArrayEquals(raw(R.drawable.head_901), headBytes("901"));
        assertArrayEquals(raw(R.drawable.oncon_team), headBytes(AppConstants.TEAM_ID));
        assertArrayEquals(raw(R.drawable.enter_noti), headBytes("E100"));
        assertEquals(null, Glide.buildStreamModelLoader(ImageUrl.class, ctx)
                .getResourceFetcher(new ImageUrl("13900000000"), 0, 0).loadData(Priority.NORMAL));
    }

    /** A DownloadTarget is saved to its path; a PhotoUriModel url and a NamedImageUrl's named head are streamed. */
    @Test
    public void downloadTargetPhotoUriAndNamedImageLoadThroughTheModule() throws Exception {
        byte[] head = java.nio.file.Files.readAllBytes(new File("stubs/backend/lib_head.png").toPath());
        DownloadTarget target = new DownloadTarget();
        target.url = server.url() + "/photo/13800000003";
        target.path = new File(ctx.getCacheDir(), "dl/head3.png").getPath();
        target.id = "head3";
        assertArrayEquals(head, readAll(Glide.buildStreamModelLoader(DownloadTarget.class, ctx)
                .getResourceFetcher(target, 0, 0).loadData(Priority.NORMAL)));
        assertEquals(head.length, new File(target.path).length());
        assertArrayEquals(head, readAll(Glide.buildStreamModelLoader(PhotoUriModel.class, ctx)
                .getResourceFetcher(new PhotoUriModel(server.url() + "/photo/13800000001"), 0, 0).loadData(Priority.NORMAL)));
        NamedImageUrl named = new NamedImageUrl("org-E100-head");
        named.name = "13800000005";
        assertArrayEquals(head, readAll(Glide.buildStreamModelLoader(NamedImageUrl.class, ctx)
                .getResourceFetcher(named, 0, 0).loadData(Priority.NORMAL)));
    }

    /** Stored stamps are kept up to 200; the oldest goes first and is read again from its file. */
    @Test
    public void timestampCacheEvictsTheOldestBeyond200() throws Exception {
        FileTimestampCache cache = FileTimestampCache.getInstance();
        assertEquals("", cache.getTimestamp("ts-first"));
        File file = new File(BitmapCache.getInstance().getFilePath("ts-first"));
        file.getParentFile().mkdirs();
        write(file, "head");
        assertEquals("", cache.getTimestamp("ts-first"));
        for (int i = 0; i < 200; i++) {
            cache.getTimestamp("ts-" + i);
        }
        assertEquals("" + file.lastModified(), cache.getTimestamp("ts-first"));
    }

    /** One worker runs the queued tasks by priority, then in the order they came. */
    @Test
    public void tasksRunByPriorityThenInOrder() throws Exception {
        List<String> order = Collections.synchronizedList(new ArrayList<String>());
        TaskScheduler scheduler = new TaskScheduler(ctx);
        scheduler.submit(task(order, "low", Task.Priority.LOW));
        scheduler.submit(task(order, "normal1", Task.Priority.NORMAL));
        scheduler.submit(task(order, "high", Task.Priority.HIGH));
        scheduler.submit(task(order, "normal2", Task.Priority.NORMAL));
        scheduler.start();
        waitFor(() -> order.size() == 4);
        scheduler.stop();
        assertEquals(Arrays.asList("high", "normal1", "normal2", "low"), order);
    }

    /** A task that throws does not stop the worker; the task after it still runs. */
    @Test
    public void aFailingTaskLeavesTheQueueRunning() throws Exception {
        List<String> order = Collections.synchronizedList(new ArrayList<String>());
        TaskScheduler scheduler = new TaskScheduler(ctx);
        scheduler.submit(new Task() {
            @Override
            protected void execute() {
                throw new IllegalStateException("failed");
            }
        });
        scheduler.submit(task(order, "next", Task.Priority.NORMAL));
        scheduler.start();
        Object ran = waitFor(() -> order.size() == 1);
        scheduler.stop();
        assertNotNull(ran);
    }

    /** The push's log-upload command (2222=7002) zips and uploads the ONLOC logs, then deletes them. */
    @Test
    public void logUploadPushUploadsTheZippedLogs() throws Exception {
        LogFileUtils.appendLog(ctx, LogType.ONLOC.getCode(), IMEI, "a record");
        File dir = new File(LogFileUtils.getLogDir(ctx), "5");
        String name = dir.list()[0];
        String zip = name.replace(".txt", ".zip");
        ctx.sendBroadcast(new Intent(OnLocReceiver.BROAD_ONCON_APP_MSG)
                .putExtra("msg", "m1_extend_msg@@@ralreno-oncon@@@v1.0|||codeid=0003|||text=222200047002"));
        assertNotNull(waitFor(() -> lib.uploads.get(zip)));
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(lib.uploads.get(zip)));
        assertEquals(name, in.getNextEntry().getName());
        assertEquals("a record\n", new String(readAll(in), "UTF-8"));
        assertNotNull(waitFor(() -> dir.list().length == 0));
    }

    /** Errno 1 when every upload fails (the log stays, zipped), 2 when the type has no log directory. */
    @Test
    public void uploadReportsErrnoThroughTheCallback() throws Exception {
        AnalyticsConfig.uploadUrl = "http://127.0.0.1:1/analytics/upload";
        LogFileUtils.appendLog(ctx, LogType.EXCEPTION.getCode(), IMEI, "a record");
        Map<LogType, Integer> errnos = new HashMap<LogType, Integer>();
        for (final LogType type : new LogType[]{LogType.EXCEPTION, LogType.IMPORTANT}) {
            LogUploader.upload(ctx, type, (errno, files) -> errnos.put(type, errno));
        }
        waitFor(() -> errnos.size() == 2);
        assertEquals(Integer.valueOf(1), errnos.get(LogType.EXCEPTION));
        assertEquals(Integer.valueOf(2), errnos.get(LogType.IMPORTANT));
        assertTrue(new File(LogFileUtils.getLogDir(ctx), "2").list()[0].endsWith(".zip"));
    }

    /** The daemon uploads the logs older than 3 days and keeps the newer ones. */
    @Test
    public void daemonUploadsLogsOlderThanThreeDays() throws Exception {
        File dir = new File(LogFileUtils.getLogDir(ctx), "1");
        dir.mkdirs();
        long day = 24 * 60 * 60 * 1000L;
        String old = "1_" + IMEI + "_" + DateUtils.formatDate(System.currentTimeMillis() - 4 * day, "yyyyMMddHHmmssSSS") + ".txt";
        String recent = "1_" + IMEI + "_" + DateUtils.formatDate(System.currentTimeMillis() - 2 * day, "yyyyMMddHHmmssSSS") + ".txt";
        write(new File(dir, old), "old\n");
        write(new File(dir, recent), "recent\n");
        DaemonThread daemon = new DaemonThread();
        daemon.start();
        assertNotNull(waitFor(() -> lib.uploads.get(old.replace(".txt", ".zip"))));
        assertNotNull(waitFor(() -> Arrays.asList(dir.list()).equals(Collections.singletonList(recent))));
        daemon.willStop = true;
    }

    /** Records go one a line to the type's log, with the signal the phone reported. */
    @Test
    public void recordsCarryDeviceFactsAndTheReportedSignal() throws Exception {
        AnalyticsConfig.imei = IMEI;
        // the host's mobile network, named as a phone names it
        ReflectionHelpers.setField(ctx.getSystemService(ConnectivityManager.class).getActiveNetworkInfo(), "mTypeName", "MOBILE");
        SignalStrength signal = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-75).build())).build();
        shadowOf((TelephonyManager) ctx.getSystemService(TelephonyManager.class)).setSignalStrength(signal);
        assertNotEquals(0, signal.getGsmSignalStrength());
        AnalyticsAgent.getScheduler().submit(new InfoReportTask(ctx, "k1", "t", "two\nlines", LogType.ERROR, 7L));
        AnalyticsAgent.getScheduler().submit(new InfoReportTask(ctx, "k2", "t", null, LogType.ONLOC, 7L));
        File errors = new File(LogFileUtils.getLogDir(ctx), "3");
        File onloc = new File(LogFileUtils.getLogDir(ctx), "5");
        assertNotNull(waitFor(() -> onloc.list() != null && onloc.list().length == 1));
        String error = new String(readAll(new java.io.FileInputStream(new File(errors, errors.list()[0]))), "UTF-8");
        assertTrue(error, error.startsWith("baseinfo&#&1.0&#&3&#&0&#&&#&" + IMEI + "&#&android&#&"));
        assertTrue(error, error.contains("&#&bizinfo&#&3&#&twolines&#&"));
        List<String> fields = Arrays.asList(new String(readAll(new java.io.FileInputStream(new File(onloc, onloc.list()[0]))), "UTF-8").trim().split("&#&"));
        int biz = fields.indexOf("bizinfo");
        assertEquals(String.valueOf(signal.getGsmSignalStrength()), fields.get(biz + 5));
        assertEquals(Build.MODEL, fields.get(10));
    }

    /** Saved name-url pairs are read back. */
    @Test
    public void urlStoreKeepsNamedUrls() {
        Map<String, String> urls = new HashMap<String, String>();
        urls.put("help", "http://127.0.0.1/help.html");
        urls.put("manage", "http://127.0.0.1/manage.html");
        new UrlDao().saveUrls(urls);
        assertEquals(urls, new UrlDao().getUrls());
    }

    private static Task task(final List<String> order, final String name, final Task.Priority priority) {
        return new Task() {
            @Override
            protected void execute() {
                order.add(name);
            }

            @Override
            public Priority getPriority() {
                return priority;
            }
        };
    }

    private byte[] headBytes(String id) throws Exception {
        return readAll(Glide.buildStreamModelLoader(ImageUrl.class, ctx).getResourceFetcher(new ImageUrl(id), 0, 0).loadData(Priority.NORMAL));
    }

    private byte[] raw(int res) throws Exception {
        return readAll(ctx.getResources().openRawResource(res));
    }

    private static void write(File file, String text) throws Exception {
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
