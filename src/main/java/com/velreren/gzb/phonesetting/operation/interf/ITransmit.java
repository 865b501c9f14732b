/*
 * Single-method callback that receives one AccessibilityNodeInfo; each implementer decides what to
 * do with the node.
 */
package com.velreren.gzb.phonesetting.operation.interf;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * desc   : 用于传递数据给业务类
 */
public interface ITransmit {
    void transmitNode(AccessibilityNodeInfo leafTextNodes);
}
