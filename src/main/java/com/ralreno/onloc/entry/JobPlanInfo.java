package com.ralreno.onloc.entry;

import android.graphics.Bitmap;

/** A customer a job plan can visit: name, company, telephone and an icon (a bitmap, else a resource). */
public class JobPlanInfo {
    private final String customer_name;
    private final String customer_complay;
    private final String customer_tel;
    private final int iconResId;
    private Bitmap bitmap;

    public JobPlanInfo(String customer_name, String customer_complay, String customer_tel, int iconResId) {
        this.customer_name = customer_name;
        this.customer_complay = customer_complay;
        this.customer_tel = customer_tel;
        this.iconResId = iconResId;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getCustomer_complay() {
        return customer_complay;
    }

    public String getCustomer_tel() {
        return customer_tel;
    }

    public int getIconResId() {
        return iconResId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
