/*
 * Handles red-packet extension messages and works out which thread they belong to. handleMessage
 * branches on the subtype value in the supplied map. Subtypes 9, 10 and 11 are parsed into send,
 * disburse or enter-account objects, routed to a P2P or group thread, stored through
 * handleReceivedMessage, acknowledged, and then passed to LuckyPacketManager. Every other subtype
 * only gets a feedback reply. The parse methods copy named keys from a parsed extension map into
 * message objects, and each has a String overload that parses the body first. getOnconId and
 * getSender apply the same routing rules to a map alone, without building or storing a message.
 */
package com.ralreno.oncon.api.core.im.dealer;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.LuckyPacketManager;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

public class LuckyPacketMsgDealer extends BaseMsgDealer {

    /**
     * 处理红包消息
     */
    public void handleMessage(Message message, HashMap<String,String> typeAndSubtype) {
        // The message starts out as received. Each stored branch below switches it to SEND_MESSAGE
        // when the packet's coupon_sender is the local account.
        SIXmppMessage sixmppMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SIXmppMessage.SourceType.RECEIVE_MESSAGE);

        // Subtype 8, like 12 and any unlisted or missing subtype, is only acknowledged; nothing is
        // stored or announced.
        if ("8".equals(typeAndSubtype.get("subtype"))) {
            sendFeedbackMessage(message);
        } else if ("9".equals(typeAndSubtype.get("subtype"))) {
            // The packet fields come from the built message's textContent, not from the raw stanza
            // body.
            LuckyPackeSendMessage luckyPackeSendMessage = parseSendMessage(sixmppMessage.textContent);
            SIXmppThreadInfo.Type thisThreadType;
            // ntfy_recv_type "0" means a point-to-point thread. Any other value, including a
            // missing one, gives a group thread.
            if ("0".equals(luckyPackeSendMessage.ntfy_recv_type)) {
                thisThreadType = SIXmppThreadInfo.Type.P2P;
            } else {
                thisThreadType = SIXmppThreadInfo.Type.GROUP;
            }
            // 群传群，点对点传点对点

            String onconId = luckyPackeSendMessage.coupon_sender;
            // In a group the thread is ntfy_recv. In P2P the thread is the other party: ntfy_recv
            // when the local account sent the packet, otherwise coupon_sender. E.g. local user A:
            // sender B gives thread B; sender A with ntfy_recv B also gives thread B.
            String realOnconId;
            if (thisThreadType == SIXmppThreadInfo.Type.GROUP) {
                realOnconId = luckyPackeSendMessage.ntfy_recv;
            } else {
                if (ConnectionManager.getInstance().getUsername().equals(onconId)) {
                    realOnconId = luckyPackeSendMessage.ntfy_recv;
                } else {
                    realOnconId = onconId;
                }
            }

            // Only this branch replaces from with coupon_sender. The disburse branch and the
            // enter-account branch keep the sender taken from the stanza.
            sixmppMessage.from = onconId;
            sixmppMessage.chatType = thisThreadType;
            // A packet sent by the local account is stored as outgoing with no send status.
            // Otherwise it stays incoming and is flagged as new through setNewMsgFlag.
            if (ConnectionManager.getInstance().getUsername().equals(onconId)) {
                sixmppMessage.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
                sixmppMessage.status = SIXmppMessage.SendStatus.STATUS_NULL;
            } else {
                sixmppMessage.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
                setNewMsgFlag(sixmppMessage);
            }
            // The thread id fills both id arguments, and the reply flag is true.
            handleReceivedMessage(realOnconId, realOnconId, sixmppMessage, message, true, thisThreadType, true);
            // Storing comes first, then the acknowledgement, then the listener notification with
            // the parsed packet. The same order holds in each stored branch.
            sendFeedbackMessage(message);
            LuckyPacketManager.notifySendLuckyPacket(luckyPackeSendMessage);
        } else if ("10".equals(typeAndSubtype.get("subtype"))) {
            // Disburse notices use the same thread routing as the send branch, applied to their
            // own coupon_sender and ntfy_recv fields.
            LuckyPackeDisburseMessage luckyPackeDisburseMessage = parseDisburseMessage(sixmppMessage.textContent);
            SIXmppThreadInfo.Type thisThreadType;
            if ("0".equals(luckyPackeDisburseMessage.ntfy_recv_type)) {
                thisThreadType = SIXmppThreadInfo.Type.P2P;
            } else {
                thisThreadType = SIXmppThreadInfo.Type.GROUP;
            }
            // 群传群，点对点传点对点

            String onconId = luckyPackeDisburseMessage.coupon_sender;
            String realOnconId;
            if (thisThreadType == SIXmppThreadInfo.Type.GROUP) {
                realOnconId = luckyPackeDisburseMessage.ntfy_recv;
            } else {
                if (ConnectionManager.getInstance().getUsername().equals(onconId)) {
                    realOnconId = luckyPackeDisburseMessage.ntfy_recv;
                } else {
                    realOnconId = onconId;
                }
            }

            // chatType is set from the routing, while from keeps its value from the stanza.
            sixmppMessage.chatType = thisThreadType;
            if (ConnectionManager.getInstance().getUsername().equals(onconId)) {
                sixmppMessage.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
                sixmppMessage.status = SIXmppMessage.SendStatus.STATUS_NULL;
            } else {
                sixmppMessage.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
                setNewMsgFlag(sixmppMessage);
            }
            handleReceivedMessage(realOnconId, realOnconId, sixmppMessage, message, true, thisThreadType, true);
            sendFeedbackMessage(message);
            LuckyPacketManager.notifyDisburseLuckyPacket(luckyPackeDisburseMessage);
        } else if ("11".equals(typeAndSubtype.get("subtype"))) {
            // Enter-account notices follow the same routing; this branch changes neither chatType
            // nor from.
            LuckyPackeEnterAccountMessage luckyPackeEnterAccountMessage = parseEnterAccountMessage(sixmppMessage.textContent);
            SIXmppThreadInfo.Type thisThreadType;
            if ("0".equals(luckyPackeEnterAccountMessage.ntfy_recv_type)) {
                thisThreadType = SIXmppThreadInfo.Type.P2P;
            } else {
                thisThreadType = SIXmppThreadInfo.Type.GROUP;
            }
            // 群传群，点对点传点对点

            String onconId = luckyPackeEnterAccountMessage.coupon_sender;
            String realOnconId;
            if (thisThreadType == SIXmppThreadInfo.Type.GROUP) {
                realOnconId = luckyPackeEnterAccountMessage.ntfy_recv;
            } else {
                if (ConnectionManager.getInstance().getUsername().equals(onconId)) {
                    realOnconId = luckyPackeEnterAccountMessage.ntfy_recv;
                } else {
                    realOnconId = onconId;
                }
            }

            // The local-sender test again compares against coupon_sender, not against the stanza's
            // from.
            if (ConnectionManager.getInstance().getUsername().equals(onconId)) {
                sixmppMessage.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
                sixmppMessage.status = SIXmppMessage.SendStatus.STATUS_NULL;
            } else {
                sixmppMessage.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
                setNewMsgFlag(sixmppMessage);
            }
            handleReceivedMessage(realOnconId, realOnconId, sixmppMessage, message, true, thisThreadType, true);
            sendFeedbackMessage(message);
            LuckyPacketManager.notifyEnterAccountLuckyPacket(luckyPackeEnterAccountMessage);
        } else if ("12".equals(typeAndSubtype.get("subtype"))) {
            // Subtype 12 and the final else behave the same as subtype 8.
            sendFeedbackMessage(message);
        } else {
            sendFeedbackMessage(message);
        }
    }

    /**
     * 根据extBody解析sendmessage
     */
    public LuckyPackeSendMessage parseSendMessage(String extBody) {
        // Parses the extension body and delegates to the map overload. Keys absent from the body
        // leave the matching fields null.
        HashMap<String, String> msgBody = OnconIMMessage.parseExtMsg(extBody);
        return parseSendMessage(msgBody);
    }

    /**
     * 根据msgBody创建sendMessage
     */
    public LuckyPackeSendMessage parseSendMessage(HashMap<String, String> msgBody) {
        LuckyPackeSendMessage luckyPackeSendMessage = new LuckyPackeSendMessage();
        // Each field is copied from its like-named key, so a missing key leaves the field null.
        luckyPackeSendMessage.couponid = msgBody.get("couponid");
        luckyPackeSendMessage.order_no = msgBody.get("order_no");
        luckyPackeSendMessage.coupon_type = msgBody.get("coupon_type");
        luckyPackeSendMessage.title = msgBody.get("title");
        luckyPackeSendMessage.wishing = msgBody.get("wishing");
        luckyPackeSendMessage.sys_alert = msgBody.get("sys_alert");
        luckyPackeSendMessage.send_time = msgBody.get("send_time");
        luckyPackeSendMessage.expire_time = msgBody.get("expire_time");
        luckyPackeSendMessage.coupon_sender = msgBody.get("coupon_sender");
        luckyPackeSendMessage.ntfy_recv_type = msgBody.get("ntfy_recv_type");
        luckyPackeSendMessage.ntfy_recv = msgBody.get("ntfy_recv");
        // coupon_recv is a comma-separated list appended to the object's list. An empty or missing
        // value adds nothing, and "a,b" adds "a" then "b".
        String coupon_recv = msgBody.get("coupon_recv");
        if (!TextUtils.isEmpty(coupon_recv)) {
            String[] couponRecvs = coupon_recv.split(",");
            if (couponRecvs != null) {
                for (String couponRecv : couponRecvs) {
                    luckyPackeSendMessage.coupon_recv.add(couponRecv);
                }
            }
        }
        luckyPackeSendMessage.coupon_amount = msgBody.get("coupon_amount");
        return luckyPackeSendMessage;
    }

    /**
     * 根据extBody解析disburse
     */
    public LuckyPackeDisburseMessage parseDisburseMessage(String extBody) {
        // Parses the extension body and delegates to the map overload.
        HashMap<String, String> msgBody = OnconIMMessage.parseExtMsg(extBody);
        return parseDisburseMessage(msgBody);
    }

    /**
     * 根据msgBody创建disburseMessage
     */
    public LuckyPackeDisburseMessage parseDisburseMessage(HashMap<String, String> msgBody) {
        // Reads the payee and alert text together with the routing keys ntfy_recv_type and
        // ntfy_recv that handleMessage and getOnconId use.
        LuckyPackeDisburseMessage luckyPackeDisburseMessage = new LuckyPackeDisburseMessage();
        luckyPackeDisburseMessage.couponid = msgBody.get("couponid");
        luckyPackeDisburseMessage.order_no = msgBody.get("order_no");
        luckyPackeDisburseMessage.coupon_type = msgBody.get("coupon_type");
        luckyPackeDisburseMessage.coupon_payto = msgBody.get("coupon_payto");
        luckyPackeDisburseMessage.coupon_sender = msgBody.get("coupon_sender");
        luckyPackeDisburseMessage.alert_msg = msgBody.get("alert_msg");
        luckyPackeDisburseMessage.ntfy_recv_type = msgBody.get("ntfy_recv_type");
        luckyPackeDisburseMessage.ntfy_recv = msgBody.get("ntfy_recv");
        return luckyPackeDisburseMessage;
    }

    /**
     * 根据extBody解析overtime
     */
    public LuckyPackeOvertimeMessage parseOvertimeMessage(String extBody) {
        // Parses the extension body and delegates to the map overload.
        HashMap<String, String> msgBody = OnconIMMessage.parseExtMsg(extBody);
        return parseOvertimeMessage(msgBody);
    }

    /**
     * 根据msgBody创建overtimeMessage
     */
    public LuckyPackeOvertimeMessage parseOvertimeMessage(HashMap<String, String> msgBody) {
        // Overtime notices carry no ntfy_recv_type or ntfy_recv, so they hold only descriptive and
        // expiry fields.
        LuckyPackeOvertimeMessage luckyPackeOvertimeMessage = new LuckyPackeOvertimeMessage();
        luckyPackeOvertimeMessage.couponid = msgBody.get("couponid");
        luckyPackeOvertimeMessage.order_no = msgBody.get("order_no");
        luckyPackeOvertimeMessage.coupon_type = msgBody.get("coupon_type");
        luckyPackeOvertimeMessage.title = msgBody.get("title");
        luckyPackeOvertimeMessage.wishing = msgBody.get("wishing");
        luckyPackeOvertimeMessage.sys_alert = msgBody.get("sys_alert");
        luckyPackeOvertimeMessage.expire_time = msgBody.get("expire_time");
        return luckyPackeOvertimeMessage;
    }

    /**
     * 根据extBody解析enterAccount
     */
    public LuckyPackeEnterAccountMessage parseEnterAccountMessage(String extBody) {
        // Parses the extension body and delegates to the map overload.
        HashMap<String, String> msgBody = OnconIMMessage.parseExtMsg(extBody);
        return parseEnterAccountMessage(msgBody);
    }

    /**
     * 根据msgBody创建enterAccountMessage
     */
    public LuckyPackeEnterAccountMessage parseEnterAccountMessage(HashMap<String, String> msgBody) {
        // Adds payment status and payment time to the fields it shares with disburse notices.
        LuckyPackeEnterAccountMessage luckyPackeEnterAccountMessage = new LuckyPackeEnterAccountMessage();
        luckyPackeEnterAccountMessage.couponid = msgBody.get("couponid");
        luckyPackeEnterAccountMessage.order_no = msgBody.get("order_no");
        luckyPackeEnterAccountMessage.coupon_type = msgBody.get("coupon_type");
        luckyPackeEnterAccountMessage.coupon_payto = msgBody.get("coupon_payto");
        luckyPackeEnterAccountMessage.coupon_sender = msgBody.get("coupon_sender");
        luckyPackeEnterAccountMessage.pay_status = msgBody.get("pay_status");
        luckyPackeEnterAccountMessage.pay_time = msgBody.get("pay_time");
        luckyPackeEnterAccountMessage.alert_msg = msgBody.get("alert_msg");
        luckyPackeEnterAccountMessage.ntfy_recv_type = msgBody.get("ntfy_recv_type");
        luckyPackeEnterAccountMessage.ntfy_recv = msgBody.get("ntfy_recv");
        return luckyPackeEnterAccountMessage;
    }

    /**
     * 获取会话id
     */
    public String getOnconId(HashMap<String,String> typeAndSubtype) {
        // Returns an empty string unless type is "1001" and subtype is 9, 10 or 11. The map goes
        // straight to the map parsers, so it must already hold the packet keys next to type and
        // subtype.
        String onconId = "";
        if ("1001".equals(typeAndSubtype.get("type"))) {
            if ("9".equals(typeAndSubtype.get("subtype"))) {
                LuckyPackeSendMessage luckyPackeSendMessage = parseSendMessage(typeAndSubtype);
                SIXmppThreadInfo.Type thisThreadType;
                if ("0".equals(luckyPackeSendMessage.ntfy_recv_type)) {
                    thisThreadType = SIXmppThreadInfo.Type.P2P;
                } else {
                    thisThreadType = SIXmppThreadInfo.Type.GROUP;
                }
                // 群传群，点对点传点对点

                String sender = luckyPackeSendMessage.coupon_sender;
                // Same rule as handleMessage. E.g. ntfy_recv_type "1", ntfy_recv "g1" gives "g1";
                // ntfy_recv_type "0" with another user as sender gives that sender.
                if (thisThreadType == SIXmppThreadInfo.Type.GROUP) {
                    onconId = luckyPackeSendMessage.ntfy_recv;
                } else {
                    if (ConnectionManager.getInstance().getUsername().equals(sender)) {
                        onconId = luckyPackeSendMessage.ntfy_recv;
                    } else {
                        onconId = sender;
                    }
                }
            } else if ("10".equals(typeAndSubtype.get("subtype"))) {
                // Disburse packets resolve the thread the same way, from their own keys.
                LuckyPackeDisburseMessage luckyPackeDisburseMessage = parseDisburseMessage(typeAndSubtype);
                SIXmppThreadInfo.Type thisThreadType;
                if ("0".equals(luckyPackeDisburseMessage.ntfy_recv_type)) {
                    thisThreadType = SIXmppThreadInfo.Type.P2P;
                } else {
                    thisThreadType = SIXmppThreadInfo.Type.GROUP;
                }
                String sender = luckyPackeDisburseMessage.coupon_sender;
                if (thisThreadType == SIXmppThreadInfo.Type.GROUP) {
                    onconId = luckyPackeDisburseMessage.ntfy_recv;
                } else {
                    if (ConnectionManager.getInstance().getUsername().equals(sender)) {
                        onconId = luckyPackeDisburseMessage.ntfy_recv;
                    } else {
                        onconId = sender;
                    }
                }
            } else if ("11".equals(typeAndSubtype.get("subtype"))) {
                // Enter-account packets resolve the thread the same way, from their own keys.
                LuckyPackeEnterAccountMessage luckyPackeEnterAccountMessage = parseEnterAccountMessage(typeAndSubtype);
                SIXmppThreadInfo.Type thisThreadType;
                if ("0".equals(luckyPackeEnterAccountMessage.ntfy_recv_type)) {
                    thisThreadType = SIXmppThreadInfo.Type.P2P;
                } else {
                    thisThreadType = SIXmppThreadInfo.Type.GROUP;
                }
                // 群传群，点对点传点对点

                String sender = luckyPackeEnterAccountMessage.coupon_sender;
                if (thisThreadType == SIXmppThreadInfo.Type.GROUP) {
                    onconId = luckyPackeEnterAccountMessage.ntfy_recv;
                } else {
                    if (ConnectionManager.getInstance().getUsername().equals(sender)) {
                        onconId = luckyPackeEnterAccountMessage.ntfy_recv;
                    } else {
                        onconId = sender;
                    }
                }
            }
        }
        return onconId;
    }

    /**
     * 获取当前消息的发送者
     */
    public String getSender(HashMap<String,String> typeAndSubtype) {
        // Returns coupon_sender for type "1001" with subtype 9 or 10, otherwise an empty string;
        // subtype 11 falls through to the empty result.
        String sender = "";
        if ("1001".equals(typeAndSubtype.get("type"))) {
            if ("9".equals(typeAndSubtype.get("subtype"))) {
                LuckyPackeSendMessage luckyPackeSendMessage = parseSendMessage(typeAndSubtype);
                // The P2P and group branches are empty, so the thread type does not affect the
                // returned sender.
                if ("0".equals(luckyPackeSendMessage.ntfy_recv_type)) {
                    // 点对点
                } else {
                    // 群
                }
                sender = luckyPackeSendMessage.coupon_sender;
            } else if ("10".equals(typeAndSubtype.get("subtype"))) {
                // Subtype 10 also goes through parseSendMessage. coupon_sender has the same key in
                // both layouts, so the same value is read.
                LuckyPackeSendMessage luckyPackeSendMessage = parseSendMessage(typeAndSubtype);
                if ("0".equals(luckyPackeSendMessage.ntfy_recv_type)) {
                    // 点对点
                } else {
                    // 群
                }
                sender = luckyPackeSendMessage.coupon_sender;
            }
        }
        return sender;
    }

}
