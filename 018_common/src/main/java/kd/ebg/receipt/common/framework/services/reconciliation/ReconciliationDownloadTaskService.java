/*
 * Converts reconciliation download task records, held as platform DynamicObjects of entity
 * "reconcilia_download_task", to and from ReconciliationInfo models, and generates task records
 * for dates that have none yet. Every query fetches an array from the injected repository and maps
 * each element through toReceiptDownloadTaskInfo. Save and update go through packDetailInfo, which
 * resolves bank login, bank version and account references through singleton repositories.
 * buildReceiptTaskDynamicObjects compares a date range with the tasks already stored and appends
 * unsaved tasks to the caller's list, one per missing day or one per missing month, depending on
 * the bank login's configuration. Whether an account reference is read or written depends on
 * RequestContextUtils.isAccNoOfReconciliationByBank for the bank version.
 */
package kd.ebg.receipt.common.framework.services.reconciliation;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.bank.login.BankLoginKey;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.bank.BankReconciliationProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadTaskRepository;

import org.springframework.stereotype.Service;

@Service
public class ReconciliationDownloadTaskService {

    private final ReconciliationDownloadTaskRepository reconciliationDownloadTaskRepository;

    public ReconciliationDownloadTaskService(ReconciliationDownloadTaskRepository reconciliationDownloadTaskRepository) {
        this.reconciliationDownloadTaskRepository = reconciliationDownloadTaskRepository;
    }

    public List<ReconciliationInfo> findByAccNoAndBankVersionIDAndTransDateBetween(String accNo
            , String bankVersionID, String bankLoginID, LocalDate startDate, LocalDate endDate) {
        // Every list query here follows one pattern: fetch a DynamicObject array, map each element
        // through toReceiptDownloadTaskInfo, and return an empty list when the repository returns
        // null.
        List<ReconciliationInfo> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = reconciliationDownloadTaskRepository.findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionID
                , bankLoginID, startDate, endDate);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    public ReconciliationInfo findById(long id) {
        DynamicObject dynamicObject = reconciliationDownloadTaskRepository.findById(id);
        // Returns null when the repository yields null, because toReceiptDownloadTaskInfo maps
        // null to null.
        ReconciliationInfo task = toReceiptDownloadTaskInfo(dynamicObject);
        return task;
    }

