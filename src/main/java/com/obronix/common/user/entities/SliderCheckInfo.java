/*
 * Two strings from a slider check, kept under their JSON names.
 */
package com.obronix.common.user.entities;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * @desc 滑块验证的结果，随发送验证码请求一起发出
 */
public class SliderCheckInfo implements ProguardKeep {
    public String black_box;
    public String validate_token;
}
