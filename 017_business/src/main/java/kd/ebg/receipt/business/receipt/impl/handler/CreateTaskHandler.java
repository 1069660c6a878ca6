/*
 * Scheduled step that builds receipt tasks for the current tenant and submits them to thread
 * pools. preJob sets up an EBContext, subProcess builds and submits the tasks, and afterJob
 * destroys the context; ScheduleHanlder.process calls them in that order. Bank logins are grouped
 * by bank version. For each enabled bank that has logins, version info and receipt accounts, one
 * batch number per transaction date is fetched and shared by all of that bank's logins. The
 * handler's name decides what is created: with the CREATE name, one task per date in the period
 * for each login; with the TODAY_CREATE name, a task for today.
 */
package kd.ebg.receipt.business.receipt.impl.handler;

import com.google.common.collect.Maps;

import java.time.LocalDate;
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
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.framework.EBThreadPools;
import kd.ebg.receipt.business.receipt.framework.ScheduleHanlder;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.business.receipt.framework.TaskFactory;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.BankVersion;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.utils.ReceiptCommonAipUtil;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * @Descreption 创建任务
 */

public class CreateTaskHandler extends ScheduleHanlder {
    EBGLogger logger = EBGLogger.getInstance().getLogger(CreateTaskHandler.class);

    public CreateTaskHandler(String name) {
        super(name);
    }

    @Override
    public boolean preJob() {
        String customId = RequestContext.get().getTenantId();
        // The tenant id serves as the customer id, and fresh sequence ids tag this run's logs.
        // subProcess reads and changes this same context.
        EBContext.setContext(EBContext.builder().customID(customId).logBizSeqID(Sequence.genSequence())
                .logRequestSeqID(Sequence.genSequence()).bizName("receipt").build());

        return true;
    }

