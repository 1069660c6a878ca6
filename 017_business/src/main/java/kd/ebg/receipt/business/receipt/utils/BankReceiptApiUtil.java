/*
 * Wraps front proxy receipt operations for one account and one transaction date. Each public
 * method builds a parameter map, wraps it with the stored account and date in a
 * BankReceiptRequest, and passes it to a new IBankReceipt implementation (download, file listing
 * or file size) through doBiz. The bank version and login come from the current EBContext. The
 * login selects the BankFtpProperties whose front proxy path is the remote directory. For bank
 * version CEB_DC, the download and listing methods that read that path append a separator and the
 * transaction date, so those files are sought in a per-day subdirectory. Each result becomes a
 * boolean, a list or a long, with false, an empty list or 0 when the response code is not success.
 */
package kd.ebg.receipt.business.receipt.utils;

import com.google.common.collect.Maps;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.impl.BankReceiptDownload;
import kd.ebg.receipt.business.receipt.atom.impl.GetBankReceiptFileList;
import kd.ebg.receipt.business.receipt.atom.impl.GetBankReceiptFileSize;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;

public class BankReceiptApiUtil {

    /**
     * Account number placed into every request this instance builds; set once in the constructor.
     */
    private String accNo;
    /**
     * Transaction date sent with every request; for CEB_DC it also names the dated subdirectory
     * appended to the front proxy path.
     */
    private LocalDate transDate;

    public BankReceiptApiUtil(String accNo, LocalDate transDate) {
        this.accNo = accNo;
        this.transDate = transDate;
    }

    /**
     * 推送下载银行回单对帐文件
     *
     * @param fileName
     */
    public boolean downloadReceiptFile(String fileName) {
        // Bank version and login are read from the current EBContext, so that context must
        // describe the bank being served before this is called.
        String bankVersionId = EBContext.getContext().getBankVersionID();
        String bankLogin = EBContext.getContext().getBankLoginID();
        //设置文件备份路径
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("fileName", fileName);
        paramsMap.put("bakFilePath", bakFilePath);
        String frontProxyPath = bankFtpProperties.getFrontProxyPath();
        // Only CEB_DC uses per-day folders: with base path p, the directory becomes p + separator
        // + transDate.toString(), which is the ISO year-month-day text.
        if (Objects.equals(bankVersionId, "CEB_DC")) {
            frontProxyPath = frontProxyPath + File.separator + transDate;
        }
        paramsMap.put("frontProxyPath", frontProxyPath);
        BankReceiptRequest request = BankReceiptRequest.builder().accNo(accNo).transDate(transDate).paramsMap(paramsMap).build();
        IBankReceipt iBankReceipt = new BankReceiptDownload();
        // doBiz returns the general response type, and the cast relies on BankReceiptDownload
        // producing a BankReceiptResponseEB.
        BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(request);
        // Success is decided only by the response code; any other code maps to false and the data
        // is not read.
        if (receiptResponseEB.getCode() == BankReceiptResponseEB.ResultEnum.SUCCESS.getCode()) {
            return true;
        }
        return false;
    }

    /**
     * 推送下载
     *
     * @param ftpPath
     * @param fileName
     * @param savePath
     * @return
     */
    public boolean downloadReceiptFileWithPath(String ftpPath, String fileName, String savePath) {
        // Unlike the other download methods, this one reads no EBContext or FTP configuration: the
        // caller supplies the remote directory and the local save path as they are, and no CEB_DC
        // date folder is added.
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("fileName", fileName);
        paramsMap.put("bakFilePath", savePath);
        paramsMap.put("frontProxyPath", ftpPath);
        BankReceiptRequest request = BankReceiptRequest.builder().accNo(accNo).transDate(transDate).paramsMap(paramsMap).build();
        IBankReceipt iBankReceipt = new BankReceiptDownload();
        BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(request);
        if (receiptResponseEB.getCode() == BankReceiptResponseEB.ResultEnum.SUCCESS.getCode()) {
            return true;
        }
        return false;
    }

