/*
 * Mutable settings bean holding a URL scheme, a product id, inner and outer server addresses, an
 * optional standby service with its own addresses, and feature switches. Every field is exposed
 * through a getter and setter pair. Addresses and ports are kept as strings, and nothing here
 * validates or parses them.
 */
package com.velreren.gzb.bean;

public class GzbFlutterConfigs {

    /**
     * Second address set with the same inner and outer IP and port fields as the enclosing class;
     * its strings stay null until their setters are called.
     */
    public static class GzbStandbyService{
        String innerIP;
        String innerPort;
        String outerIP;
        String outerPort;

        public String getInnerIP() {
            return innerIP;
        }

        public void setInnerIP(String innerIP) {
            this.innerIP = innerIP;
        }

        public String getInnerPort() {
            return innerPort;
        }

        public void setInnerPort(String innerPort) {
            this.innerPort = innerPort;
        }

        public String getOuterIP() {
            return outerIP;
        }

        public void setOuterIP(String outerIP) {
            this.outerIP = outerIP;
        }

        public String getOuterPort() {
            return outerPort;
        }

        public void setOuterPort(String outerPort) {
            this.outerPort = outerPort;
        }
    }
    /**
     * Left null until set, like every string field in this class.
     */
    String urlScheme;
    String productId;
    String innerIP;
    String innerPort;
    String outerIP;
    String outerPort;

    public String getUrlScheme() {
        return urlScheme;
    }

    public void setUrlScheme(String urlScheme) {
        this.urlScheme = urlScheme;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getInnerIP() {
        return innerIP;
    }

    public void setInnerIP(String innerIP) {
        this.innerIP = innerIP;
    }

    public String getInnerPort() {
        return innerPort;
    }

    public void setInnerPort(String innerPort) {
        this.innerPort = innerPort;
    }

    public String getOuterIP() {
        return outerIP;
    }

    public void setOuterIP(String outerIP) {
        this.outerIP = outerIP;
    }

    public String getOuterPort() {
        return outerPort;
    }

    public void setOuterPort(String outerPort) {
        this.outerPort = outerPort;
    }

    public boolean isCustomApp() {
        return customApp;
    }

    public void setCustomApp(boolean customApp) {
        this.customApp = customApp;
    }

    /**
     * Defaults apply when no setter is called: customApp and enableCallKit start false.
     */
    boolean customApp = false;

    public GzbStandbyService getStandbyService() {
        return standbyService;
    }

    public void setStandbyService(GzbStandbyService standbyService) {
        this.standbyService = standbyService;
    }

    /**
     * Null means no standby service has been supplied; callers reading it must handle that case.
     */
    GzbStandbyService standbyService;

    public boolean isEnableCallKit() {
        return enableCallKit;
    }

    public void setEnableCallKit(boolean enableCallKit) {
        this.enableCallKit = enableCallKit;
    }

    boolean enableCallKit = false;

    public boolean isEnableMainVideoForConf() {
        return enableMainVideoForConf;
    }

    public void setEnableMainVideoForConf(boolean enableMainVideoForConf) {
        this.enableMainVideoForConf = enableMainVideoForConf;
    }

    public boolean isEnableVersionUpdate() {
        return enableVersionUpdate;
    }

    public void setEnableVersionUpdate(boolean enableVersionUpdate) {
        this.enableVersionUpdate = enableVersionUpdate;
    }

    /**
     * Main video for conferences and version updates default to on, while agreement, news and the
     * pad flag default to off.
     */
    boolean enableMainVideoForConf = true;
    boolean enableVersionUpdate = true;
    boolean enableAgreement = false;
    boolean enableShowNews = false;
    boolean devicePad = false;


    public boolean isEnableAgreement() {
        return enableAgreement;
    }

    public void setEnableAgreement(boolean enableAgreement) {
        this.enableAgreement = enableAgreement;
    }

    public boolean isEnableShowNews() {
        return enableShowNews;
    }

    public void setEnableShowNews(boolean enableShowNews) {
        this.enableShowNews = enableShowNews;
    }

    public boolean isDevicePad() {
        return devicePad;
    }

    public void setDevicePad(boolean devicePad) {
        this.devicePad = devicePad;
    }

}
