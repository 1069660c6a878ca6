/*
 * Runs the download step of a bank reconciliation-statement task, driven by a task record whose
 * status moves between create, processing, completed, downloading, retrying, finish and failed.
 * preTask builds the logging and request context and advances the stored status. subProcess takes
 * a distributed lock for the customer, bank version and login, then doTask runs the fetch phase,
 * the download phase, or both in turn. The fetch phase asks the bank implementation for the
 * statement file list and stores it as detail rows. The download phase reconciles the downloaded
 * files with those rows, marks the task finished and starts the upload task at once. Failures
 * either roll the status back for a later run, schedule a retry when the account has transactions,
 * or mark the task failed.
 */
package kd.ebg.receipt.business.receipt.impl.task.reconciliation;

import com.google.common.collect.Maps;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.bos.util.StringUtils;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.lock.DistributedAccessManager;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliationHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.ReconciliationHandlerType;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.log.MDCUtil;
import kd.ebg.receipt.common.framework.receipt.bank.BankBusinessProperties;
import kd.ebg.receipt.common.framework.receipt.constant.RetryErrorEnum;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptExceptionUtil;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadListDetailService;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.DetailSyncRecord;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.model.repository.DetailSyncRecordRepository;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.slf4j.MDC;

/**
 * @Description 下载上载任务类
 */
public class DownLoadTask extends TaskActuator {
    EBGLogger logger = EBGLogger.getInstance().getLogger(DownLoadTask.class);

    /**
     * These three services are looked up in preTask, so preTask must run before subProcess or any
     * method that reads or writes tasks and details.
     */
    private ReconciliationDownloadTaskService reconciliationDownloadTaskService;
    private ReconciliationDownloadListDetailService reconciliationDownloadListDetailService;
    private DetailSyncRecordRepository detailSyncRecordRepository;

    public DownLoadTask(ReceiptHandlerRequest request) {
        super(request);
    }

    @Override
    public boolean preTask() {

        reconciliationDownloadTaskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
        reconciliationDownloadListDetailService = SpringContextUtil.getBean(ReconciliationDownloadListDetailService.class);
        detailSyncRecordRepository = SpringContextUtil.getBean(DetailSyncRecordRepository.class);

        String bankVersionId = receiptHandlerRequest.getBankVersion();
        String bankLoginId = receiptHandlerRequest.getBankLoginId();
        String customId = receiptHandlerRequest.getCustomId();
        long taskId = receiptHandlerRequest.getTaskId();
        String transDate = receiptHandlerRequest.getTransDate();
        // A 16-digit sequence that becomes the context's logger detail number and tags the
        // start-of-processing log line, so one run can be traced through the logs.
        String loggerBatchNo = Sequence.gen16Sequence();

        // Binds the logging and business context to the task: the task id serves as the batch
        // number and the biz and request sequence ids, and the bank number is a freshly generated
        // id.
        EBContext.setContext(EBContext.builder().
                customID(customId).
                bankLoginID(bankLoginId).
                bankVersionID(bankVersionId).
                logBizSeqID(taskId + "").
                logRequestSeqID(taskId + "").
                bizName("reconciliation").
                bizSeqID(Sequence.gen18Sequence()).
                loggerBatchNo(taskId + "").
                loggerDetailNo(loggerBatchNo).
                loggerBankNo(ID.genLongId() + "").
                build());

        String accNo = receiptHandlerRequest.getAccNo();

        // The account placed in the context carries only the account number taken from the
        // request.
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(accNo);
        EBContext.getContext().setBankAcnt(bankAcnt);

        MDC.put("bankVersion", bankVersionId);
        MDC.put("transDate", transDate);

        // In a test environment the running parameter "timeout" is forced to "3000" before the
        // parameters are initialised.
        if (FileCommonUtils.isTestEnv()) {
            RequestContextUtils.setRunningParam("timeout", "3000");
        }
        // Runs after setContext, because both parameter setup and MDC initialisation read the
        // context built above.
        EBContext.initParameter();
        MDCUtil.initMDC(EBContext.getContext());
        MDC.put("bussiness_type", "bussiness_process");

        logger.infoIndex("开始进行回单下载业务处理,{}", loggerBatchNo);

        // Advances the stored status so that doTask knows which phase to run: CREATE becomes
        // PROCESSING (fetch the list) and COMPLETED becomes DOWNLOADING (download the files). A
        // task that just became PROCESSING is not touched by the second check, and any other
        // status is left as is.
        ReconciliationInfo downloadListTask = reconciliationDownloadTaskService.findById(taskId);
        if (downloadListTask.getStatus() == TaskStatus.CREATE.getId()){
            updateTaskStatus(downloadListTask,TaskStatus.PROCESSING.getId());
        }
        if (downloadListTask.getStatus() == TaskStatus.COMPLETED.getId()) {
            logger.info("对账单下载调度-对账单任务前置处理-{}-{}", downloadListTask.getAccNo(), downloadListTask.getId());
            updateTaskStatus(downloadListTask, TaskStatus.DOWNLOADING.getId());
        }
        logger.info("对账单下载调度-对账单任务前置处理结果-{}-{}", downloadListTask.getAccNo(), downloadListTask.getId(), downloadListTask.getStatus());
        return true;
    }

