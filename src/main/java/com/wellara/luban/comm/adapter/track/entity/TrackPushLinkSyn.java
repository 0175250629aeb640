package com.wellara.luban.comm.adapter.track.entity;

/**
 * The keys of the tracker event "push_link_syn" (category "quality"), sent by TrackCa.
 */
public class TrackPushLinkSyn {
    public String uid;
    public String taskid;
    public String stat;
    public String cause;
}
