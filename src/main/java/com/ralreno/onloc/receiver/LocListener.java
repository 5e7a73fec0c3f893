package com.ralreno.onloc.receiver;

import com.ralreno.onloc.entry.LocationInfo;

public interface LocListener {
    void onReceiveLocation(LocationInfo info);
}
