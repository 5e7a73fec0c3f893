package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.smartcardio.CommandAPDU;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.ralreno.core.util.js.GetNFC;
import com.ralreno.core.util.js.JSApi;
import com.ralreno.drawimage.DrawActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.ScanNFCByJSActivity;
import com.ralreno.oncon.widget.WebViewUI;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/** DEVICE: an NFC tag read for a page, the SAM card's commands, the drawing screen, the permission probes and the tilt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceTest {
    private WebViewUI web;

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        GetNFC.clear();
        ShadowAudioRecord.clearSource();
    }

    /** A page's readNFCCard: the answer it gets (err_msg of its callback), after the scan screen has got the tag. */
    private JSONObject readForPage(boolean nfcOn, Tag tag, boolean byIntent) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        web = new WebViewUI(host);
        new JSApi(host, web).deal("{\"__msg_type\":\"call\",\"__callback_id\":\"nfc1\",\"func\":\"readNFCCard\",\"params\":{}}");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ScanNFCByJSActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(host)).setEnabled(nfcOn);
        ActivityController<ScanNFCByJSActivity> scan = Robolectric.buildActivity(ScanNFCByJSActivity.class, started).setup();
        if (tag == null) {
            return null;
        }
        if (byIntent) {
            scan.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        } else {
            shadowOf(NfcAdapter.getDefaultAdapter(host)).dispatchTagDiscovered(tag);
        }
        for (int i = 0; i < 500 && !scan.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
        assertTrue(scan.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf((android.webkit.WebView) web.getChildAt(0)).getLastLoadedUrl();
        JSONObject msg = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        assertEquals("nfc1", msg.getString("__callback_id"));
        return new JSONObject(msg.getJSONObject("__params").getString("err_msg"));
    }

    /** A tag in the field: the NFC service answers its commands, here as an NTAG215 whose page n holds n n n n. */
    private static Tag tag(int[] techs, final byte[] version) {
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[]{0x44, 0});
        Bundle[] extras = new Bundle[techs.length];
        for (int i = 0; i < techs.length; i++) {
            extras[i] = techs[i] == TagTechnology.NFC_A ? nfcA : new Bundle();
        }
        INfcTag service = new INfcTag.Default() {
            @Override
            public boolean isTagUpToDate(long cookie) {
                return true;
            }

            @Override
            public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
                if (data[0] == 0x60) {
                    return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, version);
                }
                byte[] pages = new byte[16];
                for (int i = 0; i < 16; i++) {
                    pages[i] = (byte) (data[1] + i / 4);
                }
                return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, pages);
            }
        };
        Tag tag = new Tag(new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66}, techs, extras, 1, 1L, service);
        // what the NFC service does when a technology connects
        tag.setConnectedTechnology(TagTechnology.NFC_A);
        return tag;
    }

    /** An NTAG215 read for a page: UID, name, vendor, sizes and user memory (Base64) come back. */
    @Test
    public void ntagIsReadForThePage() throws Exception {
        Tag tag = tag(new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_ULTRALIGHT},
                new byte[]{0x00, 0x04, 0x04, 0x02, 0x01, 0x00, 0x11, 0x03});
        JSONObject answer = readForPage(true, tag, false);
        assertEquals("1", answer.getString("status"));
        JSONObject main = new JSONObject(answer.getString("mainData"));
        assertEquals("04112233445566", main.getString("uid"));
        assertEquals("NTAG215", main.getString("tagName"));
        assertEquals("NXP", main.getString("vendor"));
        assertEquals("NfcA", main.getString("techType"));
        assertEquals(540, main.getInt("totalMemory"));
        assertEquals(504, main.getInt("userMemory"));
        JSONObject info = new JSONObject(answer.getString("tagInfo"));
        assertEquals("NTAG215", info.getString("tagType"));
        byte[] memory = Base64.decode(info.getString("memoryContent"), Base64.NO_WRAP);
        assertEquals(512, memory.length);
        // pages 0x41..0x58 are read, each giving the last page of its 16-byte answer
        assertEquals(0x44, memory[16 + (0x41 - 5) * 4]);
        assertEquals(0, memory[20]);
    }

    /** Another card (by foreground dispatch) is not supported; with NFC off a dialog leads to the settings. */
    @Test
    public void otherCardIsNotSupportedAndNfcOffLeadsToSettings() throws Exception {
        Tag classic = tag(new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC}, null);
        assertEquals("0", readForPage(true, classic, true).getString("status"));
        assertEquals(app().getString(R.string.nfc_not_support), ShadowToast.getTextOfLatestToast());

        readForPage(false, null, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> found = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found, app().getString(R.string.nfc_not_open), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        dialog.getWindow().getDecorView().findViewsWithText(found, app().getString(R.string.setting), View.FIND_VIEWS_WITH_TEXT);
        found.get(1).performClick();
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_NFC_SETTINGS, settings.getAction());
    }

    /** A key entry written into the SAM and read back; MAC, encipher and decipher under its key. */
    @Test
    public void samKeyEntryMacAndCipher() throws Exception {
        byte[][] keys = new byte[3][16];
        for (int v = 0; v < 3; v++) {
            Arrays.fill(keys[v], (byte) (0x10 * (v + 1)));
            SamProvider.getInstance().getKeyStore().setKey(7, (byte) v, KeyType.KEYSTORE_KEY_TYPE_AES128, keys[v]);
        }
        SamCard sam = new SamCard();
        sam.card = new SamDevice();
        sam.changeKeyEntry(7, 0, 3, (byte) 0xFF, new byte[]{1, 2, 3}, (byte) 0, (byte) 0, (byte) 0, (byte) 0xFF,
                new byte[]{SamDevice.TYPE_AES128, 0}, new byte[]{0, 1, 2}, (byte) 0);
        byte[] entry = sam.getKeyEntry(3);
        assertArrayEquals(new byte[]{0, 1, 2, 1, 2, 3}, Arrays.copyOf(entry, 6));

        // SamCard has no ActivateOfflineKey: the host sends it itself (key 3, version 1)
        sam.card.getBasicChannel().transmit(new CommandAPDU(new byte[]{(byte) 0x80, 0x01, 3, 1, 0}));
        byte[] message = "transfer 100 to 42".getBytes("UTF-8");
        byte[] mac = sam.generateMac((byte) 0, (byte) 0, message);
        assertEquals(8, mac.length);
        sam.verifyMac((byte) 0, (byte) 8, ByteUtils2.concat(message, mac));
        mac[0] ^= 1;
        try {
            sam.verifyMac((byte) 0, (byte) 8, ByteUtils2.concat(message, mac));
            fail("a wrong MAC passed");
        } catch (SamException expected) {
        }

        byte[] enciphered = sam.encipherData((byte) 0, (byte) 0, message);
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys[1], "AES"), new IvParameterSpec(new byte[16]));
        byte[] padded = Arrays.copyOf(message, 32);
        padded[message.length] = (byte) 0x80;
        assertArrayEquals(aes.doFinal(padded), enciphered);
        assertArrayEquals(message, sam.decipherDataChunked(enciphered, enciphered.length));
    }

    /** A status word that the SAM's table does not name (6A81) fails the command. */
    @Test
    public void samStatusOutsideTheTableFails() throws Exception {
        SamCard sam = new SamCard();
        sam.card = new android.smartcardio.Card() {
            public android.smartcardio.CardChannel getBasicChannel() {
                return new android.smartcardio.CardChannel() {
                    public android.smartcardio.ResponseAPDU transmit(CommandAPDU command) {
                        return new android.smartcardio.ResponseAPDU(new byte[]{0x6A, (byte) 0x81});
                    }
                };
            }
        };
        try {
            sam.verifyMac((byte) 0, (byte) 8, new byte[16]);
            fail("a failed command passed");
        } catch (SamException expected) {
        }
    }

    /** Data longer than one frame (240 bytes) goes out in chained frames and comes back whole. */
    @Test
    public void samDeciphersChainedFrames() throws Exception {
        SamProvider.getInstance().getKeyStore().setKey(7, (byte) 0, KeyType.KEYSTORE_KEY_TYPE_AES128, new byte[16]);
        SamCard sam = new SamCard();
        sam.card = new SamDevice();
        sam.changeKeyEntry(7, 0, 3, (byte) 0xFF, new byte[]{1, 2, 3}, (byte) 0, (byte) 0, (byte) 0, (byte) 0xFF,
                new byte[]{SamDevice.TYPE_AES128, 0}, new byte[]{0, 0, 0}, (byte) 0);
        sam.card.getBasicChannel().transmit(new CommandAPDU(new byte[]{(byte) 0x80, 0x01, 3, 0, 0}));
        byte[] message = new byte[300];
        Arrays.fill(message, (byte) 0x5A);
        byte[] enciphered = sam.encipherDataChunked((byte) 0, message);
        assertEquals(304, enciphered.length);
        assertArrayEquals(message, sam.decipherDataChunked(enciphered, enciphered.length));
    }

    /** Strokes, brush colour, eraser and a stamp on the background picture; save keeps the path and answers OK. */
    @Test
    public void drawingIsSaved() throws Exception {
        File background = new File(app().getCacheDir(), "bg.png");
        FileOutputStream out = new FileOutputStream(background);
        Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ActivityController<DrawActivity> controller = Robolectric.buildActivity(DrawActivity.class,
                new Intent().putExtra("BackgroundBitmapPath", background.getPath())).setup();
        DrawActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        View drawView = activity.findViewById(R.id.drawview);
        ViewGroup tools = (ViewGroup) ((HorizontalScrollView) activity.findViewById(R.id.clorlist)).getChildAt(0);

        tools.getChildAt(1).performClick();
        stroke(drawView, 20, 200, 120, 200);
        assertEquals(View.GONE, activity.findViewById(R.id.drawtop).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.drawbottom).getVisibility());
        tools.getChildAt(5).performClick();
        stroke(drawView, 20, 200, 40, 200);
        tools.getChildAt(8).performClick();
        stroke(drawView, 150, 250, 150, 250);

        activity.findViewById(R.id.save_tv).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = SelectedOrgs.selectedMap.keySet().iterator().next();
        byte[] image = FileUtils.readBytes(path);
        Bitmap saved = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(100, saved.getWidth());
        controller.pause().stop().destroy();
    }

    /** A colour stroke shows in the saved picture in the brush's colour. */
    @Test
    public void colourStrokeIsInTheSavedPicture() throws Exception {
        File background = new File(app().getCacheDir(), "bg.png");
        FileOutputStream out = new FileOutputStream(background);
        Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        DrawActivity activity = Robolectric.buildActivity(DrawActivity.class,
                new Intent().putExtra("BackgroundBitmapPath", background.getPath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tools = (ViewGroup) ((HorizontalScrollView) activity.findViewById(R.id.clorlist)).getChildAt(0);
        tools.getChildAt(1).performClick();
        int left = (DrawConfig.screenWidth - 100) / 2;
        stroke(activity.findViewById(R.id.drawview), left + 20, 150, left + 80, 150);
        activity.findViewById(R.id.save_tv).performClick();
        byte[] image = FileUtils.readBytes(SelectedOrgs.selectedMap.keySet().iterator().next());
        Bitmap saved = BitmapFactory.decodeByteArray(image, 0, image.length);
        int red = 0;
        for (int x = 0; x < saved.getWidth(); x++) {
            for (int y = 0; y < saved.getHeight(); y++) {
                int c = saved.getPixel(x, y);
                red += Color.red(c) > 0xd0 && Color.green(c) < 0x40 && Color.blue(c) < 0x40 ? 1 : 0;
            }
        }
        assertTrue(red > 100);
    }

    /** On the default paper (no background picture) a stroke is saved where it was drawn. */
    @Test
    public void strokeOnTheDefaultPaperIsSavedWhereDrawn() throws Exception {
        DrawActivity activity = Robolectric.buildActivity(DrawActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tools = (ViewGroup) ((HorizontalScrollView) activity.findViewById(R.id.clorlist)).getChildAt(0);
        tools.getChildAt(1).performClick();
        stroke(activity.findViewById(R.id.drawview), 20, 150, 80, 150);
        activity.findViewById(R.id.save_tv).performClick();
        byte[] image = FileUtils.readBytes(SelectedOrgs.selectedMap.keySet().iterator().next());
        Bitmap saved = BitmapFactory.decodeByteArray(image, 0, image.length);
        int red = 0;
        for (int x = 0; x < 100; x++) {
            for (int y = 140; y < 160; y++) {
                int c = saved.getPixel(x, y);
                red += Color.red(c) > 0xd0 && Color.green(c) < 0x40 && Color.blue(c) < 0x40 ? 1 : 0;
            }
        }
        assertTrue(red > 100);
    }

    private static void stroke(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** The microphone gives samples (1) or nothing (-2); the camera opens. */
    @Test
    public void permissionProbes() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                return size;
            }
        });
        assertEquals(1, PermissionChecker.checkAudioRecording());
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                return 0;
            }
        });
        assertEquals(-2, PermissionChecker.checkAudioRecording());
        assertTrue(PermissionChecker.checkCameraOpen(0));
    }

    /** OrientationUtil: the tilt past the thresholds gives 0, 90, 180 or 270. */
    @Test
    public void tiltGivesRotation() {
        assertEquals(270, OrientationUtil.getRotationFromTilt(9, 1));
        assertEquals(90, OrientationUtil.getRotationFromTilt(-9, 1));
        assertEquals(0, OrientationUtil.getRotationFromTilt(1, 9));
        assertEquals(180, OrientationUtil.getRotationFromTilt(1, -9));
        assertEquals(0, OrientationUtil.getRotationFromTilt(3, 2));
    }
}
