package com.ralreno.onloc.common.constants;

/** Switches of the location module. */
public class OnlocContants {
    /** Locate forms by the GPS receiver alone (else the app's locator, MapConfig). */
    public static boolean ONLY_GPS_LOC = false;
}
