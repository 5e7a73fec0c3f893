package com.ralreno.onloc.net.http;

/**
 * Result of one onloc HTTP call: status "1" is success, message is the server's text, obj the
 * parsed payload.
 */
public class NetInterfaceStatusDataStruct {
    private String status;
    private String message;
    private Object obj;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
