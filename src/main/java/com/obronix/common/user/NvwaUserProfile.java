package com.obronix.common.user;

import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

/**
 * The user's profile as the server keeps it. Apps extend it with their own fields; toJson writes
 * those too.
 */
public class NvwaUserProfile implements ProguardKeep {
    public String nick;

    /**
     * 1 = male, 0 = female, 3 = unknown.
     */
    public int gender;

    public String portrait;

    public String toJson() {
        return NwGson.get().toJson(this);
    }
}
