package com.ralreno.onloc.entry;

import java.util.ArrayList;

/** The template fields of a record. */
public class InfoJsonBean {
    private ArrayList<ExtInfoCollect> infoTemplateList;

    public ArrayList<ExtInfoCollect> getInfoTemplateList() {
        return infoTemplateList;
    }

    public void setInfoTemplateList(ArrayList<ExtInfoCollect> infoTemplateList) {
        this.infoTemplateList = infoTemplateList;
    }
}
