/*
 * Response for a phone-binding query: dm_error 0 means success, error_msg carries the failure
 * text, and data holds bind state, country code, phone and can_update.
 */
package com.obronix.common.user.api;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

public class PhoneBindInfoRespondModel implements ProguardKeep {

    public int dm_error;

    public boolean isSuccess() {
        return dm_error == 0;
    }

    public String error_msg;

    public Data data;

    public class Data implements ProguardKeep {
        public boolean bind;
        public String country_code;
        public String phone;
        public int can_update;
    }
}
