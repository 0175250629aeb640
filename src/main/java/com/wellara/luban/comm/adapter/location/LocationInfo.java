package com.wellara.luban.comm.adapter.location;

/**
 * Where the device is, as TrackCa reports it with the connection's round-trip times (field names as the tracker
 * expects them).
 */
public class LocationInfo {
    public String coutry;
    public String provience;
    public String city;
}