    public List<ReconciliationInfo> findByBankVersionIDAndTransDateAndCustomId(String bankVersionID
            , LocalDate startDate
            , String customId) {
        List<ReconciliationInfo> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = reconciliationDownloadTaskRepository.findByBankVersionIDAndTransDateAndCustomId(bankVersionID
                , startDate
                , customId);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    public List<ReconciliationInfo> findByAccNoAndCoustomIdAndBankVersionAndBankLoginAndStatusList(String
            accNo, String customId, String bankVersion, String bankLogin, List<Integer> statusArray) {
        List<ReconciliationInfo> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = reconciliationDownloadTaskRepository.findByAccNoAndCoustomIdAndBankVersionAndBankLoginAndStatusList(accNo, customId, bankVersion, bankLogin, statusArray);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }


    public List<ReconciliationInfo> findByCoustomIdAndStatusListAndBankVersionAndTransDate(String customId
            , List<Integer> statusArray, String bankVersionId, LocalDate transDate) {
        List<ReconciliationInfo> detailInfos = new ArrayList<>(16);
        // Forwards to the repository's findToday variant even though this method's name lacks that
        // word; transDate is passed through unchanged.
        DynamicObject[] dynamicObjects = reconciliationDownloadTaskRepository.findTodayByCoustomIdAndStatusListAndBankVersionAndTransDate(customId
                , statusArray
                , bankVersionId
                , transDate);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    public List<ReconciliationInfo> findByCoustomIdAndStatusListAndBankVersion(String customId
            , List<Integer> statusArray, String bankVersionId) {
        List<ReconciliationInfo> detailInfos = new ArrayList<>();
        DynamicObject[] dynamicObjects = reconciliationDownloadTaskRepository.findByCoustomIdAndStatusListAndBankVersion(customId
                , statusArray
                , bankVersionId);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    /**
     * 查询服务商下某银行版本此登录账号的任务
     *
     * @param customId
     * @param statusArray
     * @param bankVersionId
     * @param transDate
     * @param bankLogin
     * @return
     */
    public List<ReconciliationInfo> findTodayByCoustomIdAndStatusListAndBankVersionAndTransDateAndBankLogin(String customId
            , List<Integer> statusArray, String bankVersionId, LocalDate transDate, String bankLogin) {
        List<ReconciliationInfo> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = reconciliationDownloadTaskRepository.findTodayByCoustomIdAndStatusListAndBankVersionAndTransDateAndBankLogin(customId
                , statusArray
                , bankVersionId
                , transDate
                , bankLogin);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    public List<ReconciliationInfo> findByStatus(Integer status) {
        List<ReconciliationInfo> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = reconciliationDownloadTaskRepository.findByStatus(status);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    public List<ReconciliationInfo> findUnUploadCompleteTaskByAccNoAndCustomId(String customId
            , String accNo
            , String bankVersion
            , String bankLogin
            , LocalDate startDate, LocalDate endDate) {
        List<ReconciliationInfo> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = reconciliationDownloadTaskRepository.findUnUploadCompleteTaskByAccNoAndCustomId(customId
                , accNo, bankVersion, bankLogin, startDate, endDate);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }


    public void save(ReconciliationInfo receiptDownloadTaskEntity) {
        // Passing null makes packDetailInfo create a new reconcilia_download_task object stamped
        // with a creation time.
        DynamicObject dynamicObject = packDetailInfo(null, receiptDownloadTaskEntity);
        reconciliationDownloadTaskRepository.save(dynamicObject);
    }

    public void update(ReconciliationInfo receiptDownloadTaskEntity) {
        // Loads the stored object first so packDetailInfo writes onto it. createtime keeps its
        // stored value, because packDetailInfo sets it only on new objects.
        DynamicObject dynamicObject = reconciliationDownloadTaskRepository.findById(receiptDownloadTaskEntity.getId());
        dynamicObject = packDetailInfo(dynamicObject, receiptDownloadTaskEntity);
        reconciliationDownloadTaskRepository.update(dynamicObject);
    }

    /**
     * Maps one stored task to a new ReconciliationInfo and returns null for a null input, so the
     * list queries add a null entry for any null array element.
     */
    private ReconciliationInfo toReceiptDownloadTaskInfo(DynamicObject dynamicObject) {
        if (dynamicObject == null) {
            return null;
        }
        ReconciliationInfo receiptDownloadTask = new ReconciliationInfo();
        receiptDownloadTask.setId(dynamicObject.getLong("id"));
        // Login and version are read through their number field, so the model carries business
        // numbers for them rather than internal ids.
        receiptDownloadTask.setBankLoginId(dynamicObject.getString("bank_login.number"));
        receiptDownloadTask.setBankVersionId(dynamicObject.getString("bank_version.number"));
        // Must run after setBankVersionId, since the check reads that value. acc_no is copied only
        // when the bank version reconciles per account; otherwise accNo stays unset.
        if (RequestContextUtils.isAccNoOfReconciliationByBank(receiptDownloadTask.getBankVersionId())) {
            receiptDownloadTask.setAccNo(dynamicObject.getString("acc_no.number"));
        }
        receiptDownloadTask.setTransDate(LocalDateUtil.date2LocalDate(dynamicObject.getDate("trans_date")));
        // status is read as text and parsed with Integer.parseInt, so an empty or non-numeric
        // value throws NumberFormatException.
        receiptDownloadTask.setStatus(Integer.parseInt(dynamicObject.getString("status")));
        receiptDownloadTask.setModifytime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("modifytime")));
        receiptDownloadTask.setCreatetime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("createtime")));
        // complete_time may be absent, and the null check leaves completeTime unset instead of
        // converting null.
        Date completeTime = dynamicObject.getDate("complete_time");
        if (completeTime != null) {
            receiptDownloadTask.setCompleteTime(LocalDateUtil.date2LocalDateTime(completeTime));
        }
        receiptDownloadTask.setExpmsg(dynamicObject.getString("exp_msg"));

        int redo = dynamicObject.getInt("redo");
        receiptDownloadTask.setRedo(redo);

        String uploadFlag = dynamicObject.getString("upload_flag");
        // upload_flag is parsed only when non-empty, so an empty stored flag leaves the model's
        // flag unset rather than failing in parseInt.
        if (!EBGStringUtils.isEmpty(uploadFlag)) {
            receiptDownloadTask.setUploadFlag(Integer.parseInt(uploadFlag));
        }

        receiptDownloadTask.setCustomNo(dynamicObject.getString("custom_id"));
        int uploadNum = dynamicObject.getInt("upload_num");
        receiptDownloadTask.setUploadNum(uploadNum);
        int reconciliationNum = dynamicObject.getInt("reconcilia_num");
        receiptDownloadTask.setReconciliationNum(reconciliationNum);
        return receiptDownloadTask;
    }

    /**
     * Copies the model onto a DynamicObject. A null object means a new record that gets a
     * createtime; otherwise the given object gets the model's id. modifytime is set to the current
     * time on every call.
     */
    private DynamicObject packDetailInfo(DynamicObject dynamicObject, ReconciliationInfo receiptDownloadTaskInfo) {
        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject("reconcilia_download_task");
            dynamicObject.set("createtime", new Date());
        } else {
            dynamicObject.set("id", receiptDownloadTaskInfo.getId());
        }
        dynamicObject.set("modifytime", new Date());
        dynamicObject.set("complete_time", LocalDateUtil.localDateTime2Date(receiptDownloadTaskInfo.getCompleteTime()));
        dynamicObject.set("exp_msg", receiptDownloadTaskInfo.getExpmsg());
        dynamicObject.set("upload_flag", receiptDownloadTaskInfo.getUploadFlag());

        // The bank login reference is looked up by the model's login id together with its customer
        // number, not by login id alone.
        BankLoginRepository bankLoginRepository = BankLoginRepository.getInstance();
        BankLoginKey bankLoginKey = new BankLoginKey();
        bankLoginKey.setBankLoginId(receiptDownloadTaskInfo.getBankLoginId());
        bankLoginKey.setCustomId(receiptDownloadTaskInfo.getCustomNo());
        DynamicObject bankLogin = bankLoginRepository.findDynamicByIdAndCustomId(bankLoginKey);
        dynamicObject.set("bank_login", bankLogin);

        BankVersionRepository bankVersionRepository = BankVersionRepository.getInstance();
        DynamicObject bankVersion = bankVersionRepository.loadDynamicObjectByBankVersionID(receiptDownloadTaskInfo.getBankVersionId());
        dynamicObject.set("bank_version", bankVersion);
        // Same per-account rule as when reading: the account reference is looked up by account
        // number and customer number only for such bank versions.
        if (RequestContextUtils.isAccNoOfReconciliationByBank(receiptDownloadTaskInfo.getBankVersionId())) {
            BankAcntRepository bankAcntRepository = BankAcntRepository.getInstance();
            DynamicObject bankAcct = bankAcntRepository.findDataByAccNoAndCustomId(receiptDownloadTaskInfo.getAccNo(), receiptDownloadTaskInfo.getCustomNo());
            dynamicObject.set("acc_no", bankAcct);
        }
        Date transDate = LocalDateUtil.localDate2Date(receiptDownloadTaskInfo.getTransDate());
        dynamicObject.set("trans_date", transDate);
        dynamicObject.set("status", receiptDownloadTaskInfo.getStatus());
        // redo is written as a string through toString, while upload_num and reconcilia_num are
        // set from the model as they are.
        dynamicObject.set("redo", receiptDownloadTaskInfo.getRedo().toString());

        dynamicObject.set("custom_id", receiptDownloadTaskInfo.getCustomNo());
        dynamicObject.set("upload_num", receiptDownloadTaskInfo.getUploadNum());

        dynamicObject.set("reconcilia_num", receiptDownloadTaskInfo.getReconciliationNum());
        return dynamicObject;
    }

