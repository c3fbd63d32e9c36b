/*
 * Plain mutable holder for one promoted app's data: seven string fields, each with a getter and
 * setter and no checks, so any field may be null until it is set.
 */
package com.mobile.douyin.downloader.bean;

public class Ad {

    private String appIcon;
    private String appName;
    /**
     * appName and description each have a Cn counterpart; the class stores both and does no
     * choosing between them, leaving that to callers.
     */
    private String appNameCn;
    private String appUrl;
    private String appVersion;
    private String description;
    private String descriptionCn;

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppNameCn() {
        return appNameCn;
    }

    /**
     * Returned as stored; nothing here checks that it is a well-formed URL.
     */
    public String getAppUrl() {
        return appUrl;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionCn() {
        return descriptionCn;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppNameCn(String appNameCn) {
        this.appNameCn = appNameCn;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionCn(String descriptionCn) {
        this.descriptionCn = descriptionCn;
    }

}