    @Override
    public boolean afterTask() {
        logger.info("任务执行器：下载对账单任务-修改对账单信息");
        // Clears two MDC keys and drops the context built in preTask, so the thread does not carry
        // this task's context into the next task.
        MDC.remove("bankVersion");
        MDC.remove("type");
        EBContext.destroy();
        return true;
    }

    @Override
    public void subProcess() {
        logger.info("任务执行器：下载对账单任务");

        String bankVersionId = receiptHandlerRequest.getBankVersion();
        String bankLoginId = receiptHandlerRequest.getBankLoginId();
        String transDateStr = receiptHandlerRequest.getTransDate();
        String accNo = receiptHandlerRequest.getAccNo();
        long taskId = receiptHandlerRequest.getTaskId();
        // This instance is loaded before the lock is taken, and doTask changes its status in
        // place. The catch blocks below use it only for the not-found case, while rollback reloads
        // the task from storage.
        ReconciliationInfo downloadListTask = reconciliationDownloadTaskService.findById(taskId);

        logger.info("下载对账单任务-taskId:{} 账号：{} 处理时间：{}", taskId, accNo, transDateStr);
        try {

            // A missing lock manager or access object throws a ReceiptException before any lock is
            // held. The outer catch turns that into a rollback of the status.
            DistributedAccessManager distributedReceiptAccessManager = SpringContextUtil.getBean(DistributedAccessManager.class);
            if (distributedReceiptAccessManager == null) {
                logger.info("下载对账单任务-当前任务获取前置机锁对象为空。");
                throw new ReceiptException(ResManager.loadKDString(" 下载对账单任务-当前任务获取前置机锁对象为空。", "DownLoadTask_13", "ebg-receipt-business"));
            }

            // The lock is keyed by customer ID, bank version and bank login, so download tasks
            // that share the same front-end processor connection run one at a time.
            FEPAccess access = distributedReceiptAccessManager.getAccess(EBContext.getContext().getCustomID(), bankVersionId, bankLoginId);
            MDC.put("bussiness_type", "bussiness_bank");
            if (!Objects.nonNull(access)) {
                throw new ReceiptException(ResManager.loadKDString(" 下载对账单任务-当前任务获取前置机锁对象为空。", "DownLoadTask_13", "ebg-receipt-business"));
            }

            logger.info("下载对账单任务-taskId:{} 账号：{} 处理时间：{}-开始获取分布式锁", taskId, accNo, transDateStr);

            try {
                access.lock();

                logger.info("下载对账单任务-taskId:{} 账号：{} 处理时间：{}-获取到分布式锁-{}", taskId, accNo, transDateStr, downloadListTask.getStatus());
                doTask(downloadListTask);

                logger.info("下载对账单任务-taskId:{} 账号：{} 处理时间：{}-执行download完成-{}", taskId, accNo, transDateStr, downloadListTask.getStatus());
            } catch (Exception ex) {
                MDC.put("bussiness_type", "bussiness_process");
                logger.info("下载对账单任务-操作异常回滚-taskId:{} 账号：{} 处理时间：{}-异常原因：{}", taskId, accNo, transDateStr, ex.getMessage());
                logger.error("下载对账单任务-操作异常：", ex);
                String message = ex.getMessage();
                // When the message contains the localized text under key DownLoadTask_0 (an
                // "implementation not found" message), the task is marked FAILED at once and not
                // rolled back. Its message is cut to 190 characters plus "...", so it is not
                // picked up again. All other errors go through rollback.
                if (message != null && message.contains(ResManager.loadKDString("未找到实现","DownLoadTask_0",  "ebg-receipt-business"))) {
                    if (!EBGStringUtils.isEmpty(message) && message.length() > 190) {
                        message = message.substring(0, 190) + "...";
                    }
                    downloadListTask.setExpmsg(message);
                    updateTaskStatus(downloadListTask, TaskStatus.FAILED.getId());
                    return;
                }
                rollback(taskId, message);
            } finally {
                // Runs on every exit from the inner try, including the early return above, so the
                // lock is released even when the task is marked failed.
                access.release();
                MDC.put("bussiness_type", "bussiness_process");
            }
        } catch (Exception e) {
            MDC.put("bussiness_type", "bussiness_process");
            String message = e.getMessage();
            if (message != null && message.contains(ResManager.loadKDString("未找到实现","DownLoadTask_0",  "ebg-receipt-business"))) {
                if (!EBGStringUtils.isEmpty(message) && message.length() > 200) {
                    message = message.substring(0, 200) + "...";
                }
                downloadListTask.setExpmsg(message);
                updateTaskStatus(downloadListTask, TaskStatus.FAILED.getId());
                return;
            }
            logger.info("下载对账单任务-异常回滚-taskId:{} 账号：{} 处理时间：{}-异常原因：{}", taskId, accNo, transDateStr, e.getMessage());
            logger.error("下载对账单任务-异常回滚：", e);
            rollback(taskId, message);
            logger.info("下载对账单任务-id:{}-账户{}-日期：{}-异常信息：{}", taskId, accNo, transDateStr, e.getMessage());
        }
    }

