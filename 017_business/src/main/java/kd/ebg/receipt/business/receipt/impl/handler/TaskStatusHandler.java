/*
 * Resets and retries receipt download tasks for the current tenant on a schedule. preJob reads the
 * retry limit, fetches the services and builds the EBContext that the rest of the run reads, and
 * afterJob clears it, so preJob must run before subProcess. subProcess first rolls back tasks and
 * details left mid-step, under a distributed lock. Then, for each enabled bank version that has
 * front-end logins, it passes the receipt accounts' tasks and yesterday's tasks through
 * updateRedoTask and sets today's finished or failed tasks back to new. updateRedoTask moves each
 * task by its redo counter: it retries, marks the task failed at the limit, or restarts it.
 */
package kd.ebg.receipt.business.receipt.impl.handler;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.lock.DistributedAccessManager;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.framework.service.bank.BankVersionService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.BankListEntity;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.ScheduleHanlder;
import kd.ebg.receipt.business.receipt.utils.ErrorHandUtils;
import kd.ebg.receipt.common.constant.DetailDownloadStatusEnum;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.constant.defect.ReceiptDefectTypeEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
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

/***
 * 回单任务状态处理：回滚处理中的任务，并按重试次数重置或标记失败
 */
public class TaskStatusHandler extends ScheduleHanlder {

    EBGLogger logger = EBGLogger.getInstance().getLogger(TaskStatusHandler.class);

    /**
     * 重新下载次数
     */
    private int redoMaxNum = 2;

    /**
     * Both placeholders are filled in applicationReSatrtHandle with the account id and then the
     * tenant id. For example, account a1 and tenant t1 give
     * "/receipt_application_watch_node:a1-t1", so each account and tenant pair gets its own lock
     * key.
     */
    private final String APPLICATION_WATCH_NODE = "/receipt_application_watch_node:%s-%s";


    /**
     * These service fields are assigned only in preJob. They stay null until preJob has run, and
     * subProcess and updateRedoTask use them without null checks.
     */
    private DownloadTaskService downloadTaskService;

    private BankLoginService bankLoginService;

    private BankVersionService bankVersionService;

    private DownloadListDetailService detailService;


    private SingleNodeIDGetter singleNodeIDGetter;


    private BankAcntService bankAcntService;

    private EBCReceiptInfoJsonService ebcReceiptInfoJsonService;

    private DetailInfoRepository detailInfoRepository;

    /**
     * 调度任务初始化
     *
     * @param name 调度任务名
     */
    public TaskStatusHandler(String name) {
        super(name);
    }

    /**
     * 调度任务前置处理, 必须执行 例如:构建context
     *
     * @return
     */
    @Override
    public boolean preJob() {
        // The receipt.redo system property overrides the default limit of 2. A value below 1 falls
        // back to 3, not 2, and so does an unparsable value such as "abc", because the
        // NumberFormatException is caught. If the property is absent or empty, the limit stays 2.
        String redoNum = System.getProperty("receipt.redo");
        try {
            if (!EBGStringUtils.isEmpty(redoNum)) {
                this.redoMaxNum = Integer.parseInt(redoNum);
                if (this.redoMaxNum < 1) {
                    this.redoMaxNum = 3;
                }
            }
        } catch (Exception e) {
            this.redoMaxNum = 3;
        }
        bankLoginService = BankLoginService.getInstance();
        bankVersionService = BankVersionService.getInstance();
        downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        detailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        singleNodeIDGetter = SpringContextUtil.getBean(SingleNodeIDGetter.class);
        bankAcntService = BankAcntService.getInstance();
        ebcReceiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
        detailInfoRepository = SpringContextUtil.getBean(DetailInfoRepository.class);
        String customId = RequestContext.get().getTenantId();

        // The custom ID set here is read back by applicationReSatrtHandle through
        // EBContext.getContext(). Fresh sequence ids are generated for each run.
        EBContext.setContext(EBContext.builder().customID(customId).logBizSeqID(Sequence.genSequence()).logRequestSeqID(Sequence.genSequence()).bizName("receipt").build());
        return true;
    }

    /**
     * 调度任务后置处理, 必须执行 例如:清理context
     *
     * @return
     */
    @Override
    public boolean afterJob() {
        EBContext.destroy();
        return true;
    }

