package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.music.MusicService;

/** Which music message is playing (its id), so that its row shows the playing state; plays and stops it through MusicService. */
public class MusicPlayManager {
    private static final MusicPlayManager instance = new MusicPlayManager();
    private String playingMsgId;
    private MusicService service;
    private boolean bound;
    private String pendingUrl;

    public static MusicPlayManager getInstance() {
        return instance;
    }

    public String getPlayingMsgId() {
        return playingMsgId;
    }

    /** A music row's tap: the message playing stops; any other plays from its url (the service is bound on the first). */
    public void playOrStop(Context context, SIXmppMessage message) {
        if (service != null && message.id.equals(playingMsgId) && service.playState != MusicService.PlayState.STOPED) {
            service.stop();
            return;
        }
        playingMsgId = message.id;
        final String url = OnconIMMessage.parseExtMsg(message.textContent).get("url");
        if (service != null) {
            service.play(url);
            return;
        }
        pendingUrl = url;
        if (bound) {
            return;
        }
        bound = true;
        context.getApplicationContext().bindService(new Intent(context, MusicService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((MusicService.MusicBinder) binder).getService();
                service.play(pendingUrl);
            }

            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