    /**
     * 推送下载银行回单对帐文件(指定保存路径)
     *
     * @param fileName
     * @param savePath
     * @return
     */
    public boolean downloadReceiptFile(String fileName, String savePath) {
        // Same flow as the single-argument download, except the local target comes from the caller
        // instead of FileStorageUtil.
        String bankVersionId = EBContext.getContext().getBankVersionID();
        String bankLogin = EBContext.getContext().getBankLoginID();
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("fileName", fileName);
        paramsMap.put("bakFilePath", savePath);
        String frontProxyPath = bankFtpProperties.getFrontProxyPath();
        if (Objects.equals(bankVersionId, "CEB_DC")) {
            frontProxyPath = frontProxyPath + File.separator + transDate;
        }
        paramsMap.put("frontProxyPath", frontProxyPath);
        BankReceiptRequest request = BankReceiptRequest.builder().accNo(accNo).transDate(transDate).paramsMap(paramsMap).build();
        IBankReceipt iBankReceipt = new BankReceiptDownload();
        BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(request);
        if (receiptResponseEB.getCode() == BankReceiptResponseEB.ResultEnum.SUCCESS.getCode()) {
            return true;
        }
        return false;
    }

    /**
     * 获取ftp当前目录下所有该账号的回单对帐文件
     *
     * @param matchString
     * @return
     */
    public List<String> getFileByName(String matchString) {
        // Listing sends the match string under the key name, not fileName as the downloads do.
        String bankLogin = EBContext.getContext().getBankLoginID();
        String bankVersion = EBContext.getContext().getBankVersionID();
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        String frontProxyPath = bankFtpProperties.getFrontProxyPath();
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("name", matchString);
        if (Objects.equals(bankVersion, "CEB_DC")) {
            frontProxyPath = frontProxyPath + File.separator + transDate;
        }
        paramsMap.put("frontProxyPath", frontProxyPath);
        BankReceiptRequest request = BankReceiptRequest.builder().accNo(accNo).transDate(transDate).paramsMap(paramsMap).build();
        IBankReceipt iBankReceipt = new GetBankReceiptFileList();
        BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(request);
        if (receiptResponseEB.getCode() == BankReceiptResponseEB.ResultEnum.SUCCESS.getCode()) {
            // The unchecked cast assumes the listing implementation stores a List<String> of file
            // names as the response data.
            return (List<String>) receiptResponseEB.getData();
        }
        // A failed listing returns a new empty list instead of null, so callers can iterate
        // without a null check.
        return new ArrayList<>(16);
    }

    /**
     * 获取ftp当前目录下所有该账号的回单对帐文件
     *
     * @param matchString,suffix
     * @return
     */
    public List<String> getFileByName(String matchString, String suffix) {
        String bankLogin = EBContext.getContext().getBankLoginID();
        String bankVersion = EBContext.getContext().getBankVersionID();
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        String frontProxyPath = bankFtpProperties.getFrontProxyPath();
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("name", matchString);
        if (Objects.equals(bankVersion, "CEB_DC")) {
            frontProxyPath = frontProxyPath + File.separator + transDate;
        }
        // The suffix key is added only when suffix is non-empty, so a null or empty suffix sends
        // the same request as the single-argument overload.
        if (!EBGStringUtils.isEmpty(suffix)) {
            paramsMap.put("suffix", suffix);
        }
        paramsMap.put("frontProxyPath", frontProxyPath);
        BankReceiptRequest request = BankReceiptRequest.builder().accNo(accNo).transDate(transDate).paramsMap(paramsMap).build();
        IBankReceipt iBankReceipt = new GetBankReceiptFileList();
        BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(request);
        if (receiptResponseEB.getCode() == BankReceiptResponseEB.ResultEnum.SUCCESS.getCode()) {
            return (List<String>) receiptResponseEB.getData();
        }
        return new ArrayList<>(16);
    }

    /**
     * 获取ftp当前目录下匹配文件的大小
     *
     * @param matchString
     * @return
     */
    public long getFileSize(String matchString) {
        // The size lookup uses the configured front proxy path unchanged; unlike listing and
        // download, it adds no CEB_DC date folder.
        String bankLogin = EBContext.getContext().getBankLoginID();
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        String frontProxyPath = bankFtpProperties.getFrontProxyPath();
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("name", matchString);
        paramsMap.put("frontProxyPath", frontProxyPath);
        BankReceiptRequest request = BankReceiptRequest.builder().accNo(accNo).transDate(transDate).paramsMap(paramsMap).build();
        IBankReceipt iBankReceipt = new GetBankReceiptFileSize();
        BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(request);
        if (receiptResponseEB.getCode() == BankReceiptResponseEB.ResultEnum.SUCCESS.getCode()) {
            // The size arrives as a string in the response data and is parsed to long; a
            // non-numeric string makes Long.parseLong throw NumberFormatException.
            return Long.parseLong((String) receiptResponseEB.getData());
        }
        // A non-success code yields 0.
        return 0L;
    }
}
