/*
 * Holds the shared constants for the BJB_DC receipt integration: XML element names for request and
 * response packets, the success return code, the signing and transfer charsets, the servlet path,
 * operation names and the list page size.
 */
package kd.ebg.receipt.banks.bjb.dc.constants;

public interface Constants {
    String BANK_VERSION_ID = "BJB_DC";
    String DEVEPLOER = "";

    String BCCBE_BANK_DATA = "BCCBEBankData";
    String OPREQ = "opReq";
    String OPNAME = "opName";
    String SERIAL_NO = "serialNo";
    String REQ_TIME = "reqTime";
    String REQ_PARAM = "ReqParam";
    String REQ_DATA = "reqData";
    String ACCOUNT_NO = "accountNo";
    String ERR_MSG = "errMsg";
    String OPREP = "opRep";
    String OP_RESULT_SET = "opResultSet";
    String OP_RESULT = "opResult";
    String RET_CODE = "retCode";
    String EMPTY = "";
    /**
     * Compared case-insensitively with the bank's return code in parse; any other code fails the
     * query.
     */
    String SUCCESS = "0";
    String LOGIN_STR = "netType=3&reqData=";
    String SIGN_CHARSET = "GBK";
    String TRAN_CHARSET = "GB18030";
    String TRAN_URL = "/servlet/com.bccb.inbs.api.servlet.APIReqServlet?dse_sessionId=";
    String RECEIPT_OP = "CebankQueryBillNumOp"; // 电子回单列表查询op
    String CEBANK_USERLOGON_OP = "CebankUserLogonOp"; // 登录操作op
    /**
     * Used both as the row count requested per page and to compute each page's start position and
     * the last-page test.
     */
    int pageSize = 999; //电子回单列表查询单页最大数量
    String splitStr = "_";
}
