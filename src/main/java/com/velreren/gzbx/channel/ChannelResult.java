package com.velreren.gzbx.channel;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * A handler's reply to one channel call. TYPE_JSON data goes to Dart as a JSON string, any other
 * data as it is.
 */
public class ChannelResult {

    protected static final String KEY_FUN = "fun";
    protected static final String KEY_TYPE = "type";
    protected static final String KEY_RESULT = "result";
    protected static final String KEY_ERROR = "error";

    protected static final int TYPE_NONE = 0;
    public static final int TYPE_BOOL = 1;
    public static final int TYPE_JSON = 2;

    protected String fun;
    protected int type;
    protected Object data;

    public ChannelResult() {
        this(null, TYPE_NONE, null);
    }

    public ChannelResult(String fun, int type, Object data) {
        this.fun = fun;
        this.type = type;
        this.data = data;
    }

    public Map<String, Object> toChannelResultMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_FUN, fun);
        map.put(KEY_TYPE, type);
        map.put(KEY_RESULT, type == TYPE_JSON ? JSON.toJSONString(data) : data);
        return map;
    }
}
