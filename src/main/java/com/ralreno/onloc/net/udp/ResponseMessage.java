package com.ralreno.onloc.net.udp;

import java.util.ArrayList;
import java.util.List;

/**
 * A push message: a command id and a body of text TLV items, each a 4-character tag, a 4-digit
 * decimal length and that many characters of value ("1003" "0000", "2222" "0004" "7002").
 * Tag 1000 carries the notice text.
 */
public class ResponseMessage {
    private final String commandId;
    private final String body;

    public ResponseMessage(String commandId, String body) {
        this.commandId = commandId;
        this.body = body;
    }

    public String getCommandId() {
        return commandId;
    }

    /** Decodes the body; a malformed body throws. */
    public List<TlvBean> getList() {
        List<TlvBean> list = new ArrayList<TlvBean>();
        int i = 0;
        while (body != null && i + 8 <= body.length()) {
            int len = Integer.parseInt(body.substring(i + 4, i + 8));
            list.add(new TlvBean(body.substring(i, i + 4), body.substring(i + 8, i + 8 + len)));
            i += 8 + len;
        }
        return list;
    }

    public String getContent() {
        for (TlvBean bean : getList()) {
            if ("1000".equals(bean.getTag())) {
                return bean.getValue();
            }
        }
        return "";
    }
}
