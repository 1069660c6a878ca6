/*
 * Holds the bank-business settings of this version. The annotation binds the class to the version
 * ID, so EBConfigBuilder can build and fill it. All four fields are required text with empty
 * defaults. BankReceiptFetchListImpl reads signPort to build the signing service URL.
 */
package kd.ebg.receipt.banks.czccb.dc.service.receipt;

import kd.ebg.receipt.banks.czccb.dc.constant.CzccbDcConstants;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = CzccbDcConstants.VERSION_ID)
public class CzccbDcCommConfig {
            @EBConfigMark(configName = "", dataType = ConfigDataType.TEXT, defaultValue = "", required = true, desc = "")
            public String customerId;
            /**
             * Only this field gives an explicit stored name, user_id.
             */
            @EBConfigMark(name = "user_id", configName = "", dataType = ConfigDataType.TEXT, defaultValue = "", required = true, desc = "")
            public String userId;
            @EBConfigMark(configName = "", dataType = ConfigDataType.TEXT, defaultValue = "", required = true, desc = "")
            public String certNo;
            /**
             * Kept as text and concatenated straight into the signing URL, so it is never parsed
             * as a number.
             */
            @EBConfigMark(configName = "", dataType = ConfigDataType.TEXT, defaultValue = "", required = true, desc = "")
            public String signPort;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCertNo() {
        return certNo;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public String getSignPort() {
        return signPort;
    }

    public void setSignPort(String signPort) {
        this.signPort = signPort;
    }
}
