/*
 * Describes an app update: its version code and name, a description, the download URL, the file
 * size and whether the update is forced. The class has getters only and no setters.
 */
package me.obnolio.uuchat.model;

/**
 * 服务器上针对版本渠道版本号的模型。
 */
public class Version {

    /** 更新文件的大小 */
    private long fileSize;

    /** 版本号(整数形式) */
    private int versionCode;

    /** 版本号名称, 0.5, 1.1 etc. */
    private String versionName;

    /** described the version update info. */
    private String description;

    /** 下载地址 */
    private String downloadUrl;

    /** 是否强制更新 */
    private int isForced;

    /**
     * getIsForced() is meant to be compared against these two values: 1 means the update is
     * forced, 0 means it is optional.
     */
    public static final int FORCE_UPGRADE_YES = 1;

    public static final int FORCE_UPGRADE_NO = 0;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getIsForced() {
        return isForced;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getFileSize() {
        return fileSize;
    }
}