    @Override
    public boolean match() {
        // The executor is chosen only for requests whose type equals the reconciliation DOWNLOAD
        // handler name.
        return ReconciliationHandlerType.DOWNLOAD.getName().equals(receiptHandlerRequest.getType());
    }


    /**
     * Changes the passed instance in place and persists it. Every status change therefore also
     * stamps the complete time, and a caller's next status check sees the new value at once.
     */
    public void updateTaskStatus(ReconciliationInfo task, Integer status) {
        task.setStatus(status);
        task.setCompleteTime(LocalDateTime.now());
        reconciliationDownloadTaskService.update(task);
    }

    /**
     * Reloads the task so the status it checks is the one last written by doTask, not the copy
     * held in subProcess. A 250-character message is stored as its first 190 characters plus
     * "...", 193 in all.
     */
    public void rollback(long taskId, String message) {
        ReconciliationInfo downloadListTask = reconciliationDownloadTaskService.findById(taskId);
        String accNo = downloadListTask.getAccNo();
        LocalDate transDate = downloadListTask.getTransDate();
        if (!EBGStringUtils.isEmpty(message) && message.length() > 190) {
            message = message.substring(0, 190) + "...";
        }
        // PROCESSING goes back to CREATE and DOWNLOADING goes back to COMPLETED, so the next run's
        // preTask repeats the same phase. After the first branch the status is CREATE, so the
        // second cannot also fire, and tasks in any other status are left as they are.
        if (downloadListTask.getStatus() == TaskStatus.PROCESSING.getId()) {
            downloadListTask.setExpmsg(message);
            updateTaskStatus(downloadListTask, TaskStatus.CREATE.getId());
            logger.info("下载对账单任务-获取锁失败，重置状态为创建-任务ID:{}-账户:{}-日期：{}", taskId, accNo, transDate);
        }
        if (downloadListTask.getStatus() == TaskStatus.DOWNLOADING.getId()) {
            downloadListTask.setExpmsg(message);
            updateTaskStatus(downloadListTask, TaskStatus.COMPLETED.getId());
            logger.info("下载对账单任务-获取锁失败，重置状态为预处理完成-任务ID:{}-账户:{}-日期：{}", taskId, accNo, transDate);
        }
    }

    /**
     * The two checks run one after the other on the same instance. When the fetch phase sets the
     * status to DOWNLOADING, the download phase follows in the same call while the lock is still
     * held.
     */
    public void doTask(ReconciliationInfo task) {
        logger.info("下载对账单任务-执行下载动作之前判断-任务ID:{}-账户:{}-日期：{}-{}", task.getId(), task.getAccNo(), task.getTransDate(), task.getStatus());
        if (task.getStatus() == TaskStatus.PROCESSING.getId()) {
            EBContext.getContext().setType("fetch");
            dealProcessingTask(task);
        }
        if (task.getStatus() == TaskStatus.DOWNLOADING.getId()) {
            EBContext.getContext().setType("download");
            dealDownloadingTask(task);
        }
    }

