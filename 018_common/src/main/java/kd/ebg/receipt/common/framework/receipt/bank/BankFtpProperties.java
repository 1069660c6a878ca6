/*
 * Holds the settings for fetching receipts through bank login or SFTP, optionally via a front
 * proxy. The class is tagged with the BANKFTP config type and the bank version ID "bankloginftp".
 * Each field's EBConfigMark gives its key and, for some fields, a default, a data type, an option
 * list or a required flag. The accessors are plain except getCertPath, which turns the stored
 * certificate path into a per-login private key location. BankLoginReceiptProperties carries the
 * same type and version tags.
 */
package kd.ebg.receipt.common.framework.receipt.bank;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;
import kd.ebg.receipt.common.utils.PrivateCertUtils;

/**
 * 银企互联项目配置
 *
 */
@EBConfigMarkType(configType = ConfigType.BANKFTP, bankVersionID = "bankloginftp")
public class BankFtpProperties {
    /**
     * Required option limited to "bank_login" or "sftp", with "bank_login" as the default.
     */
    @EBConfigMark(name = "receipt_achieve_way", dataType = ConfigDataType.OPTON, optionValues = {"bank_login", "sftp"}, defaultValue = "bank_login", required = true)
    private String receiptAchieveWay;

    @EBConfigMark(name = "front_proxy_ip", defaultValue = "")
    private String frontProxyIP;

    @EBConfigMark(name = "front_proxy_port", defaultValue = "")
    private Integer frontProxyPort;

    /**
     * The proxy protocol defaults to "http"; proxy IP, port and path default to empty.
     */
    @EBConfigMark(name = "front_proxy_protocol", defaultValue = "http")
    private String frontProxyProtocol;

    /**
     * Bank FTP address, port, path, user name and certificate path declare no default, so they
     * hold whatever is configured or null.
     */
    @EBConfigMark(name = "bank_ftp_ip")
    private String bankFtpIP;
    @EBConfigMark(name = "bank_ftp_port")
    private Integer bankFtpPort;

    @EBConfigMark(name = "ftp_path")
    private String ftpPath;

    @EBConfigMark(name = "ftp_user_name")
    private String userName;

    /**
     * Marked with the PASSWORD data type, unlike the user name; the getter returns the stored text
     * as is.
     */
    @EBConfigMark(name = "ftp_password", dataType = ConfigDataType.PASSWORD)
    private String password;

    @EBConfigMark(name = "ftp_cert_path")
    private String certPath;

    @EBConfigMark(name = "front_proxy_path", defaultValue = "")
    private String frontProxyPath;

    /**
     * Both support flags are strings whose default is "false", not booleans; callers compare the
     * text.
     */
    @EBConfigMark(defaultValue = "false", name = "is_support_today_receipt")
    private String isSupportTodayReceipt;
    @EBConfigMark(defaultValue = "false", name = "is_support_batch_push_receipt")
    private String isSupportBatchPushReceipt;

    public String getReceiptAchieveWay() {
        return receiptAchieveWay;
    }

    public void setReceiptAchieveWay(String receiptAchieveWay) {
        this.receiptAchieveWay = receiptAchieveWay;
    }

    public String getBankFtpIP() {
        return bankFtpIP;
    }

    public void setBankFtpIP(String bankFtpIP) {
        this.bankFtpIP = bankFtpIP;
    }

    public Integer getBankFtpPort() {
        return bankFtpPort;
    }

    public void setBankFtpPort(Integer bankFtpPort) {
        this.bankFtpPort = bankFtpPort;
    }

    public String getFtpPath() {
        return ftpPath;
    }

    public void setFtpPath(String ftpPath) {
        this.ftpPath = ftpPath;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCertPath() {
        // Only a non-empty path leads to reading the bank login ID from EBContext; an empty or
        // null path is returned unchanged.
        if (StringUtils.isNotEmpty(certPath)) {
            String bankLoginId = EBContext.getContext().getBankLoginID();
            String privateFilePath = certPath;
            // For example, login ID "B01" gives the file name "B01_private.ppk", which is passed
            // with the key, login ID and stored path to PrivateCertUtils.getPrivatePath.
            String fileName = bankLoginId + "_private.ppk";
            return PrivateCertUtils.getPrivatePath("ftp_cert_path", bankLoginId, privateFilePath, fileName);
        }
        return certPath;
    }

    public void setCertPath(String certPath) {
        this.certPath = certPath;
    }

    public String getFrontProxyPath() {
        return frontProxyPath;
    }

    public void setFrontProxyPath(String frontProxyPath) {
        this.frontProxyPath = frontProxyPath;
    }

    public String getFrontProxyIP() {
        return frontProxyIP;
    }

    public void setFrontProxyIP(String frontProxyIP) {
        this.frontProxyIP = frontProxyIP;
    }

    public Integer getFrontProxyPort() {
        return frontProxyPort;
    }

    public void setFrontProxyPort(Integer frontProxyPort) {
        this.frontProxyPort = frontProxyPort;
    }

    /**
     * isSupportTodayReceipt and getIsSupportTodayReceipt read the same field, and both setters
     * write it, so either pair can be used.
     */
    public String isSupportTodayReceipt() {
        return isSupportTodayReceipt;
    }

    public void setSupportTodayReceipt(String supportTodayReceipt) {
        isSupportTodayReceipt = supportTodayReceipt;
    }

    /**
     * Like the today-receipt flag, this field has two getter and setter pairs over one field.
     */
    public String isSupportBatchPushReceipt() {
        return isSupportBatchPushReceipt;
    }

    public void setSupportBatchPushReceipt(String supportBatchPushReceipt) {
        isSupportBatchPushReceipt = supportBatchPushReceipt;
    }

    public String getFrontProxyProtocol() {
        return frontProxyProtocol;
    }

    public void setFrontProxyProtocol(String frontProxyProtocol) {
        this.frontProxyProtocol = frontProxyProtocol;
    }

    public String getIsSupportTodayReceipt() {
        return isSupportTodayReceipt;
    }

    public void setIsSupportTodayReceipt(String isSupportTodayReceipt) {
        this.isSupportTodayReceipt = isSupportTodayReceipt;
    }

    public String getIsSupportBatchPushReceipt() {
        return isSupportBatchPushReceipt;
    }

    public void setIsSupportBatchPushReceipt(String isSupportBatchPushReceipt) {
        this.isSupportBatchPushReceipt = isSupportBatchPushReceipt;
    }
}
