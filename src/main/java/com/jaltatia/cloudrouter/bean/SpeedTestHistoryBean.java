/*
 * Records one past speed test: when it ran, upload and download rates, delay, a description and a
 * list position. Everything except the test time can be changed after construction.
 */
package com.jaltatia.cloudrouter.bean;

public class SpeedTestHistoryBean {

    private long mTestTime;
    private int mRTIUploadSpeed; //单位:byte/sec
    private int mRTIDownloadSpeed; //单位:byte/sec
    private int mRTINetDelayTime; //单位:ms（毫秒）
    private String mDescription;
    /**
     * Stored and returned unchanged; nothing here ties it to mTestTime.
     */
    private int mPosition;

    /**
     * Takes upload before download, unlike SpeedTestResultBean's constructor, which takes download
     * first. Swapping the arguments silently mixes the two rates.
     */
    public SpeedTestHistoryBean(long time, int RTIUploadSpeed, int RTIDownloadSpeed, int RTINetDelayTime, String description, int pos) {
        this.mTestTime = time;
        this.mRTIUploadSpeed = RTIUploadSpeed;
        this.mRTIDownloadSpeed = RTIDownloadSpeed;
        this.mRTINetDelayTime = RTINetDelayTime;
        this.mDescription = description;
        this.mPosition = pos;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getRTIDownloadSpeed() {
        return mRTIDownloadSpeed;
    }

    public int getRTINetDelayTime() {
        return mRTINetDelayTime;
    }

    public int getRTIUploadSpeed() {
        return mRTIUploadSpeed;
    }

    public long getTestTime() {
        return mTestTime;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public void setRTIDownloadSpeed(int RTIDownSpeed) {
        this.mRTIDownloadSpeed = RTIDownSpeed;
    }

    public void setRTINetDelayTime(int RTINetDelayTime) {
        this.mRTINetDelayTime = RTINetDelayTime;
    }

    public void setRTIUploadSpeed(int RTIUploadSpeed) {
        this.mRTIUploadSpeed = RTIUploadSpeed;
    }
}
