/*
 * Resubmits stored reconciliation download tasks of the current tenant for execution, but only
 * once the hour of day has reached a set threshold. preJob reads that threshold, resolves the
 * services into fields and puts an EBContext on the thread. subProcess groups logins by bank
 * version and filters the versions as the task-creation handler does. For each supported login, it
 * lists the reconciliation accounts and loads each account's stored tasks in status CREATE or
 * COMPLETED. A task stored under another login is moved, with its detail rows, to the current
 * login, and then a download request is submitted for every task. afterJob destroys the context.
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
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.framework.service.bank.BankVersionService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.BankListEntity;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.EBThreadPools;
import kd.ebg.receipt.business.receipt.framework.ScheduleHanlder;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.business.receipt.framework.TaskFactory;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadListDetailService;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class DownLoadTaskHandler extends ScheduleHanlder {

    EBGLogger logger = EBGLogger.getInstance().getLogger(DownLoadTaskHandler.class);
    private BankLoginService bankLoginService;
    private BankVersionService bankVersionService;
    private BankAcntService bankAcntService;
    private ReconciliationDownloadTaskService reconciliationDownloadTaskService;
    private ReconciliationDownloadListDetailService reconciliationDownloadListDetailService;
    /**
     * This is the hour of day before which subProcess does nothing. It defaults to 9 and can be
     * overridden in preJob.
     */
    private int hour = 9;

    public DownLoadTaskHandler(String name) {
        super(name);
    }

    @Override
    public boolean preJob() {
        // The system property keeps the default when it is empty or absent. A parsed value below 1
        // becomes 1, and a non-numeric value falls back to 2 through the catch. So "0" gives 1,
        // "abc" gives 2 and "14" gives 14.
        String hourStr = System.getProperty("receipt.download.hour");
        try {
            if (!EBGStringUtils.isEmpty(hourStr)) {
                hour = Integer.parseInt(hourStr);
                if (hour < 1) {
                    hour = 1;
                }
            }
        } catch (Exception e) {
            hour = 2;
        }
        // The service fields are only filled here, so subProcess depends on preJob having run
        // first.
        bankLoginService = BankLoginService.getInstance();
        bankVersionService = BankVersionService.getInstance();
        bankAcntService = BankAcntService.getInstance();
        reconciliationDownloadTaskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
        reconciliationDownloadListDetailService = SpringContextUtil.getBean(ReconciliationDownloadListDetailService.class);
        String customId = RequestContext.get().getTenantId();
        EBContext.setContext(EBContext.builder()
                .customID(customId)
                .logBizSeqID(Sequence.genSequence())
                .logRequestSeqID(Sequence.genSequence())
                .bizName("receipt")
                .build());
        return true;
    }

    @Override
    public boolean afterJob() {
        // This removes the context that preJob set on the thread.
        EBContext.destroy();
        return true;
    }

    @Override
    public void subProcess() {
        String customId = RequestContext.get().getTenantId();
        LocalDateTime nowTime = LocalDateTime.now();
        // Only the hour of the current time is compared. With hour 9, a run at 08:59 returns at
        // once and a run at 09:00 carries on.
        if (nowTime.getHour() < hour) {
            logger.info("对账单下载调度-该租户-{}-不能在设定的指定时间之前执行-目前设置的时间点是-{}点", customId, hour);
            return;
        }
        List<BankListEntity> bankListEntities = bankVersionService.findByCustomId(customId);
        if (bankListEntities.size() == 0) {
            logger.info("对账单下载调度-该租户-{}-启用的银行列表为空", customId);
            return;
        }
        List<BankLogin> bankLoginList = bankLoginService.getByCustomId(customId);
        if (bankLoginList.size() == 0) {
            logger.info("对账单下载调度-该租户-{}-未配置前置机", customId);
            return;
        }
        // Login ids are grouped per bank version in the same way as task creation, so a repeated
        // login id appears once.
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
            if (!RequestContextUtils.isSupportReconciliationOfBankVersion(bankVersionId)) {
                logger.info("对账单下载调度-该租户-{}-该银行未开发对账单模块-{}", customId, bankVersionId);
                continue;
            }
            // Only an enable value of exactly "0" counts as disabled.
            if (Objects.equals(enable, "0")) {
                logger.info("对账单下载调度-该租户-{}-未启用该银行-{}", customId, bankVersionId);
                continue;
            }
            if (!allBankLoginMap.containsKey(bankVersionId)) {
                logger.info("对账单下载调度-该租户-{}-该银行-{}-未配置前置机", customId, bankVersionId);
                continue;
            }
            Set<String> bankLoginSet = allBankLoginMap.get(bankVersionId);
            logger.info("该租户{}-该银行-{}-一共配置了{}个前置机", customId, bankVersionId, bankLoginSet.size());
            for (String bankLoginId : bankLoginSet) {
                if (!RequestContextUtils.isSupportReconciliation(bankLoginId)) {
                    continue;
                }
                // Accounts are selected per bank version and login, keeping only those whose
                // reconciliation flag is true.
                List<BankAcnt> bankAcntList = bankAcntService.findByBankVersionIdAndBankLoginIdAndHasReconciliation(bankVersionId, bankLoginId, true);
                if (bankAcntList.size() == 0) {
                    logger.info("对账单下载调度-该租户-{}-该银行-{}-{}-不存在银行回单账户", customId, bankVersionId, bankLoginId);
                    continue;
                }
                RequestContextUtils.handBankAcntListByBankVersion(bankAcntList);
                for (BankAcnt account : bankAcntList) {
                    String accNo = account.getAccNo();
                    // Only stored tasks in status CREATE or COMPLETED are resubmitted, and tasks
                    // in any other status are left alone.
                    List<Integer> statusList = new ArrayList<>(16);
                    statusList.add(TaskStatus.CREATE.getId());
                    statusList.add(TaskStatus.COMPLETED.getId());
                    List<ReconciliationInfo> downloadListTasks = reconciliationDownloadTaskService.findByAccNoAndCoustomIdAndBankVersionAndBankLoginAndStatusList(accNo, customId,
                            account.getBankVersionId(), account.getBankLoginId(), statusList);
                    logger.info("对账单下载调度-该租户-{}-该银行-{}-{}-存在回单任务数：{}", customId, bankVersionId, account.getAccNo(), downloadListTasks.size());
                    // An account with no matching tasks is skipped after its count has been
                    // logged.
                    if (downloadListTasks.size() == 0) {
                        continue;
                    }
                    for (ReconciliationInfo downloadListTask : downloadListTasks) {
                        // When a stored task belongs to a different login, both the task and every
                        // detail row that refers to its id are moved to the current login first.
                        // This way the stored rows match the login on the submitted request.
                        if (!Objects.equals(downloadListTask.getBankLoginId(), bankLoginId)) {
                            downloadListTask.setBankLoginId(bankLoginId);
                            reconciliationDownloadTaskService.update(downloadListTask);
                            List<ReconciliationDetail> detailList = reconciliationDownloadListDetailService.selectByRefId(downloadListTask.getId());
                            detailList.forEach(o -> {
                                o.setBankLoginId(bankLoginId);
                            });
                            reconciliationDownloadListDetailService.updateAll(detailList);
                        }
                        ReceiptHandlerRequest receiptRequest = new ReceiptHandlerRequest();
                        receiptRequest.setBankVersion(bankVersionId);
                        receiptRequest.setBatchSeqId(Sequence.gen8Sequence());
                        // The request takes its transaction date from the stored task, not from
                        // the current date.
                        receiptRequest.setTransDate(LocalDateUtil.formatDate(downloadListTask.getTransDate()));
                        receiptRequest.setType(name);
                        receiptRequest.setBankLoginId(bankLoginId);
                        // The customer id comes from the task's customNo, while the thread pool is
                        // still keyed by the current tenant id.
                        receiptRequest.setCustomId(downloadListTask.getCustomNo());
                        // The task id and account number link the submitted work back to the
                        // stored task.
                        receiptRequest.setTaskId(downloadListTask.getId());
                        receiptRequest.setAccNo(downloadListTask.getAccNo());
                        TaskActuator task = TaskFactory.getTask(receiptRequest);
                        // Submission is asynchronous, so the loop goes on to the next task without
                        // waiting.
                        EBThreadPools.getThreadPool(name, bankLoginId, customId).submit(task);
                    }
                }
            }
        }
        logger.info("下载任务处理完成-{}", customId);
    }
}
