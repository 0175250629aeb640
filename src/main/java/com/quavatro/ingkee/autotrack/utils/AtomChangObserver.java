package com.quavatro.ingkee.autotrack.utils;

import com.quavatro.ingkee.atom.AtomManager;

/**
 * Runs its task whenever the atom changes (a device identifier acquired).
 */
public class AtomChangObserver implements AtomManager.AtomObserver {
    private final Runnable mOnChange;

    public AtomChangObserver(Runnable onChange) {
        mOnChange = onChange;
    }

    @Override
    public void onSmidAcquired(String smid) {
        mOnChange.run();
    }

    @Override
    public void onOaidAcquired(String oaid) {
        mOnChange.run();
    }
}
