/*
 * Schedules receipt matching for the current tenant. preJob looks up the bank, login, account and
 * task services and sets a logging context, and afterJob clears that context. subProcess walks the
 * enabled banks, their bank logins and the accounts that have receipts. For each download task in
 * CHECKED or MATCHING status it builds a ReceiptHandlerRequest, wraps it with TaskFactory and
 * submits it to a thread pool looked up by handler name, login and tenant. The service fields are
 * assigned only in preJob, so subProcess depends on preJob having run first.
 */
package kd.ebg.receipt.business.receipt.impl.handler;

import com.google.common.collect.Maps;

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
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class MatchHandler extends ScheduleHanlder {
    EBGLogger logger = EBGLogger.getInstance().getLogger(MatchHandler.class);
    private BankLoginService bankLoginService;
    private BankVersionService bankVersionService;
    private BankAcntService bankAcntService;
    private DownloadTaskService downloadTaskService;

    public MatchHandler(String name) {
        super(name);
    }

    @Override
    public boolean preJob() {
        // The services are fetched on each preJob call, not at construction. subProcess
        // dereferences these fields, so calling it before preJob fails with a
        // NullPointerException.
        bankLoginService = BankLoginService.getInstance();
        bankVersionService = BankVersionService.getInstance();
        bankAcntService = BankAcntService.getInstance();
        downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        String customId = RequestContext.get().getTenantId();
        // Binds the tenant ID and two newly generated sequence IDs, under business name receipt,
        // so log lines from this run can be correlated. afterJob destroys this context.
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
        // Removes the context built in preJob.
        EBContext.destroy();
        return true;
    }

    @Override
    public void subProcess() {
        MDC_Schedule();
        // This tenant ID drives every lookup below and is part of the thread-pool key.
        String customId = RequestContext.get().getTenantId();

        List<BankListEntity> bankListEntities = bankVersionService.findByCustomId(customId);
        // An empty bank list ends the run with only a log line. The login check below works the
        // same way.
        if (bankListEntities.size() == 0) {
            logger.info("匹配调度-该租户-{}-启用的银行列表为空", customId);
            return;
        }

        List<BankLogin> bankLoginList = bankLoginService.getByCustomId(customId);
        if (bankLoginList.size() == 0) {
            logger.info("匹配调度-该租户-{}-未配置前置机", customId);
            return;
        }

        // 每个银行下的前置机
        Map<String, Set<String>> allBankLoginMap = Maps.newHashMapWithExpectedSize(8);
        // Groups login IDs by bank version ID. For example, logins A and B on v1 and C on v2 give
        // {v1=[A,B], v2=[C]}, and a login ID that repeats is kept once by the set.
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
            // Only the exact string 0 disables a bank. Null or any other value counts as enabled.
            if (Objects.equals(enable, "0")) {
                logger.info("匹配调度-该租户-{}-未启用该银行-{}", customId, bankVersionId);
                continue;
            }
            // A bank with no login in the map is skipped, even when it is enabled.
            if (!allBankLoginMap.containsKey(bankVersionId)) {
                logger.info("匹配调度-该租户-{}-该银行-{}-未配置前置机", customId, bankVersionId);
                continue;
            }
            Set<String> bankLoginSet = allBankLoginMap.get(bankVersionId);
            logger.info("该租户{}-该银行-{}-一共配置了{}个前置机", customId, bankVersionId, bankLoginSet.size());
            for (String bankLoginId : bankLoginSet) {
                // 可能一个前置机配置多个银行账号
                List<BankAcnt> bankAcntList = bankAcntService.findByBankVersionIdAndBankLoginIdAndHasReceipt(bankVersionId, bankLoginId, true);
                if (bankAcntList.size() == 0) {
                    logger.info("匹配调度-该租户-{}-该银行-{}-{}-不存在银行回单账户", customId, bankVersionId, bankLoginId);
                    continue;
                }
                for (BankAcnt account : bankAcntList) {
                    String accNo = account.getAccNo();
                    // Tasks in either CHECKED or MATCHING status qualify, so a task still in
                    // MATCHING is selected again on a later run.
                    List<Integer> statusList = new ArrayList<>(16);
                    statusList.add(TaskStatus.CHECKED.getId());
                    statusList.add(TaskStatus.MATCHING.getId());
                    List<DownloadListTask> downloadListTasks = downloadTaskService.findByAccNoAndCoustomIdAndStatusList(accNo, customId, statusList);
                    logger.info("匹配调度-该租户-{}-该银行-{}-{}-{}-符合情况的回单任务数量：{}", customId, bankVersionId, bankLoginId, accNo, downloadListTasks.size());
                    if (downloadListTasks.size() == 0) {
                        continue;
                    }
                    for (DownloadListTask downloadListTask : downloadListTasks) {
                        ReceiptHandlerRequest receiptRequest = new ReceiptHandlerRequest();
                        receiptRequest.setBankVersion(bankVersionId);
                        receiptRequest.setBatchSeqId(downloadListTask.getBatchNo());
                        receiptRequest.setTransDate(LocalDateUtil.formatDate(downloadListTask.getTransDate()));
                        // The handler's name is passed as the request type, which TaskFactory
                        // receives with the rest of the request.
                        receiptRequest.setType(this.name);
                        receiptRequest.setBankLoginId(bankLoginId);
                        // The customer ID comes from the task's own customer number, not from the
                        // tenant ID read above.
                        receiptRequest.setCustomId(downloadListTask.getCustomNo());
                        receiptRequest.setTaskId(downloadListTask.getId());
                        receiptRequest.setAccNo(downloadListTask.getAccNo());
                        receiptRequest.setTransDate(LocalDateUtil.formatDate(downloadListTask.getTransDate()));

                        TaskActuator task = TaskFactory.getTask(receiptRequest);
                        // The pool is looked up by handler name, bank login ID and tenant. The
                        // task is handed to the pool here rather than run inline.
                        EBThreadPools.getThreadPool(name, bankLoginId, customId).submit(task);
                    }
                }
            }
        }
        // Logged once every task has been submitted, which can be before any of them has finished.
        logger.info("匹配任务处理完成-{}", customId);
    }
}
