package com.wellara.luban.comm.adapter.track.entity;

/**
 * The keys of the tracker event "link_ca_unsubscribe" (category "quality"), sent by TrackCa.
 */
public class TrackLinkCaUnsubscribe {
    public String stat;
    public String host;
    public String port;
    public String cost;
    public String cause;
    public String conn_state;
}
