/*
 * Login result for a user, generic over the profile type E so callers can read their own
 * NvwaUserProfile subclass; profile and bind_info are mapped by those JSON names.
 */
package com.obronix.common.user.api;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.user.NvwaUserProfile;

public class NvwaUserModel<E extends NvwaUserProfile> {
    public long uid = 0;

    public String sid = "";

    public boolean first_regist = false;// "是否是首次注册/新账号：true=是，false=否"

    public boolean first_active = false;//"是否是首次激活：true=是，false=否"

    public int visitor;//是否是游客

    public String token;

    @SerializedName("profile")
    public E profile;

    @SerializedName("bind_info")
    public BindInfo[] bindInfo; //绑定信息

    public AuditEntity audit;//审核人头像用的

    @Override
    public String toString() {
        // Prints only uid, sid and the two first-time flags; token, profile, binding, visitor and
        // audit data are left out.
        return "LoginUserModel{" +
                "uid=" + uid +
                ", sid='" + sid + '\'' +
                ", first_regist=" + first_regist +
                ", first_active=" + first_active +
                '}';
    }
}
