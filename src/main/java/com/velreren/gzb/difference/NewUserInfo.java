/*
 * Collects settings saved by the older storage classes OldLocalConfigs and OldDeviceConfigs into
 * one flat bean. getUserInfo maps the saved locale to a language code and parses the saved
 * corporate JSON into GetDomainResponse. It then copies server addresses, credentials, device id,
 * theme, text size and the privacy-agreement flag into fields. When no corporate info is saved, it
 * returns an instance with every field at its default, null or false. Ports, theme and font size
 * are held as strings, so numbers are turned into text by concatenation.
 */
package com.velreren.gzb.difference;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velreren.gzb.difference.entity.GetDomainResponse;

import java.util.Locale;

public class NewUserInfo {

    //简繁体
    String userLanguage;
    //内网地址
    String innerIP;
    //内网端口
    String innerPort;
    //sipaccount
    String sipAccount;
    /**
     * getUserInfo never sets this field, so it stays null on instances built there.
     */
    String sipPassword;
    //企业码
    String corpCode;
    //企业名
    String corpName;
    //外网地址
    String outerIP;
    //外网端口
    String outerPort;

    //账号
    String account;
    //密码
    String password;
    //设备id
    String deviceID;
    //主题  0是浅色主题，1是深色主题
    String themeType;
    //字号
    String fontSize;

    //是否显示隐私协议
    boolean showPrivacyAgreement;

    public String getUserLanguage() {
        return userLanguage;
    }

    public void setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage;
    }

    public String getSipPassword() {
        return sipPassword;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public String getInnerIP() {
        return innerIP;
    }

    public void setInnerIP(String innerIP) {
        this.innerIP = innerIP;
    }

    public String getSipAccount() {
        return sipAccount;
    }

    public void setSipAccount(String sipAccount) {
        this.sipAccount = sipAccount;
    }

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOuterIP() {
        return outerIP;
    }

    public void setOuterIP(String outerIP) {
        this.outerIP = outerIP;
    }

    public String getCorpCode() {
        return corpCode;
    }

    public void setCorpCode(String corpCode) {
        this.corpCode = corpCode;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getInnerPort() {
        return innerPort;
    }

    public void setInnerPort(String innerPort) {
        this.innerPort = innerPort;
    }

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getOuterPort() {
        return outerPort;
    }

    public void setOuterPort(String outerPort) {
        this.outerPort = outerPort;
    }

    public boolean isShowPrivacyAgreement() {
        return showPrivacyAgreement;
    }

    public void setShowPrivacyAgreement(boolean showPrivacyAgreement) {
        this.showPrivacyAgreement = showPrivacyAgreement;
    }

    /**
     * Builds a fresh instance on every call from what the old storage currently holds. Nothing is
     * written back.
     */
    public static NewUserInfo getUserInfo(Context context) {
        Locale currentLocale = OldLocalConfigs.getLanguage(context);
        String strLanguage = currentLocale.getLanguage().toLowerCase(); //获取语言
        String strCountry = currentLocale.getCountry().toLowerCase();   //获取地区
        String userLanguage;
        // zh with region tw, mo or hk gives zh_tw, and zh with any other region gives zh_cn. en
        // gives en, and every other language falls back to zh_cn. For example, zh_HK yields zh_tw
        // and fr_FR yields zh_cn.
        boolean isChinese = strLanguage.equals("zh");
        boolean isEnglish = strLanguage.equals("en");
        if(isChinese){
            if(strCountry.equals("tw") || strCountry.equals("mo") || strCountry.equals("hk")){
                userLanguage = "zh_tw";
            }else{
                userLanguage = "zh_cn";
            }
        }else{
            if(isEnglish){
                userLanguage = "en";
            }else {
                userLanguage = "zh_cn";
            }
        }

        // An empty or missing corporate string skips every setter below, so even userLanguage
        // stays null in that case.
        String oldStr = OldLocalConfigs.getCorpInfo(context);
        NewUserInfo newUserInfo = new NewUserInfo();
        //校验
        if(!TextUtils.isEmpty(oldStr)){
            // Parsed with fastjson, whose parse exceptions are not caught here and reach the
            // caller.
            GetDomainResponse getDomainResponse = JSON.parseObject(oldStr).toJavaObject(GetDomainResponse.class);
            newUserInfo.setUserLanguage(userLanguage);
            // Only the server fields depend on the conversion result. The account, device and
            // display fields below are copied either way.
            if(getDomainResponse != null){
                newUserInfo.setInnerIP(getDomainResponse.getInnerIp());
                // Concatenating with "" stores the port's string form instead of the value itself.
                newUserInfo.setInnerPort(getDomainResponse.getInnerPort() + "");
                // The SIP account is set to an empty string, never read from old storage.
                newUserInfo.setSipAccount("");
                newUserInfo.setCorpCode(getDomainResponse.getCorpCode());
                newUserInfo.setCorpName(getDomainResponse.getCorpName());
                newUserInfo.setOuterIP(getDomainResponse.getOuterIp());
                newUserInfo.setOuterPort(getDomainResponse.getOuterPort() + "");
            }

            newUserInfo.setAccount(OldLocalConfigs.getUserAccount(context));
            newUserInfo.setPassword(OldLocalConfigs.getUserPassword(context));
            // May be null when OldDeviceConfigs never saved an id.
            newUserInfo.setDeviceID(OldDeviceConfigs.getDeviceId(context));

            String currentStyle = OldLocalConfigs.getSkin(context);
            // The skin must be non-null, since equals is called on it. Only the exact string dark
            // maps to theme 1; any other skin becomes 0.
            if(currentStyle.equals("dark")){
                newUserInfo.setThemeType("1");
            }else{
                newUserInfo.setThemeType("0");
            }
            // The old text-size mode is stored as its string form.
            String testTextSize = OldLocalConfigs.getTextSize(context) + "";
            newUserInfo.setFontSize(testTextSize);

            //设置是否显示隐私协议
            newUserInfo.setShowPrivacyAgreement(OldLocalConfigs.getShowPrivacyAgreement(context));
        }
        return newUserInfo;
    }
}
