package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;

/** Per-account store of received packets (sender, type, title, time, amount), by coupon id. */
public class PacketCache {
    private static final String[] KEYS = {"couponSender", "couponType", "title", "sendTime", "payAmount"};
    private final SharedPreferences prefs;

    public PacketCache(String key) {
        prefs = MyApplication.getInstance().getSharedPreferences("packet_cache_" + key, Context.MODE_PRIVATE);
    }

    /** Fills the packet's blank fields from the cached entry of its coupon id. */
    public void load(LuckyPacketInfo packet) {
        String s = prefs.getString(packet.couponId, null);
        if (s == null) return;
        try {
            JSONObject o = new JSONObject(s);
            String[] v = values(packet);
            for (int i = 0; i < KEYS.length; i++) {
                if (TextUtils.isEmpty(v[i])) v[i] = o.optString(KEYS[i], "");
            }
            packet.couponSender = v[0];
            packet.couponType = v[1];
            packet.title = v[2];
            packet.sendTime = v[3];
            packet.payAmount = v[4];
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
    }

    public void save(LuckyPacketInfo packet) {
        if (TextUtils.isEmpty(packet.couponId)) return;
        try {
            JSONObject o = new JSONObject();
            String[] v = values(packet);
            for (int i = 0; i < KEYS.length; i++) o.put(KEYS[i], v[i] == null ? "" : v[i]);
            prefs.edit().putString(packet.couponId, o.toString()).apply();
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
    }

    private static String[] values(LuckyPacketInfo p) {
        return new String[]{p.couponSender, p.couponType, p.title, p.sendTime, p.payAmount};
    }
}