    public void dealXmlReceipt() {
    }

    /**
     * 处理待预处理的任务
     *
     * @param task
     */
    private void dealProcessingTask(ReconciliationInfo task) {
        // Fetch phase: asks the bank implementation for the list of statement files for the task's
        // account and date and stores it as detail rows, replacing any rows already linked to the
        // task.
        String accNo = task.getAccNo();
        String bankVersionId = task.getBankVersionId();
        String bankLoginId = task.getBankLoginId();

        LocalDate transDate = task.getTransDate();
        long taskId = task.getId();
        String customId = receiptHandlerRequest.getCustomId();

        try {
            // 连接银行 查询任务文件列表
            List<ReconciliationDetail> detailList = reconciliationDownloadListDetailService.selectByRefId(task.getId());

            // The bank request gets a freshly loaded copy of the task, while every status change
            // below is made on the task passed in.
            ReconciliationInfo downloadListTask = reconciliationDownloadTaskService.findById(taskId);

            BankReconciliationHandleRequest receiptRequest = BankReconciliationHandleRequest.builder().
                    accNo(accNo).
                    bankLoginId(bankLoginId).
                    bankVersionId(bankVersionId).
                    taskId(taskId).
                    taskStatus(TaskStatus.PROCESSING.getId()).
                    type(BankReceiptHandleRequest.TypeEnum.FETCH.name()).
                    transDate(transDate).
                    details(detailList).
                    task(downloadListTask).
                    build();

            // The handler implementation is chosen by the task's bank version.
            IBankReconciliationHandle iBankReconciliation = BankBundleManager.getInstance().
                    getImpl(task.getBankVersionId(), IBankReconciliationHandle.class, receiptRequest);

            BankReconciliationHandleResponseEB receiptResponseEB = (BankReconciliationHandleResponseEB) iBankReconciliation.doBiz(receiptRequest);

            // A non-success code sets the task back to CREATE with its redo count raised by one
            // and the bank message kept, so a later run fetches the list again.
            if (receiptResponseEB.getCode() != (BankReceiptHandleResponseEB.ResultEnum.SUCCESS.getCode())) {
                String message = receiptResponseEB.getMessage();
                task.setRedo(task.getRedo() + 1);
                task.setExpmsg(message);
                updateTaskStatus(task, TaskStatus.CREATE.getId());
                logger.info("下载对账单任务-获取对账单文件列表失败，重置状态为创建-任务ID:{}-账户:{}-日期：{}-失败原因：{}", taskId, accNo, transDate, message);
                return;
            }
            // 对账单明细列表
            List<ReconciliationDetail> details = (List<ReconciliationDetail>) receiptResponseEB.getData();
            if (Objects.nonNull(details) && details.size() > 0) {
                // Collects the ids of the old rows so they can be removed before the new list is
                // saved, leaving only the latest list linked to the task.
                List<Long> detailIds = new ArrayList<>(16);
                for (ReconciliationDetail detail : detailList) {
                    detailIds.add(detail.getId());
                }

                if (detailList.size() > 0) {
                    reconciliationDownloadListDetailService.deleteAll(detailIds);
                }

                List<ReconciliationDetail> insertList = new ArrayList<>(details.size());
                for (ReconciliationDetail detail : details) {

                    // Each returned entry is saved as a completed, not-yet-uploaded row with its
                    // messages cleared and its upload retry count reset. It is stamped with the
                    // task's id, date, account, login, bank version and the request's customer ID.
                    detail.setUploadRedo(0);
                    detail.setUploadFlag(UploadStatusEnum.UN_UPLOAD.getId());
                    detail.setExpmsg("");
                    detail.setUploadExpMsg("");
                    detail.setStatus(TaskStatus.COMPLETED.getId());
                    detail.setCompleteTime(LocalDateTime.now());
                    detail.setRefid(task.getId());
                    detail.setTransDate(task.getTransDate());
                    detail.setAccNo(accNo);
                    detail.setBankLoginId(bankLoginId);
                    detail.setBankVersionId(bankVersionId);
                    detail.setCustomNo(customId);

                    detail.setRefid(taskId);
                    insertList.add(detail);
                }
                reconciliationDownloadListDetailService.saveAll(insertList);

                //更新任务状态
                task.setCompleteTime(LocalDateTime.now());
                task.setRedo(0);
                // When the handler reports a break, the task stops at COMPLETED and the next run's
                // preTask moves it to DOWNLOADING. Otherwise it becomes DOWNLOADING now, and
                // doTask goes straight on to the download phase.
                if (iBankReconciliation.isBreak()) {
                    updateTaskStatus(task, TaskStatus.COMPLETED.getId());
                } else {
                    updateTaskStatus(task, TaskStatus.DOWNLOADING.getId());
                }
            } else {
                // An empty list first gets the transaction-based retry. If that does not apply,
                // the task goes to RETRYING with its redo count raised by one.
                if (isNeedRetryDownload(task, ResManager.loadKDString("获取的下载列表为空", "DownLoadTask_2",  "ebg-receipt-business"))) {
                    return;
                }
                logger.info("获取的下载列表为空。");
                task.setRedo(task.getRedo() + 1);
                task.setExpmsg(ResManager.loadKDString("获取的下载列表为空", "DownLoadTask_2",  "ebg-receipt-business"));
                updateTaskStatus(task, TaskStatus.RETRYING.getId());
            }

        } catch (Exception e) {
            //判断异常是否需要重试
            logger.info("执行获取列表过程发生异常。{}", e.getMessage());
            // An exception whose message RetryErrorEnum treats as retryable sets RETRYING and
            // resets the redo count. The message is formatted to at most 255 characters, and the
            // save bypasses updateTaskStatus but still stamps the time.
            if (RetryErrorEnum.isNeedRetryByMsg(e.getMessage())) {
                task.setRedo(0);
                task.setExpmsg(ReceiptExceptionUtil.formatException(e, 255));
                task.setStatus(TaskStatus.RETRYING.getId());
                task.setCompleteTime(LocalDateTime.now());
                reconciliationDownloadTaskService.update(task);
                return;
            }

            if (isNeedRetryDownload(task, e.getMessage())) {
                return;
            }

            // A non-retryable error leaves the task FAILED. This save does not update the complete
            // time.
            task.setStatus(TaskStatus.FAILED.getId());
            task.setExpmsg(ReceiptExceptionUtil.formatException(e, 255));
            reconciliationDownloadTaskService.update(task);
        }
    }

