/*
 * Plain data holder for one job: its id, address and station text, a flag, map coordinates kept as
 * strings, and two integers. Nothing here parses or checks the values.
 */
package com.lorrera.recruit.app;

/** One of the company's jobs shown as a tab on the home page. */
public class JobItem {
    /**
     * String fields start empty, so the getters return null only if a setter was given null.
     */
    private String jobId = "";
    private String addressInfo = "";
    private String shortAddress = "";
    private String station = "";
    private String jobFlag = "";
    private String mapX = "";
    private String mapY = "";
    /**
     * position can be set, but this class has no getter for it.
     */
    private int position;
    /**
     * Stays 0 until setRedText is called.
     */
    private int redText;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(String addressInfo) {
        this.addressInfo = addressInfo;
    }

    public String getShortAddress() {
        return shortAddress;
    }

    public void setShortAddress(String shortAddress) {
        this.shortAddress = shortAddress;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getJobFlag() {
        return jobFlag;
    }

    public void setJobFlag(String jobFlag) {
        this.jobFlag = jobFlag;
    }

    public String getMapX() {
        return mapX;
    }

    public void setMapX(String mapX) {
        this.mapX = mapX;
    }

    public String getMapY() {
        return mapY;
    }

    public void setMapY(String mapY) {
        this.mapY = mapY;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getRedText() {
        return redText;
    }

    public void setRedText(int redText) {
        this.redText = redText;
    }
}
