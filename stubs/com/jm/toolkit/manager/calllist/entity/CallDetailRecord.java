// Stand-in for the maker's server-backed messaging SDK (outside code, not served): one entry of the call
// list. Times are in milliseconds.
package com.jm.toolkit.manager.calllist.entity;

public class CallDetailRecord {

    private String contactId;
    private int contactType;
    private String callNumType;
    private String corpId;
    private String displayNumber;
    private boolean isCallOut;
    private String title;
    private int status;
    private long startTime;
    private long endTime;
    private long startRingTime;
    private long endRingTime;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public String getCallNumType() {
        return callNumType;
    }

    public void setCallNumType(String callNumType) {
        this.callNumType = callNumType;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    public boolean isCallOut() {
        return isCallOut;
    }

    public void setIsCallOut(boolean isCallOut) {
        this.isCallOut = isCallOut;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartRingTime() {
        return startRingTime;
    }

    public void setStartRingTime(long startRingTime) {
        this.startRingTime = startRingTime;
    }

    public long getEndRingTime() {
        return endRingTime;
    }

    public void setEndRingTime(long endRingTime) {
        this.endRingTime = endRingTime;
    }
}
