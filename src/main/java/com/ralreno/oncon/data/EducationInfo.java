/*
 * Holds one education entry as five public string fields and lets it pass through an Android
 * Parcel. writeToParcel writes the fields in a fixed order and CREATOR reads them back in that
 * same order, so a new field must be added at the same position on both sides.
 */
package com.ralreno.oncon.data;

import android.os.Parcel;
import android.os.Parcelable;

public class EducationInfo implements Parcelable {
    public String schoolName;
    public String major;
    public String degree;
    public String startDate;
    public String endDate;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.schoolName);
        dest.writeString(this.major);
        dest.writeString(this.degree);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
    }

    /**
     * Rebuilds an entry by reading strings in exactly the order writeToParcel wrote them; a null
     * field comes back as null.
     */
    public static final Parcelable.Creator<EducationInfo> CREATOR = new Creator<EducationInfo>() {
        public EducationInfo createFromParcel(Parcel source) {
            EducationInfo info = new EducationInfo();
            info.schoolName = source.readString();
            info.major = source.readString();
            info.degree = source.readString();
            info.startDate = source.readString();
            info.endDate = source.readString();
            return info;
        }
        public EducationInfo[] newArray(int size) {
            return new EducationInfo[size];
        }
    };
}
