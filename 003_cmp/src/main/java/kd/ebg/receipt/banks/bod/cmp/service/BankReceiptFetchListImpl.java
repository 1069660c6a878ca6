/*
 * Builds the list of receipt files to download for one account and transaction date. doBiz reads
 * the account's currency, converts it to the bank's code and asks the bank for that day's
 * transaction details. For each detail it requests the receipt file link by receipt number. Each
 * link found becomes a DownloadListDetail with a generated PDF name, and BankReceiptDownloadImpl
 * later fetches those entries.
 */
package kd.ebg.receipt.banks.bod.cmp.service;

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
import kd.ebg.receipt.banks.bod.cmp.service.api.DetailImpl;
import kd.ebg.receipt.banks.bod.cmp.service.api.ReceiptRequestImpl;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.utils.CurrencyUtils;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

/**
 * 接口获取回单列表
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    /**
     * The separator also splits the saved names in FileParser, so it must stay the same in both
     * places.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);
    //生成电子回单的文件名
    private static final String RECEIPTSEPERATOR = "_";

    public BankReceiptFetchListImpl() {
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }

        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        // Only PROCESSING tasks are handled, which puts listing before the DOWNLOADING step.
        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }

        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        // The compact date is used only in the generated file names.
        String transDateStr = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        List<DownloadListDetail> result = new ArrayList<>(16);
        logger.info("获取电子回单请求信息：\n accNo = " + accNo + " and transDate = " + transDate + "\n");

        //先获取明细
        //根据账号查币种
        BankAcnt acnt = new BankAcnt();
        // The stored account for the current customer supplies the currency, which CurrencyUtils
        // then maps to the bank's code for the detail query.
        BankAcnt mainAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
        String currency = mainAcnt.getCurrency();
        String bankCurrency = CurrencyUtils.convert2Bank(currency);
        acnt.setAccNo(accNo);
        acnt.setCurrency(bankCurrency);
        // 调用api 获取明细
        BankDetailRequest req = buildDetailRequest(acnt, transDate);
        // The detail query covers just one day, because buildDetailRequest sets the same start and
        // end date.
        EBBankDetailResponse detailResponse = new DetailImpl().doBiz(req);
        List<DetailInfo> details = detailResponse.getDetails();
        // One receipt request is made per detail line, so a day with N transactions makes N more
        // bank calls.
        for (DetailInfo detail : details) {
            // 调用接口获取文件链接
            BankReceiptResponseEB responseEB = new ReceiptRequestImpl().doBiz(buildReceiptRequest(accNo, transDate, detail.getReceiptNo()));
            // Details with no file link are skipped, so they never reach the download step.
            if (Objects.nonNull(responseEB.getData())) {
                String fileName = (String) responseEB.getData();
                // The name is account, date and receipt number joined by "_". For account 6222 and
                // receipt R1 it is 6222_yyyyMMdd_R1.pdf, which matches the field order FileParser
                // reads.
                String newFileName = accNo + RECEIPTSEPERATOR + transDateStr + RECEIPTSEPERATOR + detail.getReceiptNo() + ".pdf";
                DownloadListDetail downloadListDetail = new DownloadListDetail();
                downloadListDetail.setFileName(newFileName);
                downloadListDetail.setFileLink(fileName);
                result.add(downloadListDetail);
            }
        }
        return BankReceiptHandleResponseEB.success(result);
    }

    /**
     * The header carries only the account with the bank currency code, and the date range is one
     * day.
     */
    public BankDetailRequest buildDetailRequest(BankAcnt acnt, LocalDate localDate) {
        BankDetailRequest request = new BankDetailRequest();
        BankHeader header = new BankHeader();
        header.setAcnt(acnt);
        request.setHeader(header);
        request.setStartDate(localDate);
        request.setEndDate(localDate);
        return request;
    }

    /**
     * The receipt number is passed as the raw request string, and ReceiptRequestImpl uses it to
     * look up the file link.
     */
    public BankReceiptRequest buildReceiptRequest(String accNo, LocalDate localDate, String serialNo) {
        return BankReceiptRequest.builder().accNo(accNo).transDate(localDate).requestStr(serialNo).build();
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "BOSH_BankReceiptFetchListAndDownloadTheList";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("获取回单文件列表", "BankReceiptFetchListImpl_0", "ebg-receipt-banks-arcu-dc", new Object[0]);
    }
}
