package com.velreren.gzb.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * Argument handed to the Dart entrypoint when the Flutter engine is created. It is serialized with
 * fastjson into one JSON string: the event name, its data and the time the argument was made.
 */
public class MainArgument {

    String event = "";

    JSONObject data;

    long createTime = System.currentTimeMillis();

    public MainArgument() {
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public JSONObject getData() {
        return data;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
