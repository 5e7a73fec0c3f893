/*
 * Holds one job entry as four public string fields and sends it through an Android Parcel.
 * writeToParcel and CREATOR must keep the same field order, since the parcel carries no field
 * names.
 */
package com.ralreno.oncon.data;

import android.os.Parcel;
import android.os.Parcelable;

public class JobInfo implements Parcelable {
    public String companyName;
    public String position;
    public String startDate;
    public String endDate;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.companyName);
        dest.writeString(this.position);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
    }

    public static final Parcelable.Creator<JobInfo> CREATOR = new Creator<JobInfo>() {
        // Reads companyName, position, startDate and endDate back in write order; a null field
        // written with writeString is read back as null.
        public JobInfo createFromParcel(Parcel source) {
            JobInfo info = new JobInfo();
            info.companyName = source.readString();
            info.position = source.readString();
            info.startDate = source.readString();
            info.endDate = source.readString();
            return info;
        }
        public JobInfo[] newArray(int size) {
            return new JobInfo[size];
        }
    };
}
