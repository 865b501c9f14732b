/*
 * Builds an open-message event whose JSON data, held in the MainArgument superclass, comes from a
 * push payload. Each static builder takes one vendor's input (a string payload, a MiPushMessage or
 * an id) and rejects null or empty input. It then asks OpenMessageBean to parse the input and
 * wraps the bean by converting it to a fastjson JSONObject. Every failure is logged and returns
 * null, so callers must check the result.
 */
package com.velreren.gzb.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.push.bean.OpenMessageBean;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class OpenMessageEvent extends MainArgument {
    public static final String TAG = "OpenMessageEvent";
    /**
     * Default event name, kept unless setEvent replaces it.
     */
    String event = "Message.openMessage";
    long pushTimes = 0;

    public OpenMessageEvent(OpenMessageBean openMessageBean) {
        super();
        // JSONObject.toJSON turns the bean's properties into a fastjson object; the cast assumes
        // the bean serialises to an object and not to an array or primitive.
        JSONObject jsonObject = (JSONObject) JSONObject.toJSON(openMessageBean);
        data = jsonObject;
    }

    public static OpenMessageEvent buildOpenMessageEventFromGzb(String gzb) {
        // TextUtils.isEmpty covers both null and an empty string, so either returns null before
        // any parsing.
        if (TextUtils.isEmpty(gzb)) {
            Log.e(TAG, "buildOpenMessageEventFromGzb() gzb == null");
            return null;
        }
        Log.d(TAG, "buildOpenMessageEventFromGzb()  gzb:" + gzb.toString());
        OpenMessageBean openMessageBean = OpenMessageBean.resolFromGzb(gzb);
        if (openMessageBean == null) {
            Log.e(TAG, "openMessageBean == null");
            return null;
        } else {
            Log.d(TAG, "buildOpenMessageEventFromGzb()  openMessageBean:" + openMessageBean.toString());
        }
        OpenMessageEvent openMessageEvent = new OpenMessageEvent(openMessageBean);
        return openMessageEvent;
    }

    @Override
    public void setEvent(String event) {
        this.event = event;
    }

    @Override
    public String getEvent() {
        return event;
    }

    @Override
    public JSONObject getData() {
        return data;
    }

    /**
     * Same conversion as the constructor; it replaces the whole data object rather than merging
     * into it.
     */
    public void setData(OpenMessageBean openMessageBean) {
        JSONObject jsonObject = (JSONObject) JSONObject.toJSON(openMessageBean);
        data = jsonObject;
    }

    public static OpenMessageEvent buildOpenMessageEventFromXiaoMi(MiPushMessage miPushMessage) {
        if (miPushMessage == null) {
            Log.e(TAG, "buildOpenMessageEventFromXiaoMi() miPushMessage == null");
            return null;
        }
        Log.d(TAG, "buildOpenMessageEventFromXiaoMi()  miPushMessage:" + miPushMessage.toString());
        // Parsing goes through the Xiaomi-specific resolver; a null result from it ends the build
        // with null.
        OpenMessageBean openMessageBean = OpenMessageBean.resolFromXiaomi(miPushMessage);
        if (openMessageBean == null) {
            Log.e(TAG, "openMessageBean == null");
            return null;
        } else {
            Log.d(TAG, "buildOpenMessageEventFromXiaoMi()  openMessageBean:" + openMessageBean.toString());
        }
        OpenMessageEvent openMessageEvent = new OpenMessageEvent(openMessageBean);
        return openMessageEvent;
    }

    public static OpenMessageEvent buildOpenMessageEventFromHuaWei(String pid) {
        if (TextUtils.isEmpty(pid)) {
            Log.e(TAG, "buildOpenMessageEventFromHuaWei() TextUtils.isEmpty(pid)");
            return null;
        }
        Log.e(TAG, "buildOpenMessageEventFromHuaWei() pid:" + pid);
        OpenMessageBean openMessageBean = OpenMessageBean.resolFromHuaWei(pid);
        if (openMessageBean == null) {
            Log.e(TAG, "buildOpenMessageEventFromHuaWei() openMessageBean == null");
            return null;
        } else {
            Log.d(TAG, "buildOpenMessageEventFromHuaWei()  openMessageBean:" + openMessageBean.toString());
        }
        OpenMessageEvent openMessageEvent = new OpenMessageEvent(openMessageBean);
        return openMessageEvent;
    }

    public static OpenMessageEvent buildOpenMessageEventFromVivo(String id) {
        if (TextUtils.isEmpty(id)) {
            Log.e(TAG, "buildOpenMessageEventFromVivo() TextUtils.isEmpty(pid)");
            return null;
        }
        Log.e(TAG, "buildOpenMessageEventFromVivo() pid:" + id);
        // Vivo ids go through the same resolFromHuaWei parser as the HuaWei builder, so both yield
        // beans in the same way.
        OpenMessageBean openMessageBean = OpenMessageBean.resolFromHuaWei(id);
        if (openMessageBean == null) {
            Log.e(TAG, "buildOpenMessageEventFromVivo() openMessageBean == null");
            return null;
        } else {
            Log.d(TAG, "buildOpenMessageEventFromVivo()  openMessageBean:" + openMessageBean.toString());
        }
        OpenMessageEvent openMessageEvent = new OpenMessageEvent(openMessageBean);
        return openMessageEvent;
    }

    public static OpenMessageEvent buildOpenMessageEventFromOppo(String id) {
        if (TextUtils.isEmpty(id)) {
            Log.e(TAG, "buildOpenMessageEventFromOppo() TextUtils.isEmpty(pid)");
            return null;
        }
        Log.e(TAG, "buildOpenMessageEventFromOppo() pid:" + id);
        // Oppo ids also use resolFromHuaWei, so all three id-based builders share one parsing
        // path.
        OpenMessageBean openMessageBean = OpenMessageBean.resolFromHuaWei(id);
        if (openMessageBean == null) {
            Log.e(TAG, "buildOpenMessageEventFromOppo()  openMessageBean == null");
            return null;
        } else {
            Log.d(TAG, "buildOpenMessageEventFromOppo()  openMessageBean:" + openMessageBean.toString());
        }
        OpenMessageEvent openMessageEvent = new OpenMessageEvent(openMessageBean);
        return openMessageEvent;
    }

    /**
     * pushTimes starts at 0 and changes only through setPushTimes; no builder sets it.
     */
    public long getPushTimes() {
        return pushTimes;
    }

    public void setPushTimes(long pushTimes) {
        this.pushTimes = pushTimes;
    }

    @Override
    public String toString() {
        return "OpenMessageEvent{" +
                ", pushTimes=" + pushTimes +
                "event='" + event + '\'' +
                ", data=" + data +
                '}';
    }
}
