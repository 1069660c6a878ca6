/*
 * Serves the download stage of a receipt task. match accepts a request only when its task status
 * equals the DOWNLOADING id. doBiz then returns the detail records stored under the task id as a
 * success response.
 */
package kd.ebg.receipt.banks.tlyh.dc.service.receipt.download;

import java.util.List;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * <p>回单下载</p>
 */
public class ReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptDownloadImpl.class);

    public DownloadListDetailService downloadListDetailService;


    /**
     * Looks up the detail service from the Spring context. doBiz calls this at its start, so the
     * field is always set before selectByRefId uses it.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    public String getDeveloper() {
        return "KINGDEE";
    }

    public String getBizCode() {
        return "RECEIPT_DOWNLOAD";
    }

    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // A null request or a null status is rejected outright, so this handler never picks up a
        // task whose state is unknown.
        if (request == null) {
            return false;
        } else {
            Integer status = request.getTaskStatus();
            if (status == null) {
                return false;
            } else {
                if (!(status == (TaskStatus.DOWNLOADING.getId()))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        // init runs on every call, so the service bean is fetched again each time rather than once
        // per instance.
        this.init(request);
        long taskId = request.getTaskId();
        // 获取任务下明细文件
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        // The list from selectByRefId is passed through as the payload with no filtering or status
        // change.
        return BankReceiptHandleResponseEB.success(downloadListDetails);
    }



}
