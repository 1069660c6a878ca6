/*
 * Fills the current thread's slf4j MDC with request context so log lines carry tenant, bank and
 * batch identifiers. The clear methods wipe every entry and tag the thread as business-process or
 * bank work; the initMDC overloads then copy the present fields of an EBContext in. Since initMDC
 * only adds, calling a clear method first keeps entries from an earlier task off the thread.
 */
package kd.ebg.receipt.common.framework.log;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class MDCUtil {

    /**
     * MDC.clear removes all keys, including the context set by initMDC, so initMDC must be called
     * again afterwards if those fields are wanted.
     */
    public static void clearBussinessMDC(){
        MDC.clear();
        MDC.put(MDCConstant.BUSSINESS_TYPE, MDCConstant.BUSSINESS_PROCESS);

    }

    public static void clearBankMDC(){
        MDC.clear();
        MDC.put(MDCConstant.BUSSINESS_TYPE, MDCConstant.BUSSINESS_BANK);

    }

    /**
     * Uses the thread's EBContext; if there is none, only cloudAppName is set. Null fields are
     * skipped, leaving any value an earlier call stored under that key.
     */
    public static void initMDC() {
        EBContext ebContext = EBContext.getContext();
        MDC.put(MDCConstant.CLOUD_APP_NAME,"receipt");
        if (ebContext != null) {
            if (ebContext.getCustomID() != null) {
                MDC.put(MDCConstant.CUSTOMER_ID,ebContext.getCustomID());
            }
            if (ebContext.getBankLoginID() != null) {
                MDC.put(MDCConstant.BANK_LOGIN_ID,ebContext.getBankLoginID());
            }
            if (ebContext.getBankAcnt()!=null) {
                MDC.put(MDCConstant.ACCOUNT,ebContext.getBankAcnt().getAccNo());
            }
            // The logger numbers are checked with isNotEmpty, so an empty string is also skipped;
            // the other fields skip only null.
            if(StringUtils.isNotEmpty(ebContext.getLogger_batch_no())) {
                MDC.put(MDCConstant.LOGGER_BATCH_NO, ebContext.getLogger_batch_no());
            }

            if(StringUtils.isNotEmpty(ebContext.getLogger_detail_no())) {
                MDC.put(MDCConstant.LOGGER_DETAIL_NO, ebContext.getLogger_detail_no());
            }
            //添加业务名称，以及子业务名称，以及银行名称以及版本
            if (ebContext.getBizName()!=null) {
                MDC.put(MDCConstant.BIZ_NAME, ebContext.getBizName());
            }
            if (ebContext.getBankVersionID()!=null) {
                MDC.put(MDCConstant.BANK_VERSION_ID, ebContext.getBankVersionID());
            }
            if (ebContext.getSubBizName()!=null) {
                MDC.put(MDCConstant.SUB_BIZ_NAME, ebContext.getSubBizName());
            }
            if(StringUtils.isNotEmpty(ebContext.getLogger_bank_no())) {
                MDC.put(MDCConstant.LOGGER_BANK_NO, ebContext.getLogger_bank_no());
            }
        }
    }

    /**
     * Same copying as initMDC() but from the given context, which must not be null: nothing guards
     * it, so null throws NullPointerException at getCustomID.
     */
    public static void initMDC(EBContext ebContext) {
        MDC.put(MDCConstant.CLOUD_APP_NAME, "receipt");
        if (ebContext.getCustomID() != null) {
            MDC.put(MDCConstant.CUSTOMER_ID, ebContext.getCustomID());
        }
        if (ebContext.getBankLoginID() != null) {
            MDC.put(MDCConstant.BANK_LOGIN_ID, ebContext.getBankLoginID());
        }
        if (ebContext.getBankAcnt() != null) {
            MDC.put(MDCConstant.ACCOUNT, ebContext.getBankAcnt().getAccNo());
        }
        if (StringUtils.isNotEmpty(ebContext.getLogger_batch_no())) {
            MDC.put(MDCConstant.LOGGER_BATCH_NO, ebContext.getLogger_batch_no());
        }

        if (StringUtils.isNotEmpty(ebContext.getLogger_detail_no())) {
            MDC.put(MDCConstant.LOGGER_DETAIL_NO, ebContext.getLogger_detail_no());
        }
        //添加业务名称，以及子业务名称，以及银行名称以及版本
        if (ebContext.getBizName() != null) {
            MDC.put(MDCConstant.BIZ_NAME, ebContext.getBizName());
        }
        if (ebContext.getBankVersionID() != null) {
            MDC.put(MDCConstant.BANK_VERSION_ID, ebContext.getBankVersionID());
        }
        if (ebContext.getSubBizName() != null) {
            MDC.put(MDCConstant.SUB_BIZ_NAME, ebContext.getSubBizName());
        }
        if (StringUtils.isNotEmpty(ebContext.getLogger_bank_no())) {
            MDC.put(MDCConstant.LOGGER_BANK_NO, ebContext.getLogger_bank_no());
        }
    }
}
