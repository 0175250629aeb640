package com.wellara.luban.comm.adapter.track.entity;

/**
 * The keys of the tracker event "push_link_arrive" (category "quality"), sent by TrackCa.
 */
public class TrackPushLinkArrive {
    public String uid;
    public String taskid;
}
