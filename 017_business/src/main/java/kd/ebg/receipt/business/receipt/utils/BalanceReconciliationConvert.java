/*
 * Converts balance-reconciliation requests and responses between the client-facing objects and the
 * bank-side objects. The two request converters check required fields with Guava Preconditions,
 * which throw IllegalArgumentException carrying the localized message. They also build a
 * BankHeader from the account found by account number and the current context's customer ID. The
 * caller's header fields are copied onto it, and the account currency is converted to the bank's
 * code. The response converters wrap bank results into client bodies. Field-for-field copies use
 * Spring BeanUtils.copyProperties, which copies only same-named properties of compatible type.
 */
package kd.ebg.receipt.business.receipt.utils;

import com.google.common.base.Preconditions;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryRequest;
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.balanceReconciliation.BalanceReconciliationRequestEB;
import kd.ebg.receipt.business.receipt.bank.task.balanceReconciliation.BalanceReconciliationResponseEB;
import kd.ebg.receipt.common.constant.balanceReconciliation.BalanceDiffStatEnum;
import kd.ebg.receipt.common.constant.balanceReconciliation.BalanceReconciliationStatusEnum;
import kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation.BalanceReconciliationRequest;
import kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation.BalanceReconciliationRequestBody;
import kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation.BalanceReconciliationResponse;
import kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation.BalanceReconciliationResponseBody;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.BalanceReconciliationDetail;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.QueryBalanceReconciliationRequest;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.QueryBalanceReconciliationRequestBody;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.QueryBalanceReconciliationResponse;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.QueryBalanceReconciliationResponseBody;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.utils.CurrencyUtils;

import org.springframework.beans.BeanUtils;

public class BalanceReconciliationConvert {

    /**
     * 余额对账单查询转换
     */
    public static BalanceReconciliationQueryRequest convert(QueryBalanceReconciliationRequest queryReceiptRequest) {
        // Builds a statement query over a month range. Each yyyyMM month gets "01" appended and is
        // parsed as a basic ISO date, so a start month yyyyMM becomes yyyyMM01. Both start and end
        // are therefore the first day of their month.
        QueryBalanceReconciliationRequestBody queryReceiptRequestBody = queryReceiptRequest.getBody();
        String accNo = queryReceiptRequest.getHeader().getAccNo();
        // 转换开始日期
        String startDate = queryReceiptRequestBody.getReconciliationYearMonthStart() + "01";
        // 转换结束日期
        String endDate = queryReceiptRequestBody.getReconciliationYearMonthEnd() + "01";
        // These blank checks come after the concatenation but before the parse. A null month
        // therefore raises the localized argument error, not a date parse error.
        Preconditions.checkArgument(StrUtil.isNotBlank(queryReceiptRequestBody.getReconciliationYearMonthStart()), ResManager.loadKDString("查询开始月份不能为空", "BalanceReconciliationConvert_0", "ebg-receipt-business",  new Object[0]));
        Preconditions.checkArgument(StrUtil.isNotBlank(queryReceiptRequestBody.getReconciliationYearMonthEnd()), ResManager.loadKDString("查询结束月份不能为空", "BalanceReconciliationConvert_1", "ebg-receipt-business",  new Object[0]));
        BalanceReconciliationQueryRequest receiptRequest = new BalanceReconciliationQueryRequest();
        //合并bank和customHeader
        BankHeader header = new BankHeader();
        receiptRequest.setHeader(header);
        // The caller's account number is only a lookup key within the current EBContext customer.
        // The resolved account's stored account number, bank login and bank version drive the
        // request.
        BankAcnt mainAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
        header.setAcnt(mainAcnt);
        header.setBankLoginID(mainAcnt.getBankLoginId());
        header.setBankVersionID(mainAcnt.getBankVersionId());
        header.setCustomerID(queryReceiptRequest.getHeader().getCustomId());
        header.setBizSeqID(queryReceiptRequest.getHeader().getLogBizSeqID());
        header.setBizType(queryReceiptRequest.getHeader().getBizType());
        header.setSubBizType(queryReceiptRequest.getHeader().getSubBizType());
        header.setClientName(queryReceiptRequest.getHeader().getClientName());
        header.setClientVersion(queryReceiptRequest.getHeader().getClientVersion());
        //验证后的币种转为银行币种
        String currency = mainAcnt.getCurrency();
        // The currency comes from the resolved account, not from the request, and is mapped to the
        // bank's currency code.
        String bankCurrency = CurrencyUtils.convert2Bank(currency);
        header.setBankCurrency(bankCurrency);
        header.setExtData(queryReceiptRequest.getHeader().getExtData());

        //以下为请求字段
        receiptRequest.setStartDate(LocalDate.parse(startDate, DateTimeFormatter.BASIC_ISO_DATE));
        receiptRequest.setEndDate(LocalDate.parse(endDate, DateTimeFormatter.BASIC_ISO_DATE));
        receiptRequest.setAccNo(mainAcnt.getAccNo());
        return receiptRequest;
    }

