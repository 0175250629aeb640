/*
 * Wraps the bind_info array of BindInfo records, mapped by that JSON name.
 */
package com.obronix.common.user.api;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

public class PhoneBindInfoModel implements ProguardKeep {

    @SerializedName("bind_info")
    public BindInfo[] bindInfo; //绑定信息

}
