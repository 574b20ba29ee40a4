/*
 * Plain holder that UserManager fills from and saves to the "apk" preferences.
 */
package com.quamelia.zbb.model;

/**
 * A version of the app that the server offers.
 */
public class ApkInfo {
    public String path;
    public int versionCode;
    public String remark;
    public String md5;
    public boolean needDownload;
}
