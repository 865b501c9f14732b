package com.velreren.gzb.channel.bean;

/**
 * Error sent to Dart as JSON, {"code":..,"message":..}.
 */
public class ChannelError {

    private int code;
    private String message;

    public ChannelError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
