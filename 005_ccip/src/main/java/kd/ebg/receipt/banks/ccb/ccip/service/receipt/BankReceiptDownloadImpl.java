/*
 * Handles receipt tasks that are in the DOWNLOADING status by turning each detail row of the task
 * into a stored receipt file. doBiz first calls init to fetch services from the Spring context,
 * then loads the detail rows by task id and passes each one to download. download reads the
 * login's ccipPushMode setting. In proxy mode the file is fetched through the proxy unless it
 * already exists in the backup directory for the account and date. In push mode the row is passed
 * through unchanged. The rows that come back are gathered into a success response.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt;

import static kd.ebg.receipt.banks.ccb.ccip.constant.Constants.BANK_VERSION;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.RequestUtil;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    public DownloadListDetailService downloadListDetailService;

    public EBCReceiptInfoJsonService receiptInfoJsonService;

    public BankReceiptDownloadImpl() {

    }

    /**
     * Fills the service fields from the Spring context; doBiz calls this first, so
     * downloadListDetailService is set before it is used. The request argument is not read.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // Accepts only DOWNLOADING tasks; a null request or a null status gives false, so those
        // requests go to no handler here.
        if (request == null) return false;
        Integer status = request.getTaskStatus();
        if (status == null) return false;
        if (status != TaskStatus.DOWNLOADING.getId()) return false;
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        String bankLoginId = request.getBankLoginId();
        long taskId = request.getTaskId();
        // 根据下载主任务id获取
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        List<DownloadListDetail> result = new ArrayList<>(16);

        // isLastFile turns true only on the final pass, for index size - 1; with three rows it is
        // false, false, true.
        boolean isLastFile = false;
        for(int i=0;i<downloadListDetails.size();i++){
            // isLastFile 用于判断是否为最后一个文件
            if (i == downloadListDetails.size() - 1) {
                isLastFile = true;
            }
            DownloadListDetail downloadListDetail = downloadListDetails.get(i);
            List<DownloadListDetail> details = download(downloadListDetail,isLastFile,bankLoginId);
            result.addAll(details);
        }
        // result can be shorter than the detail rows, because proxy mode drops rows whose response
        // was empty or whose file write failed.
        return BankReceiptHandleResponseEB.success(result);
    }

    //指定文件下载的方式
    public List<DownloadListDetail> download(DownloadListDetail detail, boolean isLastFile, String bankLoginId) {
        List<DownloadListDetail> result = new ArrayList<>(16);
        // Push mode is chosen only when the login's ccipPushMode setting is exactly the string
        // "true"; any other value, such as "TRUE" or "false", selects proxy mode. The setting is
        // expected to be non-null.
        boolean isPushed = ((CCBCCIPCommConfig) EBConfigBuilder.getInstance()
                .buildConfig(CCBCCIPCommConfig.class, bankLoginId)).getCcipPushMode().equals("true");
        if (!isPushed) {
            // 代理模式
            result.addAll(download_proxyMode(detail));
        } else {
            // 推送模式 isPushed=true时 不做处理
            result.add(detail);
        }
        // Holds zero or one rows, depending on the mode and on the proxy download result.
        return result;
    }

    //代理模式下的下载方式
    public List<DownloadListDetail> download_proxyMode(DownloadListDetail detail) {
        List<DownloadListDetail> detailList = new ArrayList<>(16);
        String bankVersionId = detail.getBankVersionId();
        String accNo = detail.getAccNo();
        LocalDate transDate = detail.getTransDate();
        // The backup directory is built from the bank version, account and formatted transaction
        // date. The file inside it takes the detail's fileName, which the fetch-list step
        // generated.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId,accNo,LocalDateUtil.formatDate(transDate));
        boolean flag = false;
        String filePath = bakFilePath + File.separator + detail.getFileName();
        // An existing file is reused without contacting the proxy, so a rerun after a partial
        // success only fetches what is missing.
        if(!FileCommonUtils.getFileByPath(filePath).exists()){
            // 组包通过代理发报文-下载电子回单
            String requestStr = RequestUtil.getDownloadFileRequestStr(detail.getFileLink());
            // 发送请求并返回报文
            String rsp = RequestUtil.sendFileReq2Proxy(requestStr);
            // An empty or null proxy reply returns an empty list. The row is dropped from this
            // run's result instead of failing the whole task.
            if(rsp==null||rsp.isEmpty()){
                return detailList;
            }
            // The proxy answers with the file content as hex text, so it is turned back into bytes
            // before being written.
            byte[] fileBytes = RequestUtil.hexStr2Byte(rsp);
            flag = FileCommonUtils.write2File(fileBytes,filePath);
            logger.info("建设银行现金直连版回单下载保存是否成功：{} 文件目录：{}",flag,filePath);
            // bankFilePath is set, and the row is returned, only when the write succeeded.
            if (flag) {
                detail.setBankFilePath(filePath);
                detailList.add(detail);
            }
        }else{
            // 文件已下载的，直接封装，无需覆盖下载
            detail.setBankFilePath(filePath);
            detailList.add(detail);
        }
        return detailList;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Gives "CCB_CCIP_BankReceiptDownload".
        return BANK_VERSION + "_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("建设银行现金直连版回单文件下载","BankReceiptDownloadImpl_0","ebg-receipt-banks-ccb-ccip", new Object[0]);
    }

}
