/*
 * Checks, for one account and transaction date, whether the downloaded receipts cover the
 * transaction details, and moves the download task on to its next state. preTask resolves the
 * service beans, fills EBContext and the logging MDC, loads the retry limit from bank
 * configuration and moves a DOWNLOADED task to CHECKING. subProcess then compares the task's
 * receipt rows with the transaction details for the same account, bank version and date, and
 * afterTask tears the context down. subProcess needs preTask to have run first, because the
 * service fields are only assigned there. When details outnumber receipts, a counter in
 * CosmicCache for each account and date limits how often the task is reset for another download.
 */
package kd.ebg.receipt.business.receipt.impl.task;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.constant.DetailDownloadStatusEnum;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.constant.defect.ReceiptDefectTypeEnum;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.framework.utils.ReceiptCommonAipUtil;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.repository.DetailInfoRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.slf4j.MDC;

public class IntegrityTask extends TaskActuator {
    EBGLogger logger = EBGLogger.getInstance().getLogger(IntegrityTask.class);

    private DownloadTaskService downloadTaskService;

    private DownloadListDetailService downloadListDetailService;

    private DetailInfoRepository detailInfoRepository;

    public EBCReceiptInfoJsonService receiptInfoJsonService;

	
	/**
	 * Default limit, replaced in preTask by the configured retry count. It is compared inclusively
	 * with the cache counter, which starts at 1, so a limit of 3 allows resets at counts 1, 2 and
	 * 3, and the fourth run goes on to CHECKED.
	 */
	private int checkReceiptNum = 3;
    public IntegrityTask(ReceiptHandlerRequest receiptHandlerRequest) {
        super(receiptHandlerRequest);
    }

    @Override
    public boolean preTask() {
        // Services are looked up from the Spring context here rather than in the constructor.
        // Without this call, subProcess would find these fields null.
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        this.detailInfoRepository = SpringContextUtil.getBean(DetailInfoRepository.class);
        this.receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
        String bankVersionId = this.receiptHandlerRequest.getBankVersion();
        String bankLoginId = this.receiptHandlerRequest.getBankLoginId();
        String customId = this.receiptHandlerRequest.getCustomId();
        this.receiptHandlerRequest.getBatchSeqId();
        long taskId = this.receiptHandlerRequest.getTaskId();
        String transDate = this.receiptHandlerRequest.getTransDate();

        // The task id serves as both the business and the request sequence id, so every log line
        // of this task can be traced by it.
        EBContext.setContext(
                EBContext.builder()
                        .customID(customId)
                        .bankLoginID(bankLoginId)
                        .bankVersionID(bankVersionId)
                        .logBizSeqID(taskId + "")
                        .logRequestSeqID(taskId + "")
                        .bizName("receipt")
                        .build()
        );
        MDC.put("bankVersion", bankVersionId);
        MDC.put("transDate", transDate);
        String accNo = this.receiptHandlerRequest.getAccNo();
        // The context account carries only the account number taken from the request.
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(accNo);
        EBContext.getContext().setBankAcnt(bankAcnt);
        ReceiptSystemProperties receiptSystemProperties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class); //当前银行配置
        this.checkReceiptNum=receiptSystemProperties.getRetryingNum();
        DownloadListTask downloadListTask = this.downloadTaskService.findById(taskId);

        // Only a DOWNLOADED task becomes CHECKING here; a task in any other status keeps it.
        if (downloadListTask.getStatus() == TaskStatus.DOWNLOADED.getId()) {
            updateTaskStatus(downloadListTask, TaskStatus.CHECKING.getId());
        }