    /**
     * 余额对账单对账请求转换
     */
    public static BalanceReconciliationRequestEB convert(BalanceReconciliationRequest queryReceiptRequest) {
        // Body fields are copied by name first, the header is built from the account next, and the
        // copied values are validated last. Any failing check therefore throws only after the
        // header has been set.
        BalanceReconciliationRequestBody reconciliationRequestBody = queryReceiptRequest.getBody();
        BalanceReconciliationRequestEB reconciliationRequestEB = convertToRequest(reconciliationRequestBody);
        // 银行账号
        String accNo = queryReceiptRequest.getHeader().getAccNo();
        // 对账期
        String reconciliationYearMonth = reconciliationRequestBody.getReconciliationYearMonth();
        Preconditions.checkArgument(StrUtil.isNotBlank(reconciliationYearMonth), ResManager.loadKDString("对账年月不能为空", "BalanceReconciliationConvert_2", "ebg-receipt-business", new Object[0]));

        //以下为约定公共字段
        BankHeader header = new BankHeader();
        BankAcnt mainAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
        header.setAcnt(mainAcnt);
        header.setBankLoginID(mainAcnt.getBankLoginId());
        header.setBankVersionID(mainAcnt.getBankVersionId());
        header.setCustomerID(queryReceiptRequest.getHeader().getCustomId());
        header.setBizSeqID(queryReceiptRequest.getHeader().getLogBizSeqID());
        header.setBizType(queryReceiptRequest.getHeader().getBizType());
        header.setSubBizType(queryReceiptRequest.getHeader().getSubBizType());
        header.setClientName(queryReceiptRequest.getHeader().getClientName());
        header.setClientVersion(queryReceiptRequest.getHeader().getClientVersion());
        //验证后的币种转为银行币种
        String currency = mainAcnt.getCurrency();
        String bankCurrency = CurrencyUtils.convert2Bank(currency);
        header.setBankCurrency(bankCurrency);
        header.setExtData(queryReceiptRequest.getHeader().getExtData());
        reconciliationRequestEB.setHeader(header);

        // 根据银行参数判定是否必须上传对账单号
        String reconciliationNo = reconciliationRequestEB.getReconciliationNo();
        // Banks whose parameter marks reconciliation as keyed by account number may omit the
        // statement number; every other bank must supply it.
        if (!RequestContextUtils.isAccNoOfReconciliationByBank(header.getBankVersionID())) {
            Preconditions.checkArgument(StrUtil.isNotBlank(reconciliationNo), ResManager.loadKDString("对账单号不能为空", "BalanceReconciliationConvert_3", "ebg-receipt-business", new Object[0]));
        }
        //判断余额核对状态，不能为空
        String balanceStatus = reconciliationRequestEB.getBalanceStatus();
        Preconditions.checkArgument(StrUtil.isNotBlank(balanceStatus), ResManager.loadKDString("余额核对状态不能为空", "BalanceReconciliationConvert_4", "ebg-receipt-business", new Object[0]));
        // Only an unbalanced result (status code N) needs extra fields: an adjustment cause that
        // BalanceDiffStatEnum recognizes, and an account direction. Other statuses skip both
        // checks.
        if (Objects.equals(BalanceReconciliationStatusEnum.N.getCode(), balanceStatus)) {
            //当对账单经银企对账后核对结果为不平的情况下，该字段必填
            String adjustCause = reconciliationRequestEB.getAdjustCause();
            Preconditions.checkArgument(StrUtil.isNotBlank(adjustCause), ResManager.loadKDString("余额调节原因类型字段(adjustCause)不能为空", "BalanceReconciliationConvert_5", "ebg-receipt-business", new Object[0]));
            Preconditions.checkArgument(BalanceDiffStatEnum.isConByCode(adjustCause), String.format(ResManager.loadKDString("余额调节原因类型字段(adjustCause)上传的参数有误，错误值：%s", "BalanceReconciliationConvert_8", "ebg-receipt-business",new Object[0]), adjustCause));

            String acntDrct=reconciliationRequestEB.getAcntDrct();
            Preconditions.checkArgument(StrUtil.isNotBlank(acntDrct), ResManager.loadKDString("账户方向字段(acntDrct)不能为空", "BalanceReconciliationConvert_7", "ebg-receipt-business", new Object[0]));
        }

        return reconciliationRequestEB;
    }

