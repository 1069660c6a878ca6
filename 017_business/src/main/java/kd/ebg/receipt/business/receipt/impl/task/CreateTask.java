/*
 * Creates one pending receipt download task for each bank account that needs one on the requested
 * transaction date, and skips accounts that already have a task for that date. preTask binds the
 * request's customer, login, bank version and batch number into EBContext and the MDC. subProcess
 * gets the account list and saves new DownloadListTask records through ReceiptCommonAipUtil.
 * afterTask passes the customer, version, batch and date to handleReceiptInfo, then clears the
 * context that preTask set. preTask therefore has to run before the other two steps.
 */
package kd.ebg.receipt.business.receipt.impl.task;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.constant.DetailDownloadStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.utils.ReceiptCommonAipUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.slf4j.MDC;

public class CreateTask extends TaskActuator {

    EBGLogger logger = EBGLogger.getInstance().getLogger(CreateTask.class);

    public CreateTask(ReceiptHandlerRequest receiptHandlerRequest) {
        super(receiptHandlerRequest);
    }

    @Override
    public boolean preTask() {
        String bankVersionId = this.receiptHandlerRequest.getBankVersion();
        String bankLoginId = this.receiptHandlerRequest.getBankLoginId();
        String customId = this.receiptHandlerRequest.getCustomId();
        String batchNo = this.receiptHandlerRequest.getBatchSeqId();
        // The batch number becomes the business sequence ID and a newly generated value becomes
        // the request sequence ID. All runs of one batch share the first ID, and each run gets its
        // own second ID.
        EBContext.setContext(
                EBContext.builder()
                        .customID(customId)
                        .bankLoginID(bankLoginId)
                        .bankVersionID(bankVersionId)
                        .logBizSeqID(batchNo)
                        .bizName("receipt")
                        .logRequestSeqID(Sequence.genSequence())
                        .build()
        );
        MDC.put("bankVersion", bankVersionId);
        // Marks this context as a creation run; IntegrityTask sets "integrity" at the same step.
        EBContext.getContext().setType("create");
        return true;
    }

    @Override
    public boolean afterTask() {
        String transDateStr = this.receiptHandlerRequest.getTransDate();
        LocalDate transDate = LocalDateUtil.parserDate(transDateStr);
        // Runs before EBContext.destroy, so handleReceiptInfo is called while the context from
        // preTask is still set. The date string is parsed again here because subProcess keeps its
        // parsed date in a local variable.
        ReceiptCommonAipUtil.handleReceiptInfo(this.receiptHandlerRequest.getCustomId(),
                this.receiptHandlerRequest.getBankVersion(), this.receiptHandlerRequest.getBatchSeqId(), transDate);

        MDC.remove("bankVersion");
        MDC.remove("type");
        // Ends the context opened in preTask, after the MDC keys are removed.
        EBContext.destroy();
        return true;
    }

    @Override
    public void subProcess() {
        String bankVersionId = this.receiptHandlerRequest.getBankVersion();
        String bankLoginId = this.receiptHandlerRequest.getBankLoginId();
        String transDateStr = this.receiptHandlerRequest.getTransDate();
        String customId = this.receiptHandlerRequest.getCustomId();
        String batchNo = this.receiptHandlerRequest.getBatchSeqId();

        LocalDate transDate = LocalDateUtil.parserDate(transDateStr);

        ReceiptCommonAipUtil receiptCommonAipUtil = new ReceiptCommonAipUtil();

        // The utility decides which accounts need a task for this version, login and date. An
        // empty result ends the run before any per-account lookup.
        List<BankAcnt> bankAcntList = receiptCommonAipUtil.getNeedCreateTaskBankAcntList(bankVersionId, bankLoginId, transDate);


        logger.info("任务执行器：创建回单任务 银行账户个数{}", bankAcntList.size());
        if (bankAcntList.isEmpty() || bankAcntList.size() == 0) {
            return;
        }
        DownloadListTask downLoadTask;
        for (BankAcnt bankAcnt : bankAcntList) {
            String accNo = bankAcnt.getAccNo();
            // The lookup uses only account, version and date. A task created by another batch or
            // login for the same account and day therefore blocks a new one, and rerunning a batch
            // adds no duplicate rows for accounts already covered.
            downLoadTask = receiptCommonAipUtil.getTaskByAccNoAndTransDate(accNo, bankVersionId, transDate);
            if (null == downLoadTask) {
                downLoadTask = new DownloadListTask();
                downLoadTask.setAccNo(accNo);
                downLoadTask.setBankLoginId(bankLoginId);
                downLoadTask.setBatchNo(batchNo);
                downLoadTask.setBankVersionId(bankVersionId);
                downLoadTask.setCustomNo(customId);
                // New tasks start in CREATE with upload and detail flags unset and an upload count
                // of 0. The today flag stores the request's isToday as 1 or 0.
                downLoadTask.setStatus(TaskStatus.CREATE.getId());
                downLoadTask.setTodaysFlag(receiptHandlerRequest.isToday() ? 1 : 0);
                downLoadTask.setTransDate(transDate);
                downLoadTask.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());
                downLoadTask.setUploadNum(0);
                downLoadTask.setDetailFlag(DetailDownloadStatusEnum.UN_DOWNLOAD.getId());
                receiptCommonAipUtil.getDownloadTaskService().save(downLoadTask);
                logger.info("新增任务 -> 银行:" + bankVersionId + "; 账号:" + accNo + "; 交易日期:" + transDateStr);
            }

        }
        logger.info("任务执行器：创建回单任务");

    }

    @Override
    public boolean match() {
        // Accepts both the CREATE and TODAY_CREATE request types. Any other type, including null,
        // gives false because equals is called on the enum name.
        return HandlerType.CREATE.getName().equals(this.receiptHandlerRequest.getType())
                || HandlerType.TODAY_CREATE.getName().equals(this.receiptHandlerRequest.getType());
    }
}
