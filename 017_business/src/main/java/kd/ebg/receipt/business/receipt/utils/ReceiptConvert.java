/*
 * Translates receipt queries between the external request and response types and the bank-side
 * ReceiptRequest and ReceiptResponseEB, using three overloads of convert. An inbound
 * QueryReceiptRequest becomes a ReceiptRequest whose header comes from the stored bank account. A
 * bank ReceiptResponseEB is turned back into a QueryReceiptResponse, and each of its ReceiptInfo
 * entries is copied into a ReceiptDetail by the single-item overload.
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
import kd.ebg.receipt.business.receipt.bank.ReceiptInfo;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequestBody;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponse;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponseBody;
import kd.ebg.receipt.common.entity.biz.receipt.ReceiptDetail;
import kd.ebg.receipt.common.framework.utils.CurrencyUtils;

import org.springframework.beans.BeanUtils;

public class ReceiptConvert {

    public static ReceiptRequest convert(QueryReceiptRequest queryReceiptRequest) {
        QueryReceiptRequestBody body = queryReceiptRequest.getBody();
        String accNo = queryReceiptRequest.getHeader().getAccNo();
        String startDate = body.getStartDate();
        String endDate = body.getEndDate();
        // Both dates must be non-blank, or Guava throws IllegalArgumentException before any
        // account lookup is done.
        Preconditions.checkArgument(StrUtil.isNotBlank(startDate), ResManager.loadKDString("查询开始日期不能为空", "ReceiptConvert_0", "ebg-receipt-business", new Object[0]));
        Preconditions.checkArgument(StrUtil.isNotBlank(endDate), ResManager.loadKDString("查询结束日期不能为空", "ReceiptConvert_1", "ebg-receipt-business", new Object[0]));
        ReceiptRequest receiptRequest = new ReceiptRequest();
        BankHeader header = new BankHeader();
        receiptRequest.setHeader(header);
        // The account is looked up by the request's account number together with the customer ID
        // from the current EBContext. Login, version, currency and the final account number all
        // come from this record.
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
        String currency = mainAcnt.getCurrency();
        // The account's currency is mapped to the bank's own currency code by CurrencyUtils before
        // it is set on the header.
        String bankCurrency = CurrencyUtils.convert2Bank(currency);
        header.setBankCurrency(bankCurrency);
        header.setExtData(queryReceiptRequest.getHeader().getExtData());
        // BASIC_ISO_DATE expects eight digits in yyyyMMdd order. Any other form, such as one with
        // dashes, makes LocalDate.parse throw DateTimeParseException.
        receiptRequest.setStartDate(LocalDate.parse(startDate, DateTimeFormatter.BASIC_ISO_DATE));
        receiptRequest.setEndDate(LocalDate.parse(endDate, DateTimeFormatter.BASIC_ISO_DATE));
        receiptRequest.setAccNo(mainAcnt.getAccNo());
        return receiptRequest;
    }

    public static QueryReceiptResponse convert(ReceiptResponseEB receiptResponse) {
        QueryReceiptResponse response = new QueryReceiptResponse();
        QueryReceiptResponseBody body = new QueryReceiptResponseBody();
        response.setBody(body);
        body.setCompleteFlag(receiptResponse.getCompleteFlag());
        body.setFileFlag(receiptResponse.getFileFlag());
        body.setHost(receiptResponse.getHost());
        body.setUserName(receiptResponse.getUserName());
        body.setPort(receiptResponse.getPort());
        body.setProxy(receiptResponse.getProxy());
        body.setFileServerUrl(receiptResponse.getFileServerUrl());
        body.setTcpUrl(receiptResponse.getTcpUrl());
        // The exception is copied only when present, so a response without one keeps the default
        // of QueryReceiptResponse.
        if (receiptResponse.getEbException() != null) {
            response.setException(receiptResponse.getEbException());
        }

        List<ReceiptInfo> receiptInfos = receiptResponse.getReceiptInfos();
        List<ReceiptDetail> details = new ArrayList<>(16);
        // A null or empty receipt list still yields an empty, non-null details list in the body.
        if (Objects.nonNull(receiptInfos) && receiptInfos.size() > 0) {
            for (ReceiptInfo receiptInfo : receiptInfos) {
                details.add(convert(receiptInfo));
            }
        }

        body.setDetails(details);
        return response;
    }

    public static ReceiptDetail convert(ReceiptInfo receiptInfo) {
        ReceiptDetail detail = new ReceiptDetail();
        // Spring copies every readable property of ReceiptInfo into a writable ReceiptDetail
        // property that has the same name and a compatible type. Properties without a match are
        // left at ReceiptDetail's defaults, and nested objects are shared rather than cloned.
        BeanUtils.copyProperties(receiptInfo, detail);
        return detail;
    }
}
