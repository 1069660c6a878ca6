/*
 * Creates reconciliation statement download tasks for every account that has reconciliation
 * enabled under the request's bank version and bank login, for the request's date. preTask
 * installs the thread context, using the batch number as the business sequence and a generated
 * request sequence, and fetches the service that subProcess and createNewTask rely on. subProcess
 * takes a distributed lock for each account in turn, looks up the tasks that already exist, and
 * creates only the missing ones: one per month when the bank is configured for monthly statements,
 * otherwise one per day. A failure on one account is logged and the loop moves on to the next
 * account. afterTask clears the MDC and the context.
 */
package kd.ebg.receipt.business.receipt.impl.task.reconciliation;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.lock.DistributedAccessManager;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.ReconciliationHandlerType;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankReconciliationProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.slf4j.MDC;

/**
 * 任务执行器：创建对账单任务所有需要创建的任务
 * 创建对账单任务
 */
public class CreateTask extends TaskActuator {

    /**
     * Logger bound to this class.
     */
    EBGLogger logger = EBGLogger.getInstance().getLogger(CreateTask.class);

    // 对账单记录表
    private ReconciliationDownloadTaskService reconciliationDownloadTaskService;

    /**
     * The request is held by the base class as receiptHandlerRequest, which every method here
     * reads.
     */
    public CreateTask(ReceiptHandlerRequest request) {
        super(request);
    }

    @Override
    public boolean preTask() {
        // 获取参数
        String bankVersionId = receiptHandlerRequest.getBankVersion();                  // 银行版本
        String bankLoginId = receiptHandlerRequest.getBankLoginId();                    // 银行实例
        String customId = receiptHandlerRequest.getCustomId();                          // 客户id
        String batchNo =receiptHandlerRequest.getBatchSeqId();                          // 对外的业务流水号

        // 交易上下文信息
        EBContext.setContext(
                EBContext.builder()
                        .customID(customId)
                        .bankLoginID(bankLoginId)
                        .bankVersionID(bankVersionId)
                        .logBizSeqID(batchNo)
                        .bizName("receipt")
                        .logRequestSeqID(Sequence.genSequence())
                        .build());
        MDC.put("bankVersion", bankVersionId);
        EBContext.getContext().setType("create");
        // The service is fetched only here, so subProcess and createNewTask depend on preTask
        // having run first.
        reconciliationDownloadTaskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
        return true;
    }


    @Override
    public boolean afterTask() {
        // Clears the MDC keys and destroys the context that preTask set up for this thread.
        MDC.remove("bankVersion");
        MDC.remove("type");
        EBContext.destroy();
        return true;
    }

