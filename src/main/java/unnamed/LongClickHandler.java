package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

import java.util.List;

/** A long press on a chat row (its position in the view's tag_position tag) offers to collect a text, picture, location or voice message. */
public class LongClickHandler implements View.OnLongClickListener {
    private Context context;
    private List<SIXmppMessage> messages;
    private String threadId;

    public LongClickHandler(Context context, List<SIXmppMessage> messages, String threadId, ChatThread.ThreadType threadType) {
        this.context = context;
        this.messages = messages;
        this.threadId = threadId;
    }

    @Override
    public boolean onLongClick(View v) {
        final SIXmppMessage message = messages.get((Integer) v.getTag(R.id.tag_position));
        // My favourites draws texts, pictures, locations and voice only
        if (message.contentType != SIXmppMessage.ContentType.TYPE_TEXT && message.contentType != SIXmppMessage.ContentType.TYPE_IMAGE
                && message.contentType != SIXmppMessage.ContentType.TYPE_LOC && message.contentType != SIXmppMessage.ContentType.TYPE_AUDIO) {
            return false;
        }
        new AlertDialog.Builder(context).setItems(new String[] { context.getString(R.string.im_collect) },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new CollectionDao(AccountManager.getInstance().getUserId()).saveMessage(threadId,
                                message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE, message);
                        Toast.makeText(context, R.string.coll_success, Toast.LENGTH_SHORT).show();
                    }
                }).show();
        return true;
    }
}
