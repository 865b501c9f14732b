/*
 * Carries two scale factors, one for font size and one for view dimensions. Both default to 1.0,
 * meaning no scaling, and are public fields as well as accessors.
 */
package com.velreren.gzb.data;

public class UiSize {
   //字体大小的比例
    public float fontScale = 1.0f;

    // 界面尺寸比例值
    public float viewProportion = 1.0f;


    public float getFontScale() {
        return fontScale;
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    public float getViewProportion() {
        return viewProportion;
    }

    public void setViewProportion(float viewProportion) {
        this.viewProportion = viewProportion;
    }
}
