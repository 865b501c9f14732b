/*
 * Contract for per-manufacturer providers of permission and keep-alive setting entries, together
 * with SettingBean, the mutable entry that providers return. A provider reports whether it handles
 * a manufacturer string, its display name and logo, and its list of beans. Each bean carries a
 * title, the intent to launch, a description, guide XML names and status flags.
 */
package com.velreren.gzb.phonesetting.permissions_settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.List;

public interface ISettingBeanProvider {
    boolean isSupported(String manufacturer);

    String getManufacturerName(Context context);

    Bitmap getManufacturerLogo(Context context);

    List<SettingBean> getSettingBeans(Context context);

    /**
     * Plain holder. Fields other than title and intent stay null or false until their setters run.
     */
    class SettingBean {
        private String mTitle;
        private Intent mIntent;
        private String mDescription;
        //设置界面的指导xml文件名
        private String[] actionPath;
        //用于标记该项设置是否设置失败，false表示初始化或成功，true表示失败
        private boolean isFailed;
        /**
         * Tracked separately from isFailed; nothing here keeps the two flags mutually exclusive.
         */
        private boolean isSuccess;
        private String mHeader;

        public SettingBean(String title, Intent intent) {
            this.mTitle = title;
            this.mIntent = intent;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public Intent getIntent() {
            return mIntent;
        }

        public void setIntent(Intent intent) {
            this.mIntent = intent;
        }

        public String getDescription() {
            // A null or empty description both come back as an empty string, so callers never get
            // null from here.
            if (TextUtils.isEmpty(mDescription)) {
                return "";
            }
            return mDescription;
        }

        public void setDescription(String description) {
            this.mDescription = description;
        }

        public String[] getActionPath() {
            return actionPath;
        }

        /**
         * Varargs, and each call replaces the whole array: setActionPath("a.xml", "b.xml")
         * followed by setActionPath("c.xml") leaves only c.xml.
         */
        public void setActionPath(String... actionPath) {
            this.actionPath = actionPath;
        }

        public boolean isFailed() {
            return isFailed;
        }

        public void setFailed(boolean failed) {
            isFailed = failed;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setSuccess(boolean success) {
            isSuccess = success;
        }

        public String getHeader() {
            return mHeader;
        }

        public void setHeader(String header) {
            mHeader = header;
        }
    }
}
