package com.obronix.common.user.entities;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * @desc 风控校验信息，随账号请求作为 check_info 发出
 */
public class RiskCheckInfo implements ProguardKeep {
}