    @Override
    public void subProcess() {

        // Marks log lines from this thread as coming from a scheduled run.
        MDC_Schedule();
        BankLoginService bankLoginService = BankLoginService.getInstance();
        BankVersionService bankVersionService = BankVersionService.getInstance();
        DownloadTaskService receiptDownloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        BankAcntService bankAcntService = BankAcntService.getInstance();
        BankBundleManager bankBundleManager = BankBundleManager.getInstance();
        String customId = RequestContext.get().getTenantId();


        // 该租户启用的银行
        List<BankListEntity> bankListEntities = bankVersionService.findByCustomId(customId);
        // These early returns end only subProcess. process still calls afterJob afterwards, so the
        // context is still destroyed.
        if (bankListEntities.size() == 0) {
            logger.info("该租户-{}-启用的银行列表为空", customId);
            return;
        }
        // 配置的前置机
        List<BankLogin> bankLoginList = bankLoginService.getByCustomId(customId);
        if (bankLoginList.size() == 0) {
            logger.info("该租户-{}-未配置前置机", customId);
            return;
        }

        // 按银行版本归集前置机
        Map<String, Set<String>> allBankLoginMap = Maps.newHashMapWithExpectedSize(8);
        // Groups login ids under their bank version id. For example, logins L1 and L2 of version V
        // give {V: {L1, L2}}. Repeated login ids collapse in the set.
        for (BankLogin bankLogin : bankLoginList) {
            Set<String> bankLoginSet = new HashSet<String>();
            if (allBankLoginMap.containsKey(bankLogin.getBankVersionId())) {
                bankLoginSet = allBankLoginMap.get(bankLogin.getBankVersionId());
            }
            bankLoginSet.add(bankLogin.getKey().getBankLoginId());
            allBankLoginMap.put(bankLogin.getBankVersionId(), bankLoginSet);
        }

        // 创建任务时，创建到T-1日
        LocalDate startDate = LocalDate.now().minusDays(1);
        String startDateStr = LocalDateUtil.formatDate(startDate);

        ReceiptSystemProperties systemProperties = (ReceiptSystemProperties) EBConfigBuilder.getInstance()
                .buildConfig(ReceiptSystemProperties.class);
        int createTaskPeriod = systemProperties.getCreateTaskPeriod();
        List<String> createTaskDateList = new ArrayList<String>(16);
        // A period of 3 gives the dates for yesterday, two days ago and three days ago. A period
        // of 1, 0 or a negative number gives only yesterday.
        if (createTaskPeriod > 1) {
            for (int i = 1; i <= createTaskPeriod; i++) {
                LocalDate transDate = LocalDate.now().minusDays(i);
                String transDateStr = LocalDateUtil.formatDate(transDate);
                createTaskDateList.add(transDateStr);
            }
        } else {
            createTaskDateList.add(startDateStr);
        }


        for (BankListEntity bankListEntity : bankListEntities) {
            String bankVersionId = bankListEntity.getNumber();
            String enable = bankListEntity.getEnable();
            // Only the exact text "0" counts as disabled, so a null or any other value lets the
            // bank through.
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


            // A null here means the bank version has no receipt bundle, so no tasks are created
            // for it.
            BankVersion versionInfo = bankBundleManager.getBankVersionInfo(bankVersionId);
            if (Objects.isNull(versionInfo)) {
                logger.info("该租户{}-该银行-{}-还未开发回单模块", customId, bankVersionId);
                continue;
            }

            // 回单账号
            List<BankAcnt> bankAcntList = bankAcntService.selectByCustomIdAndBankVersion(customId, bankVersionId);
            if (bankAcntList.size() == 0) {
                logger.info("该租户{}-该银行-{}-还未配置回单账号", customId, bankVersionId);
                continue;
            }

            // 该银行下所有前置机通用BatchNo
            Map<String, String> requestSeqIDMap = Maps.newHashMapWithExpectedSize(16);
            // Batch numbers are fetched once per date before the login loop, so every login of
            // this bank gets the same batch number for a given date.
            for (String transDateStr : createTaskDateList) {
                LocalDate transDate = LocalDateUtil.parserDate(transDateStr);
                String requestSeqID = receiptDownloadTaskService.getUniqueBatchNoByBankAndDateAndCustomId(
                        bankVersionId, transDate, customId);
                ReceiptCommonAipUtil.handleReceiptInfo(customId, bankVersionId, requestSeqID, transDate);
                // Bank version id and date string are joined with no separator, and the same text
                // is rebuilt in the CREATE loop to look the value up.
                String mapKey = bankVersionId + transDateStr;
                requestSeqIDMap.put(mapKey, requestSeqID);
            }

            // Set once per bank so that tasks and logs created below carry this bank version. Each
            // login then overwrites the bank login id.
            EBContext.getContext().setBankVersionID(bankVersionId);
            // 该银行是否支持当日
            boolean isSupportTodayReceipt = false;
            String todayRequestSeqID = "";
            boolean isBreak = false;


            for (String bankLoginId : bankLoginSet) {
                EBContext.getContext().setBankLoginID(bankLoginId);
                BankFtpProperties ftpProperties = (BankFtpProperties) EBConfigBuilder.getInstance()
                        .buildConfig(BankFtpProperties.class, bankLoginId);

                // The flag is never reset inside the login loop. Once one login qualifies, every
                // later login of this bank also gets a today task, whatever its own FTP setting
                // says.
                if (Objects.equals(ftpProperties.isSupportTodayReceipt(), "true")
                        && Objects.equals(name, HandlerType.TODAY_CREATE.getName()))
                    isSupportTodayReceipt = true;
                // isBreak makes sure today's batch number is fetched and registered only once per
                // bank, even when several logins qualify.
                if (!isBreak && isSupportTodayReceipt) {
                    todayRequestSeqID = receiptDownloadTaskService.getUniqueBatchNoByBankAndDateAndCustomId(
                            bankVersionId, LocalDate.now(), customId);
                    ReceiptCommonAipUtil.handleReceiptInfo(customId, bankVersionId, todayRequestSeqID, LocalDate.now());

                    isBreak = true;
                }

                // 创建当日回单任务
                if (isSupportTodayReceipt) {
                    logger.info("该租户{}-该银行-{} 支持创建当日回单", customId, bankVersionId);
                    ReceiptHandlerRequest receiptHandlerRequest = new ReceiptHandlerRequest();
                    receiptHandlerRequest.setBankVersion(bankVersionId);
                    receiptHandlerRequest.setBatchSeqId(todayRequestSeqID);
                    receiptHandlerRequest.setTransDate(LocalDateUtil.formatDate(LocalDate.now()));
                    receiptHandlerRequest.setType(name);
                    receiptHandlerRequest.setBankLoginId(bankLoginId);
                    receiptHandlerRequest.setCustomId(customId);
                    TaskActuator task = TaskFactory.getTask(receiptHandlerRequest);
                    // Pools are looked up by handler name, login and customer, so tasks for the
                    // same key run in the same pool. If pool creation failed, getThreadPool
                    // returns null and submit throws.
                    EBThreadPools.getThreadPool(name, bankLoginId, customId).submit(task);
                }

                // 按创建周期内的每一天创建任务
                if (Objects.equals(name, HandlerType.CREATE.getName())) {
                    for (String transDateStr : createTaskDateList) {
                        String mapKey = bankVersionId + transDateStr;
                        // The map always holds this key, because it was filled from the same
                        // createTaskDateList for this bank version.
                        String requestSeqID = requestSeqIDMap.get(mapKey);
                        ReceiptHandlerRequest receiptHandlerRequest = new ReceiptHandlerRequest();
                        receiptHandlerRequest.setBankVersion(bankVersionId);
                        receiptHandlerRequest.setBatchSeqId(requestSeqID);
                        receiptHandlerRequest.setTransDate(transDateStr);
                        receiptHandlerRequest.setType(name);
                        receiptHandlerRequest.setBankLoginId(bankLoginId);
                        receiptHandlerRequest.setCustomId(customId);
                        TaskActuator task = TaskFactory.getTask(receiptHandlerRequest);
                        EBThreadPools.getThreadPool(name, bankLoginId, customId).submit(task);
                    }
                }

            }
        }
        logger.info("创建任务处理完成-{}", customId);
    }

    @Override
    public boolean afterJob() {
        // Clears the context that preJob set, so the next scheduled run on this thread starts
        // without an old bank version or login.
        EBContext.destroy();
        return true;
    }
}
