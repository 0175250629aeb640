/*
 * Builds each call a fresh copy of the atom map, then lays the extras over it, then an explicit
 * uid, each later layer overwriting the same keys.
 */
package com.quavatro.ingkee.file.upload.manager;

import com.quavatro.ingkee.atom.AtomManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传请求的公共参数(进程内共享)：atom 参数，叠加 setExtras 设置的参数和 setUid 设置的 uid
 */
public class UploadAtomManager {
    private static final UploadAtomManager sInstance = new UploadAtomManager();

    public static UploadAtomManager getInstance() {
        return sInstance;
    }

    private volatile Map<String, String> mExtras = new HashMap<>();
    private volatile String mUid;

    private UploadAtomManager() {
    }

    /**
     * 替换之前的附加参数
     */
    public void setExtras(Map<String, String> extras) {
        // Copies the map so later changes by the caller do not leak in; null clears the extras.
        mExtras = extras == null ? new HashMap<>() : new HashMap<>(extras);
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public Map<String, String> getAtomMap() {
        Map<String, String> map = AtomManager.getInstance().getAtomModel().toNewMap();
        // An extra with an atom key wins, e.g. an extra cv replaces the client version.
        map.putAll(mExtras);
        // A uid set here beats both the atom and the extras: atom uid "" with setUid("42") yields
        // "42"; null keeps theirs.
        if (mUid != null) {
            map.put("uid", mUid);
        }
        return map;
    }
}
