/*
 * Builds the download list of bank receipts for one account and one transaction date. The handler
 * is chosen only for tasks in processing status. It then runs the OPCB000016 list query and turns
 * each returned item into a download entry. The receipt number becomes the link, and it also forms
 * the last part of the file name. The file name joins account, formatted date and receipt number
 * with the bank's split character. BszDcFileParser later reads these three parts back by position,
 * so both classes must keep the same order and separator.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.fetch;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.bsz.dc.constants.BSZConstants;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.BankReceiptInfoRequestImpl;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.OPCB000016_ReceiveItem;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

/**
 * 回单获取清单：OPCB000016 查询回单列表，回单编号作为下载链接，文件名为 账号_日期_回单编号.pdf
 */
public class ReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    /**
     * Shared by all instances; only used to log the number of receipts returned.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptFetchListImpl.class);

    public String getDeveloper() {
        return BSZConstants.DEVEPLOER;
    }

    /**
     * Business code under which the framework looks up this handler.
     */
    public String getBizCode() {
        return "RECEIPT_FETCHLIST";
    }

    public String getBizDesc() {
        return "";
    }

    /**
     * Returns true only for a non-null request whose task status equals the processing status id;
     * a null request or a null status yields false rather than an exception.
     */
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        // A waiting or finished task does not match, so this handler skips it.
        return status == TaskStatus.PROCESSING.getId();
    }

    /**
     * Issues one list query per call and does no paging of its own; every item the query returns
     * becomes one entry, in the same order.
     */
    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        // The bank request carries only account number and date; the date is formatted separately
        // because the file name needs its text form.
        BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder().accNo(accNo).transDate(transDate).build();
        List<OPCB000016_ReceiveItem> items = new BankReceiptInfoRequestImpl().queryReceiptList(bankReceiptRequest);
        logger.info("苏州银行回单数量：{}", items.size());
        // Sized to the item count because each item yields exactly one detail; an empty query
        // result gives an empty success response.
        List<DownloadListDetail> result = new ArrayList<>(items.size());
        for (OPCB000016_ReceiveItem item : items) {
            DownloadListDetail detail = new DownloadListDetail();
            // The receipt number itself serves as the link, so the download step must accept a
            // receipt number in place of a URL.
            detail.setFileLink(item.getRECEIPT_NO());
            // Example: account A1, date text D and receipt R9 give "A1" + split + "D" + split +
            // "R9.pdf". An account or receipt number containing the split character would shift
            // the positions the file parser reads.
            detail.setFileName(accNo + BSZConstants.FILE_SPLIT_CHAR + transDateStr + BSZConstants.FILE_SPLIT_CHAR
                    + item.getRECEIPT_NO() + ".pdf");
            result.add(detail);
        }
        return BankReceiptHandleResponseEB.success(result);
    }
}
