package com.wellara.core.network.model;

import java.io.Serializable;

/**
 * The fields every answer of the backend has; dm_error 0 means success.
 */
public class BaseModel implements Serializable {
    public int dm_error;

    public String error_msg;
}
