/*
 * Builds one reconciliation-statement task per eligible bank login of the current tenant and
 * submits each task to a thread pool. preJob puts an EBContext carrying the tenant id and fresh
 * log sequence ids on the thread. subProcess then groups the tenant's bank logins by bank version
 * and filters the bank versions and logins. For each login that passes, it builds a
 * ReceiptHandlerRequest, turns it into a TaskActuator and submits it. afterJob destroys the
 * context, so preJob must run before subProcess, which writes the bank version and login ids into
 * that same context.
 */
package kd.ebg.receipt.business.receipt.impl.handler.reconciliation;

import com.google.common.collect.Maps;

import java.time.LocalDate;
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
import kd.ebg.receipt.business.receipt.framework.EBThreadPools;
import kd.ebg.receipt.business.receipt.framework.ScheduleHanlder;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.business.receipt.framework.TaskFactory;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.BankVersion;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankReconciliationProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

public class CreateTaskHandler extends ScheduleHanlder {

    EBGLogger logger = EBGLogger.getInstance().getLogger(CreateTaskHandler.class);

    public CreateTaskHandler(String name) {
        super(name);
    }

    @Override
    public boolean preJob() {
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
    public void subProcess() {
        BankLoginService bankLoginService = BankLoginService.getInstance();
        BankVersionService bankVersionService = BankVersionService.getInstance();
        BankAcntService bankAcntService = BankAcntService.getInstance();
        BankBundleManager bankBundleManager = BankBundleManager.getInstance();

        String customId = RequestContext.get().getTenantId();
        List<BankListEntity> bankListEntities = bankVersionService.findByCustomId(customId);
        if (bankListEntities.size() == 0) {
            logger.info("该租户-{}-启用的银行列表为空", customId);
            return;
        }
        List<BankLogin> bankLoginList = bankLoginService.getByCustomId(customId);
        if (bankLoginList.size() == 0) {
            logger.info("该租户-{}-未配置前置机", customId);
            return;
        }
        // Collects login ids per bank version id, so logins A and B on version X and C on version
        // Y give {X=[A,B], Y=[C]}; a set drops a repeated login id.
        Map<String, Set<String>> allBankLoginMap = Maps.newHashMapWithExpectedSize(8);
        for (BankLogin bankLogin : bankLoginList) {
            Set<String> bankLoginSet = new HashSet<>();
            if (allBankLoginMap.containsKey(bankLogin.getBankVersionId())) {
                bankLoginSet = allBankLoginMap.get(bankLogin.getBankVersionId());
            }
            bankLoginSet.add(bankLogin.getKey().getBankLoginId());
            allBankLoginMap.put(bankLogin.getBankVersionId(), bankLoginSet);
        }
        // The default transaction date is the day before the run, formatted by LocalDateUtil's
        // default pattern.
        LocalDate startDate = LocalDate.now().minusDays(1L);
        String startDateStr = LocalDateUtil.formatDate(startDate);
        for (BankListEntity bankListEntity : bankListEntities) {
            String bankVersionId = bankListEntity.getNumber();
            String enable = bankListEntity.getEnable();
            // The checks run in this order: the version has no reconciliation support, it is
            // disabled, no login is mapped to it, it has no BankVersion bundle info, or it has no
            // reconciliation accounts. A failure logs a message and skips the version. Only an
            // enable value of exactly "0" counts as disabled, so null or any other value passes.
            if (!RequestContextUtils.isSupportReconciliationOfBankVersion(bankVersionId)) {
                logger.info("对账单下载调度-该租户-{}-该银行未开发对账单模块-{}", customId, bankVersionId);
                continue;
            }
            if (Objects.equals(enable, "0")) {
                logger.info("该租户-{}-未启用该银行-{}", customId, bankVersionId);
                continue;
            }
            if (!allBankLoginMap.containsKey(bankVersionId)) {
                logger.info("该租户-{}-该银行-{}-未配置前置机", customId, bankVersionId);
                continue;
            }
            Set<String> bankLoginSet = allBankLoginMap.get(bankVersionId);
            logger.info("该租户{}-该银行-{}-一共配置了{}个前置机", customId, bankVersionId, bankLoginSet.size());
            BankVersion versionInfo = bankBundleManager.getBankVersionInfo(bankVersionId);
            if (Objects.isNull(versionInfo)) {
                logger.info("该租户{}-该银行-{}-还未开发对账单模块", customId, bankVersionId);
                continue;
            }

            // The account list only gates the version here and is not passed to the tasks.
            List<BankAcnt> bankAcntList = bankAcntService.selectReconciliationByCustomIdAndBankVersion(customId, bankVersionId);
            if (bankAcntList.size() == 0) {
                logger.info("该租户{}-该银行-{}-还未配置回单账号", customId, bankVersionId);
                continue;
            }

            // The context is overwritten for each version and each login, so after the loop it
            // still holds the last pair that was set.
            EBContext.getContext().setBankVersionID(bankVersionId);
            for (String bankLoginId : bankLoginSet) {
                // A login without reconciliation support is skipped silently, with no log line.
                if (!RequestContextUtils.isSupportReconciliation(bankLoginId)) {
                    continue;
                }
                // The properties are built per login, so month mode is chosen per login and not
                // per bank version.
                BankReconciliationProperties bankBusinessProperties = EBConfigBuilder.getInstance().buildConfig(BankReconciliationProperties.class, bankLoginId);
                String transDateStr = startDateStr;
                // Only the exact string "true" switches to month mode, where the date becomes the
                // previous month's yyyyMM followed by "01". A run on any day of month M therefore
                // asks for the first day of month M-1.
                if (Objects.equals(bankBusinessProperties.getIsMonthReconciliation(), "true")) {
                    LocalDate monthStartDate = LocalDate.now().minusMonths(1L);
                    transDateStr = LocalDateUtil.formatDate(monthStartDate, "yyyyMM") + "01";
                }
                EBContext.getContext().setBankLoginID(bankLoginId);
                // 组装请求体
                ReceiptHandlerRequest receiptHandlerRequest = new ReceiptHandlerRequest();
                receiptHandlerRequest.setBankVersion(bankVersionId);
                // Each request gets its own batch sequence id, even when several logins share one
                // bank version.
                receiptHandlerRequest.setBatchSeqId(Sequence.genSequence());
                receiptHandlerRequest.setTransDate(transDateStr);
                // The handler name given to the constructor sets the request type and also selects
                // the thread pool, together with the login and tenant.
                receiptHandlerRequest.setType(name);
                receiptHandlerRequest.setBankLoginId(bankLoginId);
                receiptHandlerRequest.setCustomId(customId);
                TaskActuator task = TaskFactory.getTask(receiptHandlerRequest);
                // Submission is asynchronous, so subProcess logs completion without waiting for
                // any task to finish.
                EBThreadPools.getThreadPool(name, bankLoginId, customId).submit(task);
            }
        }
        logger.info("创建任务处理完成-{}", customId);

    }

    @Override
    public boolean afterJob() {
        EBContext.destroy();
        return true;
    }

}
