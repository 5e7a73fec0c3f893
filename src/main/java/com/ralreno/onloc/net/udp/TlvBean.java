package com.ralreno.onloc.net.udp;

/** One tag/value item of a push message. */
public class TlvBean {
    private final String tag;
    private final String value;

    public TlvBean(String tag, String value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }
}
