/*
 * Downloads one account's electronic receipts for one transaction date and returns them as
 * DownloadListDetail entries. doBiz pages through the bank's receipt query, sending two requests
 * per page. The type "0" request queries the receipts, and the parser fills numMap with receipt
 * number to target file name. The type "1" request for the same page returns the path of a zip
 * package. Each package is then fetched by downloadFile over SFTP or the front-end machine and
 * unpacked by listReceiptFile into the backup directory, where each PDF is renamed and recorded.
 */
package kd.ebg.receipt.banks.tlyh.dc.service.receipt.fetch;

import com.google.common.collect.Maps;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.tlyh.dc.service.receipt.api.BankReceiptCreateImpl;
import kd.ebg.receipt.banks.tlyh.dc.service.receipt.api.helper.RequestPacker;
import kd.ebg.receipt.banks.tlyh.dc.service.receipt.api.helper.ResponseParser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.utils.CurrencyUtils;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * <p>回单获取回单列表</p>
 */
public class ReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptFetchListImpl.class);

    public DownloadListDetailService downloadListDetailService;
    public DownloadTaskService downloadTaskService;

    /**
     * Looks up the services from the Spring context; doBiz calls this first on every run, so the
     * public fields are reassigned per request.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    }

    public String getDeveloper() {
        return "KINGDEE";
    }

    public String getBizCode() {
        return "RECEIPT_FETCHLIST";
    }

    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        } else {
            Integer status = request.getTaskStatus();
            if (status == null) {
                return false;
            } else {
                if (!(status == (TaskStatus.PROCESSING.getId()))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        this.init(request);
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        // Directory keyed by bank code, account and date, where packages are downloaded and
        // renamed receipt PDFs end up.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate("TLYH_DC", accNo, transDateStr);

        List<DownloadListDetail> result = new ArrayList<>();
        // 请求序号
        int page = 1;
        // 分页数
        int pageNum = 50;
        String clientNo = RequestContextUtils.getBankParameterValue("clientNo");
        // The account's currency is converted to the bank's code and sent in every query and
        // download request.
        BankAcnt mainAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(request.getAccNo(), EBContext.getContext().getCustomID());
        String currency = mainAcnt.getCurrency();
        String bankCurrency = CurrencyUtils.convert2Bank(currency);
        // Keyed by the package path returned for each page; if two pages return the same path, the
        // later page's receipt map replaces the earlier one.
        Map<String,Map<String, String>> map = Maps.newHashMapWithExpectedSize(1);
        boolean flag;

        do {
            // 回单编号与回单文件名称(要修改)的映射，这里获取回单号
            Map<String, String> numMap = Maps.newHashMapWithExpectedSize(1);
            // Start index of this page's records, e.g. with pageNum 50: page 1 gives 1, page 2
            // gives 51, page 3 gives 101.
            int currentNum = 1 + (page - 1) * pageNum;
            // 查询电子回单信息
            String queryReceiptRequest = RequestPacker.queryReceiptRequest(accNo, transDateStr, clientNo, "0", pageNum, currentNum, numMap,bankCurrency);
            BankReceiptCreateImpl bankReceiptCreate = new BankReceiptCreateImpl();
            BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder().requestStr(queryReceiptRequest).build();
            // 发起请求
            BankReceiptResponseEB receiptResponseEB = bankReceiptCreate.doBiz(bankReceiptRequest);
            String queryReceiptResponse = (String) receiptResponseEB.getData();
            // 解析并设置
            flag = ResponseParser.queryReceiptResponse(queryReceiptResponse, page, pageNum, numMap);
            logger.info("回单编号的数量：" + numMap.size());
            // 开始下载
            queryReceiptRequest = RequestPacker.queryReceiptRequest(accNo, transDateStr, clientNo, "1", pageNum, currentNum, numMap, bankCurrency);
            bankReceiptRequest.setRequestStr(queryReceiptRequest);
            receiptResponseEB = bankReceiptCreate.doBiz(bankReceiptRequest);
            queryReceiptResponse = (String) receiptResponseEB.getData();
            String filePath = ResponseParser.queryReceiptResponse(queryReceiptResponse);
            map.put(filePath, numMap);
            page++;
        } while (!flag);
        for (Map.Entry<String, Map<String, String>> mapEntry : map.entrySet()) {
            String filePath = mapEntry.getKey();
            Map<String, String> receiptMap = mapEntry.getValue();
            // Keeps only the part after the last slash, e.g. "/out/abc.zip" becomes "abc.zip", the
            // name looked up on the SFTP path or front-end machine.
            String zipFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            //下载压缩包
            this.downloadFile(request, zipFileName, bakFilePath);
            //遍历文件，包名为回单号 .pdf,重命名
            for (Map.Entry<String, String> receipt : receiptMap.entrySet()) {
                String receiptNo = receipt.getKey();
                String newReceiptFileName = receipt.getValue();
                // Unpacked receipts are expected to be named by receipt number; a receipt with no
                // such file is logged and yields no detail entry.
                String receiptFileName = receiptNo + ".pdf";
                File receiptFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + receiptFileName);
                if (!receiptFile.exists()) {
                    logger.info("压缩包:{} 中未包含文件名：{} 的回单文件", zipFileName, receiptFileName);
                    continue;
                }
                FileCommonUtils.moveFile(receiptFile, bakFilePath, newReceiptFileName);
                DownloadListDetail downloadListDetail = new DownloadListDetail();
                // Every receipt from one package gets the same file link, the bank-side package
                // path.
                downloadListDetail.setFileLink(filePath);
                downloadListDetail.setFileName(newReceiptFileName);
                result.add(downloadListDetail);
            }

        }
        return BankReceiptHandleResponseEB.success(result);
    }

    /**
     * Picks the download route from receiptAchieveWay. "sftp" downloads from the configured
     * directory and "bank_login" uses BankReceiptApiUtil; any other value downloads nothing. A
     * failed download throws ReceiptException. The returned list is always empty.
     */
    private List<DownloadListDetail> downloadFile(BankReceiptHandleRequest request, String zipFileName, String bakFilePath) {
        List<DownloadListDetail> detailList = new ArrayList<>();
        String bankLoginId = request.getBankLoginId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        ChannelSftp sftp = null;

        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
        if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
            String sftp_path = bankFtpProperties.getFtpPath();
            // An empty configured path falls back to "/", so the emptiness check below always
            // passes.
            sftp_path = EBGStringUtils.isNotEmpty(sftp_path) ? sftp_path : "/";
            try {
            sftp = SFTPUtils.getInstance().getSftp(bankLoginId);
            // When no channel is obtained, nothing is downloaded and no exception is raised, so
            // doBiz then finds no receipt files.
            if (sftp != null) {
                if (EBGStringUtils.isNotEmpty(sftp_path)) {
                    boolean flag = SFTPUtils.getInstance().downloadSingleFile(sftp_path, zipFileName, bakFilePath, sftp);
                    if (!flag) {
                        throw new ReceiptException(String.format(ResManager.loadKDString("文件[%s]下载失败，请检查SFTP目录是否存在该文件", "ReceiptFetchListImpl_0", "ebg-receipt-banks-tlyh-dc", new Object[0]), zipFileName));
                    }
                    this.listReceiptFile(bakFilePath, zipFileName);
                }
            }
            } finally {
                // Runs even when the download throws, so the channel is closed on both success and
                // failure.
                SFTPUtils.getInstance().close(sftp);
            }
        } else if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {
            BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
            boolean flag = bankReceiptApiUtil.downloadReceiptFile(zipFileName, bakFilePath);
            if (!flag) {
                throw new ReceiptException(String.format(ResManager.loadKDString("总包文件[%s]下载失败，请检查前置机目录是否存在该文件", "ReceiptFetchListImpl_1", "ebg-receipt-banks-tlyh-dc", new Object[0]), zipFileName));
            }
            this.listReceiptFile(bakFilePath, zipFileName);
        }
        return detailList;
    }


    /**
     * Unzips the package into a "temp" subfolder, moves each file whose name contains ".pdf" up
     * into bakFilePath, then deletes the package. If unzipping reports failure, nothing is moved
     * and the package is kept. Files without ".pdf" in their name stay in temp.
     */
    public void listReceiptFile(String bakFilePath, String zipFileName) {
        String batchUnZipPath = bakFilePath + File.separator + "temp";
        boolean uzuipFile = GZFileUtils.unZipFiles(bakFilePath + File.separator + zipFileName, batchUnZipPath);
        if (uzuipFile) {
            File file = FileCommonUtils.getFileByPath(batchUnZipPath);
            File[] files = file.listFiles();
            for (File receiptFile : files) {
                String fileName = receiptFile.getName();
                // The check uses contains, not endsWith, so a name such as "x.pdf.bak" is moved
                // too.
                if (fileName.contains(".pdf")) {
                    FileCommonUtils.moveFile(receiptFile, bakFilePath, fileName);
                }
            }
            //删除压缩包
            File zipFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + zipFileName);
            if (zipFile.exists()) {
                boolean isDelete = zipFile.delete();
                // The count is every entry listed in temp, including non-PDF files left there and
                // any left from earlier packages in the same directory.
                logger.info("删除回单压缩包:{} {}-解压到的文件个数：{}", zipFileName, isDelete, files.length);
            }
        }
    }


}