        EBContext.getContext().setType("integrity");
        return true;
    }

    @Override
    public boolean afterTask() {
        MDC.remove("bankVersion");
        MDC.remove("type");
        EBContext.destroy();
        return true;
    }

    /**
     * Besides the status, this stamps the complete time with now and persists the task. Every exit
     * of subProcess passes through here, so the time is refreshed even when the status is written
     * back unchanged.
     */
    public void updateTaskStatus(DownloadListTask task, Integer status) {
        task.setStatus(status);
        task.setCompleteTime(LocalDateTime.now());
        this.downloadTaskService.update(task);
    }

    @Override
    public void subProcess() {
        logger.info("任务执行器：完整度检查任务");
        String bankVersionId = this.receiptHandlerRequest.getBankVersion();
        String accNo = this.receiptHandlerRequest.getAccNo();
        long taskId = this.receiptHandlerRequest.getTaskId();
        // The task is reloaded instead of reusing preTask's copy, so it reflects the CHECKING
        // status written there.
        DownloadListTask downloadListTask = this.downloadTaskService.findById(taskId);
        String customId = downloadListTask.getCustomNo();


        LocalDate transDate = downloadListTask.getTransDate();
        logger.info("任务执行器：完整度检查任务-{}-{}", accNo, transDate);

        //回单明细
        List<DownloadListDetail> downloadListDetailList = this.downloadListDetailService.selectByRefId(taskId);

        //交易明细
        List<DetailInfo> detailInfoList = this.detailInfoRepository.findByAccNoAndBankVersionIDAndTransDateBetween(
                accNo, bankVersionId, transDate, transDate);

        Map<String, DetailInfo> detailInfoMap = Maps.newHashMapWithExpectedSize(detailInfoList.size());
        detailInfoList.forEach(
                o -> detailInfoMap.put(o.getReceiptNo(), o)
        );
        logger.info("任务执行器：完整度检查任务-{}-{}-交易明细数量：{} 回单数量：{}",
                accNo, transDate, detailInfoList.size(), downloadListDetailList.size());

        // Tells whether transaction records were already pulled for this customer, date and
        // account. When no details exist, this decides whether that emptiness is final.
        boolean isPullDetail = ReceiptCommonAipUtil.isPullRecordByCustomIdTransDateAndAccNo(customId, downloadListTask.getTransDate(), accNo);

        logger.info("任务执行器：完整度检查任务-{}-{}-交易明细数量：{}-是否拉取过流水：{}",
                accNo, transDate, detailInfoList.size(), isPullDetail);

        //根据系统参数来判断获取系统之前获取的交易明细需要跳过
        ObjectPropertyService objectPropertyService = ObjectPropertyService.getInstance();
        String bankVersionID = this.receiptHandlerRequest.getBankVersion();
        // A non-empty value sets a cutoff date. Tasks dated before it skip the comparison entirely
        // and are marked CHECKED, with details flagged as downloaded.
        String detailSerachDateStr = objectPropertyService.getBankSearchDetailDate(bankVersionID);
        if (StringUtils.isNotEmpty(detailSerachDateStr)) {
            //从参数中获取日期字符串，格式为 yyyy-MM-dd，首先移除"-"，然后使用BASIC_ISO_DATE格式化器解析日期
            LocalDate detailSearchDate = LocalDate.parse(detailSerachDateStr.replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);
            if (downloadListTask.getTransDate().isBefore(detailSearchDate)) {
                downloadListTask.setRedo(0);
                downloadListTask.setDetailFlag(DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId());
                updateTaskStatus(downloadListTask, TaskStatus.CHECKED.getId());
                return;
            }
        }

        //没有交易明细
        if (detailInfoList.size() == 0) {
            //判断获取过交易明细但是没交易明细，设置为成功终态
            if (isPullDetail && transDate.isBefore(LocalDate.now())) {
                // Records were pulled, none exist, and the date is already past, so the task ends
                // in FINISH with a match count of 0. The receipt count is still recorded. A task
                // for today or a later date takes the else branch instead.
                downloadListTask.setRedo(0);
                downloadListTask.setMatchNum(0);
                downloadListTask.setReceiptNum(downloadListDetailList.size());
                downloadListTask.setTxDetailNum(0);
                downloadListTask.setExpmsg(ResManager.loadKDString("当日没有交易流水", "IntegrityTask_0", "ebg-receipt-business"));
                downloadListTask.setDefectType(ReceiptDefectTypeEnum.NULL.getCode());
                downloadListTask.setRedo(0);
                //拉取过交易明细就把明细下载状态改为成功
                downloadListTask.setDetailFlag(DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId());
                updateTaskStatus(downloadListTask, TaskStatus.FINISH.getId());

                //把该任务下的回单明细状态改成失败
                for (DownloadListDetail detail : downloadListDetailList) {
                    // With no details, no receipt can match, so every receipt row is closed as a
                    // failed match.
                    detail.setMatchFlag(MatchStatusEnum.FAIL.getId());
                    detail.setStatus(TaskStatus.FINISH.getId());
                }
                this.downloadListDetailService.updateAll(downloadListDetailList);

            } else {
                // The status is written back unchanged; only the detail flag records whether
                // records were pulled, leaving the task for a later run.
                downloadListTask.setDetailFlag(isPullDetail ? DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId() : DetailDownloadStatusEnum.UN_DOWNLOAD.getId());
                updateTaskStatus(downloadListTask, downloadListTask.getStatus());
            }
            return;
        }

        //回单数量检查的重试次数缓存
        String cacheName = String.format("checkReceiptNum-%s-%s", downloadListTask.getAccNo(), LocalDateUtil.formatDate(downloadListTask.getTransDate()));
        // The key combines the account and the formatted date. A missing value means a first
        // attempt, so the counter stays 1.
        String checkReceiptNumCache = CosmicCache.get(cacheName);
        int checkReceiptNumInt = 1;
        if (StringUtils.isNotEmpty(checkReceiptNumCache)) {
            checkReceiptNumInt = Integer.parseInt(checkReceiptNumCache);
        }

        // A reset needs three things: fewer receipts than details, the check enabled for this
        // request, and the counter still within the limit. With 5 details, 3 receipts, counter 2
        // and limit 3, the task is reset.
        if (detailInfoList.size() > downloadListDetailList.size()
                && RequestContextUtils.isCheckReceiptNum()
                && checkReceiptNumInt <= this.checkReceiptNum) {

            logger.info("回单数量跟交易明细数量不一致，回单数量：{} 交易明细数量：{}-账号：{}-日期：{}-回单任务重置为创建状态重新下载-第{}次",
                    downloadListDetailList.size(), detailInfoList.size(), accNo, transDate, checkReceiptNumInt);

            downloadListTask.setRedo(0);
            downloadListTask.setDefectType(ReceiptDefectTypeEnum.PUSH_DEFECT_RECEIPT.getCode());
            downloadListTask.setExpmsg(String.format(ResManager.loadKDString("本次任务获取的回单数量%1$s条,交易明细%2$s条，请联系银行推送回单文件后再重新下载", "IntegrityTask_2"
                    , "ebg-receipt-business"), Integer.toString(downloadListDetailList.size()), Integer.toString(detailInfoList.size())));
            //拉取过交易明细就把明细下载状态改为成功
            downloadListTask.setDetailFlag(DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId());

            // Putting the task back to CREATE makes it eligible for a fresh receipt download.
            updateTaskStatus(downloadListTask, TaskStatus.CREATE.getId());

            // Rows that are matched or uploaded are kept. Only the other rows are deleted, and the
            // same id list removes their receipt JSON records.
            List<Long> ids=new ArrayList<>(16);
            for(DownloadListDetail detail:downloadListDetailList){
                if(!isNeedSkip(detail))
                    ids.add(detail.getId());
            }
            this.downloadListDetailService.deleteAll(ids);
            this.receiptInfoJsonService.deleteByDetailIdList(ids);

            //重试次数加一
            CosmicCache.delete(cacheName);
            CosmicCache.putIfAbsentWithExpire(cacheName, String.valueOf(checkReceiptNumInt + 1), 12, TimeUnit.HOURS);
            return;
        }

		// Here either the retries are exhausted or the check is off. A shortfall is still marked
		// as a defect, but the task proceeds to CHECKED; equal or larger receipt counts leave the
		// defect type untouched.
		if(detailInfoList.size() > downloadListDetailList.size()) {
            downloadListTask.setDefectType(ReceiptDefectTypeEnum.PUSH_DEFECT_RECEIPT.getCode());
        }
        downloadListTask.setRedo(0);

        //拉取过交易明细就把明细下载状态改为成功
        downloadListTask.setDetailFlag(DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId());

        updateTaskStatus(downloadListTask, TaskStatus.CHECKED.getId());
        logger.info("任务执行器：完整度检查完成");
    }

    @Override
    public boolean match() {
        // This executor handles only requests whose type equals the INTEGRITY handler name.
        return HandlerType.INTEGRITY.getName().equals(this.receiptHandlerRequest.getType());

    }
    /**
     * A row counts as final once it has matched or uploaded successfully. The reset path keeps
     * such rows so their results are not lost.
     */
    private boolean isNeedSkip(DownloadListDetail downloadListDetail){
        if (downloadListDetail.getMatchFlag() == MatchStatusEnum.SUCCESS.getId()
                || downloadListDetail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
            //已经匹配成功或者已经上传成功，需要跳过
            return true;
        }
        return false;
    }
}
