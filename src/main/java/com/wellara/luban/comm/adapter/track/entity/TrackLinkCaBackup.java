package com.wellara.luban.comm.adapter.track.entity;

/**
 * The keys of the tracker event "link_ca_backup" (category "quality"), sent by TrackCa.
 */
public class TrackLinkCaBackup {
    public String cost;
    public String code;
    public String conn_state;
    public String msg_count;
}
