/*
 * Handles receipt tasks in DOWNLOADING status. It returns the download detail records already
 * stored under the task ID, without contacting the bank. Service fields are looked up from the
 * Spring context at the start of each doBiz call, so init must run before they are used.
 */
package kd.ebg.receipt.banks.czccb.dc.service.receipt;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    /**
     * A static logger is shared by all instances.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    /**
     * Null until init runs; doBiz calls init on every request, so the field is reassigned each
     * time.
     */
    public DownloadListDetailService downloadListDetailService;

    public EBCReceiptInfoJsonService receiptInfoJsonService;


    /**
     * Fetches both services from the Spring context; the request argument is not read here.
     */
    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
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
        if (status.intValue() != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        // Must come first, because downloadListDetailService is null until init assigns it.
        init(request);

        // The task ID serves as the reference ID for selecting the detail rows, and the rows are
        // returned unchanged as a success.
        long taskId = request.getTaskId();
        //查询该任务下的明细数据
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);

        //直接返回查询到的数据
        return BankReceiptHandleResponseEB.success(downloadListDetails);

    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // A fixed code that identifies this handler for this bank version.
        return "CZCCB_DC_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("沧州银行回单文件下载", "BankReceiptDownloadImpl_0", "ebg-receipt-banks-czccb-dc", new Object[0]);
    }
}
