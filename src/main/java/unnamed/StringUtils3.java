package unnamed;

import android.content.Context;

import com.ralreno.oncon.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/** String helpers of the login and settings screens; an instance loads the video conferences that invitation cards show. */
public class StringUtils3 {
    /** Loaded conferences by message id. */
    private static final HashMap<String, VideoConf> confs = new HashMap<String, VideoConf>();
    private Context context;

    public interface ConfLoadListener {
        void onLoaded(VideoConf conf);
    }

    public StringUtils3(Context context) {
        this.context = context;
    }

    /**
     * The conference of an invitation: the one loaded before, else null, and the conference
     * server's answer (the invitation title, its members' names) reaches the listener later.
     */
    public VideoConf loadConf(final String msgId, final String roomId, final ConfLoadListener listener) {
        synchronized (confs) {
            if (confs.containsKey(msgId)) {
                return confs.get(msgId);
            }
        }
        new Thread() {
            public void run() {
                ConfInfo info = new ConfInfo();
                info.confId = roomId;
                if (!"0".equals(new ConfApi(context).getConfInfo(info).getStatus())) {
                    return;
                }
                VideoConf conf = new VideoConf();
                conf.title = context.getString(R.string.video_conf_invite2);
                StringBuilder names = new StringBuilder();
                ContactNameCache nameCache = new ContactNameCache(context);
                for (ConfMember member : info.members) {
                    names.append(names.length() == 0 ? "" : ", ").append(nameCache.getDisplayName(member.mobile));
                }
                conf.content = names.toString();
                synchronized (confs) {
                    confs.put(msgId, conf);
                }
                listener.onLoaded(conf);
            }
        }.start();
        return null;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static int length(String s) {
        return s == null ? 0 : s.length();
    }

    /** URL-encodes (UTF-8) a value sent as a request key; null gives "". */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** A chat text inviting to a video conference carries the conference link marker before the room id. */
    public static boolean isVideoConfInvite(String text) {
        return text != null && text.contains("1b5764c3687efbdf?roomid=");
    }
}
