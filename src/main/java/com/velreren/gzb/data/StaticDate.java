/*
 * Holds two process-wide flags in static mutable fields, both initially false.
 */
package com.velreren.gzb.data;

public class StaticDate {
    //是否在onDestroy监听全局对讲连接之前
    public static boolean isOnDestroyBefore = false;

    //全局对讲状态
    public static boolean isIntercomConnected = false;


}
