/*
 * Holds one audit status value, the int portrait, exposed by a getter and setter and 0 until set.
 */
package com.obronix.common.user.api;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * @desc 审核状态
 */
public class AuditEntity implements ProguardKeep {
    private int portrait; // 头像审核

    public int getPortrait() {
        return portrait;
    }

    public void setPortrait(int portrait) {
        this.portrait = portrait;
    }
}
