/*
 * Plain data holder with one public request_id string field, implementing ProguardKeep.
 */
package com.obronix.common.user.phone.bean;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

public class PhoneCodeRespondModel implements ProguardKeep {
    public String request_id;
}