    /**
     * 初始化任务列表
     *
     * @param newTaskList          不能如下定义：List<DynamicObject> newTaskList = Collections.emptyList()
     * @param bankVersionId
     * @param reconciliationStartDate
     * @param reconciliationEndDate
     * @param accNo
     * @param customId
     */
    public void buildReceiptTaskDynamicObjects(List<DynamicObject> newTaskList
            , String bankVersionId
            , LocalDate reconciliationStartDate
            , LocalDate reconciliationEndDate
            , DynamicObject accNo
            , String customId) {
        buildReceiptTaskDynamicObjects(newTaskList, bankVersionId, reconciliationStartDate, reconciliationEndDate, accNo, customId, null);
    }

    /**
     * 初始化任务列表
     *
     * @param newTaskList          不能如下定义：List<DynamicObject> newTaskList = Collections.emptyList()
     * @param bankVersion
     * @param startDate
     * @param endDate
     * @param accnoDynamicObject
     * @param customID
     * @param needUpdReceiptInfoMap
     */
    public void buildReceiptTaskDynamicObjects(List<DynamicObject> newTaskList
            , String bankVersion
            , LocalDate startDate
            , LocalDate endDate
            , DynamicObject accnoDynamicObject
            , String customID
            , Map<LocalDate, String> needUpdReceiptInfoMap) {
        // accNo stays null unless the bank version reconciles per account, and the existing-task
        // query below then runs with a null account.
        String accNo = null;
        if (RequestContextUtils.isAccNoOfReconciliationByBank(bankVersion)) {
            accNo = accnoDynamicObject.getString("number");
        }
        // The bank login number from the account object selects which BankReconciliationProperties
        // configuration applies.
        String bankLoginId = accnoDynamicObject.getString("bank_login.number");
        BankReconciliationProperties bankBusinessProperties = EBConfigBuilder.getInstance()
                .buildConfig(BankReconciliationProperties.class, bankLoginId);
        //是否按月进行回单查询
        boolean isMonthReconciliation = Objects.equals(bankBusinessProperties.getIsMonthReconciliation(), "true");
        if (isMonthReconciliation) {
            //按月下载时，开始和结束日期截取到当月1日
            String startDateStr = LocalDateUtil.formatDate(startDate);
            // Keeps the first six characters of the formatted date and appends "01". With a
            // yyyyMMdd format, a date on the 15th becomes the 1st of the same month, so the range
            // covers whole months.
            startDateStr = startDateStr.substring(0, 6) + "01";
            startDate = LocalDateUtil.parserDate(startDateStr);
            String endDateStr = LocalDateUtil.formatDate(endDate);
            endDateStr = endDateStr.substring(0, 6) + "01";
            endDate = LocalDateUtil.parserDate(endDateStr);
        }
        // Fetches the tasks already stored for this bank version, account, login and date range.
        // Only dates, or months, not covered by them get new tasks.
        DynamicObjectCollection tasks = reconciliationDownloadTaskRepository.selectByBankVersionAndAccnoAndTransDateBetween(bankVersion,
                accNo, LocalDateUtil.localDate2Date(startDate), LocalDateUtil.localDate2Date(endDate), bankLoginId);
        //已经存在的trans date
        List<Date> existTransDates = new ArrayList<>(16);
        // Deduplicates with List.contains, which uses Date.equals. A stored date therefore counts
        // as existing only if its millisecond value equals the one built later from a LocalDate.
        // This list is used only in the daily branch.
        tasks.stream().forEach(t -> {
            Date date1 = t.getDate("trans_date");
            if (!existTransDates.contains(date1)) {
                existTransDates.add(date1);
            }
        });
        if (isMonthReconciliation) {
            //按月下载
            Map<String, String> existTransDateMaps = Maps.newHashMapWithExpectedSize(16);
            //已经存在的按月下载时，日期截取月份然后再List中去重
            tasks.stream().forEach(t -> {
                Date date1 = t.getDate("trans_date");
                // Null trans dates are skipped here, whereas the daily list above keeps a null
                // entry.
                if (date1 != null) {
                    // Keys are formatted as yyyyMM, so a stored task on any day of a month marks
                    // that whole month as existing.
                    String dateStr = DateUtil.formatDate(date1, "yyyyMM");
                    if (!existTransDateMaps.containsKey(dateStr)) {
                        existTransDateMaps.put(dateStr, dateStr);
                    }
                }
            });

            //需要生成的回单明细（按月下载）例如：202006
            List<String> monthsBetweenDate = LocalDateUtil.getMonthsBetweenDate(startDate, endDate);
            // Each month string from getMonthsBetweenDate is checked against the yyyyMM keys, and
            // a missing month gets one task dated to its first day.
            for (String month : monthsBetweenDate) {
                //若该月份不存在，则生成改期初的回单
                if (!existTransDateMaps.containsKey(month)) {
                    Date transDate = DateUtil.string2Date(month + "01", "yyyyMMdd");

                    // The account's group object is passed as the bank version and its bank_login
                    // as the login, so the new task takes both from the account record.
                    DynamicObject newTask = buildReceiptTaskDynamicObject(
                            (DynamicObject) accnoDynamicObject.get("group")
                            , (DynamicObject) accnoDynamicObject.get("bank_login")
                            , accnoDynamicObject
                            , transDate);
                    newTaskList.add(newTask);
                }
            }
        } else {
            //非按月下载
            long days = endDate.toEpochDay() - startDate.toEpochDay();
            // days is the inclusive span minus one. If endDate is two days after startDate, days
            // is 2 and i runs 0, 1, 2, checking three dates. If endDate precedes startDate, days
            // is negative and no task is built.
            for (int i = 0; i <= days; i++) {
                LocalDate date = LocalDateUtil.getDayAfter(startDate, i);
                Date transDate = LocalDateUtil.localDate2Date(date);
                //若该日期不存在
                if (!existTransDates.contains(transDate)) {
                    DynamicObject newTask = buildReceiptTaskDynamicObject(
                            (DynamicObject) accnoDynamicObject.get("group")
                            , (DynamicObject) accnoDynamicObject.get("bank_login")
                            , accnoDynamicObject
                            , transDate);
                    // New tasks are only appended to the caller's list, which must therefore be
                    // mutable. Nothing is saved here.
                    newTaskList.add(newTask);
                }
            }
        }
    }

    /**
     * Builds an unsaved task with status CREATE and upload flag UN_UPLOAD. Both timestamps are set
     * to the same instant, and custom_id is taken from the current request's tenant id rather than
     * from the account.
     */
    DynamicObject buildReceiptTaskDynamicObject(DynamicObject bankVersion, DynamicObject bankLogin, DynamicObject accNo, Date transDate) {
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject("reconcilia_download_task");

        dataEntity.set("bank_version", bankVersion);

        dataEntity.set("bank_login", bankLogin);

        // The per-account check reads the number field of the bank version object, so bankVersion
        // must be non-null when this method is called.
        if (RequestContextUtils.isAccNoOfReconciliationByBank(bankVersion.getString("number"))) {
            dataEntity.set("acc_no", accNo);
        }
        dataEntity.set("trans_date", transDate);

        Date date = new Date();
        dataEntity.set("createtime", date);
        dataEntity.set("modifytime", date);

        dataEntity.set("status", TaskStatusEnum.CREATE.getId());

        dataEntity.set("upload_flag", UploadTaskStatusEnum.UN_UPLOAD.getId());
        dataEntity.set("custom_id", RequestContext.get().getTenantId());
        return dataEntity;
    }
}
