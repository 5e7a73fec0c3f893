package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;

import java.util.List;

/** A tap on a chat row's content (its position in the tag_position tag): a voice message plays, from its file or the file server; a song plays or stops; a lucky packet opens. */
public class ContentClickHandler implements View.OnClickListener {
    private Context context;
    private List<SIXmppMessage> messages;
    private MediaPlayer player;

    public ContentClickHandler(Context context, List<SIXmppMessage> messages, MessageAdapter adapter,
                               ActionHandler actionHandler, String peerId, String threadId) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public void onClick(View v) {
        SIXmppMessage message = messages.get((Integer) v.getTag(R.id.tag_position));
        if (message.contentType == SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_SEND) {
            LuckyPacketHelper helper = new LuckyPacketHelper(context);
            helper.checkAndOpen(helper.fromXmppMessage(message));
            return;
        }
        if (message.contentType == SIXmppMessage.ContentType.TYPE_MUSIC) {
            MusicPlayManager.getInstance().playOrStop(context, message);
            return;
        }
        if (message.contentType != SIXmppMessage.ContentType.TYPE_AUDIO) {
            return;
        }
        String source = !TextUtils.isEmpty(message.audioPath) ? message.audioPath
                : FastdfsHttp.DOWNLOAD_URL + StringUtils2.nullToEmpty(message.audioFileId).substring(Math.min(11, StringUtils2.length(message.audioFileId)));
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(source);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    if (player == mp) {
                        player = null;
                    }
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
    }
}
