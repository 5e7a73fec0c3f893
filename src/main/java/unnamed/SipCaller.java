package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Calls a registered contact. There is no SIP engine here, so the call goes to the system dialer. */
public class SipCaller {
    private final Context context;

    public SipCaller(Context context) {
        this.context = context;
    }

    public void startCall(String name, String mobile) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startSipCall(String sipAccount, String mobile) {
        startCall(sipAccount, mobile);
    }
}
