package com.ralreno.onloc.receiver;

/**
 * The server's location rule: locate between dayStartTime and dayEndTime ("HHmm", end exclusive)
 * every interval milliseconds.
 */
public class LocationRule {
    private final String dayStartTime;
    private final String dayEndTime;
    private final int interval;

    public LocationRule(String dayStartTime, String dayEndTime, int interval) {
        this.dayStartTime = dayStartTime;
        this.dayEndTime = dayEndTime;
        this.interval = interval;
    }

    public String getDayStartTime() {
        return dayStartTime;
    }

    public String getDayEndTime() {
        return dayEndTime;
    }

    public int getInterval() {
        return interval;
    }
}
