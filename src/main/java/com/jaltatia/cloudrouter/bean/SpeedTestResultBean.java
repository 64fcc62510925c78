/*
 * Holds the latest speed test result as three measures that can be set one at a time or zeroed
 * together.
 */
package com.jaltatia.cloudrouter.bean;

public class SpeedTestResultBean {

    private int mRTIUploadSpeed; //单位:byte/sec
    private int mRTIDownloadSpeed;  //单位:byte/sec
    private int mRTINetDelayTime;  //单位:ms（毫秒）

    /**
     * Takes download before upload, the reverse of the field order and of SpeedTestHistoryBean's
     * constructor.
     */
    public SpeedTestResultBean(int rtiDownloadSpeed, int rtiUploadSpeed, int rtiNetDelayTime) {
        this.mRTIDownloadSpeed = rtiDownloadSpeed;
        this.mRTIUploadSpeed = rtiUploadSpeed;
        this.mRTINetDelayTime = rtiNetDelayTime;
    }

    public int getRtiDownloadSpeed() {
        return mRTIDownloadSpeed;
    }

    public int getRtiNetDelayTime() {
        return mRTINetDelayTime;
    }

    public int getRtiUploadSpeed() {
        return mRTIUploadSpeed;
    }

    /**
     * Zeroes all three, so a reset result reads like one built with zeros.
     */
    public void resetSpeedTestResult() {
        mRTIDownloadSpeed = 0;
        mRTIUploadSpeed = 0;
        mRTINetDelayTime = 0;
    }

    public void setRtiDownloadSpeed(int rtiDownSpeed) {
        mRTIDownloadSpeed = rtiDownSpeed;
    }

    public void setRtiNetDelayTime(int rtiNetDelayTime) {
        mRTINetDelayTime = rtiNetDelayTime;
    }

    public void setRtiUploadSpeed(int rtiUploadSpeed) {
        mRTIUploadSpeed = rtiUploadSpeed;
    }
}
