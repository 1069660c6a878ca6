/*
 * Handles PROCESSING receipt tasks for one account and one day. It packs a debit receipt query,
 * has a signing service on the same host sign it over HTTP, and sends the signed request to the
 * bank over a socket. It then decodes each returned Base64 PDF into the local backup folder and
 * returns one detail per saved file. Any invalid file name, failed decode or empty result throws
 * ReceiptException, and the exception ends the whole call.
 */
package kd.ebg.receipt.banks.czccb.dc.service.receipt;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.czccb.dc.constant.CzccbDcConstants;
import kd.ebg.receipt.banks.czccb.dc.service.receipt.util.RequestPacker;
import kd.ebg.receipt.banks.czccb.dc.service.receipt.util.ResponseParser;
import kd.ebg.receipt.banks.czccb.dc.service.receipt.util.Sign;
import kd.ebg.receipt.banks.czccb.dc.service.receipt.util.SocketUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankLoginProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger log = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        if (status.intValue() != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        long taskId = request.getTaskId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        // This is the same formatting as the date passed for the storage path, and the packed
        // request carries this string.
        String transDateStr = LocalDateUtil.formatDate(request.getTransDate());
        //获得回单文件本地缓存路径
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(CzccbDcConstants.VERSION_ID, accNo, LocalDateUtil.formatDate(transDate));
        List<DownloadListDetail> result = new ArrayList<>(16);

        // The host serves both the signing service and the bank socket, while this port is used
        // only for the socket.
        BankLoginProperties loginProperties = EBConfigBuilder.getInstance().buildConfig(BankLoginProperties.class, request.getBankLoginId());
        String host = loginProperties.getIp();
        int port = loginProperties.getPort();

        // The bank-business config of this version supplies the signing service port.
        CzccbDcCommConfig config = EBConfigBuilder.getInstance().buildConfig(CzccbDcCommConfig.class);

        //签名
        String cardPort = config.getSignPort();
        String signUrl = "http://" + host + ":" + cardPort;
        // The request is packed from the account, the formatted date and the flag "1".
        String receiptRequestC = RequestPacker.receiptPacker(accNo, transDateStr, "1");
        log.info("沧州银行借方电子回单签名请求：{}", receiptRequestC);
        // The sign request is sent as UTF-8, and Sign.doIt extracts the signature from the raw
        // response.
        String signResponseC = Sign.send(signUrl, receiptRequestC, "UTF-8");
        log.info("沧州银行借方电子回单签名响应：{}", signResponseC);
        String signC = Sign.doIt(signResponseC);
        log.info("沧州银行借方电子回单签名内容：{}", signC);

        //请求
        receiptRequestC = RequestPacker.requestLength(receiptRequestC + signC);
        log.info("沧州银行借方电子回单查询请求：{}", receiptRequestC);
        String receiptResponseC = SocketUtils.sendRequest(receiptRequestC, host, port);
        log.info("沧州银行借方电子回单查询响应：{}", receiptResponseC);

        //解析
        List<Map<String, String>> maplistC = ResponseParser.receiptParser(receiptResponseC);
        log.info("沧州银行借方电子回单查询-回单记录总条数：{}", maplistC.size());
        for (Map<String, String> map : maplistC) {
            String reference = map.get("reference");
            String trsAmount = map.get("trsAmount");
            // The name is account_date_reference_amount.pdf, with the date taken from
            // LocalDate.toString. Account A, reference R and amount 12.50 give
            // A_<date>_R_12.50.pdf. The field order matches the indices 0 to 3 that
            // CzccbDcFileParser reads after splitting on "_".
            String newFileName = accNo + "_" + transDate + "_" + reference + "_" + trsAmount + ".pdf";
            // If reference or amount holds a path separator, getName returns only the last segment
            // and differs from the full name. The name is then rejected, so files are written only
            // directly inside bakFilePath.
            if (!newFileName.equals(new File(newFileName).getName())) {
                throw new ReceiptException(ResManager.loadKDString("回单文件名称不合法", "BankReceiptFetchListImpl_3", "ebg-receipt-banks-czccb-dc", new Object[0]));
            }
            String pdfStrBase64 = map.get("pdfStrBase64");
            String filePath = bakFilePath + File.separator + newFileName;
            // A false result throws at once, so one bad entry fails the whole call even when
            // earlier files were saved.
            Boolean isBase64ToFile = ResponseParser.base64ToFile(pdfStrBase64, filePath);
            if (!isBase64ToFile) {
                throw new ReceiptException(ResManager.loadKDString("Base64解码发生错误,文件保存失败", "BankReceiptFetchListImpl_0", "ebg-receipt-banks-czccb-dc", new Object[0]));
            }
            DownloadListDetail detail = new DownloadListDetail();
            detail.setFileName(newFileName);
            // The link is the bare file name, not filePath, so readers must resolve it against the
            // account and date folder.
            detail.setFileLink(newFileName);
            result.add(detail);
        }

        // A day with no receipts is reported as a failure instead of an empty success.
        if (result.size() == 0) {
            throw new ReceiptException(ResManager.loadKDString("本次任务获取的回单文件列表为空", "BankReceiptFetchListImpl_1", "ebg-receipt-banks-czccb-dc", new Object[0]));
        }

        return BankReceiptHandleResponseEB.success(result);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CZCCB_DC_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("获取沧州银行直连版回单文件列表", "BankReceiptFetchListImpl_2", "ebg-receipt-banks-czccb-dc", new Object[0]);
    }

    @Override
    public boolean isBreak() {
        return true;
    }
}
