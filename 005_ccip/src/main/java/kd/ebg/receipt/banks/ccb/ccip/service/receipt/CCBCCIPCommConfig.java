/*
 * Holds the per-login settings for the CCB_CCIP bank version. The config framework fills each
 * field marked with EBConfigMark, and the receipt classes read them through
 * EBConfigBuilder.buildConfig for the current bank login. Boolean-like options are kept as the
 * strings "true" or "false", so readers compare them as text. The file-proxy port is the only
 * numeric field.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * 
 * {@link CCBCCIPCommConfig}
 * 建行获取回单配置类
 *
 */

@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "CCB_CCIP")
public class CCBCCIPCommConfig {

    /**
     * Option whose default is "false". CCBCCIPFileParser compares this value with "true" to choose
     * where the receipt number and amount sit in a file name. In push mode the amount is not read
     * from the name.
     */
    @EBConfigMark(name = "ccipPushMode", configName = "", dataType = ConfigDataType.OPTON, desc = "", optionValues = {"true", "false"}, defaultValue = "false", required = true)
    private String ccipPushMode;
    @EBConfigMark(name = "cusopr", configName = "", dataType = ConfigDataType.TEXT, desc = "", required = true)
    private String cusopr;
    @EBConfigMark(name = "grpid", configName = "", dataType = ConfigDataType.TEXT, desc = "")
    private String grpid;
    @EBConfigMark(name = "cstid", configName = "", dataType = ConfigDataType.TEXT, desc = "", required = true)
    private String cstid;
    /**
     * The config key is "custid", but the value lands in the field primarno and is read through
     * getPrimarno. Anything looking the setting up by key must use "custid".
     */
    @EBConfigMark(name = "custid", configName = "", dataType = ConfigDataType.TEXT, desc = "", required = true)
    private String primarno;
    @EBConfigMark(name = "ccsttrid", configName = "", dataType = ConfigDataType.TEXT, desc = "", required = true)
    private String ccsttrid;
    @EBConfigMark(name = "ccsttrnddid", configName = "", dataType = ConfigDataType.TEXT, desc = "", required = true)
    private String ccsttrnddid;
    /**
     * Declared as TEXT with the default "7777", but held as an int. GetBankReceiptFileImpl uses
     * this value as the port for receipt-file download requests.
     */
    @EBConfigMark(name = "frontProxy_Port", configName = "", dataType = ConfigDataType.TEXT, defaultValue = "7777", desc = "", required = true)
    private int ebgProxyFilePort;

    /**
     * Kept as the text "true" or "false", with "false" as the default.
     */
    @EBConfigMark(name = "CCB_CCIP_IS_USER_NEW_API", configName = "", dataType = ConfigDataType.OPTON, desc = "", optionValues = {"true", "false"}, defaultValue = "false", required = true)
    private String isUserNewApi;

    /**
     * Only one of the three listed option codes is accepted. P1CCMS006 applies when nothing is
     * set.
     */
    @EBConfigMark(name = "downloadReceiptMod", configName = "", dataType = ConfigDataType.OPTON, desc = "", optionValues = {"P1CCMS006", "P1CCMS008", "P1CCMW006"}, defaultValue = "P1CCMS006", required = true)
    private String downloadReceiptMod;



    public String getCcipPushMode() {
        return ccipPushMode;
    }

    public void setCcipPushMode(String ccipPushMode) {
        this.ccipPushMode = ccipPushMode;
    }

    public String getCusopr() {
        return cusopr;
    }

    public void setCusopr(String cusopr) {
        this.cusopr = cusopr;
    }

    public String getGrpid() {
        return grpid;
    }

    public void setGrpid(String grpid) {
        this.grpid = grpid;
    }

    public String getCstid() {
        return cstid;
    }

    public void setCstid(String cstid) {
        this.cstid = cstid;
    }

    public String getPrimarno() {
        return primarno;
    }

    public void setPrimarno(String primarno) {
        this.primarno = primarno;
    }

    public String getCcsttrid() {
        return ccsttrid;
    }

    public void setCcsttrid(String ccsttrid) {
        this.ccsttrid = ccsttrid;
    }

    public String getCcsttrnddid() {
        return ccsttrnddid;
    }

    public void setCcsttrnddid(String ccsttrnddid) {
        this.ccsttrnddid = ccsttrnddid;
    }

    /**
     * Read by GetBankReceiptFileImpl.configFactory, which turns it into the connection port.
     */
    public int getEbgProxyFilePort() {
        return ebgProxyFilePort;
    }

    public void setEbgProxyFilePort(int ebgProxyFilePort) {
        this.ebgProxyFilePort = ebgProxyFilePort;
    }

    public String getDownloadReceiptMod() {
        return downloadReceiptMod;
    }

    public void setDownloadReceiptMod(String downloadReceiptMod) {
        this.downloadReceiptMod = downloadReceiptMod;
    }

    public String getIsUserNewApi() {
        return isUserNewApi;
    }

    public void setIsUserNewApi(String isUserNewApi) {
        this.isUserNewApi = isUserNewApi;
    }
}
