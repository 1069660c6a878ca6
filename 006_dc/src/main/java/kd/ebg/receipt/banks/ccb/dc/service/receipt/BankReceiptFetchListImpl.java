/*
 * Builds the list of receipt files to download for one account and one transaction day. doBiz
 * first asks a page-count query how many list pages there are. For each page it calls the list
 * query, and for each row returned it calls the name query with that row's INNER_NO to get the
 * bank-side file link. Each link is paired with a local file name built from the account, the day,
 * LOG_NO and TX_AMT. One BankReceiptRequest is reused for all these calls, and its params map is
 * replaced before each one.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.api.BankReceiptListQueryApiImpl;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.api.BankReceiptNameQueryApiImpl;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.api.BankReceiptPageNumQueryApiImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);
    public DownloadListDetailService downloadListDetailService;

    /**
     * Looks up the DownloadListDetailService bean from the Spring context; doBiz calls this first
     * on every run.
     */
    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    /**
     * Accepts only requests whose task status is PROCESSING; a null request or a null status
     * returns false instead of failing.
     */
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) return false;
        else if (status != TaskStatus.PROCESSING.getId()) return false;
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLoginId = request.getBankLoginId();
        // The tenant id is read from the current EBContext and is used only in the log line below.
        String customId = EBContext.getContext().getCustomID();
        logger.info("中国建设银行外联版-获取回单文件列表-租户号-{}-调度账号:{} bankLoginId:{}", customId, accNo, bankLoginId);

        List<DownloadListDetail> result = new ArrayList<>(16);
        try {
            logger.info("中国建设银行外联版-调度账号:{} 调度日期：{}", accNo, LocalDateUtil.formatDate(transDate));

            // Account and day stay the same for every call made in this run; only the params map
            // changes between calls.
            BankReceiptRequest receiptRequest = BankReceiptRequest.builder()
                    .accNo(accNo)
                    .transDate(transDate)
                    .build();
            IBankReceipt iBankReceipt = new BankReceiptPageNumQueryApiImpl();
            BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(receiptRequest);
            // The page-count query's data is cast to int. A count of zero or less skips the loop
            // and leads to the empty-result exception after the try block.
            int pageNum = (int) receiptResponseEB.getData();
            // This eight-digit day string is used only in the local file names.
            String date = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));

            List<Map<String, String>> returnList = new ArrayList<>(16);
            Map<String, String> returnValue = Maps.newHashMapWithExpectedSize(8);
            DownloadListDetail detail = null;
            for (int i = 1; pageNum > 0 && i <= pageNum; i++) {
                IBankReceipt bankReceiptListQueryApi = new BankReceiptListQueryApiImpl();
                HashMap<String, Object> map = Maps.newHashMapWithExpectedSize(8);
                // Page numbers start at 1 and are stored as text, because the list query reads
                // this entry with a String cast.
                map.put("page", i + "");
                // This must be set again before each list call, because the inner loop replaces
                // the params map with an inner_no map and the page entry would otherwise be gone.
                receiptRequest.setParamsMap(map);
                BankReceiptResponseEB responseEB = (BankReceiptResponseEB) bankReceiptListQueryApi.doBiz(receiptRequest);
                returnList = (List) responseEB.getData();
                // A page with no rows stops the whole run. The exception is thrown inside the try,
                // so the catch below wraps it again under the generic list-fetch message.
                if (returnList.size() == 0)
                    throw new ReceiptException(ResManager.loadKDString("获取下载文件列表为空：请检查交易明细，如若存在，需等待任务自动重试下载",
                            "BankReceiptFetchListImpl_0", "ebg-receipt-banks-ccb-dc", new Object[]{}));
                for (int k = 0; k < returnList.size(); k++) {
                    returnValue = returnList.get(k);
                    // The local name has the form account_date_LOG_NO_TX_AMT.pdf. For example,
                    // account 6222, LOG_NO L1 and TX_AMT 100.00 give
                    // 6222_<yyyyMMdd>_L1_100.00.pdf, and a blank amount, which the list query
                    // turns into e, gives ..._L1_e.pdf.
                    String newFileName = accNo + "_" + date + "_" + returnValue.get("LOG_NO") + "_" + returnValue.get("TX_AMT") + ".pdf";
                    IBankReceipt bankReceiptNameQueryApi = new BankReceiptNameQueryApiImpl();

                    HashMap<String, Object> paramMap = Maps.newHashMapWithExpectedSize(8);
                    // INNER_NO from the list row identifies the receipt to the name query, whose
                    // data is the bank-side file link stored on the detail.
                    paramMap.put("inner_no", returnValue.get("INNER_NO"));
                    receiptRequest.setParamsMap(paramMap);
                    BankReceiptResponseEB bankReceiptResponseEB = (BankReceiptResponseEB) bankReceiptNameQueryApi.doBiz(receiptRequest);
                    String filename = (String) bankReceiptResponseEB.getData();
                    detail = new DownloadListDetail();
                    detail.setFileLink(filename);
                    detail.setFileName(newFileName);
                    result.add(detail);
                }

            }

        } catch (Exception e) {
            logger.error("中国建设银行外联版-获取回单下载列表发生异常.", e.getMessage());
            String msg = String.format(ResManager.loadKDString("获取回单下载列表发生异常：%s",
                    "BankReceiptFetchListImpl_4", "ebg-receipt-banks-ccb-dc", new Object[]{}), e.getMessage());
            // A failure in the page-count, list or name queries ends here and is rethrown as a
            // ReceiptException that keeps the cause.
            throw new ReceiptException(msg, e);
        }
        // The list can be empty here only when the page count was zero or less, since an empty
        // page already threw inside the loop.
        if (result.size() == 0) {
            throw new ReceiptException(ResManager.loadKDString("中国建设银行外联版-本次任务获取的回单文件列表为空",
                    "BankReceiptFetchListImpl_2", "ebg-receipt-banks-ccb-dc", new Object[]{}));
        }

        return BankReceiptHandleResponseEB.success(result);


    }


    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "CCB_DC_RECEIPT_FETCH";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("获取中国建设银行外联版回单文件列表",
                "BankReceiptFetchListImpl_3", "ebg-receipt-banks-ccb-dc", new Object[]{});
    }

    public boolean isBreak() {

        return true;
    }

}
