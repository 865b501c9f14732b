// Stand-in for the maker's server-backed messaging SDK (outside code, not served): an error result.
package com.jm.toolkit;

import com.alibaba.fastjson.JSONObject;

public class JMResult {

    private final JMErrorCode code;
    private final String message;

    public JMResult(JMErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The answer of every call that needs the server: this stand-in has none.
     */
    public static JMResult noServer() {
        return new JMResult(JMErrorCode.NETWORK_ERR, "no server");
    }

    public JMErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String toJSONString() {
        JSONObject object = new JSONObject(true);
        object.put("code", code.getValue());
        object.put("message", message);
        return object.toJSONString();
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
