/*
 * Collects shared keys and values as interface fields, which are implicitly public static final.
 * The groups are job parameter keys, MDC logging keys and type values, request and session keys,
 * receipt status codes, version ids, e-receipt property names, and localized upload-way labels.
 */
package kd.ebg.receipt.common.framework.receipt.constant;

import kd.bos.dataentity.resource.ResManager;

public interface Constants {

    /**
     * 参数key——起始时间
     */
    String JOB_PRAM_START_DATE = "startDate";
    /**
     * 参数key——终止日期
     */
    String JOB_PRAM_END_DATE = "endDate";

    /**
     * 参数key——账号
     */
    String JOB_PRAM_ACCNO = "accNo";

    /**
     * 参数key——序列号
     */
    String JOB_PRAM_SERIALNUMBER = "serialNumser";

    /**
     * 参数key——文件名
     */
    String JOB_PRAM_FILENAME = "fileName";
    /*
     * UTF-8字符编码
     * */
    String ENCODING = "UTF-8";

    String PROXY_CERT_NAME = "proxy.cer";

    String SESSION_IP = "loginIP";


    /*
     * mdc key, 供log日志时输出
     */
    String MDC_KEY_BANKVERSION = "bankVersion";
    String MDC_KEY_TYPE = "type";
    String MDC_KEY_TRANSDATE = "transDate";

    /*
     * mdc 的 type值
     */
    String MDC_KEY_TYPE_FETCH = "fetch";
    String MDC_KEY_TYPE_DOWNLOAD = "download";
    String MDC_KEY_TYPE_INTEGRITY = "integrity";
    String MDC_KEY_TYPE_MATCH = "match";
    String MDC_KEY_TYPE_UPLOAD = "upload";
    String MDC_KEY_TYPE_CREATE = "create";

    /*request 和 bizseq*/

    String REQUEST_SEQ_ID_KEY = "requestSeqID";

    String BIZ_NAME_KEY = "bizName";

    String BIZ_SEQ_KEY = "bizSeqID";

    /*上下文参数customerID和 bankVersionID，贯穿框架的参数*/
    String CUSTOMER_ID = "customerID";
    String BANK_VERSION_ID = "bankVersionID";

    /**
     *回单服务状态
     */
    // 已生成
    int RECEIPT_STATUS_CREATED = 0;
    // 已查询
    int RECEIPT_STATUS_QUERYED = 1;
    // 已删除
    int RECEIPT_STATUS_DELETED = 2;



    /**
     * Used as bankVersionID in ReceiptSystemProperties' EBConfigMarkType annotation.
     */
    String RECEIPT_SYSTEM_VERSION = "ReceiptSystem";

    String BANKLOGIN_VERSION = "banklogin";

    String BankLOGINFTP_VERSION = "bankloginftp";

    String SESSION_KEY="sessionKey";

    String SESSION_USER = "loginUser";

    String SESSION_ROLE = "loginRole";

    String SESSION_CUSTOM_NAME = "loginCustomName";

    String ERECEIPT_TCPURL="ereceipt.tcpUrl";
    String ERECEIPT_URL="ereceipt.url";
    String ERECEIPT_AUTHUSER="ereceipt.authuser";
    String ERECEIPT_AUTHPASS="ereceipt.authpass";

    /**
     * 任务参数：JOB的客户号
     */
    String JOB_CUSTOM_NO = "jobCustomNo";

    String EBG800_DEFAULT_CUSTOM = "ebg800_default_custom";



    /**
     * Both labels are computed once, when the interface is first initialized, so their text stays
     * fixed afterward instead of being looked up on each use.
     */
    String UPLOAD_WAY_OLD = ResManager.loadKDString("旧方式", "Constants_0", "ebg-receipt-common",
            new Object[0]);
    // "苍穹文件服务"
    String UPLOAD_WAY_CANGQIONG = ResManager.loadKDString("苍穹文件服务", "Constants_1", "ebg-receipt-common",
            new Object[0]);

}
