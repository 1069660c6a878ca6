/*
 * Builds the list of receipt PDFs for one account and transaction date when a receipt task is in
 * processing state. It pages through the bank's receipt query using BankReceiptInfoQueryImpl and
 * turns each parsed DetailInfo into a DownloadListDetail. Each entry keeps the bank's PDF file
 * name as its link and gets a new local file name. After all pages are read, it sends a single
 * file-download request through BankReceiptFileDownloadRequestImpl. The bank host and port come
 * from the login properties for the request's bank login id, and the cipher comes from
 * HbbDcCommConfig. An empty list fails the task with a ReceiptException; otherwise the list is
 * returned as a success.
 */
package kd.ebg.receipt.banks.hbb.dc.service.receipt;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.hbb.dc.service.receipt.api.BankReceiptFileDownloadRequestImpl;
import kd.ebg.receipt.banks.hbb.dc.service.receipt.api.BankReceiptInfoQueryImpl;
import kd.ebg.receipt.banks.hbb.dc.service.receipt.info.DetailInfo;
import kd.ebg.receipt.banks.hbb.dc.service.receipt.util.ReponsePars;
import kd.ebg.receipt.banks.hbb.dc.service.receipt.util.RequestPack;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankLoginProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger log = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    /**
     * Only tasks whose status equals the PROCESSING id are handled; a null request or a null
     * status returns false instead of throwing.
     */
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    public boolean isBreak() {
        return true;
    }

    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        long taskId = request.getTaskId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(request.getTransDate());
        // The capacity of 16 only sizes the first allocation; the list grows as each page adds
        // entries.
        List<DownloadListDetail> result = new ArrayList(16);
        BankLoginProperties loginProperties = EBConfigBuilder.getInstance().buildConfig(BankLoginProperties.class, request.getBankLoginId());
        String host = loginProperties.getIp();
        int port = loginProperties.getPort();
        HbbDcCommConfig config = EBConfigBuilder.getInstance().buildConfig(HbbDcCommConfig.class);
        String userPassword = config.getCipher();
        String detailURL = "http://" + host + ":" + port + "/eb2e/eb2e-acmgmt.ReceiptQry.do?userPassword=" + userPassword + "&SIGDATA=1";
        // the password is masked before logging
        log.info("河北银行电子回单查询请求url：\n" + detailURL.replace("userPassword=" + userPassword, "userPassword=******"));
        String response = "";
        List<DetailInfo> detailInfos;
        // Offset of the first record to request; it starts at 0 and moves forward by
        // RequestPack.REQ_NUMBER after each page.
        int startNumber = 0;
        do {
        String requestStr = RequestPack.receiptDetailt(accNo, transDateStr, startNumber);
        log.info("河北银行电子回单查询请求：{}", request);
        BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder().requestStr(requestStr).transDate(transDate).accNo(accNo).build();
        // A new query handler is created for each page; the raw bank response comes back in
        // getData and is cast to String before parsing.
        IBankReceipt iBankReceipt = new BankReceiptInfoQueryImpl();
        BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(bankReceiptRequest);
        response = (String) receiptResponseEB.getData();
        log.info("河北银行电子回单查询响应：{}", response);
        detailInfos = ReponsePars.detailParser(response);
        DownloadListDetail detail = null;
        for (DetailInfo detailInfo : detailInfos) {
            String Jnlno = detailInfo.getJNLNO();//流水号
            String amount = detailInfo.getAMOUNT();//交易金额
            String pdfFileName = detailInfo.getPDFFILENAME();
            // The local name joins account, date string, journal number and amount, e.g. account
            // 123, journal J1 and amount 10.00 give "123_<date>_J1_10.00.pdf".
            String newFileName = accNo + "_" + transDateStr + "_" + Jnlno + "_" + amount + ".pdf";
            detail = new DownloadListDetail();
            detail.setFileLink(pdfFileName);
            detail.setFileName(newFileName);
            result.add(detail);
        }
        startNumber += RequestPack.REQ_NUMBER;
        } while (detailInfos.size() == RequestPack.REQ_NUMBER);
        // One download request covers the whole account and date; it is not sent per file.
        String receiptDownloadStr = RequestPack.receiptDownload(accNo, transDateStr);
        BankReceiptRequest receiptRequest = BankReceiptRequest.builder().requestStr(receiptDownloadStr).transDate(transDate).accNo(accNo).build();
        log.info("河北银行电子回单下载请求：{}", receiptDownloadStr);
        IBankReceipt receiptFileDownload = new BankReceiptFileDownloadRequestImpl();
        BankReceiptResponseEB responseEB = (BankReceiptResponseEB) receiptFileDownload.doBiz(receiptRequest);
        String receiptDownloadResponse = (String) responseEB.getData();
        log.info("河北银行电子回单下载响应：{}", receiptDownloadResponse);
        // The parse result only decides whether the success line is logged; a false result does
        // not stop the method, and the list is still returned.
        if (ReponsePars.receiptParser(receiptDownloadResponse)) {
            log.info("回单文件请求成功");
        }
        // An empty list is reported as an error, not as an empty success, so the caller sees the
        // task fail.
        if (result.size() == 0) {
            throw new ReceiptException(ResManager.loadKDString("本次任务获取的回单文件列表为空", "BankReceiptFetchListImpl_0", "ebg-receipt-banks-hbb-dc"));
        }
        return BankReceiptHandleResponseEB.success(result);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "GDB_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        // The description is loaded as a localized resource by key, and the Chinese text is the
        // default.
        return ResManager.loadKDString("获取河北银行直连版回单文件列表",
            "BankReceiptFetchListImpl_1", "ebg-receipt-banks-hbb-dc");
    }
}
