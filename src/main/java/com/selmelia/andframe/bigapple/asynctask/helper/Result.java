package com.selmelia.andframe.bigapple.asynctask.helper;

/**
 * Outcome of a synchronous call: success flag, message and the type T of the call's value.
 */
public class Result<T> {

    private boolean success;
    private String message;

    public Result(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
