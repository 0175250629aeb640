/*
 * Supplies what FileUploader needs from the host: the app ID used in generated task names, the uid
 * sent with token requests, and the token URL. Only getTokenUrl must be implemented; the other
 * methods default to values from the AtomManager singleton.
 */
package com.quavatro.ingkee.file.upload.manager;

import android.content.Context;

import com.quavatro.ingkee.atom.AtomManager;

public interface UploadConfig {
    default String getAppID(){
        return AtomManager.getInstance().getAtomModel().getAppId();
    }

    default String getUid(){
        final String uid = AtomManager.getInstance().getAtomModel().getUid();
        // A missing uid becomes an empty string, so requests never carry a null uid.
        return uid == null ? "" : uid;
    }

    @Deprecated
    default Context getContext(){
        return AtomManager.getInstance().getContext();
    }

    @Deprecated
    default String getBizName(){
        return "";
    }

    /**
     * IKUploadManager 上传 Service 层 TokenUrl
     * @return
     */
    String getTokenUrl();
}
