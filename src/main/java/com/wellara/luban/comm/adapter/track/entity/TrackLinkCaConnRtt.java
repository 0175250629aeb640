package com.wellara.luban.comm.adapter.track.entity;

/**
 * The keys of the tracker event "link_ca_conn_rtt" (category "quality"), sent by TrackCa.
 */
public class TrackLinkCaConnRtt {
    public String rtt;
    public String coutry;
    public String provience;
    public String city;
    public String net_status;
    public String net_score;
    public String stability_score;
    public String wait_score;
}
