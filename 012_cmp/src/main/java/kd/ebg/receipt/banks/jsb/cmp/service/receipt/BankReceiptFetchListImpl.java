/*
 * For a task in the processing state, this step asks the bank for one day's receipt archive and
 * turns the returned file name into a one-entry download list. match filters requests by task
 * status. doBiz reads the login's FTP settings through EBConfigBuilder, then calls
 * sendAndReceiveReceipt, which runs BankReceiptImpl's request and reply exchange and returns the
 * zip file name. A missing name raises a ReceiptException instead of producing an empty list.
 */
package kd.ebg.receipt.banks.jsb.cmp.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.banks.jsb.cmp.service.receipt.api.BankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    /**
     * Returns true only for a non-null request whose task status is set and equals the PROCESSING
     * id. A null request or a null status gives false rather than an exception.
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
        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    /**
     * Takes the task id, account, transaction date and login id from the request. The login id
     * selects the BankFtpProperties used for the path settings.
     */
    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {

        long taskId = request.getTaskId();
        String customerId = EBContext.getContext().getCustomID();

        ChannelSftp sftp = null;

        String versionId = request.getBankVersionId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLoginID = request.getBankLoginId();
        BankFtpProperties config = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginID);
        String sftp_path = config.getFtpPath();
        // If the configured FTP path is empty, the root path "/" is used instead.
        sftp_path = EBGStringUtils.isNotEmpty(sftp_path) ? sftp_path : "/";
        String front_path = config.getFrontProxyPath();
        EBContext.getContext().getParameter();

        List<DownloadListDetail> result = new ArrayList<>(16);

        String date = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        logger.info("\u83b7\u53d6\u7535\u5b50\u56de\u5355\u8bf7\u6c42\u4fe1\u606f\uff1a\n accNo = " + accNo + " and transDate = " + transDate + "\n");

        // sendAndReceiveReceipt has no try block, so anything the bank exchange throws also leaves
        // doBiz.
        String filename = sendAndReceiveReceipt(accNo, transDate);

        // A null or empty name fails the task with a localized ReceiptException keyed
        // BankReceiptFetchListImpl_0.
        if (filename == null || "".equals(filename)) {
            throw new ReceiptException(ResManager.loadKDString("\u672c\u6b21\u83b7\u53d6\u7684\u56de\u5355\u6587\u4ef6\u5217\u8868\u4e3a\u7a7a", "BankReceiptFetchListImpl_0",
                    "ebg-receipt-banks-jsb-cmp", new Object[0]));
        } else {
            DownloadListDetail downloadListDetail = new DownloadListDetail();
            // The same zip file name is stored as both the entry's name and its link.
            downloadListDetail.setFileName(filename);
            downloadListDetail.setFileLink(filename);
            result.add(downloadListDetail);
        }
        if (result.size() == 0) {
            throw new ReceiptException(ResManager.loadKDString("\u672c\u6b21\u4efb\u52a1\u83b7\u53d6\u7684\u56de\u5355\u6587\u4ef6\u5217\u8868\u4e3a\u7a7a", "BankReceiptFetchListImpl_1",
                    "ebg-receipt-banks-jsb-cmp", new Object[0]));
        }
        // Logs the account, the date and the entry count through the logger's placeholder form.
        // When this line is reached, the count is always one.
        logger.info(">>>>>>>>>\u6c5f\u82cf\u94f6\u884c-FETCH-{}-{}-\u56de\u5355\u8bb0\u5f55\u6570\u91cf\uff1a{}",
                new Object[] { accNo, transDate, result.size() });
        return BankReceiptHandleResponseEB.success(result);
    }

    /**
     * Builds a request that holds only the account and the date, and runs it through a new
     * BankReceiptImpl. That class's parse puts the body's file_name text into the response data,
     * and this method returns that data cast to String.
     */
    private String sendAndReceiveReceipt(String accNo, LocalDate localDate) {

        BankReceiptRequest request = BankReceiptRequest.builder().accNo(accNo).transDate(localDate).build();
        IBankReceipt bankReceipt = new BankReceiptImpl();
        BankReceiptResponseEB bankReceiptResponseEB = (BankReceiptResponseEB) bankReceipt.doBiz(request);
        String zipFileName = (String) bankReceiptResponseEB.getData();

        return zipFileName;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // This business code identifies the handler and is separate from the bank transaction code
        // that BankReceiptImpl sends.
        return "JSB_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("\u83b7\u53d6\u56de\u5355\u6587\u4ef6\u5217\u8868", "BankReceiptFetchListImpl_2",
                "ebg-receipt-banks-jsb-cmp", new Object[0]);
    }

}
