/*
 * Runs the fetch-list stage of a reconciliation task for this bank. It submits one file
 * appointment for the account and transaction date, under a sequence number built from the CIF
 * number in the login's config, the date string and a generated sequence. It returns one detail
 * whose fileLink is the bank's raw response and whose name is derived from that sequence number.
 * The download handler later parses this fileLink as JSON to read the batch IDs. The date string
 * reaches the appointment call through EBContext running params, which are set just before the
 * call.
 */
package kd.ebg.receipt.banks.ceb.dc.service.reconciliation;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.ceb.dc.service.CebDCCommConfig;
import kd.ebg.receipt.banks.ceb.dc.service.reconciliation.api.BankReconciliationFileAppointmentImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.AbstractBankReconciliationFetchHandleImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliation;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliationHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadListDetailService;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 获取对账单文件下载列表
 *
 */
public class BankReconciliationFetchListImpl extends AbstractBankReconciliationFetchHandleImpl implements IBankReconciliationHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReconciliationFetchListImpl.class);

    /**
     * 对账单下载列表明细服务
     */
    public ReconciliationDownloadListDetailService reconciliationDownloadListDetailService;

    /**
     * The request is not used; only the bean lookup happens.
     */
    public void init(BankReconciliationHandleRequest request) {
        this.reconciliationDownloadListDetailService = SpringContextUtil.getBean(ReconciliationDownloadListDetailService.class);
    }

    /**
     * Same checks as the download handler, but it matches only PROCESSING tasks, and an
     * unsupported login throws before the status is read.
     */
    @Override
    public boolean match(BankReconciliationHandleRequest request) {
        if (request == null)
            return false;
        if (!RequestContextUtils.isSupportReconciliation(EBContext.getContext().getBankLoginID())) {
            throw new ReceiptException(ResManager.loadKDString("该银行不支持对账单","BankReconciliationFetchListImpl_0","ebg-receipt-banks-ceb-dc",new Object[0]));
        }
        Integer status = request.getTaskStatus();
        if (status == null)
            return false;
        if (status != TaskStatus.PROCESSING.getId())
            return false;
        return true;
    }

    @Override
    public BankReconciliationHandleResponseEB doBiz(BankReconciliationHandleRequest request) {
        init(request);
        String bankLoginId = request.getBankLoginId();
        LocalDate transDate = request.getTransDate();
        transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String accNo = request.getAccNo();
        List<ReconciliationDetail> result = new ArrayList<>(16);

        // Per-login config that supplies the CIF number used in the sequence number.
        CebDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class, bankLoginId);

        IBankReconciliation bankReceiptFileAppointment = new BankReconciliationFileAppointmentImpl();
        String cifNo = config.getCifNo();
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(16);
        String transDateStr = LocalDateUtil.formatDate(transDate);
        // The sequence number is a plain concatenation: CIF C, date string D and sequence S give
        // CDS. It also prefixes the detail's file name.
        String seqNo = cifNo + transDateStr + Sequence.gen16Sequence();
        paramMap.put("seqNo", seqNo);
        BankReconciliationRequest bankReceiptRequest = BankReconciliationRequest.builder().accNo(accNo).transDate(transDate).paramsMap(paramMap).build();
        Map<String, String> runningParams = Maps.newHashMapWithExpectedSize(16);
        runningParams.put("transDateStr", transDateStr);
        // The date string goes into the context map here, replacing any earlier map, so it is in
        // place before the appointment call.
        EBContext.getContext().setRunningParams(runningParams);
        BankReconciliationResponseEB receiptResponseEB = (BankReconciliationResponseEB)bankReceiptFileAppointment.doBiz(bankReceiptRequest);
        // The cast assumes the appointment returns its response as a String. It is stored unparsed
        // as the file link.
        String response = (String)receiptResponseEB.getData();

        ReconciliationDetail detail = new ReconciliationDetail();
        detail.setFileLink(response);
        // For example, a sequence number N gives N_reconciliation_ofd.zip.
        detail.setFileName(seqNo + "_reconciliation_ofd.zip");
        result.add(detail);

        if (result.size() == 0)
            throw new ReceiptException(ResManager.loadKDString("本次任务获取的对账单文件列表为空","BankReconciliationFetchListImpl_1","ebg-receipt-banks-ceb-dc",new Object[0]));
        return BankReconciliationHandleResponseEB.success(result);
    }

    @Override
    public boolean isBreak() {
        return true;
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "CEB_DC_BankReconciliationFetchList";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("获取光大银行对账单文件列表","BankReconciliationFetchListImpl_2","ebg-receipt-banks-ceb-dc",new Object[0]);
    }
}
