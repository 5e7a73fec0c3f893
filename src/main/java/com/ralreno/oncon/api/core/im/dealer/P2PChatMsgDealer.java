/*
 * Sorts incoming one-to-one stanzas by their trimmed body. Fixed server and peer feedback bodies
 * update delivery state through MsgSender or the inherited arrivedSuccess and readed. m1 feedback
 * is ignored, and m1 extension bodies starting with type=37 only get a feedback reply. Any other
 * body becomes an SIXmppMessage. Copies of the local account's own messages are stored as sent in
 * the recipient's thread without a reply. A message already in the thread is acknowledged instead
 * of being stored again.
 */
package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;

import org.jivesoftware.smack.packet.Message;

public class P2PChatMsgDealer extends ChatMsgDealer {

    public void handleP2PMessage(Message message) {
        // 获取自己的onconID
        String username = ConnectionManager.getInstance().getUsername();
        // The peer id is the local part of the sender JID; for self-sent copies it is replaced by
        // the recipient's id below.
        String from = message.getFrom().split("@")[0];
        String body = OnconIMMessage.getMsgBody(message);
        // Matches are exact after trimming, so the "|||subtype=1" variant is a different case. A
        // server receipt is checked against the pending-recall map first, so a recall is not
        // reported as a normal send success.
        if (body.trim().equals("server_feedback_msg@@@ralreno-oncon@@@v1.0")) {
            // 撤回消息的回执
            if (MsgSender.getInstance().repealMessageHashMap.containsKey(message.getStanzaId())) {
                MsgSender.getInstance().repealSuccess(from, message);
            } else {
                // 发送成功
                MsgSender.getInstance().sendSuccess(from, message);
            }
        } else if (body.trim().equals(
                "server_feedback_client_msg@@@ralreno-oncon@@@v1.0")) {
            // 收到消息，强度信号
            arrivedSuccess(from, message);
        } else if (body
                .trim()
                .equals("server_feedback_client_msg@@@ralreno-oncon@@@v1.0|||subtype=1")) {
            // 对方已读
            readed(from, message);
        } else if (body
                .trim()
                .equals("m1_feedback_msg@@@ralreno-oncon@@@v1.0|||subtype=1")
                || body.trim().equals("m1_feedback_msg@@@ralreno-oncon@@@v1.0")) {
            // m1回执，不处理
        } else if (body
                .trim()
                .startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=37")) {
            // Type 37 extension bodies are acknowledged and never stored.
            sendFeedbackMessage(message);
        } else {
            SIXmppMessage sixmppMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
            // reply is handed to handleMessage and is false only for self-sent copies.
            boolean reply = true;
            if (sixmppMessage.from.equals(username)) {
                // 来源为自己的p2p消息，为多端同步过来的消息
                sixmppMessage.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
                sixmppMessage.status = SIXmppMessage.SendStatus.STATUS_SENT;
                // A self-sent copy belongs to the recipient's thread, so the thread id comes from
                // the to JID.
                from = message.getTo().split("@")[0];
                reply = false;
            }
            // The duplicate check uses the possibly swapped thread id together with the message
            // id.
            if (IMDataDB.getInstance().queryMessageOfThreadById(from, sixmppMessage.id) != null) {
                sendFeedbackMessage(message);
            } else {
                handleMessage(message, sixmppMessage, false, reply);
            }
        }
    }


}
