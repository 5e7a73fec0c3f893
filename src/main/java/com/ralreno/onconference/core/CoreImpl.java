package com.ralreno.onconference.core;

import com.ralreno.onconference.data.ConferenceDataType;
import com.ralreno.onconference.data.ConferenceMemberDataType;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.ConferenceApi;
import unnamed.ConferenceMember;
import unnamed.Logger;
import unnamed.UserAccount;

/**
 * The meeting engine's calls on one member: the member's state changes at once and the conference
 * server is asked on a thread of its own (the callers are on the UI thread). A refused request
 * puts the member back to hung up.
 */
public class CoreImpl {

    public static void inviteMember(final ConferenceDataType conference, final ConferenceMemberDataType member, boolean sip) {
        member.status = ConferenceMemberDataType.Status.CALLING;
        new Thread() {
            public void run() {
                List<ConferenceMember> list = new ArrayList<ConferenceMember>();
                ConferenceMember invited = new ConferenceMember();
                invited.userName = member.onconid;
                list.add(invited);
                unnamed.Conference target = new unnamed.Conference();
                target.conferenceName = conference.conferenceName;
                try {
                    if (new ConferenceApi().inviteMembers(list, target, UserAccount.getInstance()).ordinal() != 0) {
                        member.status = ConferenceMemberDataType.Status.HUNGUP;
                    }
                } catch (Exception e) {
                    Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                    member.status = ConferenceMemberDataType.Status.HUNGUP;
                }
            }
        }.start();
    }

    public static void kickMember(final ConferenceDataType conference, final ConferenceMemberDataType member) {
        member.status = ConferenceMemberDataType.Status.HUNGUP;
        new Thread() {
            public void run() {
                try {
                    new ConferenceApi().kickMember(member.onconid, conference.conferenceName, UserAccount.getInstance());
                } catch (Exception e) {
                    Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                }
            }
        }.start();
    }
}
