/*
 * Settings holder for the class name of the activity to open and whether new messages play a sound
 * and vibrate; both flags default to true and keep their defaults until a setter changes them.
 */
package com.jm.pushtoolkit.entity;

public class PushUserExtra {
    /**
     * A fully qualified class name held as a string; nothing here checks that the class exists.
     */
    private String mainActivityClassName = "com.velreren.gzb.MainActivity";
    private boolean newMessageHasSound = true; // 消息有提示音
    private boolean newMessageHasVibrate = true; // 消息是否震动

    public String getMainActivityClassName() {
        return mainActivityClassName;
    }

    public void setMainActivityClassName(String mainActivityClassName) {
        this.mainActivityClassName = mainActivityClassName;
    }

    public boolean isNewMessageHasSound() {
        return newMessageHasSound;
    }

    public void setNewMessageHasSound(boolean newMessageHasSound) {
        this.newMessageHasSound = newMessageHasSound;
    }

    public boolean isNewMessageHasVibrate() {
        return newMessageHasVibrate;
    }

    public void setNewMessageHasVibrate(boolean newMessageHasVibrate) {
        this.newMessageHasVibrate = newMessageHasVibrate;
    }
}
