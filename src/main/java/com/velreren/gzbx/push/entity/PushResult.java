package com.velreren.gzbx.push.entity;

/**
 * A vendor registration's outcome, sent to Dart as JSON: the brand, the token (or alias) the
 * vendor knows this device by, and the app id it was registered under.
 */
public class PushResult {
    private String brand;
    private String token;
    private String appId;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
