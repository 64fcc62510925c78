package com.jaltatia.cloudrouter.entity;

/**
 * Result of a web zip download: error code 0 and the downloaded file name, or a non-zero code.
 */
public class DownloadWebZipResEntity {
    public int error_code;
    public String webZipFilePath;

    public DownloadWebZipResEntity(int error_code, String webZipFilePath) {
        this.error_code = error_code;
        this.webZipFilePath = webZipFilePath;
    }
}
