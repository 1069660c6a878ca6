/*
 * Holds the bank version identifier, text encoding, proxy success code and request field keys
 * shared by the CCB CCIP receipt code.
 */
package kd.ebg.receipt.banks.ccb.ccip.constant;

public interface Constants {
    String BANK_VERSION = "CCB_CCIP";
    String ENCODING = "UTF-8";
    String PROXY_SUCCESS_CODE = "0000";
    String REQ_IS_FILE_UPLOAD = "upload";
    String REQ_IS_FILE_DOWNLOAD = "download";
    String REQ_FILE_NAME = "fileName";
    String REQ_BANK_FILE = "bankFile";
}
