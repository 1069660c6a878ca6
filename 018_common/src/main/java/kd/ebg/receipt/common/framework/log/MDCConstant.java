/*
 * String keys for the slf4j MDC, plus the values stored under the business-type key. Keys written
 * by MDCUtil equal LogInfo field names, so changing a string here changes the key under which
 * MDCUtil stores that value.
 */
package kd.ebg.receipt.common.framework.log;

public class MDCConstant {


    public static final String LOGGER_BATCH_NO="logger_batch_no";

    public static final String LOGGER_BANK_NO="logger_bank_no";

    public static final String LOGGER_DETAIL_NO="logger_detail_no";

    /**
     * BUSSINESS_REQUEST through BUSSINESS_QUERY_NO are not read by MDCUtil; BUSSINESS_PROCESS and
     * BUSSINESS_BANK are used as values of BUSSINESS_TYPE, not as keys.
     */
    public static final String BUSSINESS_REQUEST="bussiness_request";

    public static final String BUSSINESS_RESPONSE="bussiness_response";

    public static final String BUSSINESS_PROCESS="bussiness_process";

    public static final String BUSSINESS_INDEX="bussiness_index";

    public static final String BUSSINESS_BANK="bussiness_bank";

    public static final String BUSSINESS_QUERY_NO = "bussiness_query_no";

    public static final String BUSSINESS_TYPE="bussiness_type";

    public static final String CLOUD_APP_NAME = "cloudAppName";


    public static final String CUSTOMER_ID = "customerID";


    public static final String BANK_LOGIN_ID = "bankLoginID";


    public static final String ACCOUNT = "account";


    public static final String BIZ_NAME = "bizName";


    public static final String SUB_BIZ_NAME = "subBizName";


    public static final String BANK_VERSION_ID = "bankVersionID";
}
