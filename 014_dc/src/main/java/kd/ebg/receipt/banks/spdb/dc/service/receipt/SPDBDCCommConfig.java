/*
 * Holds the bank-business settings for the SPDB_DC bank version, which EBConfigBuilder builds per
 * bank login from the keys named in each EBConfigMark. Every field is marked required, but only
 * pushWay and exchangePort have non-empty defaults. SPDBDCFileParser reads pushWay to decide
 * whether amounts are taken from receipt names. DY47Impl reads biSafeIP together with exchangePort
 * to address the DY47 file-transfer request.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * 通用配置参数
 *
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS,
        bankVersionID = "SPDB_DC")
public class SPDBDCCommConfig {
    /**
     * Choice between SFTP and API delivery, with SFTP as the default. The file parser extracts an
     * amount only when the value equals "API" exactly, since its comparison is case-sensitive.
     */
    @EBConfigMark(name = "pushWay",
            configName = "",
            dataType = ConfigDataType.OPTON,
            optionValues = {"SFTP", "API"},
            defaultValue = "SFTP",
            required = true,
            desc = "")
    private String pushWay;

    /**
     * Stored under the key masterId, although the field and its accessors are named masterNo.
     */
    @EBConfigMark(name = "masterId",
            defaultValue = "",
            configName = "",
            desc = "",
            required = true)
    private String masterNo;
    /**
     * The config key biSignIp fills the field spelled singIP, and biSignPort below fills singPort.
     */
    @EBConfigMark(name = "biSignIp",
            defaultValue = "",
            configName = "",
            desc = "",
            required = true)
    private String singIP;
    @EBConfigMark(name = "biSignPort",
            defaultValue = "",
            configName = "",
            desc = "",
            required = true)
    private Integer singPort;
    @EBConfigMark(name = "biSafeIP",
            defaultValue = "",
            configName = "",
            desc = "",
            required = true)
    private String biSafeIP;
    @EBConfigMark(name = "biSafeFilePort",
            defaultValue = "",
            configName = "",
            desc = "",
            required = true)
    private Integer biSafeFilePort;
    /**
     * Kept as a raw string, and this class enforces no format on it.
     */
    @EBConfigMark(name = "biSafeTestTime",
            defaultValue = "",
            configName = "",
            desc = "",
            required = true)
    private String biSafeTestTime;
    /**
     * The key exchangePort, defaulting to 5775, fills port. DY47Impl calls toString on it, so it
     * must resolve to a value before any DY47 request is made.
     */
    @EBConfigMark(name = "exchangePort",
            defaultValue = "5775",
            configName = "",
            desc = "",
            required = true)
    private Integer port;

    public String getPushWay() {
        return pushWay;
    }

    public void setPushWay(String pushWay) {
        this.pushWay = pushWay;
    }

    public String getMasterNo() {
        return masterNo;
    }

    public void setMasterNo(String masterNo) {
        this.masterNo = masterNo;
    }

    public String getSingIP() {
        return singIP;
    }

    public void setSingIP(String singIP) {
        this.singIP = singIP;
    }

    public Integer getSingPort() {
        return singPort;
    }

    public void setSingPort(Integer singPort) {
        this.singPort = singPort;
    }

    public String getBiSafeIP() {
        return biSafeIP;
    }

    public void setBiSafeIP(String biSafeIP) {
        this.biSafeIP = biSafeIP;
    }

    public Integer getBiSafeFilePort() {
        return biSafeFilePort;
    }

    public void setBiSafeFilePort(Integer biSafeFilePort) {
        this.biSafeFilePort = biSafeFilePort;
    }

    public String getBiSafeTestTime() {
        return biSafeTestTime;
    }

    public void setBiSafeTestTime(String biSafeTestTime) {
        this.biSafeTestTime = biSafeTestTime;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
}
