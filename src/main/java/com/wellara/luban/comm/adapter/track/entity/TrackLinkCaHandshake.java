package com.wellara.luban.comm.adapter.track.entity;

/**
 * The keys of the tracker event "link_ca_handshake" (category "quality"), sent by TrackCa.
 */
public class TrackLinkCaHandshake {
    public String stat;
    public String host;
    public String port;
    public String cost;
    public String cause;
    public String conn_state;
    public String net_status;
    public String net_score;
    public String stability_score;
    public String wait_score;
}
