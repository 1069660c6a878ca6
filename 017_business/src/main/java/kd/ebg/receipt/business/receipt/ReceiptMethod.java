/*
 * Serves receipt queries along one of two paths. For the "receiptAccount" sub-type it lists the
 * customer's accounts for a bank version that have receipts enabled and returns them as JSON in
 * extData, without calling the bank. For any other sub-type it converts the request, parses the
 * yyyyMMdd start and end dates, and may move the start date forward or reject the range based on a
 * configured query-limit date. It then runs the bank implementation under optional front-end
 * access, in the same way as the reconciliation methods. A bank-call failure whose message carries
 * the bankVersionID marker is replaced with a message naming the account and bank version.
 */
package kd.ebg.receipt.business.receipt;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.business.receipt.atom.IReceipt;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.business.receipt.utils.AccessUtils;
import kd.ebg.receipt.business.receipt.utils.ReceiptConvert;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponse;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

import org.slf4j.MDC;

public class ReceiptMethod implements EBServiceMethod<QueryReceiptRequest, QueryReceiptResponse> {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptMethod.class);
    /**
     * Assigned on each receiptAccount call rather than at construction; because it is instance
     * state, calls on one instance all write the same field.
     */
    private BankAcntRepository bankAcntRepository;

    @Override
    public QueryReceiptResponse executeClientRequest(QueryReceiptRequest request, EBContext context) {
        AccessUtils.checkQueryAllowed(context);
        // This sub-type returns early with the account list, so permission is the only check on
        // this path.
        if ("receiptAccount".equals(request.getHeader().getSubBizType())) {
            bankAcntRepository = BankAcntRepository.getInstance();
            String customId = request.getHeader().getCustomId();
            // On this path extData carries the bank version ID used for the lookup, not the
            // context's version.
            String bankVersionId = request.getExtData();//银行
            List<Acnt> acntList = new ArrayList<>(16);
            // The repository is asked for accounts that have receipts, and the loop below filters
            // on the flag again.
            List<BankAcnt> bankAcntList = bankAcntRepository.findByCustomIDAndBankVersionIdAndHasReceipt(customId, bankVersionId, true);
            for (BankAcnt bankAcnt : bankAcntList) {
                // A row whose receipt flag is null or false is skipped, so only rows with the flag
                // set to true enter the list.
                if (bankAcnt.getHasReceipt() != null && bankAcnt.getHasReceipt()) {
                    // Fourteen fields are copied one by one from the stored account into the JSON
                    // item.
                    Acnt acnt = new Acnt();
                    acnt.setAccNo(bankAcnt.getAccNo());
                    acnt.setAccName(bankAcnt.getAccName());
                    acnt.setBankName(bankAcnt.getBankName());
                    acnt.setBankAddress(bankAcnt.getBankAddress());
                    acnt.setAreaCode(bankAcnt.getAreaCode());
                    acnt.setAccDept(bankAcnt.getAccDept());
                    acnt.setCountry(bankAcnt.getCountry());
                    acnt.setProvince(bankAcnt.getProvince());
                    acnt.setCity(bankAcnt.getCity());
                    acnt.setSwiftCode(bankAcnt.getSwiftCode());
                    acnt.setCurrency(bankAcnt.getCurrency());
                    acnt.setBankVersionId(bankAcnt.getBankVersionId());
                    acnt.setBankLoginId(bankAcnt.getBankLoginId());
                    acnt.setBankShortName(bankAcnt.getBankShortName());
                    acntList.add(acnt);
                }
            }
            // The status is always "success", even when no account qualifies and the data list is
            // empty.
            ReceiptAcnt receiptAcnt = new ReceiptAcnt();
            receiptAcnt.setStatus("success");
            receiptAcnt.setData(acntList);
            QueryReceiptResponse response = new QueryReceiptResponse();
            // fastjson serialises the wrapper through its getters, so the names of the Acnt
            // getters become the JSON field names.
            response.setExtData(JSON.toJSONString(receiptAcnt));
            return response;
        }
        ReceiptRequest receiptRequest = ReceiptConvert.convert(request);
        String startDateStr = request.getBody().getStartDate();
        String endDateStr = request.getBody().getEndDate();
        // BASIC_ISO_DATE expects eight digits in yyyyMMdd form. A value with dashes, or a null
        // value, throws here, and nothing catches it.
        LocalDate startDate = LocalDate.parse(startDateStr, DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate endDate = LocalDate.parse(endDateStr, DateTimeFormatter.BASIC_ISO_DATE);
        ObjectPropertyService objectPropertyService = ObjectPropertyService.getInstance();
        String bankVersionID = context.getBankVersionID();
        // This is the bank version's configured limit date for detail queries; it may contain
        // dashes, which are removed before parsing.
        String detailSerachDateStr = objectPropertyService.getBankSearchDetailDate(bankVersionID);
        // The limit applies only when this account's flag is the literal string "false"; null or
        // any other value skips the check.
        String accnoSearchLimit = objectPropertyService.getAccnoSearchLimit(receiptRequest.getAccNo());
        // 如果不为空，且该账户不启用历史交易明细查询，则定义开始日期不能早于暂停查询的日期
        if (StringUtils.isNotEmpty(detailSerachDateStr) && Objects.equals(accnoSearchLimit, "false")) {
            LocalDate detailSearchDate = LocalDate.parse(detailSerachDateStr.replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);
            // 暂停查询日期往前一天就是可能查到的最晚日期
            detailSearchDate = detailSearchDate.minusDays(1);

            if (endDate.isBefore(detailSearchDate)) {
                String errorMsg = ResManager.loadKDString("当前查询日期范围不能在限制查询日期[%s]之前", "ReceiptMethod_2", "ebg-receipt-business", new Object[0]);
                // The error message shows the raw configured string, not the shifted boundary
                // date.
                throw EBExceiptionUtil.preCheckException(String.format(errorMsg, detailSerachDateStr));
            }
            if (startDate.isBefore(detailSearchDate)) {
                startDate = detailSearchDate;
                // The change is written into the converted request, because that request is what
                // goes to the bank implementation.
                receiptRequest.setStartDate(startDate);
                logger.info("开始日期在限制日期{}之前，修改开始日期为限制日期{}", detailSerachDateStr, detailSerachDateStr);
            }
        }
        ReceiptResponseEB response = null;
        // Parameters are initialised only after the date checks, so a pre-check rejection throws
        // before any bank work begins.
        EBContext.initParameter();
        FEPAccess access = null;
        try {
            IReceipt receiptImpl = BankBundleManager.getInstance().getImpl(context.getBankVersionID(), IReceipt.class, receiptRequest);
            if (receiptImpl.needLock()) {
                MDC.put("bussiness_type", "bussiness_bank");
                // Access is keyed on the context's bank version, which is passed as both
                // arguments.
                access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankVersionID());
                // Permission is checked again once access is held.
                AccessUtils.checkQueryAllowed(context);
            }
            response = receiptImpl.queryReceipt(receiptRequest);
        } catch (Exception e) {
            String errorMsp = e.getMessage();
            // The marker is matched with a full-width colon. On a match, the localized message
            // names the account and the bank version read earlier, and the original exception is
            // not attached.
            if (StringUtils.isNotEmpty(errorMsp) && errorMsp.contains("bankVersionID：")) {
                String msgFormat = ResManager.loadKDString("该账户：[%1$s]对应的银行版本:[%2$s],还未支持电子回单功能", "ReceiptMethod_1", "ebg-receipt-business", new Object[0]);
                String msg = String.format(msgFormat, receiptRequest.getAccNo(), bankVersionID);
                throw EBExceiptionUtil.serviceException(msg);
            }
            // Any other failure is wrapped with its cause kept.
            throw EBExceiptionUtil.serviceException(e);
        } finally {
            // Release and the MDC reset run on every path, whether or not a lock was taken.
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type", "bussiness_process");
        }
        // The bank response is converted back to the client form outside the try, so a conversion
        // failure is not wrapped.
        return ReceiptConvert.convert(response);
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "receipt";
    }

    /**
     * One JSON item in the account list; its fields mirror the stored-account values copied in the
     * receiptAccount path.
     */
    static class Acnt {
        private String accNo; //银行账号
        private String accName; //银行账户名称
        private String bankName; //开户行名称
        private String bankAddress; //开户行地址
        private String areaCode; //开户行行号
        private String accDept; //开户部门
        private String country; // 国家或地区
        private String province; // 省份
        private String city; // 城市
        private String swiftCode; // SWIFT码
        private String currency; //币种
        private String bankVersionId; //银行版本
        private String bankLoginId; //登录ID
        private String bankShortName; //银行简称

        public String getAccNo() {
            return accNo;
        }

        public void setAccNo(String accNo) {
            this.accNo = accNo;
        }

        public String getAccName() {
            return accName;
        }

        public void setAccName(String accName) {
            this.accName = accName;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getBankAddress() {
            return bankAddress;
        }

        public void setBankAddress(String bankAddress) {
            this.bankAddress = bankAddress;
        }

        public String getAreaCode() {
            return areaCode;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public String getAccDept() {
            return accDept;
        }

        public void setAccDept(String accDept) {
            this.accDept = accDept;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getSwiftCode() {
            return swiftCode;
        }

        public void setSwiftCode(String swiftCode) {
            this.swiftCode = swiftCode;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getBankVersionId() {
            return bankVersionId;
        }

        public void setBankVersionId(String bankVersionId) {
            this.bankVersionId = bankVersionId;
        }

        public String getBankLoginId() {
            return bankLoginId;
        }

        public void setBankLoginId(String bankLoginId) {
            this.bankLoginId = bankLoginId;
        }

        public String getBankShortName() {
            return bankShortName;
        }

        public void setBankShortName(String bankShortName) {
            this.bankShortName = bankShortName;
        }
    }

    /**
     * JSON wrapper holding a status string and the account list; data is a raw List, so fastjson
     * writes whatever elements it holds.
     */
    static class ReceiptAcnt {
        private String status;
        private List data;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public List getData() {
            return data;
        }

        public void setData(List data) {
            this.data = data;
        }
    }
}
