package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppVideoConfInfo;
import com.ralreno.oncon.api.SIXmppVideoConfListener;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The groups' video conferences, as their notices arrive (video-conference messages: opt "0" a
 * conference runs, with its number and members; any other opt it ended). The running ones are
 * kept in ConnectionManager2; the listeners hear of each change.
 */
public class VideoConfService implements SIXmppReceiveMessageListener {
    private static final VideoConfService instance = new VideoConfService();
    private final CopyOnWriteArrayList<SIXmppVideoConfListener> listeners = new CopyOnWriteArrayList<SIXmppVideoConfListener>();

    public static VideoConfService getInstance() {
        return instance;
    }

    /** The listener also hears of the conferences running now. */
    public void addVideoConfListener(SIXmppVideoConfListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        listener.initConf(ConnectionManager2.getInstance().getConfInfos());
    }

    public void removeVideoConfListener(SIXmppVideoConfListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void receiveMessage(String threadId, SIXmppMessage message) {
        if (message.contentType != SIXmppMessage.ContentType.TYPE_VIDEO_CONF) {
            return;
        }
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
        SIXmppVideoConfInfo info = new SIXmppVideoConfInfo();
        info.parse(map);
        if (info.confno == null) {
            return;
        }
        if ("0".equals(map.get("opt"))) {
            boolean running = ConnectionManager2.getInstance().getConfInfo(info.confno) != null;
            ConnectionManager2.getInstance().putConfInfo(info);
            for (SIXmppVideoConfListener listener : listeners) {
                if (running) {
                    listener.updConf(info);
                } else {
                    listener.startConf(info.confno, info.ml.isEmpty() ? null : info.ml.get(0).m);
                }
            }
        } else {
            ConnectionManager2.getInstance().removeConfInfo(info.confno);
            for (SIXmppVideoConfListener listener : listeners) {
                listener.endConf(info.confno);
            }
        }
    }

    @Override
    public void viewMessage(String threadId, ArrayList<SIXmppMessage> messages) {
    }
}
