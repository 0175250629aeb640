package com.obronix.common.baselibcomponent.http;

/** An error code with its message, as handed to listeners. */
public class NvwaError {

    public int errorCode;
    public String errorMessage;

    public NvwaError(int code, String msg) {
        this.errorCode = code;
        this.errorMessage = msg;
    }
}
