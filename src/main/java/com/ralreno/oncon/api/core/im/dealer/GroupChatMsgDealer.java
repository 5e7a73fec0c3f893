/*
 * Turns incoming group-chat stanzas into stored messages for the signed-in account. Each groupchat
 * stanza is converted to an SIXmppMessage. Server feedback bodies are skipped. A message already
 * in the thread only gets a feedback reply, and a new one goes to the inherited handleMessage.
 * Messages whose sender is the local account are checked first: they may complete a pending
 * recall, refresh the send time of a local copy, or be stored as an outgoing message that did not
 * start on this device. The local username and the thread id taken from the sender JID are read
 * once and used throughout.
 */
package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;
import com.ralreno.oncon.api.util.TimeUtils;

import org.jivesoftware.smack.packet.Message;

public class GroupChatMsgDealer extends ChatMsgDealer {

    public void handleGroupMessage(Message message) {
        // 获取自己的onconID
        String username = ConnectionManager.getInstance().getUsername();
        String from = message.getFrom().split("@")[0];
        // 处理群消息
        if (message.getType() == Message.Type.groupchat) {

            // The trailing true is passed through to the converter for group stanzas. A null
            // result means the body could not be parsed, and the stanza is still answered with a
            // feedback message.
            SIXmppMessage sixmppMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SIXmppMessage.SourceType.RECEIVE_MESSAGE, true);
            if (sixmppMessage == null) {
                // 如果sixmppMessage为空，ralreno-oncon解析失败，返回feedback_msg
                sendFeedbackMessage(message);
            } else {
                // Stanzas echoed back with the local account as sender take this branch before the
                // general path below.
                if (sixmppMessage.from.equals(username)) {
                    // 撤回消息的回执
                    if (MsgSender.getInstance().repealMessageHashMap.containsKey(message.getStanzaId())) {
                        MsgSender.getInstance().repealSuccess(from, message);
                        sendReadMessage(from, sixmppMessage.id, true);
                        return;
                    }
                    // A copy already in the thread was sent from this device. Only its send time
                    // is refreshed, and only when the stanza carries one (0 means none). Then a
                    // read receipt and an arrival notice are issued.
                    if (IMDataDB.getInstance().queryMessageOfThreadById(
                            from, sixmppMessage.id) != null) {
                        long sendTime = OnconIMMessage
                                .getMessageSendTime(message);
                        if (sendTime != 0) {
                            sixmppMessage.time = TimeUtils
                                    .sendTimeOrNow(sendTime);
                            // The stored row is keyed by the stanza id, while the lookup above
                            // used the parsed message id.
                            IMDataDB.getInstance().updateMessageSendTime(
                                    from, message.getStanzaId(),
                                    sixmppMessage.time);
                        }
                        // 先返回已读
                        sendReadMessage(from, sixmppMessage.id, true);
                        // 如果已有这条消息，成功,强度信号
                        arrivedSuccess(from, message);
                        return;
                    }
                    // 本地没有的自己发出的消息，类似异地登陆
                    sixmppMessage.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
                    // The message is stored as outgoing with no pending send status, because no
                    // local send is waiting for it.
                    sixmppMessage.status = SIXmppMessage.SendStatus.STATUS_NULL;
                    handleMessage(message, sixmppMessage, true, false);

                    // The method does not return here, so this message also reaches the body check
                    // below, where the thread lookup runs again.
                    sendReadMessage(from, sixmppMessage.id, true);
                }
                String body = OnconIMMessage.getMsgBody(message);
                // Trimmed exact matches only. Both server feedback bodies are ignored here because
                // group receipts are handled by the self-sent branch above.
                if (body.trim().equals("server_feedback_msg@@@ralreno-oncon@@@v1.0")
                        || body.trim().equals("server_feedback_client_msg@@@ralreno-oncon@@@v1.0")) {
                    // 服务端回执，不处理
                } else {
                    // A message id already in the thread gets only a feedback reply, so
                    // redelivered stanzas are not stored twice.
                    if (IMDataDB.getInstance().queryMessageOfThreadById(
                            from, sixmppMessage.id) != null) {
                        // 返回feedback_msg
                        sendFeedbackMessage(message);
                    } else {
                        // Both flags are true on the normal received path.
                        handleMessage(message, sixmppMessage, true, true);
                    }
                }
            }
        }
    }
}
