/*
 * Holds the bank-business settings for the JSB_CMP bank version as four required text fields. Each
 * field is described to the configuration framework through EBConfigMark, and plain getters and
 * setters expose the public fields.
 */
package kd.ebg.receipt.banks.jsb.cmp.service.receipt;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * The type-level mark files these settings under the BANKBUSINESS configuration type for bank
 * version JSB_CMP, the same version string that JsbCmpFileParser reports.
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "JSB_CMP")
public class JSBDCCommConfig {

    @EBConfigMark(name = "user_no", configName = "", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "", required = true)
    public String user_no;

    @EBConfigMark(name = "org_code", configName = "", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "", required = true)
    public String org_code;

    @EBConfigMark(name = "cms_corp_no", configName = "", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "", required = true)
    public String cms_corp_no;

    /**
     * zip_charset is the only field with a non-empty default, GBK. The others default to the empty
     * string, although all four are flagged as required.
     */
    @EBConfigMark(name = "zip_charset", configName = "", dataType = ConfigDataType.TEXT, defaultValue = "GBK", desc = "", required = true)
    public String zip_charset;

    public String getUser_no() {
        return user_no;
    }

    public void setUser_no(String user_no) {
        this.user_no = user_no;
    }

    public String getOrg_code() {
        return org_code;
    }

    public void setOrg_code(String org_code) {
        this.org_code = org_code;
    }

    public String getCms_corp_no() {
        return cms_corp_no;
    }

    public void setCms_corp_no(String cms_corp_no) {
        this.cms_corp_no = cms_corp_no;
    }

    public String getZip_charset() {
        return zip_charset;
    }

    public void setZip_charset(String zip_charset) {
        this.zip_charset = zip_charset;
    }
}
