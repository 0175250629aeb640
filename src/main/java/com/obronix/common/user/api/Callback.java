package com.obronix.common.user.api;

/**
 * A result A, or a failure described by B.
 */
public interface Callback<A, B> {
    void onSuccess(A data);

    void onFail(B error);
}
