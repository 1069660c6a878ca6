/*
 * Dispatches upload work for reconciliation statement records of the current tenant. preJob
 * fetches the services, builds an EBContext for the tenant, and resets interrupted uploads if this
 * node's watch path is missing in the cluster. subProcess groups the tenant's bank logins by bank
 * version. It then walks the enabled bank versions that support reconciliation and, for each
 * reconciliation account, submits one task per record whose upload is incomplete within the last
 * 365 days. The tasks go to a thread pool chosen by handler name, login and tenant. afterJob
 * clears the context that preJob set.
 */
package kd.ebg.receipt.business.receipt.impl.handler.reconciliation;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.threads.ThreadPool;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.framework.service.bank.BankVersionService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.BankListEntity;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.zookeeper.cluster.ClusterManager;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.framework.EBThreadPools;
import kd.ebg.receipt.business.receipt.framework.ScheduleHanlder;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.business.receipt.framework.TaskFactory;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class ReconciliationUploadHandler extends ScheduleHanlder {
    EBGLogger logger = EBGLogger.getInstance().getLogger(ReconciliationUploadHandler.class);
    /**
     * These four services are assigned only in preJob, so subProcess depends on preJob having run
     * first in the same job.
     */
    private BankLoginService bankLoginService;
    private BankVersionService bankVersionService;
    private BankAcntService bankAcntService;
    private ReconciliationDownloadTaskService reconciliationDownloadTaskService;

    /**
     * The %s is replaced by this node's ID, so each node checks its own watch path.
     */
    private static final String APPLICATION_WATCH_NODE = "/receipt_application_watch_node:%s";

    public ReconciliationUploadHandler(String name) {
        super(name);
    }

    @Override
    public boolean preJob() {
        bankLoginService = BankLoginService.getInstance();
        bankVersionService = BankVersionService.getInstance();
        bankAcntService = BankAcntService.getInstance();
        reconciliationDownloadTaskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);

        // The tenant ID comes from the request context, and each run gets fresh business and
        // request sequence IDs for logging.
        String customId = RequestContext.get().getTenantId();
        EBContext.setContext(EBContext.builder()
                .customID(customId)
                .logBizSeqID(Sequence.genSequence())
                .logRequestSeqID(Sequence.genSequence())
                .bizName("receipt")
                .build());
        // Recovery runs on every preJob call, before subProcess dispatches any new uploads.
        applicationReSatrtHandle();
        return true;
    }

    /**
     * If this node's watch path is absent, details still flagged UPLOAD_PROCESSING are treated as
     * interrupted. Their redo counter is zeroed, their flag is set back to UN_UPLOAD, and all of
     * them are written back in one updateAll. Any exception is only logged, so preJob still
     * returns true.
     */
    public void applicationReSatrtHandle() {
        try {
            ClusterManager receiptClusterManager = SpringContextUtil.getBean(ClusterManager.class);
            SingleNodeIDGetter singleNodeIDGetter = SpringContextUtil.getBean(SingleNodeIDGetter.class);
            DownloadListDetailService detailService = SpringContextUtil.getBean(DownloadListDetailService.class);

            String nodeId = singleNodeIDGetter.nodeID();
            // For example, node ID n1 gives the path /receipt_application_watch_node:n1.
            String path = String.format(APPLICATION_WATCH_NODE, nodeId);
            boolean result = receiptClusterManager.checkNodeExist(path);
            if (!result) {
                List<Integer> uploadStatus = new ArrayList<>(2);
                uploadStatus.add(UploadStatusEnum.UPLOAD_PROCESSING.getId());

                List<DownloadListDetail> jobList = detailService.selectByUploadFlag(uploadStatus);
                jobList.forEach(detail -> {
                    detail.setUploadRedo(0);
                    detail.setUploadFlag(UploadStatusEnum.UN_UPLOAD.getId());
                });
                detailService.updateAll(jobList);
            }
        } catch (Exception e) {
            logger.error("回单应用监听异常：{}", e.getMessage());
        }
    }

    @Override
    public void subProcess() {
        String customId = RequestContext.get().getTenantId();
        logger.info("对账单-文件上传任务处理开始-{}", customId);
        // 获取启用的银行列表
        List<BankListEntity> bankListEntities = bankVersionService.findByCustomId(customId);
        // With no bank versions for the tenant, the run ends before the logins are loaded, and no
        // tasks are submitted.
        if (bankListEntities.size() == 0) {
            logger.info("对账单-文件上传调度-该租户-{}-启用的银行列表为空", customId);
            return;
        }
        // 获取租户下配置的所有前置机
        List<BankLogin> bankLoginList = bankLoginService.getByCustomId(customId);
        // Without any configured logins, no account can be queried, so the run stops here.
        if (bankLoginList.size() == 0) {
            logger.info("对账单-文件上传调度-该租户-{}-未配置前置机", customId);
            return;
        }
        // Map<银行版本id,Set<前置机id>>
        Map<String, Set<String>> allBankLoginMap = Maps.newHashMapWithExpectedSize(bankLoginList.size());
        for (BankLogin bankLogin : bankLoginList) {
            Set<String> bankLoginSet = new HashSet<>();
            if (allBankLoginMap.containsKey(bankLogin.getBankVersionId())) {
                bankLoginSet = allBankLoginMap.get(bankLogin.getBankVersionId());
            }
            bankLoginSet.add(bankLogin.getKey().getBankLoginId());
            allBankLoginMap.put(bankLogin.getBankVersionId(), bankLoginSet);
        }
        for (BankListEntity bankListEntity : bankListEntities) {
            // The bank version ID used for every lookup below is the entity's number.
            String bankVersionId = bankListEntity.getNumber();
            String enable = bankListEntity.getEnable();
            // 判断该银行版本是否支持对账单
            if (!RequestContextUtils.isSupportReconciliationOfBankVersion(bankVersionId)) {
                logger.info("对账单下载调度-该租户-{}-该银行未开发对账单模块-{}", customId, bankVersionId);
                continue;
            }
            // Only the exact string "0" skips the bank, and null or any other value is treated as
            // enabled.
            if (Objects.equals(enable, "0")) {
                logger.info("对账单-文件上传调度-该租户-{}-未启用该银行-{}", customId, bankVersionId);
                continue;
            }
            if (!allBankLoginMap.containsKey(bankVersionId)) {
                logger.info("对账单-文件上传调度-该租户-{}-该银行-{}-未配置前置机", customId, bankVersionId);
                continue;
            }
            Set<String> bankLoginSet = allBankLoginMap.get(bankVersionId);
            // 配置上传时间范围参数
            int uploadPeriod = 365;
            LocalDate startDate = LocalDate.now().minusDays(uploadPeriod);
            LocalDate endDate = null;
            logger.info("对账单-文件上传调度-该租户{}-该银行-{}-一共配置了{}个前置机", customId, bankVersionId, bankLoginSet.size());
            for (String bankLoginId : bankLoginSet) {
                // 获取前置机下支持对账单业务的账号
                List<BankAcnt> bankAcntList = bankAcntService.findByBankVersionIdAndBankLoginIdAndHasReconciliation(bankVersionId, bankLoginId, true);
                // A login with no reconciliation accounts is skipped, and the remaining logins of
                // the same version are still processed.
                if (bankAcntList.size() == 0) {
                    logger.info("对账单-文件上传调度-该租户-{}-该银行-{}-{}-不存在银行回单账户", customId, bankVersionId, bankLoginId);
                    continue;
                }
                // 按银行版本处理账户列表
                RequestContextUtils.handBankAcntListByBankVersion(bankAcntList);
                for (BankAcnt account : bankAcntList) {
                    // Each account triggers one query, filtered by tenant, account number, bank
                    // version, login and the window start.
                    List<ReconciliationInfo> downloadListTasks = reconciliationDownloadTaskService.findUnUploadCompleteTaskByAccNoAndCustomId(customId
                            , account.getAccNo(), bankVersionId, bankLoginId, startDate, null);
                    logger.info("银行版本：{}-账号：{}查询未上传完成的回单任务条数：{} 开始时间：{}", bankVersionId, account.getAccNo(), downloadListTasks.size(), startDate);
                    for (ReconciliationInfo downloadListTask : downloadListTasks) {
                        // Each record becomes its own request. The handler name is set as the
                        // type, the record ID as the task ID, and the record's transaction date as
                        // a formatted string.
                        ReceiptHandlerRequest receiptRequest = new ReceiptHandlerRequest();
                        receiptRequest.setBankVersion(bankVersionId);
                        receiptRequest.setType(name);
                        receiptRequest.setBankLoginId(bankLoginId);
                        receiptRequest.setCustomId(customId);
                        receiptRequest.setAccNo(account.getAccNo());
                        receiptRequest.setTaskId(downloadListTask.getId());
                        receiptRequest.setTransDate(LocalDateUtil.formatDate(downloadListTask.getTransDate()));
                        // 获取具体的任务执行类
                        TaskActuator task = TaskFactory.getTask(receiptRequest);
                        // 获取租户自定义线程池
                        ThreadPool threadPool = EBThreadPools.getThreadPool(name, bankLoginId, customId);
                        // 投入线程池
                        logger.info("将任务ID:{}-银行版本：{}-账号：{}放入线程池中进行上传任务", downloadListTask.getId(), bankVersionId, account.getAccNo());
                        // Submission does not wait for the upload, so the completion log below can
                        // appear while tasks are still running.
                        threadPool.submit(task);
                    }
                }
            }
        }
        logger.info("对账单-文件上传任务处理完成-{}", customId);
    }


    @Override
    public boolean afterJob() {
        // This removes the context that preJob built for the tenant, once the run is over.
        EBContext.destroy();
        return true;
    }

}
