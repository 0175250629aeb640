package com.quavatro.ingkee.tracker;

import com.quavatro.ingkee.atom.AtomManager;

import java.util.Map;

/**
 * The common parameters of tracking requests: the app's atom, with the uid of the tracker config.
 */
public class TrackerAtomManager {

    private static final TrackerAtomManager sInstance = new TrackerAtomManager();

    private TrackerAtomManager() {
    }

    public static TrackerAtomManager getInstance() {
        return sInstance;
    }

    public Map<String, String> getAtomMap() {
        Map<String, String> map = AtomManager.getInstance().getAtomModel().toNewMap();
        TrackerConfig config = Trackers.getInstance().getTrackerConfig();
        String uid = config == null ? null : config.getUid();
        if (uid != null && !uid.isEmpty()) {
            map.put("uid", uid);
        }
        return map;
    }
}
