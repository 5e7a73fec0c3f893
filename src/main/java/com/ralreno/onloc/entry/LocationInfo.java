package com.ralreno.onloc.entry;

/** One fix as reported to the server; locationStatus "0" is a fix, "-3" a failure. */
public class LocationInfo {
    private String latitude;
    private String longitude;
    private String accuracy;
    private String type;
    private String locationStatus;
    private String locationStatusErrorDesc;
    private String submitTime;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocationStatus() {
        return locationStatus;
    }

    public void setLocationStatus(String locationStatus) {
        this.locationStatus = locationStatus;
    }

    public String getLocationStatusErrorDesc() {
        return locationStatusErrorDesc;
    }

    public void setLocationStatusErrorDesc(String locationStatusErrorDesc) {
        this.locationStatusErrorDesc = locationStatusErrorDesc;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    /** The fix's time, "yyyy-MM-dd HH:mm:ss". */
    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }
}
