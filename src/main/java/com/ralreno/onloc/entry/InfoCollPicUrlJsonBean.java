package com.ralreno.onloc.entry;

/** The address of an uploaded picture. */
public class InfoCollPicUrlJsonBean {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
