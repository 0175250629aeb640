/*
 * Session check result: a valid flag plus sid, which defaults to an empty string.
 */
package com.obronix.common.user.api;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * @desc 判断session是否有效返回校验结果
 */
public class SessionCheckRespondModel implements ProguardKeep {
    public boolean valid;
    public String sid = "";
}
