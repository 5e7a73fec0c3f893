package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessageFromTxt;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;

import java.util.List;

/** Stores the notification messages the coupon server returns after a payment in the IM store. */
public class MessageSaveTask implements Runnable {
    private final List<MessageForTxtFile> messages;

    public MessageSaveTask(List<MessageForTxtFile> messages) {
        this.messages = messages;
    }

    @Override
    public void run() {
        for (MessageForTxtFile txt : messages) {
            try {
                // null when the thread already holds this message id
                SIXmppMessage msg = OnconIMMessageFromTxt.createSIXmppFromTxt(txt);
                if (msg != null) {
                    IMDataDB.getInstance().insertMessage(msg.to, msg,
                            msg.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE);
                }
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            }
        }
    }
}