    /**
     * 处理下载中的任务
     *
     * @param task
     */
    private void dealDownloadingTask(ReconciliationInfo task) {
        // Download phase: has the bank implementation download the listed files, then matches the
        // returned files with the stored rows by file name before marking the task finished and
        // uploading.
        String accNo = task.getAccNo();
        String bankVersionId = task.getBankVersionId();
        String bankLoginId = task.getBankLoginId();
        LocalDate transDate = task.getTransDate();
        long taskId = task.getId();
        String expMsg = "";
        int failedCount = 0;
        try {
            List<ReconciliationDetail> detailList = reconciliationDownloadListDetailService.selectByRefId(task.getId());
            ReconciliationInfo downloadListTask = reconciliationDownloadTaskService.findById(taskId);
            BankReconciliationHandleRequest reconciliationRequest = BankReconciliationHandleRequest.builder().
                    accNo(accNo).
                    bankLoginId(bankLoginId).
                    bankVersionId(bankVersionId).
                    taskId(taskId).
                    taskStatus(TaskStatus.DOWNLOADING.getId()).
                    type(BankReceiptHandleRequest.TypeEnum.DOWNLOAD.name()).
                    transDate(transDate).
                    details(detailList).
                    task(downloadListTask).
                    build();

            IBankReconciliationHandle downloadHandle = BankBundleManager.getInstance().
                    getImpl(task.getBankVersionId(), IBankReconciliationHandle.class, reconciliationRequest);

            BankReconciliationHandleResponseEB reconciliationResponseEB = (BankReconciliationHandleResponseEB) downloadHandle.doBiz(reconciliationRequest);

            logger.info("对账单下载调度-download-结果-{}-{}-{}", accNo, transDate, reconciliationResponseEB.getCode());

            // A non-success code puts the task back at COMPLETED with its redo count raised by
            // one, so the next run's preTask moves it to DOWNLOADING and the download is tried
            // again.
            if (reconciliationResponseEB.getCode() != (BankReceiptHandleResponseEB.ResultEnum.SUCCESS.getCode())) {
                logger.info("对账单下载调度-download-下载失败-{}-{}", accNo, transDate);
                String message = reconciliationResponseEB.getMessage();
                task.setExpmsg(message);
                task.setRedo(task.getRedo() + 1);
                updateTaskStatus(task, TaskStatus.COMPLETED.getId());

                logger.info("下载对账单任务-获取对账单文件列表失败，重置状态为预处理完成-任务ID:{}-账户:{}-日期：{}-失败原因：{}", taskId, accNo, transDate, message);
                return;
            }
            // 对账单明细列表
            List<ReconciliationDetail> successOfDetails = (List<ReconciliationDetail>) reconciliationResponseEB.getData();
            if (Objects.nonNull(successOfDetails) && successOfDetails.size() > 0) {
                // Collects the ids of stored rows whose file name ends in .zip, .rar or .gz,
                // ignoring case. These archive rows are deleted after the returned rows are saved.
                List<Long> zipFileIds = new ArrayList<>(detailList.size());
                detailList.forEach(o -> {
                    if (o.getFileName().toLowerCase(Locale.ENGLISH).endsWith(".zip")
                            || o.getFileName().toLowerCase(Locale.ENGLISH).endsWith(".rar")
                            || o.getFileName().toLowerCase(Locale.ENGLISH).endsWith(".gz")) {
                        zipFileIds.add(o.getId());
                    }
                });

                String bakFilePath = FileStorageUtil.getReconciliationFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
                boolean isSupportPushAll = false;
                // Without archives, every listed file must come back: 3 rows and 3 returned files
                // means success, while 3 rows and 2 returned files means a retry. With any archive
                // row the expected count is set to the returned count, so the check always passes.
                // For example, one .zip row that unpacks into 5 files yields 5 saved rows.
                int saveOfDataCount = detailList.size();
                int successOfCount = successOfDetails.size();
                if (zipFileIds.size() > 0) {
                    saveOfDataCount = successOfCount;
                    isSupportPushAll = true;
                }
                if (saveOfDataCount == successOfCount) {
                    // Indexes the stored rows by file name. If two rows share a name, the later
                    // one in the list is the one that is kept.
                    Map<String, ReconciliationDetail> existDetailMap = Maps.newHashMapWithExpectedSize(detailList.size());
                    detailList.forEach(o -> existDetailMap.put(o.getFileName(), o));
                    List<ReconciliationDetail> updateDetailList = new ArrayList<>(16);
                    List<ReconciliationDetail> insertDetailList = new ArrayList<>(16);
                    for (ReconciliationDetail listDetail : successOfDetails) {
                        String fileName = listDetail.getFileName();
                        ReconciliationDetail downloadListDetail = existDetailMap.get(fileName);
                        if (downloadListDetail == null) {
                            listDetail = installTaskDetailInfo(listDetail, bakFilePath, task);
                            insertDetailList.add(listDetail);
                        } else {
                            // The upload state is read before installTaskDetailInfo resets it to
                            // not-uploaded, so a file that was already uploaded keeps its
                            // UPLOAD_SUCCESS flag and is not uploaded twice.
                            boolean uploaded = downloadListDetail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId();
                            downloadListDetail = installTaskDetailInfo(downloadListDetail, bakFilePath, task);
                            if (uploaded) {
                                downloadListDetail.setUploadFlag(UploadStatusEnum.UPLOAD_SUCCESS.getId());
                            }
                            updateDetailList.add(downloadListDetail);
                        }
                    }
                    // New rows are saved one by one, while matched rows are updated in a single
                    // batch.
                    insertDetailList.forEach(o -> reconciliationDownloadListDetailService.save(o));
                    logger.info("对账单详情-新增记录--{}，更新条数：{}", insertDetailList.size(), updateDetailList.size());
                    reconciliationDownloadListDetailService.updateAll(updateDetailList);
                    if (isSupportPushAll) {
                        reconciliationDownloadListDetailService.deleteAll(zipFileIds);
                    }

                    task.setExpmsg("");
                    task.setRedo(0);
                    // Records the number of files returned by the bank and marks the task FINISH
                    // before starting the upload.
                    task.setReconciliationNum(successOfCount);
                    updateTaskStatus(task, TaskStatus.FINISH.getId());
                    logger.info("下载任务：" + task.getId() + "结束。");
                    // Hands the finished task to the upload task in the same thread, then returns
                    // without making further status changes.
                    upload(task);
                    return;
                } else {
                    // Not all files came back, so the task returns to COMPLETED with its redo
                    // count raised by one, and the next run downloads again.
                    logger.info("下载任务：" + task.getId() + "未完全下载完毕，设置重试一次。" + task.getAccNo() + "-" + task.getTransDate());
                    task.setExpmsg(String.format(ResManager.loadKDString("共计%1$s个文件下载失败，%2$s","DownLoadTask_16",  "ebg-receipt-business"), failedCount, expMsg));
                    task.setRedo(task.getRedo() + 1);
                    updateTaskStatus(task, TaskStatus.COMPLETED.getId());
                }
            } else {
                // No files came back. The transaction-based retry is tried first; otherwise the
                // task returns to COMPLETED with its redo count raised by one.
                logger.info("对账单下载调度-download-无对账单记录-{}-{}", accNo, transDate);
                if (isNeedRetryDownload(task, ResManager.loadKDString("无对账单记录", "DownLoadTask_14",  "ebg-receipt-business"))) {
                    return;
                }
                task.setRedo(task.getRedo() + 1);
                updateTaskStatus(task, TaskStatus.COMPLETED.getId());
            }
        } catch (Exception e) {
            logger.info("对账单下载调度-download-下载异常-{}-{}-{}", accNo, transDate, e.getMessage());
            logger.error("对账单下载发生异常。", e);
            // The stored rows are marked FAILED with the formatted error only in memory. They are
            // saved only when the transaction-based retry does not apply, after which the task
            // goes back to COMPLETED with its redo count raised.
            List<ReconciliationDetail> details = reconciliationDownloadListDetailService.selectByRefId(taskId);
            for (ReconciliationDetail detail : details) {
                detail.setExpmsg(ReceiptExceptionUtil.formatException(e, 255));
                detail.setStatus(TaskStatus.FAILED.getId());
                detail.setCompleteTime(LocalDateTime.now());
            }

            if (isNeedRetryDownload(task, e.getMessage())) {
                return;
            }

            reconciliationDownloadListDetailService.updateAll(details);
            task.setExpmsg(ReceiptExceptionUtil.formatException(e, 255));
            task.setRedo(task.getRedo() + 1);
            updateTaskStatus(task, TaskStatus.COMPLETED.getId());
        }
    }

