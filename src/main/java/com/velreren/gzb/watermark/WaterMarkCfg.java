package com.velreren.gzb.watermark;

/**
 * Watermark settings sent by Dart as JSON (Watermark.setupWatermarkConfig), e.g.
 * {"enable":true,"content":"Alice 1234","textColor":"#14000000","textSize":14,"rotation":-30}.
 * textSize is in sp, rotation in degrees.
 */
public class WaterMarkCfg {

    private boolean enable = true;
    private String content = "";
    private String textColor = "#14000000";
    private float textSize = 14;
    private float rotation = -30;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
