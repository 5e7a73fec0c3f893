/*
 * Applies group-management notices and room subject changes to local group state.
 * handleGroupMNGMsg parses the extension body into key/value pairs. It then runs the join path for
 * invite or agree notices, or removes kicked members, leaving the room and deleting the group when
 * the local account is among them. Afterwards the notice itself is stored in the group thread
 * through handleReceivedMessage. handleJoinGroupMessage merges the group record from the database
 * or the room, writes it back, notifies listeners of a new group or new members, joins the room
 * the first time it sees the group, and requests the member list.
 */
package com.ralreno.oncon.api.core.im.dealer;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.api.core.im.manager.SIChatManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

import unnamed.Logger;

public class GroupMNGMsgDealer extends BaseMsgDealer {

    public void handleGroupMNGMsg(Message message) {
        String body = message.getBody().trim();
        SIXmppMessage sixmppMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SIXmppMessage.SourceType.RECEIVE_MESSAGE);

        // parseExtMsg turns the body into a key/value map. roomJID is cut to its local part to
        // form the group id. memberJID may hold several ids joined by "&&", e.g. "a&&b" gives
        // {"a","b"}.
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(body);
        String groupJID = map.get("roomJID").split("@")[0];
        String memberJIDs = map.get("memberJID");
        String opt = map.get("opt");
        String inviteJID = map.get("userJID");

        // The optional third-party ids default to an empty string, so the equals checks in
        // handleJoinGroupMessage always have a non-null receiver.
        String thdappid = "";
        if (map.containsKey("thdappid")) {
            thdappid = map.get("thdappid");
        }
        String thdroomid = "";
        if (map.containsKey("thdroomid")) {
            thdroomid = map.get("thdroomid");
        }
        // Decides whether handleReceivedMessage sends a reply. It stays false for unrecognised opt
        // values and for a kick whose only entry is the local account.
        boolean sendRtnMsg = false;
        try {
            // The invite and agree comparisons ignore case, but "kick" must match exactly.
            String[] jids = memberJIDs.split("&&");
            // 被邀请者被动加入群,即别人邀请我入群
            if (opt.equalsIgnoreCase("invite")
                    || opt.equalsIgnoreCase("agree")) {
                // 入群处理出错时同样回执
                sendRtnMsg = true;
                handleJoinGroupMessage(groupJID, inviteJID, jids, thdappid, thdroomid);
            } else if (opt.equals("kick")) {
                SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(groupJID);
                String groupnickname = "";
                if (group != null) {
                    groupnickname = group.name;
                }
                // The group name is read before the group may be deleted below. It is appended to
                // the stored text as a |||groupname= field, and is empty when the group is not in
                // the database.
                sixmppMessage.textContent = sixmppMessage.textContent + "|||groupname=" + groupnickname;

                for (String jid : jids) {
                    // 被踢的是自己
                    if (jid.equals(ConnectionManager.getInstance()
                            .getUsername())) {
                        // When the local account is the kicked member, the room is left, listeners
                        // are told and the group row is removed. continue skips setting the reply
                        // flag for this entry.
                        SIChatManager.getInstance()
                                .getGroupChatWithAdd(groupJID).leave();
                        GroupManager.notifyLeaveGroup(groupJID, groupnickname);
                        IMDataDB.getInstance().group_deleteGroup(groupJID);
                        continue;
                    }
                    // 移除成员出错时同样回执
                    sendRtnMsg = true;
                    GroupManager.notifyRemoveMember(groupJID, jid);
                    IMDataDB.getInstance().group_kickMember(
                            groupJID, jid);
                }
            }

        } catch (Exception e) {
            // Errors are logged and swallowed so the notice is still stored below.
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
        }
        // The group id is used for both id arguments, with thread type GROUP.
        handleReceivedMessage(groupJID, groupJID, sixmppMessage, message, sendRtnMsg, SIXmppThreadInfo.Type.GROUP, true);
    }

    /**
     * 收到入群消息，或者群变更消息处理
     */
    public void handleJoinGroupMessage(String groupJID, String inviteJID, String[] jids, String thdappid, String thdroomid) {
        // true when the group was already stored, meaning this notice adds members to a known
        // group instead of creating one.
        boolean isJoinGroupMessge = false;
        // 进入群聊
        MultiUserChat muc = SIChatManager.getInstance()
                .getGroupChatWithAdd(groupJID);

        SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(groupJID);
        // A new record takes its name from the room subject, or an empty string when the room has
        // none.
        if (group == null) {
            group = new SIXmppGroupInfo();
            group.groupid = groupJID;
            group.name = (TextUtils.isEmpty(muc.getSubject()) ? ""
                    : muc.getSubject());
        } else {
            isJoinGroupMessge = true;
        }
        // If the local account is the one named in userJID, it becomes an owner (added once);
        // otherwise it is added as a member.
        if (ConnectionManager.getInstance().getUsername()
                .equalsIgnoreCase(inviteJID)) {
            if (!group.owners.contains(inviteJID)) {
                group.owners.add(inviteJID);
            }
        } else {
            group.addMember(ConnectionManager.getInstance().getUsername());
        }
        // A change in either third-party id forces a new-group notification even for a known
        // group.
        boolean isRefresh = false;
        if (!thdappid.equals(group.thdappid)) {
            group.thdappid = thdappid;
            isRefresh = true;
        }
        if (!thdroomid.equals(group.thdroomid)) {
            group.thdroomid = thdroomid;
            isRefresh = true;
        }
        // list holds exactly the ids from this notice for the member-join notification; a null or
        // empty array adds nobody.
        ArrayList<String> list = new ArrayList<String>();
        if (jids != null && jids.length > 0) {
            for (String jid : jids) {
                group.addMember(jid);
                list.add(jid);
            }
        }
        IMDataDB.getInstance().group_insertGroup(group);
        // Changed third-party ids or an unknown group give notifyJoinNewGroup, otherwise
        // notifyJoinMember. E.g. known group, unchanged ids, jids {"a"}: notifyJoinMember(groupid,
        // ["a"]).
        if (isRefresh) {
            GroupManager.notifyJoinNewGroup(group);
        } else {
            if (isJoinGroupMessge) {
                GroupManager.notifyJoinMember(group.groupid, list);
            } else {
                GroupManager.notifyJoinNewGroup(group);
            }
        }

        // Only a group seen for the first time is joined under the local nickname. A join failure
        // is logged, and the member query still runs.
        if (!isJoinGroupMessge) {
            // 群第一次消息进这里
            try {
                muc.join(ConnectionManager.getInstance().getIMNameInGroup());
            } catch (Exception e) {
                Logger.error(Constants.LOG_TAG, e.getMessage(), e);
            }
        }
        // 查询群的成员
        GroupManager.chatroom_members_query2(group);
    }

    /**
     * 群主题变更消息
     */
    public void handleGroupSubjectMsg(Message message) {
        // The group id is the local part of the sender JID; the subject is forwarded unchanged.
        String groupJID = message.getFrom().split("@")[0];
        String subject = message.getSubject();
        GroupManager.getInstance().updateSubject(groupJID, subject);
    }

}