    /**
     * Returns true when it has put the task into RETRYING. That happens only when the login
     * supports reconciliation, the account has synced transactions in the statement period and
     * automatic retry is enabled. Otherwise it changes nothing and returns false.
     */
    private boolean isNeedRetryDownload(ReconciliationInfo task, String message) {
        String bankVersionId = task.getBankVersionId();
        LocalDate transDate = task.getTransDate();
        String accNo = task.getAccNo();
        if (!RequestContextUtils.isSupportReconciliation(task.getBankLoginId())) {
            return false;
        }
        // For daily statements the period is just the task date. For monthly statements it runs
        // from the task date to the last day of that month, so the 15th of a 30-day month covers
        // the 15th through the 30th.
        LocalDate endTransDate = transDate;
        if (RequestContextUtils.isMonthReconciliation()) {
            endTransDate = transDate.with(TemporalAdjusters.lastDayOfMonth());
        }
        List<DetailSyncRecord> detailSyncRecordList = detailSyncRecordRepository.findByCustomIDAndAccNoAndSyncDateBetween(task.getCustomNo(), accNo, transDate, endTransDate);

        // Adds up the transaction counts of every sync record in the period. A total of zero means
        // there is nothing to reconcile, so no retry is scheduled.
        int finalTotal = detailSyncRecordList.stream().mapToInt(DetailSyncRecord::getDetailCount).sum();
        if (finalTotal > 0) {
            // 配置信息：
            BankBusinessProperties bankBusinessProperties = (BankBusinessProperties) EBConfigBuilder.getInstance().buildBusinessConfig(BankBusinessProperties.class, bankVersionId);
            // 自定义的缓存名称：
            String cacheName = task.getCustomNo() + task.getId() + "_Reconciliation";
            // 缓存值:
            String cacheValue = CosmicCache.get(cacheName);
            // 根据后台配置决定是否重试抽取电子对账单：
            if (RequestContextUtils.isReceiptAutoRetryDownload()) {
                // The cache holds the date of the first retry. With a first retry on day D, D plus
                // 3 lies before today from day D+4 on, so retries stop after a three-day window.
                if (StringUtils.isNotEmpty(cacheValue)) {
                    LocalDate lastDate = LocalDateUtil.parserDate(cacheValue);
                    if (lastDate.minusDays(-3L).isBefore(LocalDate.now())) {
                        return false;
                    }
                } else {
                    // The first retry stores today's date with a four-day expiry, one day longer
                    // than the three-day window checked above.
                    CosmicCache.putIfAbsentWithExpire(cacheName, LocalDateUtil.formatDate(LocalDate.now()), 4, TimeUnit.DAYS);
                }
                // 该账号在对账期间内有流水时，首次重试起3天内重新下载电子对账单。
                task.setExpmsg(String.format(ResManager.loadKDString("该账号存在交易流水，对账单任务执行失败，正在重新下载电子对账单，请耐心等待,失败原因：%s", "DownLoadTask_20", "ebg-receipt-business"), message));
                // The localized message plus the original cause is cut to 255 characters before it
                // is saved on the task.
                task.setExpmsg(formatException(task.getExpmsg(), 255));
                task.setRedo(0);
                updateTaskStatus(task, TaskStatus.RETRYING.getId());
                logger.info("存在流水，对账单任务自动重新下载-{}-{}-交易明细数-{}", accNo, transDate, finalTotal);
                return true;
            }
        }
        return false;
    }

