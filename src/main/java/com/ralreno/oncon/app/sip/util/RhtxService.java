package com.ralreno.oncon.app.sip.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The SIP (voice call) service of the session; stopped on logout. */
public class RhtxService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
