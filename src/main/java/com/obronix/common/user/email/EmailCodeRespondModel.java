/*
 * UserServiceImpl keeps request_id from each code-sending request for the check that follows.
 */
package com.obronix.common.user.email;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * @desc 发送验证码的返回，request_id 在校验验证码时带上
 */
public class EmailCodeRespondModel implements ProguardKeep {
    public String request_id;
}
