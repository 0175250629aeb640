/*
 * JSON answer of phoneReBindOldCheck; seq_id keeps its JSON name.
 */
package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * @desc 原手机号校验通过的凭证
 */
public class OldPhoneRebindRespondModel implements ProguardKeep {
    public String seq_id;
}
