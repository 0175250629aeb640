package com.quavatro.ingkee.location.kernel;

@SuppressWarnings("unused")
public final class R {

    private R() {
    }
}
