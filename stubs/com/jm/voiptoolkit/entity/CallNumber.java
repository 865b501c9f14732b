// Stand-in for the maker's VoIP SDK (outside code, not served): the other party of a call.
package com.jm.voiptoolkit.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CallNumber implements Parcelable {

    private String callNumber;
    private String userId;
    private String userName;
    private String showMode;
    private String numberAttrId;
    private String numberTid;
    private String userAvatar;

    public CallNumber() {
    }

    protected CallNumber(Parcel in) {
        callNumber = in.readString();
        userId = in.readString();
        userName = in.readString();
        showMode = in.readString();
        numberAttrId = in.readString();
        numberTid = in.readString();
        userAvatar = in.readString();
    }

    public static final Creator<CallNumber> CREATOR = new Creator<CallNumber>() {
        @Override
        public CallNumber createFromParcel(Parcel in) {
            return new CallNumber(in);
        }

        @Override
        public CallNumber[] newArray(int size) {
            return new CallNumber[size];
        }
    };

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getShowMode() {
        return showMode;
    }

    public void setShowMode(String showMode) {
        this.showMode = showMode;
    }

    public String getNumberAttrId() {
        return numberAttrId;
    }

    public void setNumberAttrId(String numberAttrId) {
        this.numberAttrId = numberAttrId;
    }

    public String getNumberTid() {
        return numberTid;
    }

    public void setNumberTid(String numberTid) {
        this.numberTid = numberTid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callNumber);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(showMode);
        dest.writeString(numberAttrId);
        dest.writeString(numberTid);
        dest.writeString(userAvatar);
    }

    @Override
    public String toString() {
        return "CallNumber{callNumber=" + callNumber + ", userId=" + userId + ", userName=" + userName + "}";
    }
}
