/*
 * Builds the list of receipt files for one account and transaction day. It first asks
 * HisReceiptInfoQueryImpl for the day's history receipt entries, then runs HisReceiptDownloadImpl
 * once per entry. Each download response becomes a DownloadListDetail that pairs a final file name
 * with the file name returned by the download. Only tasks in the processing state are handled
 * here.
 */
package kd.ebg.receipt.banks.bcs.cmp.service;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.receipt.banks.bcs.cmp.service.receipt.HisReceiptDownloadImpl;
import kd.ebg.receipt.banks.bcs.cmp.service.receipt.HisReceiptInfoQueryImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);
    /**
     * Separator that joins the parts of the final file name; FileParser splits on the same
     * character, so the two must stay in step.
     */
    private static final String RECEIPTSEPERATOR = "_";

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // A null request, a missing status or any status other than processing makes this handler
        // decline the task.
        if (null == request) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (null == status) {
            return false;
        }
        //处于处理中状态 的任务才会走此处
        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(accNo);
        String transDateStr = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        List<DownloadListDetail> result = new ArrayList<>(8);
        //查询历史交易信息
        BankReceiptRequest req = BankReceiptRequest.builder().accNo(accNo).transDate(transDate).requestStr("1").build();
        List<String> info = new HisReceiptInfoQueryImpl().process(req);
        for (String x : info) {
            BankReceiptRequest downloadReq = BankReceiptRequest.builder().accNo(accNo).transDate(transDate).requestStr(x).build();
            //历史交易回单下载
            BankReceiptResponseEB resp = new HisReceiptDownloadImpl().doBiz(downloadReq);
            // The download response data is cast to a string map and must carry the keys lsh and
            // filename; lsh becomes the last part of the final name.
            Map<String, String> data = (Map<String, String>) resp.getData();
            String lsh = data.get("lsh");
            String filename = data.get("filename");
            //最终文件名、文件服务器上的文件名
            DownloadListDetail detail = new DownloadListDetail();
            // Example: account 123, the yyyyMMdd day string D and lsh A1 give the name
            // 123_D_A1.pdf.
            detail.setFileName(newFileName(accNo, transDateStr, lsh));
            detail.setFileLink(filename);
            result.add(detail);
        }
        logger.info("获取电子回单请求信息：\n accNo = " + accNo + " and transDate = " + transDateStr + "\n");
        logger.info(">>>>>>>>>长沙银行-{}-{}-回单记录数量：{}", accNo, transDate, result.size());
        // An empty query result still returns success, with an empty list.
        return BankReceiptHandleResponseEB.success(result);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("获取回单文件列表", "BankReceiptFetchListImpl_0",
                "ebg-receipt-banks-bcs-cmp", new Object[0]);
    }

    public String newFileName(String... args) {
        return String.join(RECEIPTSEPERATOR, args) + ".pdf";
    }

}
