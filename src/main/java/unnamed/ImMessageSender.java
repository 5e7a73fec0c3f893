package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;

/** Puts an outgoing text message into the chat thread with a peer. */
public class ImMessageSender {
    private static ImMessageSender instance;

    public static synchronized ImMessageSender getInstance() {
        if (instance == null) {
            instance = new ImMessageSender();
        }
        return instance;
    }

    public void sendMessage(String to, String text) {
        SIXmppMessage msg = new SIXmppMessage();
        msg.id = String.valueOf(System.currentTimeMillis());
        msg.from = AccountManager.getInstance().getMobile();
        msg.to = to;
        msg.textContent = text;
        msg.time = System.currentTimeMillis();
        msg.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
        IMDataDB.getInstance().insertMessage(to, msg, false);
    }
}
