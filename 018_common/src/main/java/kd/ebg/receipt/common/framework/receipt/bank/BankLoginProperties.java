/*
 * Holds the front-machine IP and exchange port. The class is marked as a BANKLOGIN config under
 * bankVersionID "banklogin", and each field carries an EBConfigMark name with required set to
 * true.
 */
package kd.ebg.receipt.common.framework.receipt.bank;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * 前置机登录配置：前置机地址与交易端口
 */
@EBConfigMarkType(configType = ConfigType.BANKLOGIN, bankVersionID = "banklogin")
public class BankLoginProperties {

    @EBConfigMark(name = "ip", required = true)
    private String ip;

    /**
     * The config name is exchangePort while the field is named port. Because it is an int, it
     * reads 0 if nothing assigns it.
     */
    @EBConfigMark(name = "exchangePort", required = true)
    private int port;

    /**
     * Only getters exist, and nothing in this class assigns ip or port.
     */
    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