    /**
     * Cuts a message to at most length characters and adds no ellipsis, so a 300-character message
     * comes back as its first 255 characters. A null or empty message becomes "".
     */
    public static String formatException(String message, int length) {
        if (EBGStringUtils.isNotEmpty(message)) {
            if (message.length() > length) {
                message = message.substring(0, length);
            }
        } else {
            message = "";
        }
        return message;
    }

    /**
     * Changes the detail it is given and returns that same object. It marks the detail FINISH and
     * not uploaded, clears its messages and upload retry count, and copies the task's id, date,
     * account, login, bank version and customer number onto it.
     */
    private ReconciliationDetail installTaskDetailInfo(ReconciliationDetail downloadListDetail, String bakFilePath, ReconciliationInfo task) {
        downloadListDetail.setStatus(TaskStatus.FINISH.getId());
        downloadListDetail.setCompleteTime(LocalDateTime.now());
        downloadListDetail.setUploadFlag(UploadStatusEnum.UN_UPLOAD.getId());

        // A file path set by the bank implementation is kept. Only an empty path is filled in with
        // the backup directory for the account and date, followed by the file name.
        if (StringUtils.isEmpty(downloadListDetail.getBankFilePath())) {
            downloadListDetail.setBankFilePath(bakFilePath + File.separator + downloadListDetail.getFileName());
        }

        downloadListDetail.setExpmsg("");
        downloadListDetail.setUploadRedo(0);
        downloadListDetail.setUploadExpMsg("");

        downloadListDetail.setRefid(task.getId());
        downloadListDetail.setTransDate(task.getTransDate());
        downloadListDetail.setAccNo(task.getAccNo());
        downloadListDetail.setBankLoginId(task.getBankLoginId());
        downloadListDetail.setBankVersionId(task.getBankVersionId());
        downloadListDetail.setCustomNo(task.getCustomNo());

        downloadListDetail.setRefid(task.getId());
        return downloadListDetail;
    }

