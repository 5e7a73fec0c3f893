package com.ralreno.onconference.data;

/** A member of an instant meeting: the number (onconid), the shown name and the call state. */
public class ConferenceMemberDataType {
    public enum Status {
        HUNGUP, CALLING, INCALL
    }

    public String onconid;
    public String nickname;
    public Status status = Status.HUNGUP;
}
