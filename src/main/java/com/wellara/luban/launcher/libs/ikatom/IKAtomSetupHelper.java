package com.wellara.luban.launcher.libs.ikatom;

import android.content.Context;

import com.quavatro.ingkee.atom.AtomManager;

/**
 * IKAtom 是请求的公共参数
 */
public class IKAtomSetupHelper {

    private IKAtomSetupHelper() {

    }

    public static void initLibBeforeAppCreated(Context context) {
        AtomManager.getInstance().init(context);
    }

    /**
     * Nothing more to set up after auth: the login itself puts uid and session into the atom.
     */
    public static void initLibAfterAuth() {
    }
}
