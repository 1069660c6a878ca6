/*
 * Builds the receipt download list for a task in PROCESSING status. doBiz looks up the account's
 * currency and converts it to the bank's code, then queries the account's transaction details for
 * the single transaction date through DetailImpl. Each detail becomes one DownloadListDetail whose
 * file name encodes the detail's fields, separated by underscores, and whose link starts as the
 * detail's unique sequence. Each link is then sent to Receipt200218Impl and replaced with the file
 * name it returns, which is the name BankReceiptDownloadImpl later downloads. An empty detail list
 * ends the task with a ReceiptException.
 */
package kd.ebg.receipt.banks.srb.cmp.service;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.receipt.banks.srb.cmp.service.detail.DetailImpl;
import kd.ebg.receipt.banks.srb.cmp.service.receipt.Receipt200218Impl;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.utils.CurrencyUtils;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);
    /**
     * Field separator for the generated file names; FileParser splits on the same character, so
     * the two must change together.
     */
    private static final String RECEIPTSEPERATOR = "_";
    @Override
    public String getBizCode() {
        return "srb_CMP_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("获取回单文件列表","BankReceiptFetchListImpl_1","ebg-receipt-banks-srb-cmp");
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null)
            return false;
        Integer status = request.getTaskStatus();
        if (status == null)
            return false;
        if (status.intValue() != TaskStatus.PROCESSING.getId())
            return false;
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();

        // Only the account number and the bank's currency code are copied into this fresh account
        // object, and that is all the detail query receives in its header.
        BankAcnt acnt = new BankAcnt();
        BankAcnt mainAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
        String currency = mainAcnt.getCurrency();
        String bankCurrency = CurrencyUtils.convert2Bank(currency);

        acnt.setAccNo(accNo);
        acnt.setCurrency(bankCurrency);

        String transDateStr = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));

        logger.info("获取电子回单请求信息："+"\n accNo = " + accNo +
                " and transDate = "+transDateStr+"\n");

        // 发送和接收电子回单信息
        List<DownloadListDetail> downloadListDetails = sendAndReceiveReceiptInfo(acnt, transDate, transDateStr);
        // No details for the day means there is nothing to download, so the task fails here rather
        // than passing an empty list to the download stage.
        if (downloadListDetails.isEmpty()) {
            throw new ReceiptException(String.format(ResManager.loadKDString("获取%1$s明细结果为空","BankReceiptFetchListImpl_0","ebg-receipt-banks-srb-cmp"), transDateStr));
        }
        for(DownloadListDetail downloadListDetail:downloadListDetails){
            // One bank call per receipt: the unique sequence stored as the link is sent as the
            // request string, and the returned data, cast to String, overwrites the link.
            String fileName = (String) new Receipt200218Impl().doBiz(BankReceiptRequest.builder()
                    .accNo(accNo)
                    .transDate(transDate)
                    .requestStr(downloadListDetail.getFileLink())
                    .build()).getData();
            downloadListDetail.setFileLink(fileName);
        }

        logger.info(">>>>>>>>>上饶银行-FETCH-{}-{}-回单记录数量：{}", new Object[] { accNo, transDate, downloadListDetails.size() });
        return BankReceiptHandleResponseEB.success(downloadListDetails);
    }

    /**
     * Queries one day only, with the start date equal to the end date, and maps each detail to a
     * download entry. The file name has the shape
     * accNo_oppAccNo_yyyyMMdd_reversed1_reversed2_uniqueSeq.pdf, and FileParser reads back
     * positions 0 to 5 in that order as account, counterpart account, date, amount, credit/debit
     * flag and receipt number. A field that itself contains an underscore would shift every later
     * position.
     */
    private List<DownloadListDetail> sendAndReceiveReceiptInfo(BankAcnt acnt,LocalDate transDate, String transDateStr){
        BankDetailRequest request = new BankDetailRequest();
        BankHeader header = new BankHeader();
        header.setAcnt(acnt);
        request.setHeader(header);
        request.setStartDate(transDate);
        request.setEndDate(transDate);
        EBBankDetailResponse response  = new DetailImpl().doBiz(request);
        List<DetailInfo>details =response.getDetails();
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(8);
        for (DetailInfo detail : details) {
            StringBuilder fileName = new StringBuilder();
            fileName.append(acnt.getAccNo())
                    .append(RECEIPTSEPERATOR)
                    .append(detail.getOppAccNo())
                    .append(RECEIPTSEPERATOR)
                    .append(transDateStr)
                    .append(RECEIPTSEPERATOR)
                    .append(detail.getReversed1())
                    .append(RECEIPTSEPERATOR)
                    .append(detail.getReversed2())
                    .append(RECEIPTSEPERATOR)
                    .append(detail.getUniqueSeq())
                    .append(".pdf");
            DownloadListDetail downloadListDetail = new DownloadListDetail();
            downloadListDetail.setFileName(fileName.toString());
            downloadListDetail.setFileLink(detail.getUniqueSeq());
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }
}
