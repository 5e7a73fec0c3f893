package com.ralreno.onconference.data;

import java.util.ArrayList;
import java.util.List;

/** An instant meeting as the member list screen holds it: its name on the server and its members. */
public class ConferenceDataType {
    public String conferenceName;
    public boolean useSIP;
    private final List<ConferenceMemberDataType> members = new ArrayList<ConferenceMemberDataType>();

    public synchronized int getMemberCount() {
        return members.size();
    }

    public synchronized ConferenceMemberDataType getMemberByIndex(int index) {
        return members.get(index);
    }

    public synchronized ConferenceMemberDataType getMemberByOnconid(String onconid) {
        for (ConferenceMemberDataType member : members) {
            if (member.onconid.equals(onconid)) {
                return member;
            }
        }
        return null;
    }

    public synchronized void addMember(ConferenceMemberDataType member) {
        members.add(member);
    }

    public synchronized void removeMemberByOnconid(String onconid) {
        members.remove(getMemberByOnconid(onconid));
    }
}
