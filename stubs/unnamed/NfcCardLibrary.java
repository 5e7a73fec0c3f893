// Stand-in for the NXP MIFARE SDK's card library (renamed NfcCardLibrary in the code; closed library): reader mode and foreground
// dispatch through android.nfc's NfcAdapter; a tag's card type is found from its technologies and the GET_VERSION answer (NfcA).
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.os.Bundle;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class NfcCardLibrary {
    private static final byte NTAG = 0x04;
    private static final byte ULTRALIGHT_EV1 = 0x03;

    private static NfcCardLibrary instance;
    private Activity activity;

    public static synchronized NfcCardLibrary getInstance() {
        if (instance == null) {
            instance = new NfcCardLibrary();
        }
        return instance;
    }

    public void registerActivity(Activity activity) {
        this.activity = activity;
    }

    public void enableReaderMode(int presenceCheckDelay, NfcAdapter.ReaderCallback callback, int flags) {
        Bundle extras = new Bundle();
        extras.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, presenceCheckDelay);
        NfcAdapter.getDefaultAdapter(activity).enableReaderMode(activity, callback, flags, extras);
    }

    public void startForegroundDispatch() {
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NfcAdapter.getDefaultAdapter(activity).enableForegroundDispatch(activity,
                PendingIntent.getActivity(activity, 0, intent, 0), null, null);
    }

    public void stopForegroundDispatch() {
        NfcAdapter.getDefaultAdapter(activity).disableForegroundDispatch(activity);
    }

    public void processIntent(Intent intent, CardListener listener) {
        processTag((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG), listener);
    }

    public void processTag(Tag tag, CardListener listener) {
        List<String> techs = Arrays.asList(tag.getTechList());
        if (techs.contains(MifareClassic.class.getName())) {
            listener.onClassicTag(new ClassicTag());
            return;
        }
        if (!techs.contains(MifareUltralight.class.getName())) {
            listener.onNfcUnsupported(tag);
            return;
        }
        NfcA nfcA = NfcA.get(tag);
        byte[] version = null;
        try {
            nfcA.connect();
            // GET_VERSION: vendor, product type and storage size
            version = nfcA.transceive(new byte[]{0x60});
        } catch (IOException e) {
            // the first Ultralight and the Ultralight C do not know GET_VERSION
        }
        if (version != null && version.length == 8 && version[2] == NTAG
                && (version[6] == 0x0F || version[6] == 0x11 || version[6] == 0x13)) {
            listener.onNTag213215216Tag(new NTag213215216Tag(nfcA, tag.getId(), version));
        } else if (version != null && version.length == 8 && version[2] == ULTRALIGHT_EV1) {
            listener.onUltraLightEV1Tag(new UltralightEV1Tag());
        } else if (version != null) {
            listener.onNfcUnsupported(tag);
        } else if (MifareUltralight.get(tag).getType() == MifareUltralight.TYPE_ULTRALIGHT_C) {
            listener.onUltraLightCTag(new UltralightCTag());
        } else {
            listener.onUltraLightTag(new UltralightTag());
        }
    }
}
