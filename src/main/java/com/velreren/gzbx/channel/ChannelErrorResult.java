package com.velreren.gzbx.channel;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * A failed call: the map holds "error", a JSON string with code and message, and no result.
 */
public class ChannelErrorResult extends ChannelResult {

    private static final int CODE_ERROR = -1;

    private final int code;
    private final String message;

    public ChannelErrorResult(String message) {
        this(CODE_ERROR, null, message);
    }

    public ChannelErrorResult(int code, String fun, String message) {
        super(fun, TYPE_JSON, null);
        this.code = code;
        this.message = message;
    }

    @Override
    public Map<String, Object> toChannelResultMap() {
        Map<String, Object> map = super.toChannelResultMap();
        map.remove(KEY_RESULT);
        JSONObject error = new JSONObject();
        error.put("code", code);
        error.put("message", message);
        map.put(KEY_ERROR, error.toJSONString());
        return map;
    }
}
