/*
 * Describes one customer certificate as a mutable bean: its owner, expiry time, whether to alert
 * before expiry and how early, the file name and content, its password and its id. No logic runs
 * here; callers set and read the fields directly, and every reference field starts as null.
 */
package kd.ebg.receipt.common.model;

import java.time.LocalDateTime;

/**
 *
 * 证书信息
 *
 */
public class CertInfo {

    private String customID; //客户ID
    private LocalDateTime expireTime;//到期时间
    /**
     * Primitive boolean, so an unset flag reads as false, never null; its accessors are isAlert
     * and setAlert, so bean tools see the property as alert.
     */
    private boolean isAlert;//是否提醒
    /**
     * Kept as a string rather than a number, so turning it into a day count is left to the caller.
     */
    private String alertDay;//开始提醒提前量
    private String fileName;//文件名
    /**
     * The whole file is held as one String; how binary content is encoded into it is decided by
     * whoever sets it.
     */
    private String fileContent;//文件内容
    private String certPassword;//证书密码
    private String certID;//证书ID

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public LocalDateTime getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(LocalDateTime expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isAlert() {
        return isAlert;
    }

    public void setAlert(boolean alert) {
        isAlert = alert;
    }

    public String getAlertDay() {
        return alertDay;
    }

    public void setAlertDay(String alertDay) {
        this.alertDay = alertDay;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getCertPassword() {
        return certPassword;
    }

    public void setCertPassword(String certPassword) {
        this.certPassword = certPassword;
    }

    public String getCertID() {
        return certID;
    }

    public void setCertID(String certID) {
        this.certID = certID;
    }
}
