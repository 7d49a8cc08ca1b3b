/*
 * Holds the result of one update check as plain properties: the application's id and label, where
 * to download the package and where to save it, version code and name, the title and text shown to
 * the user, the package size, its md5 and an update level. Only getters and setters are present,
 * with no validation or derived values. Fields start as null or 0, so updateLevel reads as
 * LEVEL_FIND_NEW_VERSION until it is set. Being Serializable, it can be put into an Intent or
 * Bundle as a Serializable extra.
 */
package com.talbera.libversion.bean;

import java.io.Serializable;

/**
 * APK更新信息
 */
public class UpdateInfo implements Serializable {

    /**
     * 发现新版本
     */
    public static final int LEVEL_FIND_NEW_VERSION = 0;

    /**
     * 强制更新
     */
    public static final int LEVEL_FORCE_UPDATE = 1;

    /**
     * 已是最新版本
     */
    public static final int LEVEL_ALREADY_NEWEST = -1;

    /**
     * 应用ID(applicationId)
     */
    private String applicationId;
    /**
     * 应用名称
     */
    private String label;

    /**
     * APK保存路径
     */
    private String savePath;
    /**
     * 版本代码
     */
    private int versionCode;
    /**
     * 版本名称
     */
    private String versionName;
    /**
     * APK下载Url地址
     */
    private String downloadUrl;
    /**
     * 更新标题
     */
    private String updateTitle;
    /**
     * 更新内容
     */
    private String updateContent;
    /**
     * 包大小
     */
    private String packageSize;
    /**
     * 更新等级（0：发现新版本,1：强制更新,-1：已是最新版本）
     */
    private int updateLevel;
    /**
     * 包md5值
     */
    private String md5;

    public String getApplicationId() {
        return applicationId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returned as stored; no checksum is computed or compared here.
     */
    public String getMd5() {
        return md5;
    }

    /**
     * Size is kept as text, so any unit or format is whatever the setter was given.
     */
    public String getPackageSize() {
        return packageSize;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    /**
     * Compare with the LEVEL_ constants. An object whose level was never set returns 0, the same
     * as LEVEL_FIND_NEW_VERSION.
     */
    public int getUpdateLevel() {
        return updateLevel;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    /**
     * The numeric code is separate from the display string in versionName; nothing here keeps the
     * two consistent.
     */
    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    /**
     * Any int is stored, including values outside the three LEVEL_ constants.
     */
    public void setUpdateLevel(int updateLevel) {
        this.updateLevel = updateLevel;
    }

    public void setUpdateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
