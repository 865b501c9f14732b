/*
 * Abstract callback with a single method, onHwPushServiceCread, for subclasses to implement.
 */
package com.jm.pushtoolkit.huawei;

public abstract class PushCallBack {
    public abstract void onHwPushServiceCread();

}
