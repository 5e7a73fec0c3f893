package com.ralreno.oncon.api.core.im.network;

/** Address of the IM side's HTTP interface (server config common_https). */
public class NetInterface {
    public static String common_https = "";
}
