/*
 * Scheduled per-tenant job that maintains reconciliation-statement download tasks in two stages.
 * First, under a distributed lock, it rolls back tasks and detail rows left in an in-flight state:
 * PROCESSING, DOWNLOADING or UPLOAD_PROCESSING. Then it walks the tenant's bank versions, their
 * front-end logins and the accounts with reconciliation enabled. For each account it passes tasks
 * in CREATE, COMPLETED or RETRYING to updateRedoTask, which applies the retry-count rules. preJob
 * sets the retry limit, service fields and EBContext that subProcess and applicationReSatrtHandle
 * read, and afterJob clears that context.
 */
package kd.ebg.receipt.business.receipt.impl.handler.reconciliation;

import com.google.common.collect.Maps;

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
import kd.ebg.egf.common.zookeeper.cluster.ClusterManager;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.ScheduleHanlder;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadListDetailService;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class TaskStatusHandler extends ScheduleHanlder {
    EBGLogger logger = EBGLogger.getInstance().getLogger(TaskStatusHandler.class);

    /**
     * Retry limit used by updateRedoTask; defaults to 2 and may be replaced from the receipt.redo
     * system property in preJob.
     */
    private int redoMaxNum = 2;

    /**
     * Has a single %s, so String.format fills it with the first argument given (the account id)
     * and ignores any extra arguments.
     */
    private final String APPLICATION_WATCH_NODE = "/receipt_application_watch_node:%s";

    private BankLoginService bankLoginService;
    private BankVersionService bankVersionService;
    private ClusterManager receiptClusterManager;
    private SingleNodeIDGetter singleNodeIDGetter;
    private BankAcntService bankAcntService;
    private ReconciliationDownloadTaskService reconciliationDownloadTaskService;
    private ReconciliationDownloadListDetailService reconciliationDownloadListDetailService;


    public TaskStatusHandler(String name) {
        super(name);
    }

    @Override
    public boolean preJob() {
        // 获取自动重试下载次数
        String redoNum = System.getProperty("receipt.redo");
        try {
            // An empty or missing property keeps the current value; "5" gives 5, "0" or "-3" is
            // raised to 1, and a non-numeric value such as "abc" throws and falls back to 2.
            if (!EBGStringUtils.isEmpty(redoNum)) {
                redoMaxNum = Integer.parseInt(redoNum);
                if (redoMaxNum < 1) {
                    redoMaxNum = 1;
                }
            }
        } catch (Exception e) {
            redoMaxNum = 2;
        }
        this.bankLoginService = BankLoginService.getInstance();
        this.bankVersionService = BankVersionService.getInstance();
        this.receiptClusterManager = SpringContextUtil.getBean(ClusterManager.class);
        this.singleNodeIDGetter = SpringContextUtil.getBean(SingleNodeIDGetter.class);
        this.bankAcntService = BankAcntService.getInstance();
        this.reconciliationDownloadTaskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
        this.reconciliationDownloadListDetailService = SpringContextUtil.getBean(ReconciliationDownloadListDetailService.class);
        // The EBContext built here carries the tenant id that applicationReSatrtHandle later reads
        // through EBContext.getContext().getCustomID(), so it must exist before subProcess runs.
        String customId = RequestContext.get().getTenantId();
        EBContext.setContext(EBContext.builder().customID(customId).logBizSeqID(Sequence.genSequence()).logRequestSeqID(Sequence.genSequence()).bizName("receipt").build());
        return true;
    }

    @Override
    public boolean afterJob() {
        // Removes the context set in preJob so it does not carry over into whatever runs next on
        // this thread.
        EBContext.destroy();
        return true;
    }

    @Override
    public void subProcess() {

        String customId = RequestContext.get().getTenantId();
        // The rollback runs before the bank and login checks, so it still happens for a tenant
        // with no enabled banks or no front-end logins.
        applicationReSatrtHandle();
        List<BankListEntity> bankListEntities = this.bankVersionService.findByCustomId(customId);
        if (bankListEntities.size() == 0) {
            logger.info("对账单状态修改调度-该租户-{}-启用的银行列表为空", customId);
            return;
        }
        List<BankLogin> bankLoginList = this.bankLoginService.getByCustomId(customId);
        if (bankLoginList.size() == 0) {
            logger.info("对账单状态修改调度-该租户-{}-未配置前置机", customId);
            return;
        }
        // Groups login ids by bank version id, e.g. logins A and B on version X give {X: {A, B}};
        // the set drops duplicate login ids.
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
            String enable = bankListEntity.getEnable();
            // Versions without the reconciliation module are skipped first; among the rest, only
            // an enable value of exactly "0" counts as disabled, so null or any other value
            // passes.
            if (!RequestContextUtils.isSupportReconciliationOfBankVersion(bankVersionId)) {
                logger.info("对账单下载调度-该租户-{}-该银行未开发对账单模块-{}", customId, bankVersionId);
                continue;
            }
            if (Objects.equals(enable, "0")) {
                logger.info("对账单状态修改调度-该租户-{}-未启用该银行-{}", customId, bankVersionId);
                continue;
            }
            if (!allBankLoginMap.containsKey(bankVersionId)) {
                logger.info("对账单状态修改调度-该租户-{}-该银行-{}-未配置前置机", customId, bankVersionId);
                continue;
            }
            Set<String> bankLoginSet = allBankLoginMap.get(bankVersionId);
            logger.info("对账单状态修改调度-该租户{}-该银行-{}-一共配置了{}个前置机", customId, bankVersionId, bankLoginSet.size());
            for (String bankLoginId : bankLoginSet) {
                // The module check is repeated per login, because a supported bank version can
                // still have logins that do not support reconciliation.
                if (!RequestContextUtils.isSupportReconciliation(bankLoginId)) {
                    continue;
                }
                List<BankAcnt> bankAcntList = this.bankAcntService.findByBankVersionIdAndBankLoginIdAndHasReconciliation(bankVersionId, bankLoginId, true);
                if (bankAcntList.size() == 0) {
                    logger.info("对账单状态修改调度-该租户-{}-该银行-{}-{}-不存在银行对账单账户", customId, bankVersionId, bankLoginId);
                    continue;
                }
                RequestContextUtils.handBankAcntListByBankVersion(bankAcntList);
                for (BankAcnt account : bankAcntList) {
                    // Only CREATE, COMPLETED and RETRYING tasks are fetched, so tasks in FINISH,
                    // FAILED, PROCESSING or DOWNLOADING never reach updateRedoTask from here.
                    List<Integer> statusList = new ArrayList<>(16);
                    statusList.add(TaskStatus.CREATE.getId());
                    statusList.add(TaskStatus.COMPLETED.getId());
                    statusList.add(TaskStatus.RETRYING.getId());
                    String accNo = account.getAccNo();
                    List<ReconciliationInfo> taskList = this.reconciliationDownloadTaskService.findByAccNoAndCoustomIdAndBankVersionAndBankLoginAndStatusList(accNo, customId, bankVersionId, bankLoginId, statusList);
                    updateRedoTask(taskList);
                }
            }
        }
        logger.info("对账单状态修改任务处理完成-{}", customId);
    }

    /**
     * Rollback step for work interrupted mid-run. It takes the lock for this account's watch key
     * and moves every task and detail row still marked as in progress back to a state the later
     * stages pick up again.
     */
    public void applicationReSatrtHandle() {
        try {
            logger.info("回单调度-当前节点：{}", this.singleNodeIDGetter.nodeID());

            String key = String.format(this.APPLICATION_WATCH_NODE,
                    RequestContext.get().getAccountId(),
                    RequestContext.get().getTenantId());
            DistributedAccessManager distributedReceiptAccessManager = SpringContextUtil.getBean(DistributedAccessManager.class);

            // If either the lock manager bean or the access object is null, the rollback is
            // skipped silently and subProcess still goes on.
            if (distributedReceiptAccessManager != null) {
                FEPAccess access = distributedReceiptAccessManager.getAccess(EBContext.getContext().getCustomID(), "BOC_NET", key);
                if (Objects.nonNull(access)) {
                    access.lock(10);
                    // 将所有当前状态处于正在查询的任务重置为新建
                    List<ReconciliationInfo> onTowStepTasks = this.reconciliationDownloadTaskService.findByStatus(TaskStatus.PROCESSING.getId());
                    logger.info("第二步状态回滚--总条数：{}", onTowStepTasks.size());
                    for (ReconciliationInfo task : onTowStepTasks) {
                        task.setStatus(TaskStatus.CREATE.getId());
                        task.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());
                        this.reconciliationDownloadTaskService.update(task);
                    }

                    // 将当前状态处于下载中的任务重置为待下载
                    List<ReconciliationInfo> onThreeStepTasks = this.reconciliationDownloadTaskService.findByStatus(TaskStatus.DOWNLOADING.getId());
                    logger.info("第三步状态回滚--总条数：{}", onThreeStepTasks.size());
                    for (ReconciliationInfo task : onThreeStepTasks) {
                        // DOWNLOADING goes back to COMPLETED rather than CREATE, which keeps the
                        // earlier query step and only repeats the download.
                        task.setStatus(TaskStatus.COMPLETED.getId());
                        task.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());
                        this.reconciliationDownloadTaskService.update(task);
                    }

                    // 将当前状态处于上传中的回单信息任务重置为未上传
                    List<Integer> uploadStatus = new ArrayList<>(2);
                    uploadStatus.add(UploadStatusEnum.UPLOAD_PROCESSING.getId());

                    // Detail rows stuck in UPLOAD_PROCESSING get their upload retry counter reset
                    // to 0 and are marked UN_UPLOAD; all of them are then saved in one updateAll
                    // call.
                    List<ReconciliationDetail> jobList = this.reconciliationDownloadListDetailService.selectByUploadFlag(uploadStatus);
                    jobList.forEach(o -> {
                        o.setUploadRedo(0);
                        o.setUploadFlag(UploadStatusEnum.UN_UPLOAD.getId());
                    });
                    this.reconciliationDownloadListDetailService.updateAll(jobList);

                }
            }
        } catch (Exception e) {
            // Any failure, including one while taking the lock, is logged with its message only
            // and not rethrown, so subProcess continues with the tenant's banks.
            logger.error("对账单应用监听异常：{}", e.getMessage());
        }
    }

    /**
     * Applies the retry rules by comparing each task's redo count with redoMaxNum. With a limit of
     * 2: redo 0 or 1 on a RETRYING task moves it to redo+1 and CREATE, while other statuses are
     * left alone. Redo 2 on a task that is not FINISH becomes FAILED with redo 3. Redo 3 on a
     * CREATE task is reset to 0.
     */
    public void updateRedoTask(List<ReconciliationInfo> taskList) {
        for (ReconciliationInfo task : taskList) {
            String accNo = task.getAccNo();
            if (task.getRedo() < this.redoMaxNum) {
                // 小于最大次数时，retrying状态的任务切换为create状态
                if (task.getStatus() == TaskStatus.RETRYING.getId()) {
                    // 重试次数加一，修改任务状态为create
                    task.setRedo(task.getRedo() + 1);
                    // The completion time is stamped with the current time in each branch that
                    // changes a task.
                    task.setCompleteTime(LocalDateTime.now());
                    task.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());
                    // 根据taskId删除该任务的明细数据
                    List<Long> detailIds = new ArrayList<>(16);
                    // All detail rows linked to the task id are gathered and deleted in one call
                    // before the task returns to CREATE, so no rows from the failed attempt stay
                    // attached to it.
                    List<ReconciliationDetail> details = this.reconciliationDownloadListDetailService.selectByRefId(task.getId());
                    for (ReconciliationDetail detail : details) {
                        detailIds.add(detail.getId());
                    }
                    this.reconciliationDownloadListDetailService.deleteAll(detailIds);
                    task.setStatus(TaskStatus.CREATE.getId());
                    task.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());
                    this.reconciliationDownloadTaskService.update(task);
                }
            } else if (task.getRedo() == this.redoMaxNum && !task.getStatus().equals(TaskStatus.FINISH.getId())) {
                String msg = String.format(ResManager.loadKDString("自动重试下载次数达到%s次，请手动点击“重新下载”，或添加新的下载任务;", "TaskStatusHandler_4", "ebg-receipt-business", new Object[0]), this.redoMaxNum);
                // The contains check stops the limit notice from being prepended again when the
                // stored message already holds it; in that case expmsg stays as it is.
                if (task.getExpmsg() != null && (!task.getExpmsg().contains(msg))) {
                    // 拼接上次失败原因
                    String msgStr = msg + String.format(
                            ResManager.loadKDString("上次失败原因：%s", "TaskStatusHandler_5", "ebg-receipt-business", new Object[0]), task.getExpmsg());
                    // Text longer than 190 characters is cut to 190 and gets "..." appended, e.g.
                    // 250 characters become 193. Shorter text also gets "..." appended.
                    if (msgStr.length() > 190) {
                        msgStr = msgStr.substring(0, 190) + "...";
                    } else {
                        msgStr = msgStr + "...";
                    }
                    task.setExpmsg(msgStr);
                } else if (task.getExpmsg() == null) {
                    // With no earlier reason stored, the limit notice alone becomes the message.
                    task.setExpmsg(msg);
                }
                // Setting redo to limit+1 keeps this branch from matching the same task on the
                // next run; from here on only the reset branch can match it.
                task.setRedo(this.redoMaxNum + 1);
                task.setStatus(TaskStatus.FAILED.getId());
                task.setCompleteTime(LocalDateTime.now());
                this.reconciliationDownloadTaskService.update(task);
            } else if (task.getRedo() == this.redoMaxNum + 1 && task.getStatus().equals(TaskStatus.CREATE.getId())) {
                // 再次调度及重新下载任务将重试次数归零
                logger.info("获取的调度账号:" + accNo);
                // This branch needs the task back in CREATE, which this method never does for a
                // FAILED task at limit+1. The status must be changed elsewhere, and then redo 0
                // gives it a full new set of automatic retries.
                logger.info("获取的调度日期:" + LocalDateUtil.formatDate(task.getTransDate()));
                task.setRedo(0);
                task.setStatus(TaskStatus.CREATE.getId());
                task.setCompleteTime(LocalDateTime.now());
                task.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());
                this.reconciliationDownloadTaskService.update(task);
            }
        }
    }
}
