package unnamed;

import android.content.Context;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;

import java.util.List;

/** A tap on a failed row's retry mark (its position in the tag_position tag) sends the message again. */
public class ChatItemClickListener implements View.OnClickListener {
    private List<SIXmppMessage> messages;
    private String threadId;
    private SIXmppThreadInfo.Type type;

    public ChatItemClickListener(Context context, List<SIXmppMessage> messages, String threadId, SIXmppThreadInfo.Type type) {
        this.messages = messages;
        this.threadId = threadId;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        SIXmppMessage message = messages.get((Integer) v.getTag(R.id.tag_position));
        if (message.status == SIXmppMessage.SendStatus.STATUS_ERROR && type == SIXmppThreadInfo.Type.P2P) {
            message.status = SIXmppMessage.SendStatus.STATUS_DRAFT;
            ChatDataCleaner.getInstance().getChatManager().createChat(threadId).send(message);
        }
    }
}
