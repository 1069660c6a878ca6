/*
 * Decides why a receipt download task ended badly and writes the result onto the DownloadListTask
 * as its defect type and suggestion. classifyByErrorInfo first calls judgeReceiptIsPushAll. That
 * method counts the stored transaction details for the task's account, bank version and date and
 * compares the count with the task's receipt count. Only if that leaves a defect type other than
 * NULL are the exception message and task counts examined further. Both methods finish tasks that
 * have no transaction details when isOnlyBySyncRecord is off. Results go into the task object
 * passed in, and nothing is returned.
 */
package kd.ebg.receipt.business.receipt.utils;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.common.constant.DetailDownloadStatusEnum;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.defect.ReceiptDefectTypeEnum;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.utils.ReceiptCommonAipUtil;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.repository.DetailInfoRepository;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class ErrorHandUtils {


    /**
     * Returns a new instance on each call; the class has no fields, so instances behave the same.
     */
    public static ErrorHandUtils getInstance() {
        return new ErrorHandUtils();
    }

    /**
     * 按照错误异常信息判断错误类型
     *
     * @param e
     * @param task
     */
    public void classifyByErrorInfo(Exception e, DownloadListTask task) {
        //默认错误类型为其他错误
        String defectTypeEnum = ReceiptDefectTypeEnum.OTHER.getCode();
        // A null exception or blank message skips the count comparison entirely and records OTHER
        // as both defect type and suggestion.
        if (e == null || StringUtils.isEmpty(e.getMessage())) {
            defectTypeEnum = ReceiptDefectTypeEnum.OTHER.getCode();
            task.setDefectType(defectTypeEnum);
            task.setSuggest(defectTypeEnum);
            return;
        }
        if (e != null) {
            String message = e.getMessage();
            if (StringUtils.isNotEmpty(message)) {
                // 校验下载的回单数据量与检索到的交易明细数据量是否一致，并更新任务数据
                judgeReceiptIsPushAll(task);
                // judgeReceiptIsPushAll leaves its verdict in the task's defect type, and reading
                // it back here lets that verdict decide whether message matching runs.
                defectTypeEnum = task.getDefectType();
                // NULL means the counts already settled the task (for example zero details and
                // zero receipts), so the message is not inspected and NULL is written back below.
                if (!Objects.equals(defectTypeEnum, ReceiptDefectTypeEnum.NULL.getCode())) {
                    //前置机代理接口请求异常
                    if (message.contains(ResManager.loadKDString("银行前置机接口请求过程中出现异常", "ErrorHandUtils_0", "ebg-receipt-business", new Object[0]))) {
                        defectTypeEnum = ReceiptDefectTypeEnum.HTTP_ERROR.getCode();
                    } else if (message.contains(ResManager.loadKDString("明细查询出现异常", "ErrorHandUtils_1", "ebg-receipt-business", new Object[0]))) {
                        //包含明细查询出现异常
                        defectTypeEnum = ReceiptDefectTypeEnum.HTTP_ERROR.getCode();
                    } else if (message.contains(ResManager.loadKDString("SFTP服务异常", "ErrorHandUtils_2", "ebg-receipt-business", new Object[0]))) {
                        //SFTP服务异常
                        defectTypeEnum = ReceiptDefectTypeEnum.SFTP_ERROR.getCode();
                    } else if (message.contains(PropertiesConstantsUtils.getValue("PERMISSION"))) {
                        // These three texts come from PropertiesConstantsUtils, and any of them
                        // maps to ACC_UN_PERMISSION.
                        defectTypeEnum = ReceiptDefectTypeEnum.ACC_UN_PERMISSION.getCode();
                    } else if (message.contains(PropertiesConstantsUtils.getValue("UN_APPLY_PERMISSION"))) {
                        defectTypeEnum = ReceiptDefectTypeEnum.ACC_UN_PERMISSION.getCode();
                    } else if (message.contains(PropertiesConstantsUtils.getValue("UN_OPEN"))) {
                        defectTypeEnum = ReceiptDefectTypeEnum.ACC_UN_PERMISSION.getCode();
                    }
                    //回单文件名为空且没有交易明细时视为成功，刷新明细状态即可
                    if (message.contains(ResManager.loadKDString("回单文件名为空", "ErrorHandUtils_6", "ebg-receipt-business", new Object[0]))
                            && task.getTxDetailNum() == 0) {
                        // An empty receipt file name with zero details counts as success: the task
                        // finishes, details are marked downloaded and the defect resets to NULL,
                        // replacing any match above.
                        task.setStatus(TaskStatusEnum.FINISH.getId());
                        task.setDetailFlag(DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId());
                        task.setReceiptNum(0);
                        defectTypeEnum = ReceiptDefectTypeEnum.NULL.getCode();

                    }
                    //当没有明细且不开启只按同步记录拉取回单的开关，也需要更改为完成状态
                    if (!isOnlyBySyncRecord() && task.getTxDetailNum() == 0) {
                        // Runs after the file-name check and can also finish a task with zero
                        // details, but it leaves the detail flag unchanged.
                        task.setStatus(TaskStatusEnum.FINISH.getId());
                        task.setReceiptNum(0);
                        defectTypeEnum = ReceiptDefectTypeEnum.NULL.getCode();
                    }
                }
                // Defect type and suggestion always receive the same code here.
                task.setDefectType(defectTypeEnum);
                task.setSuggest(defectTypeEnum);
            }
        }

    }

    /**
     * 是否开启只按同步记录拉取回单
     *
     * @return
     */
    public static boolean isOnlyBySyncRecord() {
        // The property is read on every call; only the exact string true turns the switch on, so
        // null, TRUE or any other text means off.
        ReceiptSystemProperties receiptSystemProperties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
        String isOnlyBySyncRecord = receiptSystemProperties.getIsOnlyBySyncRecord();
        if (Objects.equals(isOnlyBySyncRecord, "true")) {
            return true;
        }
        return false;
    }

    /**
     * 判断回单推送情况
     *
     * @param task
     */
    public void judgeReceiptIsPushAll(DownloadListTask task) {
        // The repository bean is fetched from the Spring context on each call rather than held in
        // a field.
        DetailInfoRepository detailInfoRepository = SpringContextUtil.getBean(DetailInfoRepository.class);
        String customId = task.getCustomNo();
        String accNo = task.getAccNo();
        LocalDate transDate = task.getTransDate();
        String bankVersionId = task.getBankVersionId();
        //判断是否按照交易信息同步记录拉取
        boolean isPullDetail = ReceiptCommonAipUtil.isPullRecordByCustomIdTransDateAndAccNo(customId, transDate, accNo);
        // 使用ORM接口,findByAccNoAndBankVersionIDAndTransDateBetween
        List<DetailInfo> detailInfoList = detailInfoRepository.findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionId, transDate, transDate);
        // The detail count is stored on the task before any branching, so classifyByErrorInfo can
        // read getTxDetailNum afterwards.
        task.setTxDetailNum(detailInfoList.size());
        int detailCount = detailInfoList.size();
        //若任务是按同步记录拉取回单则不判断数据库中是否拉取明细成功
        if (isPullDetail || FileCommonUtils.isTestEnv() || detailInfoList.size() > 0) {
            int receiptCount = task.getReceiptNum();
            task.setTxDetailNum(detailCount);
            task.setDetailFlag(DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId());
            // Example: 5 details and 0 receipts gives UN_PUSH_RECEIPT; 5 details and 3 receipts
            // gives PUSH_DEFECT_RECEIPT with a message quoting 3 and 5; 5 details and 5 or more
            // receipts fall through to the checks below.
            if (detailCount > 0) {
                if (receiptCount == 0) {
                    task.setDefectType(ReceiptDefectTypeEnum.UN_PUSH_RECEIPT.getCode());
                    return;
                } else if (receiptCount > 0 && receiptCount < detailCount) {
                    task.setDefectType(ReceiptDefectTypeEnum.PUSH_DEFECT_RECEIPT.getCode());
                    task.setExpmsg(String.format(ResManager.loadKDString("本次任务获取的回单数量%1$s条,交易明细%2$s条，请联系银行推送回单文件后再重新下载", "ErrorHandUtils_8", "ebg-receipt-business", new Object[0]), Integer.toString(receiptCount), Integer.toString(detailCount)));
                    return;
                }
                //如果当前账号下回单与交易明细都为0的情况下
            } else if (detailCount == 0 && receiptCount == 0) {
                // Zero details and zero receipts finish the task with defect NULL and return
                // early; zero details with some receipts fall through.
                task.setStatus(TaskStatusEnum.FINISH.getId());
                task.setReceiptNum(0);
                task.setDefectType(ReceiptDefectTypeEnum.NULL.getCode());
                return;
            }
        } else {
            // Without a sync record, a test environment or stored details, the detail download is
            // flagged as not done.
            task.setDetailFlag(DetailDownloadStatusEnum.UN_DOWNLOAD.getId());
        }
        // The branches above that set UN_PUSH_RECEIPT or PUSH_DEFECT_RECEIPT return first, so any
        // defect type reaching here that is not FINISH becomes OTHER.
        if (StringUtils.isEmpty(task.getDefectType()) || !Objects.equals(task.getDefectType(), ReceiptDefectTypeEnum.FINISH.getCode())) {
            task.setDefectType(ReceiptDefectTypeEnum.OTHER.getCode());
        }
        //当不开启只按同步记录拉取回单的开关，也需要更改为完成状态
        if (!isOnlyBySyncRecord() && task.getTxDetailNum() == 0) {
            // With the switch off and no details, the task finishes with defect NULL whatever was
            // set before.
            task.setStatus(TaskStatusEnum.FINISH.getId());
            task.setReceiptNum(0);
            task.setDefectType(ReceiptDefectTypeEnum.NULL.getCode());
        }
    }
}
