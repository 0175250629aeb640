package com.wellara.luban.comm.adapter.track.entity;

/**
 * The keys of the tracker event "link_ca_subscribe" (category "quality"), sent by TrackCa.
 */
public class TrackLinkCaSubscribe {
    public String stat;
    public String host;
    public String port;
    public String cost;
    public String cause;
    public String conn_state;
}