    @Override
    public void subProcess() {
        String bankVersionId = receiptHandlerRequest.getBankVersion();                  // 银行版本
        String bankLoginId = receiptHandlerRequest.getBankLoginId();                    // 银行实例
        String transDateStr = receiptHandlerRequest.getTransDate();                     // 查询日期
        BankAcntService bankAcntService = BankAcntService.getInstance();
        LocalDate transDate = LocalDateUtil.parserDate(transDateStr);
        // Only accounts under this bank version and login with reconciliation turned on are
        // returned. An empty list skips the whole loop, including the closing log line.
        List<BankAcnt> bankAcntList = bankAcntService.findByBankVersionIdAndBankLoginIdAndHasReconciliation(bankVersionId, bankLoginId, true);
        logger.info("任务执行器：创建对账单任务 银行账户个数:{}-{}", bankLoginId, bankAcntList.size());
        if (!bankAcntList.isEmpty() && bankAcntList.size() != 0) {

            // 按银行版本处理账户列表
            RequestContextUtils.handBankAcntListByBankVersion(bankAcntList);

            // 以账号为单位创建任务
            for (BankAcnt bankAcnt : bankAcntList) {
                String accNo = bankAcnt.getAccNo();

                try {
                    // The lock manager bean is looked up again on every pass through the loop.
                    DistributedAccessManager distributedReceiptAccessManager = SpringContextUtil.getBean(DistributedAccessManager.class);

                    if (distributedReceiptAccessManager != null) {
                        // The lock key joins the login id with the account number before any
                        // blanking below, so each account is locked separately.
                        FEPAccess access = distributedReceiptAccessManager.getAccess(EBContext.getContext().getCustomID(),
                                bankVersionId, bankLoginId + accNo);
                        if (Objects.nonNull(access)) {
                            logger.info("创建对账单任务-账号：{} 处理时间：{}-开始获取分布式锁", accNo, transDateStr);
                            try {
                                access.lock();
                                logger.info("创建对账单任务- 账号：{} 处理时间：{}-获取到分布式锁", accNo, transDateStr);
                                // 银行对账单不按账号区分时accNo传空
                                if (!RequestContextUtils.isAccNoOfReconciliationByBank(bankVersionId)) {
                                    // When the bank does not keep statements per account, lookup
                                    // and creation use an empty account number. The first account
                                    // then creates the shared task, and later accounts in the loop
                                    // find it and create nothing.
                                    accNo = "";
                                }

                                List<ReconciliationInfo> downLoadTasks
                                        = reconciliationDownloadTaskService.findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionId, bankLoginId, transDate, transDate);
                                BankReconciliationProperties bankBusinessProperties
                                        = EBConfigBuilder.getInstance().buildConfig(BankReconciliationProperties.class, bankLoginId);

                                // Only the exact string "true" selects the monthly branch; null or
                                // any other value falls through to the daily branch.
                                if (Objects.equals(bankBusinessProperties.getIsMonthReconciliation(), "true")) {
                                    /** 先组装已经存在创建了任务的日期字符串如 {yyyyMM: yyyyMM}*/
                                    Map<String, String> existTransDateMaps = Maps.newHashMapWithExpectedSize(16);
                                    // Builds a set of months that already have a task, written as
                                    // yyyyMM. A task dated on any day of a month adds that month's
                                    // key, and tasks with no date are ignored.
                                    downLoadTasks.stream().forEach(t -> {
                                        LocalDate date = t.getTransDate();
                                        if (date != null) {
                                            String dateStr = LocalDateUtil.formatDate(date, "yyyyMM");
                                            if (!existTransDateMaps.containsKey(dateStr)) {
                                                existTransDateMaps.put(dateStr, dateStr);
                                            }
                                        }
                                    });
                                    /**
                                     * 计算交易日期涉及的对账单月份（yyyyMM）
                                     * existTransDateMaps 中不存在的月份，以当月01号为交易日期创建对账单任务
                                     */
                                    List<String> monthsBetweenDate = LocalDateUtil.getMonthsBetweenDate(transDate, transDate);
                                    for (String month : monthsBetweenDate) {
                                        if (!existTransDateMaps.containsKey(month)) {
                                            LocalDate createLocalDate = LocalDateUtil.parserDate(month + "01");
                                            createNewTask(receiptHandlerRequest, accNo, createLocalDate);
                                        }
                                    }
                                } else {
                                    // 非月度对账单：当天尚无任务时创建
                                    if (downLoadTasks.size() == 0) {
                                        createNewTask(receiptHandlerRequest, accNo, transDate);
                                    }
                                }

                                logger.info("创建对账单任务- 账号：{} 处理时间：{}-执行download完成", accNo, transDateStr);

                            } catch (Exception ex) {
                                logger.info("创建对账单任务-操作异常回滚- 账号：{} 处理时间：{}-异常原因：{}", accNo, transDateStr, ex.getMessage());
                                logger.error("创建对账单任务-操作异常：", ex);
                            } finally {
                                // The lock is released in finally, whether task creation succeeded
                                // or failed.
                                access.release();
                            }
                        } else {
                            // A missing lock object raises an exception that the outer catch logs,
                            // so the account is skipped without stopping the loop.
                            throw new ReceiptException(ResManager.loadKDString(" 创建对账单任务-当前任务获取前置机锁对象为空。", "CreateTask_0", "ebg-receipt-business",
                                    new Object[0]));
                        }
                    } else {
                        logger.info("创建对账单任务-当前任务获取前置机锁对象为空。");
                        throw new ReceiptException(ResManager.loadKDString(" 创建对账单任务-当前任务获取前置机锁对象为空。", "CreateTask_0", "ebg-receipt-business",
                                new Object[0]));
                    }
                } catch (Exception e) {
                    // Only the message is logged here, with no stack trace, and processing
                    // continues with the next account.
                    logger.info("创建对账单任务-账户{}-日期：{}-异常信息：{}", accNo, transDateStr, e.getMessage());
                }
            }
            logger.info("任务执行器：创建对账单任务");
        }
    }

    /**
     * 新增并保存一条对账单任务
     */
    public void createNewTask(ReceiptHandlerRequest request, String accNo, LocalDate transDate) {
        // The bank, login and customer values are read from the receiptHandlerRequest field. The
        // new task starts in CREATE status with the not-uploaded flag and is saved through the
        // service fetched in preTask.
        String bankVersionId = receiptHandlerRequest.getBankVersion();                  // 银行版本
        String bankLoginId = receiptHandlerRequest.getBankLoginId();                    // 银行实例
        String customId = receiptHandlerRequest.getCustomId();                          // 客户id
        ReconciliationInfo downLoadTask = new ReconciliationInfo();
        downLoadTask.setAccNo(accNo);
        downLoadTask.setBankLoginId(bankLoginId);
        downLoadTask.setBankVersionId(bankVersionId);
        downLoadTask.setCustomNo(customId);
        downLoadTask.setStatus(TaskStatus.CREATE.getId());
        downLoadTask.setTransDate(transDate);
        downLoadTask.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());
        reconciliationDownloadTaskService.save(downLoadTask);
        logger.info("新增对账单任务 -> 银行:" + bankVersionId + "; 账号:" + accNo + "; 交易日期:" + transDate);
    }


    @Override
    public boolean match() {
        // Selects this executor when the request type equals the reconciliation CREATE handler
        // name.
        return ReconciliationHandlerType.CREATE.getName().equals(receiptHandlerRequest.getType());
    }
}
