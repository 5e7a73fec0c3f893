package com.ralreno.onloc.entry;

import java.util.ArrayList;

/** The uploaded pictures of a record. */
public class InfoCollPicListJsonBean {
    private ArrayList<InfoCollPicUrlJsonBean> picList;

    public ArrayList<InfoCollPicUrlJsonBean> getPicList() {
        return picList;
    }

    public void setPicList(ArrayList<InfoCollPicUrlJsonBean> picList) {
        this.picList = picList;
    }
}
