package com.ralreno.oncon.data;

import java.io.Serializable;

/** One person of the connections (人脉) list. onconUser "1" = uses the app; relation "1" friend, "2" has you in his contacts. */
public class ConnectionsInfo implements Serializable {
    public String avatarUrl;
    public String name;
    public String phone;
    public String onconUser;
    public String relation;
    public String friendCount;
}
