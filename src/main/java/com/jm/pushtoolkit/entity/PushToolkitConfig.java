/*
 * Settings holder filled by the host app and passed to JMPushToolkit.initialize; start serializes
 * it to JSON through its getters into the "config" extra, so each property reaches the push
 * service under its own name. Renaming a property changes its JSON key.
 */
package com.jm.pushtoolkit.entity;

public class PushToolkitConfig {
    private String remoteServiceClassName; // 推送服务处理
    private String pushHandlerClassName; // 推送工具回调及配置
    private String baseDir; // 推送工具工作目录
    private String deviceToken; // 推送设备ID
    private String logDir; // 日志目录

    public String getRemoteServiceClassName() {
        return remoteServiceClassName;
    }

    public void setRemoteServiceClassName(String remoteServiceClassName) {
        this.remoteServiceClassName = remoteServiceClassName;
    }

    public String getPushHandlerClassName() {
        return pushHandlerClassName;
    }

    public void setPushHandlerClassName(String pushHandlerClassName) {
        this.pushHandlerClassName = pushHandlerClassName;
    }

    public String getBaseDir() {
        return baseDir;
    }

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getLogDir() {
        return logDir;
    }

    public void setLogDir(String logDir) {
        this.logDir = logDir;
    }
}