    public static QueryBalanceReconciliationResponse convert(BalanceReconciliationQueryResponseEB receiptResponse) {
        // Wraps a bank query result for the client. The flags and page fields are copied, the bank
        // exception is attached only when present, and the details go into a new list.
        QueryBalanceReconciliationResponse response = new QueryBalanceReconciliationResponse();
        QueryBalanceReconciliationResponseBody body = new QueryBalanceReconciliationResponseBody();
        response.setBody(body);
        body.setCompleteFlag(receiptResponse.getCompleteFlag());
        body.setFileFlag(receiptResponse.getFileFlag());
        if (receiptResponse.getEbException() != null) {
            response.setException(receiptResponse.getEbException());
        }
        //明细转换
        List<BalanceReconciliationDetail> receiptInfos = receiptResponse.getDetails();
        List<BalanceReconciliationDetail> details = new ArrayList<>(16);
        //当用户请求的时候传入的是空列表的话,这个返回值也可能为空列表
        if (Objects.nonNull(receiptInfos) && receiptInfos.size() > 0) {
            for (BalanceReconciliationDetail info : receiptInfos) {
                details.add(info);
            }
            // totalCount equals the number of details in this response; for example, three details
            // give totalCount 3.
            body.setTotalCount(receiptInfos.size());
        }

        body.setPageNum(receiptResponse.getPageNum());
        body.setLastPage(receiptResponse.isLastPage());
        body.setPageSize(receiptResponse.getPageSize());
        body.setReceiptInfos(details);

        return response;
    }

    /**
     * 余额对账单回参转换
     */
    public static BalanceReconciliationResponse convert(BalanceReconciliationResponseEB receiptResponse) {
        // Only the body is filled here; no header or exception is carried over from the bank
        // response.
        BalanceReconciliationResponse response = new BalanceReconciliationResponse();
        BalanceReconciliationResponseBody body = convertToResponseBody(receiptResponse);
        //返回值转换
        response.setBody(body);
        return response;
    }

    /**
     * 余额对账单请求对象转换
     */
    public static BalanceReconciliationRequestEB convertToRequest(BalanceReconciliationRequestBody reconciliationRequestBody) {
        // Copies the client body's same-named properties onto a new bank request. Properties with
        // no match keep the bank request's defaults.
        BalanceReconciliationRequestEB detail = new BalanceReconciliationRequestEB();
        BeanUtils.copyProperties(reconciliationRequestBody, detail);
        return detail;
    }

    /**
     * 回参对象转换
     */
    public static BalanceReconciliationResponseBody convertToResponseBody(BalanceReconciliationResponseEB reconciliationResponseEB) {
        // The same shallow property copy in the other direction, from the bank response onto a new
        // client response body.
        BalanceReconciliationResponseBody response = new BalanceReconciliationResponseBody();
        BeanUtils.copyProperties(reconciliationResponseEB, response);
        return response;
    }
}
