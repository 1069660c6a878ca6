/*
 * Lists message fragments that mark an error as worth retrying. isNeedRetryByMsg tests an incoming
 * message against each entry's loaded text and reports whether any fragment appears in it.
 */
package kd.ebg.receipt.common.framework.receipt.constant;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;

public enum RetryErrorEnum {

    FRONT_PROXY_IP_IS_EMPTY(new MultiLangEnumBridge("前置机代理程序IP地址配置为空","RetryErrorEnum_0","ebg-receipt-common")),
    FRONT_PROXY_PORT_IS_EMPTY(new MultiLangEnumBridge("前置机代理程序端口配置为空","RetryErrorEnum_1","ebg-receipt-common")),
    FRONT_PROXY_PATH_IS_EMPTY(new MultiLangEnumBridge("前置机上回单文件目录配置为空","RetryErrorEnum_2","ebg-receipt-common")),
    BANK_PROCESSING(new MultiLangEnumBridge("银行处理中","RetryErrorEnum_3","ebg-receipt-common")),
    /**
     * A separate entry is needed because "银行正在处理中" does not contain "银行处理中": the extra characters
     * sit between them, so a contains test against BANK_PROCESSING alone would not match it.
     */
    BANK_PROCESSING_TOW(new MultiLangEnumBridge("银行正在处理中","RetryErrorEnum_4","ebg-receipt-common")),
    BANK_FTP_IP_IS_EMPTY(new MultiLangEnumBridge("银行sftp服务器IP地址为空","RetryErrorEnum_5","ebg-receipt-common")),
    BANK_FTP_PORT_IS_EMPTY(new MultiLangEnumBridge("银行sftp服务器端口为空","RetryErrorEnum_6","ebg-receipt-common")),
    FTP_PATH_IS_EMPTY(new MultiLangEnumBridge("银行SFTP文件保存子路径为空","RetryErrorEnum_7","ebg-receipt-common")),
    FTP_USER_NAME_IS_EMPTY(new MultiLangEnumBridge("登录SFTP服务器使用的用户名为空","RetryErrorEnum_8","ebg-receipt-common")),
    FTP_PASSWORD_IS_EMPTY(new MultiLangEnumBridge("登录SFTP服务器使用的密码为空","RetryErrorEnum_9","ebg-receipt-common")),
    /**
     * These two entries carry plain English text with no resource key.
     */
    CONNECTION_REFUSED(new MultiLangEnumBridge("connection refused: connect","",null)),
    CONNECTION_TIME_OUT(new MultiLangEnumBridge("connection time out","",null)),
    CONNECT_ERROR(new MultiLangEnumBridge("通信错误","RetryErrorEnum_10","ebg-receipt-common"));

    private MultiLangEnumBridge msg;

    RetryErrorEnum(MultiLangEnumBridge msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg.loadKDString();
    }

    /**
     * Enum constants exist once per class loader, so this setter changes the text for every user
     * of that constant, including later isNeedRetryByMsg checks.
     */
    public void setMsg(MultiLangEnumBridge msg) {
        this.msg = msg;
    }
    /**
     * Returns false when EBGStringUtils.isEmpty reports the message empty. Otherwise it returns
     * true on the first entry whose text is a substring of the message. The test is
     * case-sensitive: "Connection refused: connect" with a capital C does not match the lowercase
     * CONNECTION_REFUSED text.
     */
    public static boolean isNeedRetryByMsg(String message){

        if(EBGStringUtils.isEmpty(message)){
            return false;
        }

        RetryErrorEnum[] errorEnums = RetryErrorEnum.values();

        for(RetryErrorEnum e: errorEnums){
            // getMsg is called again for each entry on each check, so the comparison uses whatever
            // text loadKDString returns at that moment.
            if(message.contains(e.getMsg())){
                return true;
            }
        }
        return false;
    }
}
