/*
 * Matches one download task's receipt records to transaction detail records of the same account,
 * bank version and transaction date, pairing a receipt's detail number with a detail's receipt
 * number. The service fields are looked up in preTask, so preTask must run before subProcess and
 * afterTask. preTask also sets the thread's EBContext and MDC and moves a CHECKED task to
 * MATCHING. subProcess flags each receipt as matched or unmatched and deletes the stored messages
 * of matched pairs. afterTask recounts matches from the stored receipt records, saves the counts
 * and clears the context.
 */
package kd.ebg.receipt.business.receipt.impl.task;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.constant.defect.ReceiptDefectTypeEnum;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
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

/**
 * 交易明细和回单匹配
 * 1.回单list 和 detailInfo list 中获取关联关系
 * 2.以receiptNo为key存入detailInfoMap，回单编号重复的明细会被覆盖
 * 3.处理回单记录的匹配结果，成功则删除回单报文和交易明细报文
 */
public class MatchTask extends TaskActuator {

    /**
     * Logger bound to this class; used by subProcess and afterTask.
     */
    EBGLogger logger = EBGLogger.getInstance().getLogger(MatchTask.class);

    /**
     * Each of these four service fields is null until preTask fetches it from the Spring context.
     */
    private DownloadTaskService downloadTaskService;

    private DownloadListDetailService downloadListDetailService;

    private DetailInfoRepository detailInfoRepository;

    public EBCReceiptInfoJsonService receiptInfoJsonService;

    public MatchTask(ReceiptHandlerRequest request) {
        super(request);
    }

    @Override
    public boolean preTask() {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        detailInfoRepository = SpringContextUtil.getBean(DetailInfoRepository.class);
        receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);

        // 获取参数
        String bankVersionId = receiptHandlerRequest.getBankVersion();                  // 银行版本
        String bankLoginId = receiptHandlerRequest.getBankLoginId();                    // 银行实例
        String customId = receiptHandlerRequest.getCustomId();                          // 客户id
        receiptHandlerRequest.getBatchSeqId();
        long taskId = receiptHandlerRequest.getTaskId();                                // 任务id
        String transDate = receiptHandlerRequest.getTransDate();                        // 交易日期

        // 交易上下文信息
        EBContext.setContext(
                EBContext.builder()
                        .customID(customId)
                        .bankLoginID(bankLoginId)
                        .bankVersionID(bankVersionId)
                        .logBizSeqID((taskId + ""))
                        .logRequestSeqID((taskId + ""))
                        .bizName("receipt")
                        .build());
        MDC.put("bankVersion", bankVersionId);
        MDC.put("transDate", transDate);

        String accNo = receiptHandlerRequest.getAccNo();
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(accNo);
        EBContext.getContext().setBankAcnt(bankAcnt);

        // The task is read fresh by id, and only a task in CHECKED status is moved to MATCHING.
        // Any other status is left as it is, and the task is not saved.
        DownloadListTask downloadListTask = downloadTaskService.findById(taskId);
        if (downloadListTask.getStatus() == TaskStatus.CHECKED.getId()) {
            updateTaskStatus(downloadListTask, TaskStatus.MATCHING.getId());
        }

