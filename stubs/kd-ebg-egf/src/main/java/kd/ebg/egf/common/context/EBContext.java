package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Stand-in for EBG's request context, one per thread: the tenant, bank version, bank login and account of the
 * work in hand, and the bank login's parameters (the rows of aqap_bank_login_config for that login).
 */
public class EBContext {
    private static final ThreadLocal<EBContext> CURRENT = new ThreadLocal<>();

    private String customID;
    private String bankVersionID;
    private String bankLoginID;
    private String bizName;
    private String subBizName;
    private String bizSeqID;
    private String logBizSeqID;
    private String logRequestSeqID;
    private String logger_bank_no;
    private String logger_batch_no;
    private String logger_detail_no;
    private BankAcnt bankAcnt;
    private IParameter parameter;
    private Map<String, String> runningParams;
    private IConnection connection;
    private String proxyType;
    private String processFlag;
    private Exception exceptionMsg;
    private boolean removeWriteResponseLog;
    private String type;

    public static EBContext getContext() {
        return CURRENT.get();
    }

    public static void setContext(EBContext context) {
        CURRENT.set(context);
    }

    public static void destroy() {
        CURRENT.remove();
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Loads the parameters of the context's bank login, as saved for it in aqap_bank_login_config. */
    public static void initParameter() {
        EBContext context = getContext();
        Map<String, String> values = new HashMap<>();
        if (context.getBankLoginID() != null) {
            DynamicObject[] rows = BusinessDataServiceHelper.load("aqap_bank_login_config", "bank_config_id,bank_config_value",
                    new QFilter[]{QFilter.of("custom_id=? and number=?", context.getCustomID(), context.getBankLoginID())});
            for (DynamicObject row : rows) {
                values.put(row.getString("bank_config_id"), row.getString("bank_config_value"));
            }
        }
        context.parameter = values::get;
    }

    public String getCharsetName() {
        return parameter == null ? null : parameter.getBankParameter("charset");
    }

    public boolean isUnitTest() {
        return false;
    }

    public String getUnitTestData() {
        return null;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getBizName() {
        return bizName;
    }

    public String getSubBizName() {
        return subBizName;
    }

    public String getLogger_bank_no() {
        return logger_bank_no;
    }

    public String getLogger_batch_no() {
        return logger_batch_no;
    }

    public String getLogger_detail_no() {
        return logger_detail_no;
    }

    public BankAcnt getBankAcnt() {
        return bankAcnt;
    }

    public void setBankAcnt(BankAcnt bankAcnt) {
        this.bankAcnt = bankAcnt;
    }

    public IParameter getParameter() {
        return parameter;
    }

    public Map<String, String> getRunningParams() {
        return runningParams;
    }

    public void setRunningParams(Map<String, String> runningParams) {
        this.runningParams = runningParams;
    }

    public IConnection getConnection() {
        return connection;
    }

    public void setConnection(IConnection connection) {
        this.connection = connection;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setProcessFlag(String processFlag) {
        this.processFlag = processFlag;
    }

    public void setExceptionMsg(Exception exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }

    public void setRemoveWriteResponseLog(boolean removeWriteResponseLog) {
        this.removeWriteResponseLog = removeWriteResponseLog;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static class Builder {
        private final EBContext context = new EBContext();

        public Builder customID(String customID) {
            context.customID = customID;
            return this;
        }

        public Builder bankVersionID(String bankVersionID) {
            context.bankVersionID = bankVersionID;
            return this;
        }

        public Builder bankLoginID(String bankLoginID) {
            context.bankLoginID = bankLoginID;
            return this;
        }

        public Builder bizName(String bizName) {
            context.bizName = bizName;
            return this;
        }

        public Builder subBizName(String subBizName) {
            context.subBizName = subBizName;
            return this;
        }

        public Builder bizSeqID(String bizSeqID) {
            context.bizSeqID = bizSeqID;
            return this;
        }

        public Builder logBizSeqID(String logBizSeqID) {
            context.logBizSeqID = logBizSeqID;
            return this;
        }

        public Builder logRequestSeqID(String logRequestSeqID) {
            context.logRequestSeqID = logRequestSeqID;
            return this;
        }

        public Builder loggerBankNo(String loggerBankNo) {
            context.logger_bank_no = loggerBankNo;
            return this;
        }

        public Builder loggerBatchNo(String loggerBatchNo) {
            context.logger_batch_no = loggerBatchNo;
            return this;
        }

        public Builder loggerDetailNo(String loggerDetailNo) {
            context.logger_detail_no = loggerDetailNo;
            return this;
        }

        public EBContext build() {
            return context;
        }
    }
}