    @Override
    public void subProcess() {
        MDC_Schedule();
        String customId = RequestContext.get().getTenantId();
        // The rollback runs before the per-bank pass. Tasks stuck in PROCESSING or DOWNLOADING go
        // back to CREATE or COMPLETED, which are statuses the pass below queries, so they enter
        // the retry logic in the same run.
        applicationReSatrtHandle();
        List<BankListEntity> bankListEntities = bankVersionService.findByCustomId(customId);
        if (bankListEntities.size() == 0) {
            logger.info("回单状态修改调度-该租户-{}-启用的银行列表为空", customId);
            return;
        }
        List<BankLogin> bankLoginList = bankLoginService.getByCustomId(customId);
        if (bankLoginList.size() == 0) {
            logger.info("回单状态修改调度-该租户-{}-未配置前置机", customId);
            return;
        }
        // Groups front-end login ids by bank version id. For example, logins A and B on version X
        // and login C on version Y give {X: {A, B}, Y: {C}}; the HashSet drops a login id that
        // appears twice.
        Map<String, Set<String>> allBankLoginMap = Maps.newHashMapWithExpectedSize(16);
        for (BankLogin bankLogin : bankLoginList) {
            Set<String> bankLoginSet = new HashSet<>();
            if (allBankLoginMap.containsKey(bankLogin.getBankVersionId())) {
                bankLoginSet = allBankLoginMap.get(bankLogin.getBankVersionId());
            }
            bankLoginSet.add(bankLogin.getKey().getBankLoginId());
            allBankLoginMap.put(bankLogin.getBankVersionId(), bankLoginSet);
        }
        for (BankListEntity bankListEntity : bankListEntities) {
            String bankVersionId = bankListEntity.getNumber();
            // 判断银行是否启用
            String enable = bankListEntity.getEnable();
            // Only the exact string "0" skips a bank; a null or any other value is treated as
            // enabled.
            if (Objects.equals(enable, "0")) {
                logger.info("回单状态修改调度-该租户-{}-未启用该银行-{}", customId, bankVersionId);
                continue;
            }
            if (!allBankLoginMap.containsKey(bankVersionId)) {
                logger.info("回单状态修改调度-该租户-{}-该银行-{}-未配置前置机", customId, bankVersionId);
                continue;
            }
            Set<String> bankLoginSet = allBankLoginMap.get(bankVersionId);
            logger.info("回单状态修改调度-该租户{}-该银行-{}-一共配置了{}个前置机", customId, bankVersionId, bankLoginSet.size());
            for (String bankLoginId : bankLoginSet) {
                // Only accounts flagged as having receipts are fetched for this bank version and
                // login.
                List<BankAcnt> bankAcntList = bankAcntService.findByBankVersionIdAndBankLoginIdAndHasReceipt(bankVersionId, bankLoginId, true);
                if (bankAcntList.size() == 0) {
                    logger.info("回单状态修改调度-该租户-{}-该银行-{}-{}-不存在银行回单账户", customId, bankVersionId, bankLoginId);
                    continue;
                }
                for (BankAcnt account : bankAcntList) {
                    // PROCESSING, DOWNLOADING, FINISH and FAILED tasks are not in this list, so
                    // for these accounts the at-limit branch of updateRedoTask only sees the
                    // statuses listed here.
                    List<Integer> statusList = new ArrayList<>(16);
                    statusList.add(TaskStatus.CREATE.getId());
                    statusList.add(TaskStatus.COMPLETED.getId());
                    statusList.add(TaskStatus.RETRYING.getId());
                    statusList.add(TaskStatus.MATCHING.getId());
                    statusList.add(TaskStatus.CHECKED.getId());
                    List<DownloadListTask> taskList = downloadTaskService.findByAccNoAndCoustomIdAndStatusList(account.getAccNo(), customId, statusList);
                    updateRedoTask(taskList);
                }
            }
            // 重复推送昨日回单任务
            LocalDate yesterday = LocalDate.now().minusDays(1);
            // Yesterday's tasks for this bank version are fetched by date, with no status filter.
            // Those still carrying the today flag are reset to CREATE by the first branch of
            // updateRedoTask.
            List<DownloadListTask> yesterdayTaskList = downloadTaskService.findByBankVersionIDAndTransDateAndCustomId(bankVersionId, yesterday, customId);
            updateRedoTask(yesterdayTaskList);
            // 当日已完成或失败的回单任务重置为新建
            List<Integer> statusList = new ArrayList<>(16);
            // Today's FINISH and FAILED tasks get redo 0, status CREATE and an empty message. As a
            // result, today's receipts are downloaded again on every run of this job.
            statusList.add(TaskStatus.FINISH.getId());
            statusList.add(TaskStatus.FAILED.getId());
            List<DownloadListTask> todayTaskList = downloadTaskService.findByCoustomIdAndStatusListAndBankVersionAndTransDate(customId, statusList, bankVersionId, LocalDate.now());
            logger.info("租户号：{}-银行版本：{}-当日回单数量：{}", customId, bankVersionId, todayTaskList.size());
            todayTaskList.forEach(task -> {
                task.setRedo(0);
                task.setStatus(TaskStatus.CREATE.getId());
                task.setExpmsg("");
                this.downloadTaskService.update(task);
            });
        }
        logger.info("回单状态修改任务处理完成-{}", customId);
    }

