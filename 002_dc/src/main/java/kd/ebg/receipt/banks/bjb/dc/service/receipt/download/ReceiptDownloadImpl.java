/*
 * Handles receipt tasks in the downloading state by returning the download list details already
 * stored for the task. match picks the task by its status. doBiz first calls init to get the
 * DownloadListDetailService from the Spring context, then queries the details by task id and wraps
 * them in a success response.
 */
package kd.ebg.receipt.banks.bjb.dc.service.receipt.download;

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

public class ReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptDownloadImpl.class);
    /**
     * Stays null until init runs, so doBiz must call init before it uses this field.
     */
    public DownloadListDetailService downloadListDetailService;

    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "CBS_RECEIPT_DOWNLOAD";
    }

    public String getBizDesc() {
        return "";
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

        // Only a task whose status equals the DOWNLOADING id matches; a null request or null
        // status was already rejected above.
        if (status != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }

        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        // 初始化服务
        this.init(request);
        long taskId = request.getTaskId();
        // Details are looked up with the task id as their reference id, and the list goes into the
        // response unchanged.
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        return BankReceiptHandleResponseEB.success(downloadListDetails);
    }

}
