/*
 * Builds the receipt download list for an account and date when the task is in PROCESSING status.
 * It queries that single day's transaction details through DetailImpl and turns each detail into a
 * DownloadListDetail. Each entry gets a composed PDF file name and uses the detail's unique
 * sequence as its link, and then Receipt200218Impl replaces each link with the file name it
 * returns. An empty detail result fails the task with a localized ReceiptException. The resulting
 * fileLink and fileName pair has the shape that BankReceiptDownloadImpl reads when it downloads
 * and renames files.
 */
package kd.ebg.receipt.banks.jjccb.cmp.service;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.receipt.banks.jjccb.cmp.service.detail.DetailImpl;
import kd.ebg.receipt.banks.jjccb.cmp.service.receipt.Receipt200218Impl;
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

/**
 * 九江银行获取回单文件列表
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);
    /**
     * Joins the parts of the composed receipt file name; FileParser splits on the same character.
     */
    private static final String RECEIPTSEPERATOR = "_";

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        // Only PROCESSING tasks are handled; a null request or a null status also fails the match.
        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();

        // A fresh account object carries only the account number and the bank-side currency code
        // into the detail query.
        BankAcnt acnt = new BankAcnt();
        // The stored account is looked up within the current context's customer only to read its
        // currency, which is then converted to the bank's code.
        BankAcnt mainAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo,
                EBContext.getContext().getCustomID());
        String currency = mainAcnt.getCurrency();
        String bankCurrency = CurrencyUtils.convert2Bank(currency);
        acnt.setAccNo(accNo);
        acnt.setCurrency(bankCurrency);

        // Date in yyyyMMdd form with no separators, used in the log line, the empty-result message
        // and every composed file name.
        String transDateStr = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        logger.info("获取电子回单请求信息：\n accNo = " + accNo + " and transDate = " + transDateStr + "\n");
        List<DownloadListDetail> downloadListDetails = sendAndReceiveReceiptInfo(acnt, transDate, transDateStr);

        // An empty list stops the task here, so nothing is queued for download; the message
        // includes the date string.
        if (downloadListDetails.isEmpty()) {
            throw new ReceiptException(
                    String.format(
                            ResManager.loadKDString(
                                    "获取%1$s明细结果为空",
                                    "BankReceiptFetchListImpl_0",
                                    "ebg-receipt-banks-jjccb-cmp",
                                    new Object[]{}
                            ),
                            transDateStr
                    )
            );
        }

        // 获取要下载的文件的交易编号信息
        for (DownloadListDetail downloadListDetail : downloadListDetails) {
            // One Receipt200218Impl call is made per detail, with the unique sequence as the
            // request string; its data, cast to String, becomes the new fileLink, while fileName
            // keeps the composed name.
            String fileName = (String) new Receipt200218Impl().doBiz(
                    BankReceiptRequest.builder()
                            .accNo(accNo)
                            .transDate(transDate)
                            .requestStr(downloadListDetail.getFileLink())
                            .build()
            ).getData();
            downloadListDetail.setFileLink(fileName);
        }

        logger.info(">>>>>>>>>九江银行-FETCH-{}-{}-回单记录数量：{}", accNo, transDate, downloadListDetails.size());

        return BankReceiptHandleResponseEB.success(downloadListDetails);
    }

    /**
     * 发送请求，并接收获取到的电子回单明细信息。
     */
    private List<DownloadListDetail> sendAndReceiveReceiptInfo(BankAcnt acnt, LocalDate transDate, String transDateStr) {

        // 发送请求，并获取明细
        BankDetailRequest request = new BankDetailRequest();
        BankHeader header = new BankHeader();
        header.setAcnt(acnt);
        request.setHeader(header);
        // Start and end are both transDate, so the query covers only that one day.
        request.setStartDate(transDate);
        request.setEndDate(transDate);

        // DetailImpl sends the query to the bank and returns the parsed details read below.
        EBBankDetailResponse response = new DetailImpl().doBiz(request);

        // 解析明细为可以申请下载的数据信息
        List<DetailInfo> details = response.getDetails();
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(8);

        for (DetailInfo detail : details) {
            StringBuilder fileName = new StringBuilder();
            // Produces names like A1_B2_<date>_R1_R2_S9.pdf. FileParser reads position 0 as the
            // account, 1 as the counter account, 2 as the date, 3 as the amount, 4 as the
            // debit-credit flag and 5 as the receipt number, so the order of these appends must
            // stay in step with it.
            fileName.append(acnt.getAccNo()).append(RECEIPTSEPERATOR).append(
                    detail.getOppAccNo()).append(RECEIPTSEPERATOR).append(
                    transDateStr).append(RECEIPTSEPERATOR).append(
                    detail.getReversed1()).append(RECEIPTSEPERATOR).append(
                    detail.getReversed2()).append(RECEIPTSEPERATOR).append(
                    detail.getUniqueSeq()).append(".pdf");

            DownloadListDetail downloadListDetail = new DownloadListDetail();
            downloadListDetail.setFileName(fileName.toString());
            // The unique sequence is only a provisional link until doBiz swaps in the bank file
            // name.
            downloadListDetail.setFileLink(detail.getUniqueSeq());
            downloadListDetails.add(downloadListDetail);
        }

        return downloadListDetails;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Code that identifies this handler; the download handler returns an empty code.
        return "JJCCB_CMP_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("获取回单文件列表",
                "BankReceiptFetchListImpl_1",
                "ebg-receipt-banks-jjccb-cmp",
                new Object[]{}
        );
    }

}