        // Marks the thread context as a match run after the context built above has been
        // installed.
        EBContext.getContext().setType("match");
        return true;
    }

    /**
     * 更新最终的匹配结果
     */
    @Override
    public boolean afterTask() {
        logger.info("任务执行器：匹配回单任务-修改回单信息");
        // 处理回单时获取交易日期
        String transDateStr = receiptHandlerRequest.getTransDate();
        // The request's date string is parsed here; subProcess instead uses the date stored on the
        // task.
        LocalDate transDate = LocalDateUtil.parserDate(transDateStr);

        // 处理回单信息
        ReceiptCommonAipUtil.handleReceiptInfo(
                receiptHandlerRequest.getCustomId(),
                receiptHandlerRequest.getBankVersion(),
                receiptHandlerRequest.getBatchSeqId(),
                transDate);

        long taskId = receiptHandlerRequest.getTaskId();
        // The receipt records are reloaded after subProcess has saved them, so the count reflects
        // the flags that were persisted. For example, 4 stored records of which 3 carry SUCCESS
        // give matchNum 3 and receiptNum 4.
        List<DownloadListDetail> downloadListDetailList = downloadListDetailService.selectByRefId(taskId);

        int matchCount = (int) downloadListDetailList.stream()
                .filter(o -> o.getMatchFlag() == MatchStatusEnum.SUCCESS.getId())
                .count();
        DownloadListTask downloadListTask = downloadTaskService.findById(taskId);
        downloadListTask.setMatchNum(matchCount);
        downloadListTask.setReceiptNum(downloadListDetailList.size());
        // Passing the task's own status keeps the status unchanged, but the call still stamps a
        // new complete time and saves the new counts.
        updateTaskStatus(downloadListTask, downloadListTask.getStatus());
        MDC.remove("bankVersion");
        MDC.remove("type");
        // The context is destroyed last, after all the work that runs under it.
        EBContext.destroy();
        return true;
    }

    /**
     * Every call overwrites the complete time with the current time and saves the task, even when
     * the status is unchanged.
     */
    public void updateTaskStatus(DownloadListTask task, Integer status) {
        task.setStatus(status);
        task.setCompleteTime(LocalDateTime.now());
        downloadTaskService.update(task);
    }

    /**
     * Saves one receipt record with the given status and the current time; subProcess calls it
     * once per record.
     */
    public void updateTaskDetailStatus(DownloadListDetail detail, Integer status) {
        detail.setStatus(status);
        detail.setCompleteTime(LocalDateTime.now());
        downloadListDetailService.update(detail);
    }

    @Override
    public void subProcess() {
        logger.info("任务执行器：匹配回单任务");
        String bankVersionId = receiptHandlerRequest.getBankVersion();
        String accNo = receiptHandlerRequest.getAccNo();
        long taskId = receiptHandlerRequest.getTaskId();
        DownloadListTask downloadListTask = downloadTaskService.findById(taskId);
        // The date comes from the stored task rather than the request string. It is passed below
        // as both ends of the range, so the details fetched cover a single day.
        LocalDate transDate = downloadListTask.getTransDate();
        logger.info("匹配回单任务开始-{}-{}", accNo, transDate);
        // 根据任务获取对于的回单明细
        List<DownloadListDetail> downloadListDetailList = downloadListDetailService.selectByRefId(taskId);

        //获取当前连接器的 相同账号同意交易日期的交易明细记录
        List<DetailInfo> detailInfoList = detailInfoRepository.findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionId, transDate, transDate);
        logger.info("匹配回单任务-{}-{}-明细数量：{}", accNo, transDate, detailInfoList.size());

        // 相同账号和bankversionID 的交易明细中的回单编号集合
        Map<String, DetailInfo> detailInfoMap = Maps.newHashMapWithExpectedSize(detailInfoList.size());
        // The map is keyed by receipt number, so when two details share a number the later one in
        // the list wins. For example, if details X and Y both carry R1, a receipt with detail
        // number R1 is linked to Y.
        detailInfoList.forEach(o -> detailInfoMap.put(o.getReceiptNo(), o));
        downloadListTask.setTxDetailNum(detailInfoList.size());
        downloadListTask.setReceiptNum(downloadListDetailList.size());
        int successCount = 0;
        for (DownloadListDetail detail : downloadListDetailList) {
            String receiptNo = detail.getDetailNo();
            // A receipt matches when its detail number is a key in the map; a missing number sends
            // it to the unmatched branch.
            if (detailInfoMap.containsKey(receiptNo)) {
                detail.setMatchFlag(MatchStatusEnum.SUCCESS.getId());
                DetailInfo detailInfo = detailInfoMap.get(receiptNo);
                // Stores the id of the matched detail on the receipt record before it is saved.
                detail.setDetailId(detailInfo.getId());
                updateTaskDetailStatus(detail, TaskStatus.FINISH.getId());
                successCount++;
                logger.info("回单记录id:{}-accNo:{}-回单日期：{} 匹配交易明细成功 删除回单报文", detail.getId(), detail.getAccNo(), detail.getTransDate());

                // 删除匹配上成功的回单报文
                receiptInfoJsonService.deleteByDetailId(detail.getId());
                logger.info("明细记录id:{}-accNo:{}-交易日期：{} 匹配交易明细成功 删除交易明细报文", detailInfo.getId(), detail.getAccNo(), detail.getTransDate());
                receiptInfoJsonService.deleteByDetailId(Long.parseLong(detailInfo.getId()));

            } else {
                logger.info("回单记录id:{}-accNo:{}-回单日期：{} 匹配交易明细失败", detail.getId(), detail.getAccNo(), detail.getTransDate());
                detail.setMatchFlag(MatchStatusEnum.FAIL.getId());
                // 匹配失败的回单记录同样置为完成
                updateTaskDetailStatus(detail, TaskStatus.FINISH.getId());
            }
        }
        // Fewer successes than records means a partial match. For example, 5 records with 3
        // matched take this branch, while an empty list (0 equals 0) takes the full-success
        // branch. Both branches reset redo and finish the task; only this one keeps a
        // PUSH_DEFECT_RECEIPT defect type.
        if (successCount != downloadListDetailList.size()) {
            downloadListTask.setRedo(0);
            if (!Objects.equals(downloadListTask.getDefectType(), ReceiptDefectTypeEnum.PUSH_DEFECT_RECEIPT.getCode())) {
                downloadListTask.setDefectType(ReceiptDefectTypeEnum.FINISH.getCode());
            }
            updateTaskStatus(downloadListTask, TaskStatus.FINISH.getId());
            logger.info("回单任务id:{}-accNo:{}-回单日期：{} 存在部分交易明细未匹配上", taskId, accNo, transDate);
        } else {
            downloadListTask.setRedo(0);
            downloadListTask.setDefectType(ReceiptDefectTypeEnum.FINISH.getCode());
            updateTaskStatus(downloadListTask, TaskStatus.FINISH.getId());
            logger.info("回单任务id:{}-accNo:{}-回单日期：{} 匹配成功", taskId, accNo, transDate);
        }
    }


    @Override
    public boolean match() {
        // Selects this executor when the request type equals the MATCH handler name.
        return HandlerType.MATCH.getName().equals(receiptHandlerRequest.getType());
    }
}