    /**
     * 重启系统, 需要将之前在处理的回单全部回滚
     */
    public void applicationReSatrtHandle() {
        try {
            logger.info("回单调度-当前节点：{}", singleNodeIDGetter.nodeID());
            // The key is built from RequestContext, while getAccess below takes the custom ID from
            // EBContext, which preJob set from the same tenant.
            String key = String.format(APPLICATION_WATCH_NODE, RequestContext.get().getAccountId(), RequestContext.get().getTenantId());
            DistributedAccessManager distributedReceiptAccessManager = SpringContextUtil.getBean(DistributedAccessManager.class);
            if (distributedReceiptAccessManager != null) {
                // All of the rollback happens only when the manager bean exists and returns an
                // access. If either is null, nothing is rolled back and no error is logged.
                FEPAccess access = distributedReceiptAccessManager.getAccess(EBContext.getContext().getCustomID(), "BOC_NET", key);
                if (Objects.nonNull(access)) {
                    access.lock(10);
                    // 第二步状态回退
                    List<DownloadListTask> onTowStepTasks = downloadTaskService.findByStatus(TaskStatus.PROCESSING.getId());
                    logger.info("第二步状态回滚--总条数：{}", onTowStepTasks.size());
                    for (DownloadListTask task : onTowStepTasks) {
                        task.setStatus(TaskStatus.CREATE.getId());
                        downloadTaskService.update(task);
                    }
                    // 第三步状态回退
                    List<DownloadListTask> onThreeStepTasks = downloadTaskService.findByStatus(TaskStatus.DOWNLOADING.getId());
                    logger.info("第三步状态回滚--总条数：{}", onThreeStepTasks.size());
                    for (DownloadListTask task : onThreeStepTasks) {
                        task.setStatus(TaskStatus.COMPLETED.getId());
                        downloadTaskService.update(task);
                    }
                    // 上传状态回退
                    List<Integer> uploadStatus = new ArrayList<>(2);
                    uploadStatus.add(UploadStatusEnum.UPLOAD_PROCESSING.getId());
                    List<DownloadListDetail> jobList = detailService.selectByUploadFlag(uploadStatus);
                    jobList.forEach(detail -> {
                        detail.setUploadRedo(0);
                        detail.setUploadFlag(UploadStatusEnum.UN_UPLOAD.getId());
                    });
                    detailService.updateAll(jobList);
                }
            }
        } catch (Exception e) {
            // 不用抛出
            logger.error("回单应用监听异常：{}", e.getMessage());
        }

    }

