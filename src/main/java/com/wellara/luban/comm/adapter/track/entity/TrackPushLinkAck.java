package com.wellara.luban.comm.adapter.track.entity;

/**
 * The keys of the tracker event "push_link_ack" (category "quality"), sent by TrackCa.
 */
public class TrackPushLinkAck {
    public String uid;
    public String taskid;
}
