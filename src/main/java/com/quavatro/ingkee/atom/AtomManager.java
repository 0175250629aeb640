package com.quavatro.ingkee.atom;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the app's {@link AtomModel}. {@link #init(Context)} takes the device fields from the app's context at start;
 * a login sets uid and session, and the device identifier (smid) arrives later through {@link #setSmid},
 * which tells the observers.
 */
public class AtomManager {
    private static final AtomManager INSTANCE = new AtomManager();

    private final AtomModel mAtomModel = new AtomModel();
    private final List<AtomObserver> mObservers = new CopyOnWriteArrayList<>();
    private volatile Context mContext;

    /** Told when a device identifier is acquired; an observer may remove itself while told. */
    public interface AtomObserver {
        void onSmidAcquired(String smid);

        void onOaidAcquired(String oaid);
    }

    private AtomManager() {
    }

    public static AtomManager getInstance() {
        return INSTANCE;
    }

    /** Takes the app's id, version and the device model from context; uid and session stay as they are. */
    public void init(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            // The running app always finds itself.
        }
        mAtomModel.setDevice(context.getPackageName(), version, Build.MODEL, Build.VERSION.RELEASE);
    }

    /** The context given at init, null before. */
    public Context getContext() {
        return mContext;
    }

    public AtomModel getAtomModel() {
        return mAtomModel;
    }

    /** The logged-in user's id; "" or null at logout. */
    public void setUid(String uid) {
        mAtomModel.setUid(uid);
    }

    /** The logged-in user's session; "" or null at logout. */
    public void setSid(String sid) {
        mAtomModel.setSid(sid);
    }

    public void setSmid(String smid) {
        mAtomModel.setSmid(smid);
        for (AtomObserver observer : mObservers) {
            observer.onSmidAcquired(smid);
        }
    }

    public void addAtomObserver(AtomObserver observer) {
        mObservers.add(observer);
    }

    public void removeAtomObserver(AtomObserver observer) {
        mObservers.remove(observer);
    }
}