    /**
     * 修改待重试的回单
     *
     * @param taskList
     */
    public void updateRedoTask(List<DownloadListTask> taskList) {
        // Each task goes through at most one branch, and it is saved only when a branch changes
        // it. A task below the limit whose status is not RETRYING is left untouched.
        for (DownloadListTask task : taskList) {
            String accNo = task.getAccNo();
            LocalDate yesterday = LocalDate.now().minusDays(1);
            // A task downloaded yesterday as that day's task gets its detail and receipt counts
            // zeroed, status CREATE, upload flag cleared and today flag 0. It then skips the redo
            // logic, so yesterday's receipts are fetched again in full.
            if ((task.getTodaysFlag() == 1) && task.getTransDate().equals(yesterday)) {
                task.setTxDetailNum(0);
                task.setReceiptNum(0);
                task.setStatus(TaskStatus.CREATE.getId());
                task.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());
                task.setTodaysFlag(0);
                this.downloadTaskService.update(task);
                continue;
            }
            // 判断重试次数
            if (task.getRedo() < redoMaxNum) {
                // 状态为重试中
                if (task.getStatus() == TaskStatus.RETRYING.getId()) {
                    task.setRedo(task.getRedo() + 1);
                    task.setCompleteTime(LocalDateTime.now());
                    task.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());
                    // Details both matched and uploaded are kept. All other details of the task,
                    // and their JSON info, are deleted so the re-download recreates them. If the
                    // list is empty, both delete calls receive an empty id list.
                    List<DownloadListDetail> details = detailService.selectByRefId(task.getId());
                    List<Long> detailIds = new ArrayList<>(16);
                    for (DownloadListDetail detail : details) {
                        if (!isNeedSkip(detail)) {
                            detailIds.add(detail.getId());
                        }
                    }
                    detailService.deleteAll(detailIds);
                    ebcReceiptInfoJsonService.deleteByDetailIdList(detailIds);
                    task.setStatus(TaskStatus.CREATE.getId());
                    this.downloadTaskService.update(task);
                }
            } else if (task.getRedo() == redoMaxNum && !task.getStatus().equals(TaskStatus.FINISH.getId())) {
                // The limit message carries the configured count, so a limit of 3 yields a message
                // saying 3 retries.
                String msg = String.format(ResManager.loadKDString(
                        "自动重试下载次数达到%s次，请手动点击“重新下载”，或添加新的下载任务;"
                        , "TaskStatusHandler_4", "ebg-receipt-business"),
                        redoMaxNum);
                // The previous failure reason is appended only once; the contains check stops the
                // prefix from stacking on later runs. The result is cut to 190 characters plus
                // "...". A 250-character string becomes 193 characters, while a 120-character one
                // just gains "...".
                if (task.getExpmsg() != null && !task.getExpmsg().contains(msg)) {
                    String msgStr = msg + String.format(ResManager.loadKDString(
                            "上次失败原因：%s"
                            , "TaskStatusHandler_5", "ebg-receipt-business"), task.getExpmsg());
                    if (msgStr.length() > 190) {
                        msgStr = msgStr.substring(0, 190) + "...";
                    } else {
                        msgStr = msgStr + "...";
                    }
                    task.setExpmsg(msgStr);
                } else if (task.getExpmsg() == null) {
                    task.setExpmsg(msg);
                }
                String customId = task.getCustomNo();
                // Before the task is failed, its transaction detail count is taken from the
                // DetailInfo rows for that single trade date. The detail flag is set from whether
                // records were pulled for that tenant, date and account.
                boolean isPullDetail = ReceiptCommonAipUtil.isPullRecordByCustomIdTransDateAndAccNo(customId, task.getTransDate(), accNo);
                List<DetailInfo> detailInfoList = detailInfoRepository.findByAccNoAndBankVersionIDAndTransDateBetween(accNo, task.getBankVersionId(), task.getTransDate(), task.getTransDate());
                task.setTxDetailNum(detailInfoList.size());
                task.setDetailFlag(isPullDetail ? DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId() : DetailDownloadStatusEnum.UN_DOWNLOAD.getId());
                // Setting redo to limit + 1 marks the task as already failed. The branch at redo
                // == limit + 1 later restarts it if its status becomes CREATE.
                task.setRedo(redoMaxNum + 1);
                task.setStatus(TaskStatus.FAILED.getId());
                task.setCompleteTime(LocalDateTime.now());
                // judgeReceiptIsPushAll may rewrite the task's defect type. If it turned a
                // specific, non-OTHER type into OTHER, the earlier type is restored.
                String defectType = task.getDefectType();
                ErrorHandUtils.getInstance().judgeReceiptIsPushAll(task);
                if (!Objects.equals(defectType, ReceiptDefectTypeEnum.OTHER.getCode()) && Objects.equals(task.getDefectType(), ReceiptDefectTypeEnum.OTHER.getCode())) {
                    task.setDefectType(defectType);
                }
                // A NULL defect code replaces the failure message with the no-transactions text.
                // The task is still saved as FAILED.
                if (Objects.equals(task.getDefectType(), ReceiptDefectTypeEnum.NULL.getCode())) {
                    logger.info("回单任务：{}-账号：{}-日期：{} 下载回单完成 当天没有流水", task.getId(), accNo, task.getTransDate());
                    task.setExpmsg(ResManager.loadKDString("当日没有交易流水", "TaskStatusHandler_3",
                            "ebg-receipt-business"));
                }
                this.downloadTaskService.update(task);
            } else if (task.getRedo() == (redoMaxNum + 1) && task.getStatus().equals(TaskStatus.CREATE.getId())) {
                logger.info("获取的调度账号:" + accNo);
                logger.info("获取的调度日期:" + LocalDateUtil.formatDate(task.getTransDate()));
                task.setRedo(0);
                task.setStatus(TaskStatus.CREATE.getId());
                task.setCompleteTime(LocalDateTime.now());
                task.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());
                this.downloadTaskService.update(task);
            } else if (task.getRedo() > redoMaxNum && task.getStatus().equals(TaskStatus.RETRYING.getId())) {
                task.setRedo(0);
                task.setStatus(TaskStatus.CREATE.getId());
                task.setCompleteTime(LocalDateTime.now());
                task.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());
                this.downloadTaskService.update(task);
            }
        }
    }

    /**
     * Returns true only when the detail is both matched (SUCCESS) and uploaded (UPLOAD_SUCCESS).
     * Such details survive the delete in the retry branch.
     */
    private boolean isNeedSkip(DownloadListDetail downloadListDetail) {
        if (downloadListDetail.getMatchFlag() == MatchStatusEnum.SUCCESS.getId()
                && downloadListDetail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
            return true;
        }
        return false;
    }

}