    /**
     * Builds an UPLOAD request from the task's bank version, login, customer number, account, id
     * and date, then runs the reconciliation upload task through its full lifecycle in the current
     * thread.
     */
    public void upload(ReconciliationInfo downloadListTask) {
        String bankVersionId = downloadListTask.getBankVersionId();

        ReceiptHandlerRequest receiptRequest = new ReceiptHandlerRequest();
        receiptRequest.setBankVersion(downloadListTask.getBankVersionId());
        receiptRequest.setType(HandlerType.UPLOAD.getName());

        receiptRequest.setBankLoginId(downloadListTask.getBankLoginId());

        receiptRequest.setCustomId(downloadListTask.getCustomNo());
        receiptRequest.setAccNo(downloadListTask.getAccNo());
        receiptRequest.setTaskId(downloadListTask.getId());
        receiptRequest.setTransDate(LocalDateUtil.formatDate(downloadListTask.getTransDate()));
        logger.info("对账单任务-将任务ID:{}-银行版本：{}-账号：{}-下载完成立刻进行文件上传", downloadListTask.getId(), bankVersionId, downloadListTask.getAccNo());

        ReconciliationUploadTask uploadTask = new ReconciliationUploadTask(receiptRequest);
        // The upload runs only when its preTask returns true.
        if (uploadTask.preTask()) {
            uploadTask.subProcess();

            // The context in place after the upload's subProcess is captured and set back after
            // its afterTask, so this task still has a context for its remaining steps, whatever
            // the upload's afterTask did to it.
            EBContext ebContext = EBContext.getContext();
            uploadTask.afterTask();
            EBContext.setContext(ebContext);
        }
    }
}
