/*
 * Builds the list of receipt files for a task in the processing state and returns one detail per
 * file that the bank reported as ready. It asks the bank over a socket exchange which receipt
 * files exist for the task's account and date, then has the bank prepare each one with FILE03. For
 * past dates, the configured receipt query transaction code lists the files. For the current date,
 * doJob_today pages through the 4013 statement query, asks ELC008 for each entry's PDF, and then
 * calls FILE03. Around each exchange the EBContext type is set to request and then response, and
 * it is cleared before a successful return. An empty final list raises ReceiptException.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.DetailInfo;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.HistoryReceiptInfo;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.ReceiptInfo;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.RequestPacker;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.ResponseParser;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.SocletUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);
    public DownloadListDetailService downloadListDetailService;
    /**
     * Filled from the Spring context by init, which doBiz calls first.
     */
    public DownloadTaskService downloadTaskService;

    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);

    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) { return false; }
        Integer status = request.getTaskStatus();
        if (status == null) { return false; }
        // A null request or a null status returns false, so only tasks whose status equals the
        // PROCESSING id are handled.
        if (status != TaskStatus.PROCESSING.getId()) { return false; }

        return true;

    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest bankReceiptHandleRequest) {
        init(bankReceiptHandleRequest);
        long taskId = bankReceiptHandleRequest.getTaskId();
        DownloadListTask task = downloadTaskService.findById(taskId);
        List<DownloadListDetail> detailList = new ArrayList<>(16);
        String accNo = task.getAccNo();
        // The task date becomes an eight-digit year, month and day string, which the bank requests
        // and the same-day file names use.
        String transDate = task.getTransDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        // The branch is chosen by the request's transaction date, while the account and date
        // string sent to the bank come from the stored task.
        if (bankReceiptHandleRequest.getTransDate().isEqual(LocalDate.now())) {
            detailList = doJob_today(task, transDate, accNo);
        } else {
            try {
                String bankLoginId = EBContext.getContext().getBankLoginID();
                PABDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(PABDCCommConfig.class, bankLoginId);
                // The query transaction code comes from the per-login configuration, not from a
                // constant.
                String transCode = config.getQueryReceiptInt();
                String request = RequestPacker.receiptDetailRequest(transCode, accNo, transDate);
                EBContext.getContext().setType("request");
                logger.info("平安银行直连版-回单文件接口[" + transCode + "]查询报文: \n" + request);
                String response = SocletUtils.sendRequest(request, task.getBankLoginId());
                EBContext.getContext().setType("response");
                logger.info(transCode + "的响应数据：" + response);
                ReceiptInfo receiptInfo = ResponseParser.responseParser(response);
                logger.info("回单文件接口[" + transCode + "]响应报文: \n" + receiptInfo.getXmlStr());
                // An empty XML body counts as a bank error, and the message is formed as return
                // code, colon, return message.
                if (EBGStringUtils.isEmpty(receiptInfo.getXmlStr())) {
                    throw new ReceiptException(receiptInfo.getReturnCode() + ":" + receiptInfo.getReturnMsg());
                }
                List<HistoryReceiptInfo> historyReceiptInfos = ResponseParser.responseXMLParser(receiptInfo.getXmlStr(), transCode);
                // An empty file list throws here, and the catch below rewraps it as a list
                // failure.
                if (historyReceiptInfos.size() > 0) {
                    for (HistoryReceiptInfo fileInfo : historyReceiptInfos) {

                        EBContext.getContext().setType("request");
                        String downFileRequest = RequestPacker.receiptDownloadRequest(fileInfo.getFileName(), fileInfo.getRandomPwd());
                        logger.info("文件下载接口[FILE03]查询报文: \n" + downFileRequest);
                        String downFileResponse = SocletUtils.sendRequest(downFileRequest, task.getBankLoginId());
                        EBContext.getContext().setType("response");
                        logger.info("FILE03的响应数据：" + downFileResponse);
                        ReceiptInfo downloadInfo = ResponseParser.responseParser(downFileResponse);
                        logger.info("文件下载接口[FILE03]响应结果: \n" + downloadInfo.getReturnCode() + " " + downloadInfo.getReturnMsg());
                        // Only return code 000000 adds a detail, and a failed FILE03 call is
                        // skipped without an error. Such details carry a name but no link, so the
                        // download step fetches them by name.
                        if ("000000".equals(downloadInfo.getReturnCode())) {
                            DownloadListDetail detail = new DownloadListDetail();
                            detail.setFileName(fileInfo.getFileName());
                            detail.setTransDate(task.getTransDate());
                            detailList.add(detail);
                        }
                    }
                } else {
                    throw new ReceiptException(ResManager.loadKDString("本次任务获取的回单文件列表为空", "BankReceiptFetchListImpl_0",
                            "ebg-receipt-banks-pab-dc", new Object[0]));
                }

            } catch (Exception e) {
                // Every exception is logged and rewrapped, including the ReceiptExceptions thrown
                // above, so their text appears inside the list-failure message.
                logger.error(e.getMessage());
                throw new ReceiptException(String.format(
                        ResManager.loadKDString("获取回单列表失败:%s", "BankReceiptFetchListImpl_6", "ebg-receipt-banks-pab-dc",
                                new Object[0]), e.getMessage()), e);
            }
        }
        // This also applies to the same-day path. For example, a day with no statement entries
        // ends here with an error.
        if (detailList.size() == 0) {
            throw new ReceiptException(ResManager.loadKDString("本次任务获取的回单文件列表为空", "BankReceiptFetchListImpl_0",
                    "ebg-receipt-banks-pab-dc", new Object[0]));
        }
        // The type is cleared only on this successful path; any throw above leaves the last value
        // in place.
        EBContext.getContext().setType("");
        return BankReceiptHandleResponseEB.success(detailList);
    }


    /**
     * 查询当日电子回单
     */
    public List<DownloadListDetail> doJob_today(DownloadListTask task, String transDate, String accNo) {
        // Pages start at 1. detailParser appends the page's entries to result and reports whether
        // another page follows.
        int page = 1;
        boolean hastNext;
        List<DownloadListDetail> detailList = new ArrayList<>(16);
        List<DetailInfo> result = new ArrayList<>();
        try {
            // Waits ten seconds before the first statement query.
            Thread.sleep(10000L);
            //分页获取当日流水
            do {
                String detailRequest = RequestPacker.detailRequest("4013", accNo, transDate, page);
                logger.info("平安银行[4013接口]回单查询请求: \n" + detailRequest);
                String detailResponse = SocletUtils.sendRequest(detailRequest, task.getBankLoginId());
                logger.info("平安银行[4013接口]回单查询响应: \n" + detailResponse);
                ReceiptInfo receiptInfo = ResponseParser.responseParser(detailResponse);
                hastNext = ResponseParser.detailParser(result, receiptInfo.getXmlStr());
                page++;
            } while (hastNext);

            //调用ELC008接口查询回单文件
            for (DetailInfo info : result) {
                String todayReceiptRequest = RequestPacker.todayReceiptRequest("ELC008", accNo, info);
                logger.info("平安银行 当日PDF回单文件查询接口[ELC008] 查询请求: \n" + todayReceiptRequest);
                String todayReceiptResponse = SocletUtils.sendRequest(todayReceiptRequest, task.getBankLoginId());
                logger.info("平安银行 当日PDF回单文件查询接口[ELC008] 查询响应: \n" + todayReceiptResponse);
                ReceiptInfo receiptInfo = ResponseParser.responseParser(todayReceiptResponse);
                TodayReceiptInfo todayReceiptInfo = ResponseParser.todayReceiptParser(receiptInfo.getXmlStr());
                // Composed as account_date_hostTrace_dcFlag_abstract.pdf. This becomes the
                // detail's file name, and the bank's own file name becomes the link that the
                // download step fetches.
                String newFileName = accNo + "_" + transDate + "_"
                        + info.getHostTrace() + "_" + info.getDcFlag() + "_" + info.getAbstractStr() + ".pdf";
                String downFileRequest = RequestPacker.receiptDownloadRequest(todayReceiptInfo.getFileName(), todayReceiptInfo.getRandomPwd());
                logger.info("平安银行[FILE03接口]回单下载请求: \n" + downFileRequest);
                String downFileResponse = SocletUtils.sendRequest(downFileRequest, task.getBankLoginId());
                logger.info("平安银行[FILE03接口]回单下载响应：" + downFileResponse);
                ReceiptInfo downloadInfo = ResponseParser.responseParser(downFileResponse);
                // A non-000000 code throws and ends the whole method, so the same check below is
                // true whenever it is reached.
                if ("000000".equals(downloadInfo.getReturnCode())) {
                    logger.info("平安银行[FILE03接口]下载电子回单文件[" + todayReceiptInfo.getFileName() + "]成功");
                } else {
                    throw new ReceiptException(String.format(ResManager.loadKDString("平安银行[FILE03接口]下载电子回单文件[%1$s]失败。响应码%2$s，返回描述%3$s", "BankReceiptFetchListImpl_7", "ebg-receipt-banks-pab-dc", new Object[0]), todayReceiptInfo.getFileName(), downloadInfo.getReturnCode(), downloadInfo.getReturnMsg()));
                }
                if ("000000".equals(downloadInfo.getReturnCode())) {
                    DownloadListDetail detail = new DownloadListDetail();
                    detail.setFileLink(todayReceiptInfo.getFileName());
                    detail.setFileName(newFileName);
                    detail.setTransDate(task.getTransDate());
                    detailList.add(detail);
                }
                // Waits one second after each entry before querying the next.
                Thread.sleep(1000L);
            }
        } catch (Exception e) {
            // Any failure, including an interrupted sleep, is wrapped. No partial list is
            // returned.
            throw new ReceiptException(e);
        }
        return detailList;
    }


    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Code that identifies this list handler, distinct from the download handler's code.
        return "PAB_DC_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("获取平安银行直连版回单文件列表", "BankReceiptFetchListImpl_5", "ebg-receipt-banks-pab-dc",
                new Object[0]);
    }

    /**
     * Returns false when FileCommonUtils reports a test environment, and true in every other case.
     */
    public boolean isBreak() {
        if (FileCommonUtils.isTestEnv()) {
            return false;
        }
        return true;
    }
}
