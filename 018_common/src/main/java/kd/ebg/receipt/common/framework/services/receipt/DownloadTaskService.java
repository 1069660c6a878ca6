/*
 * Maps receipt download task records between the platform's DynamicObject form and the
 * DownloadListTask model, and plans new per-day tasks. Each finder gets an array from
 * ReceiptDownloadTaskRepository, turns every element into a DownloadListTask through
 * toReceiptDownloadTaskInfo, and returns an empty list when the array is null. save and update go
 * the other way through packDetailInfo, which resolves the bank login, bank version and account
 * references before the repository writes. buildReceiptTaskDynamicObjects fills a caller's list
 * with unsaved task objects for each day in a range that has no task yet, taking batch numbers
 * from getUniqueBatchNoByBankAndDateAndCustomId.
 */
package kd.ebg.receipt.common.framework.services.receipt;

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
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.model.bank.login.BankLoginKey;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.constant.DetailDownloadStatusEnum;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.constant.defect.ReceiptDefectTypeEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.receipt.EBCReceiptInfo;
import kd.ebg.receipt.common.model.repository.receipt.ReceiptDownloadTaskRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.springframework.stereotype.Service;

@Service
public class DownloadTaskService {

    EBGLogger logger = EBGLogger.getInstance().getLogger(DownloadTaskService.class);

    /**
     * All queries and writes in this class go through this repository, which is supplied through
     * the constructor.
     */
    private final ReceiptDownloadTaskRepository receiptDownloadTaskRepository;

    public DownloadTaskService(ReceiptDownloadTaskRepository receiptDownloadTaskRepository) {
        this.receiptDownloadTaskRepository = receiptDownloadTaskRepository;
    }

    /**
     * Returns the tasks for one account and bank version whose trans dates fall in the range;
     * whether the bounds are inclusive is decided by the repository query.
     */
    public List<DownloadListTask> findByAccNoAndBankVersionIDAndTransDateBetween(String accNo, String bankVersionID, LocalDate startDate, LocalDate endDate) {
        List<DownloadListTask> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = receiptDownloadTaskRepository.findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionID, startDate, endDate);
        // A null array from the repository yields an empty list rather than null, so callers can
        // iterate without a check; the finders below follow the same pattern.
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;

    }

    /**
     * The list keeps whatever order the repository returns, so any ordering by file number comes
     * from that query and not from this loop.
     */
    public List<DownloadListTask> findBybankVersionAndCustomNoAndQueryDateBetweenOrderByFileNumDesc(String bankVersionID, String customId, LocalDate startDate, LocalDate endDate) {
        List<DownloadListTask> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = receiptDownloadTaskRepository.findBybankVersionAndCustomNoAndQueryDateBetweenOrderByFileNumDesc(bankVersionID, customId, startDate, endDate);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    /**
     * Returns null when the repository finds nothing, because toReceiptDownloadTaskInfo maps a
     * null object to null; callers must check the result.
     */
    public DownloadListTask findById(long id) {
        DynamicObject dynamicObject = receiptDownloadTaskRepository.findById(id);
        DownloadListTask task = toReceiptDownloadTaskInfo(dynamicObject);
        return task;
    }

    public List<DownloadListTask> findByBankVersionIDAndTransDateAndCustomId(String bankVersionID, LocalDate startDate, String customId) {
        List<DownloadListTask> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = receiptDownloadTaskRepository.findByBankVersionIDAndTransDateAndCustomId(bankVersionID, startDate, customId);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    /**
     * statusArray holds integer status ids and is passed through unchanged, so the repository
     * query decides how an empty or null list is handled.
     */
    public List<DownloadListTask> findByAccNoAndCoustomIdAndStatusList(String accNo, String customId, List<Integer> statusArray) {
        List<DownloadListTask> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = receiptDownloadTaskRepository.findByAccNoAndCoustomIdAndStatusList(accNo, customId, statusArray);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    public List<DownloadListTask> findByCoustomIdAndStatusListAndBankVersionAndTransDate(String customId, List<Integer> statusArray, String bankVersionId, LocalDate transDate) {
        List<DownloadListTask> detailInfos = new ArrayList<>(16);
        // Delegates to the repository's findToday... query, so the name of the query that runs
        // differs from this method's name.
        DynamicObject[] dynamicObjects = receiptDownloadTaskRepository.findTodayByCoustomIdAndStatusListAndBankVersionAndTransDate(customId, statusArray, bankVersionId, transDate);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    public List<DownloadListTask> findByCoustomIdAndStatusListAndBankVersion(String customId, List<Integer> statusArray, String bankVersionId) {
        List<DownloadListTask> detailInfos = new ArrayList<>();
        DynamicObject[] dynamicObjects = receiptDownloadTaskRepository.findByCoustomIdAndStatusListAndBankVersion(customId, statusArray, bankVersionId);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    public List<DownloadListTask> findTodayByCoustomIdAndStatusListAndBankVersionAndTransDateAndBankLogin(String customId, List<Integer> statusArray, String bankVersionId, LocalDate transDate, String bankLogin) {
        List<DownloadListTask> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = receiptDownloadTaskRepository.findTodayByCoustomIdAndStatusListAndBankVersionAndTransDateAndBankLogin(customId, statusArray, bankVersionId, transDate, bankLogin);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    /**
     * status is passed to the repository as a boxed Integer, while the stored status field is read
     * back as text and parsed in toReceiptDownloadTaskInfo.
     */
    public List<DownloadListTask> findByStatus(Integer status) {
        List<DownloadListTask> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = receiptDownloadTaskRepository.findByStatus(status);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }


    /**
     * Parameters arrive customId first and then accNo, the reverse of the method name, and are
     * forwarded to the repository in that same order.
     */
    public List<DownloadListTask> findUnUploadCompleteTaskByAccNoAndCustomId(String customId, String accNo, LocalDate startDate, LocalDate endDate) {
        List<DownloadListTask> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = receiptDownloadTaskRepository.findUnUploadCompleteTaskByAccNoAndCustomId(customId, accNo, startDate, endDate);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }


    public String getUniqueBatchNoByBankAndDateAndCustomId(String bankVersion, LocalDate transDate, String customId) {
        // 根据bankVersion、transdate、customid查询批次号是否存在
        // 有则返回批次号，无则生成并返回批次号
        EBCReceiptInfoService ebcReceiptInfoService = SpringContextUtil.getBean(EBCReceiptInfoService.class);
        // EBCReceiptInfoService is fetched from the Spring context on each call instead of being
        // injected through the constructor.
        EBCReceiptInfo ebcReceiptInfo = ebcReceiptInfoService.findByCustomIdAndTransDateAndBankVersionId(customId, transDate, bankVersion);
        if (ebcReceiptInfo == null) {
            // The fresh sequence value is returned but not stored by this method. Only a stored
            // EBCReceiptInfo for the same customer, date and bank version makes later calls return
            // a fixed batch number.
            String requestSeqID = Sequence.genSequence();
            return requestSeqID;
        }
        return ebcReceiptInfo.getBatchNo();
    }

    /**
     * Always builds a new record: passing null makes packDetailInfo create a fresh
     * receipt_download_task and stamp createtime, and it does not copy the model's id.
     */
    public void save(DownloadListTask receiptDownloadTaskEntity) {
        DynamicObject dynamicObject = packDetailInfo(null, receiptDownloadTaskEntity);
        receiptDownloadTaskRepository.save(dynamicObject);
    }

    public void update(DownloadListTask receiptDownloadTaskEntity) {
        // If no record has this id, findById yields null, and packDetailInfo then builds a new
        // object that has a fresh createtime and no id set.
        DynamicObject dynamicObject = receiptDownloadTaskRepository.findById(receiptDownloadTaskEntity.getId());
        dynamicObject = packDetailInfo(dynamicObject, receiptDownloadTaskEntity);
        receiptDownloadTaskRepository.update(dynamicObject);
    }


    /**
     * Reference fields are read through their number sub-property, such as acc_no.number, so the
     * model holds the codes of the linked records. A null input returns null.
     */
    private DownloadListTask toReceiptDownloadTaskInfo(DynamicObject dynamicObject) {
        if (dynamicObject == null) {
            return null;
        }
        DownloadListTask receiptDownloadTask = new DownloadListTask();
        receiptDownloadTask.setId(dynamicObject.getLong("id"));
        receiptDownloadTask.setAccNo(dynamicObject.getString("acc_no.number"));
        receiptDownloadTask.setBankLoginId(dynamicObject.getString("bank_login.number"));
        receiptDownloadTask.setBankVersionId(dynamicObject.getString("bank_version.number"));
        receiptDownloadTask.setBatchNo(dynamicObject.getString("batch_no"));
        receiptDownloadTask.setTransDate(LocalDateUtil.date2LocalDate(dynamicObject.getDate("trans_date")));
        // status is stored as text and parsed here. A null or non-numeric value makes
        // Integer.parseInt throw NumberFormatException, which aborts the whole mapping.
        receiptDownloadTask.setStatus(Integer.parseInt(dynamicObject.getString("status")));
        receiptDownloadTask.setModifytime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("modifytime")));
        receiptDownloadTask.setCreatetime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("createtime")));
        receiptDownloadTask.setDetailFlag(dynamicObject.getInt("detail_flag"));
        // complete_time is optional; when it is absent, the model's completeTime is left
        // untouched.
        Date completeTime = dynamicObject.getDate("complete_time");
        if (completeTime != null) {
            receiptDownloadTask.setCompleteTime(LocalDateUtil.date2LocalDateTime(completeTime));
        }
        receiptDownloadTask.setExpmsg(dynamicObject.getString("exp_msg"));

        int redo = dynamicObject.getInt("redo");
        receiptDownloadTask.setRedo(redo);
        int receiptNum = dynamicObject.getInt("receipt_num");
        receiptDownloadTask.setReceiptNum(receiptNum);
        int matchNum = dynamicObject.getInt("match_num");
        receiptDownloadTask.setMatchNum(matchNum);
        // detail_num fills the model's txDetailNum, and packDetailInfo writes txDetailNum back
        // into this same column.
        int detailNum = dynamicObject.getInt("detail_num");
        receiptDownloadTask.setTxDetailNum(detailNum);
        int uploadNum = dynamicObject.getInt("upload_num");
        receiptDownloadTask.setUploadNum(uploadNum);

        // upload_flag and todays_flag are stored as strings. Empty values leave the model fields
        // unset, so Integer.parseInt is never called on them.
        String uploadFlag = dynamicObject.getString("upload_flag");
        if (!EBGStringUtils.isEmpty(uploadFlag)) {
            receiptDownloadTask.setUploadFlag(Integer.parseInt(uploadFlag));
        }
        String todaysFlag = dynamicObject.getString("todays_flag");
        if (!EBGStringUtils.isEmpty(todaysFlag)) {
            receiptDownloadTask.setTodaysFlag(Integer.parseInt(todaysFlag));
        }
        String defect_type = dynamicObject.getString("defect_type");
        if (!EBGStringUtils.isEmpty(defect_type)) {
            receiptDownloadTask.setDefectType(defect_type);
        }
        // suggestion is copied into the model's suggest. Records written by packDetailInfo hold
        // the same text in suggestion and defect_type.
        String suggestion = dynamicObject.getString("suggestion");
        if (!EBGStringUtils.isEmpty(suggestion)) {
            receiptDownloadTask.setSuggest(suggestion);
        }
        receiptDownloadTask.setCustomNo(dynamicObject.getString("custom_id"));
        return receiptDownloadTask;
    }


    /**
     * When given null, it creates a new receipt_download_task and stamps createtime; when given an
     * existing object, it sets id and keeps createtime. modifytime is refreshed on every call.
     * txDetailNum, matchNum, uploadNum, receiptNum, redo and todaysFlag must be non-null, because
     * toString or unboxing on null throws NullPointerException.
     */
    private DynamicObject packDetailInfo(DynamicObject dynamicObject, DownloadListTask info) {

        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject("receipt_download_task");
            dynamicObject.set("createtime", new Date());
        } else {
            dynamicObject.set("id", info.getId());
        }
        dynamicObject.set("modifytime", new Date());
        dynamicObject.set("complete_time", LocalDateUtil.localDateTime2Date(info.getCompleteTime()));
        dynamicObject.set("exp_msg", info.getExpmsg());
        // Each counter goes through toString and Long.parseLong so it is stored as a long; for
        // example, a txDetailNum of 12 is written as 12L.
        dynamicObject.set("detail_num", Long.parseLong(info.getTxDetailNum().toString()));
        dynamicObject.set("match_num", Long.parseLong(info.getMatchNum().toString()));
        dynamicObject.set("upload_num", Long.parseLong(info.getUploadNum().toString()));
        dynamicObject.set("upload_flag", info.getUploadFlag());
        dynamicObject.set("detail_flag", info.getDetailFlag());

        // References are looked up again on each call: the bank login by login id plus customer
        // number, the version by its id, and the account by account number plus customer number.
        // Whatever each lookup returns, null included, is set as the reference.
        BankLoginRepository bankLoginRepository = BankLoginRepository.getInstance();
        BankLoginKey bankLoginKey = new BankLoginKey();
        bankLoginKey.setBankLoginId(info.getBankLoginId());
        bankLoginKey.setCustomId(info.getCustomNo());
        DynamicObject bankLogin = bankLoginRepository.findDynamicByIdAndCustomId(bankLoginKey);
        dynamicObject.set("bank_login", bankLogin);

        BankVersionRepository bankVersionRepository = BankVersionRepository.getInstance();
        DynamicObject bankVersion = bankVersionRepository.loadDynamicObjectByBankVersionID(info.getBankVersionId());
        dynamicObject.set("bank_version", bankVersion);

        BankAcntRepository bankAcntRepository = BankAcntRepository.getInstance();
        DynamicObject bankAcct = bankAcntRepository.findDataByAccNoAndCustomId(info.getAccNo(), info.getCustomNo());
        dynamicObject.set("acc_no", bankAcct);


        dynamicObject.set("batch_no", info.getBatchNo());
        Date transDate = LocalDateUtil.localDate2Date(info.getTransDate());
        dynamicObject.set("trans_date", transDate);

        dynamicObject.set("status", info.getStatus());
        dynamicObject.set("redo", info.getRedo().toString());
        dynamicObject.set("receipt_num", Long.parseLong(info.getReceiptNum().toString()));
        dynamicObject.set("custom_id", info.getCustomNo());
        // todays_flag is written as text, for example 1 becomes "1", which
        // toReceiptDownloadTaskInfo parses back with Integer.parseInt.
        dynamicObject.set("todays_flag", Integer.toString(info.getTodaysFlag()));


        // The NULL code becomes "", or becomes OTHER's code when status equals FAILED's id. The
        // FINISH code becomes "", and any other code is kept. For example, a FAILED task carrying
        // the NULL code stores OTHER's code. The result goes to both defect_type and suggestion,
        // and an empty input clears both.
        String defectType = info.getDefectType();
        // 给缺陷类型赋值
        if (!EBGStringUtils.isEmpty(defectType)) {
            // 缺陷类型为NULL时，重置为空
            if (Objects.equals(defectType, ReceiptDefectTypeEnum.NULL.getCode())) {
                defectType = "";
                // 如果是失败 且缺陷为null，设置为：其他
                if (Objects.equals(info.getStatus(), TaskStatusEnum.FAILED.getId())) {
                    defectType = ReceiptDefectTypeEnum.OTHER.getCode();
                }
            }
            // 完成，不赋值缺陷类型
            if (Objects.equals(defectType, ReceiptDefectTypeEnum.FINISH.getCode())) {
                defectType = "";
            }
            dynamicObject.set("defect_type", defectType);
            dynamicObject.set("suggestion", defectType);
        } else {
            // 缺陷赋值为空
            dynamicObject.set("defect_type", "");
            dynamicObject.set("suggestion", "");
        }
        return dynamicObject;
    }

    /**
     * 根据传入的 业务参数 和 日期（包括开始、结束）参数，生成days天的任务
     */
    public void buildReceiptTaskDynamicObjects(List<DynamicObject> newTaskList,
                                               String bankVersion,
                                               LocalDate startDate,
                                               LocalDate endDate,
                                               DynamicObject accnoDynamicObject,
                                               String customID) {
        buildReceiptTaskDynamicObjects(newTaskList, bankVersion, startDate, endDate, accnoDynamicObject, customID, null);
    }

    /**
     * 根据传入的 业务参数 和 日期（包括开始、结束）参数，生成days天的任务
     */
    public void buildReceiptTaskDynamicObjects(List<DynamicObject> newTaskList, String bankVersion, LocalDate startDate, LocalDate endDate, DynamicObject accnoDynamicObject, String customID,
                                               Map<LocalDate, String> needUpdReceiptInfoMap) {

        // Loads every existing task for this bank version and account (the account object's number
        // field) whose trans date lies between the bounds, then reduces them to distinct dates.
        DynamicObjectCollection tasks = receiptDownloadTaskRepository
                .selectByBankVersionAndAccnoAndTransDateBetween(bankVersion, accnoDynamicObject.getString("number"), LocalDateUtil.localDate2Date(startDate), LocalDateUtil.localDate2Date(endDate));
        List<Date> existTransDates = new ArrayList<>(16);
        tasks.stream().forEach(t -> {
            Date date1 = t.getDate("trans_date");
            // Dates are compared with Date.equals, which means exact millisecond values. A stored
            // trans_date counts as existing only if it equals localDate2Date of that day.
            if (!existTransDates.contains(date1)) {
                existTransDates.add(date1);
            }
        });
        // The range includes both ends. For start on the 1st and end on the 3rd, days is 2, so the
        // loop runs for i = 0, 1 and 2 and plans three dates. If endDate is before startDate, days
        // is negative and nothing is built.
        long days = endDate.toEpochDay() - startDate.toEpochDay();// 开始和结束日期之差
        for (int i = 0; i <= days; i++) {
            LocalDate date = LocalDateUtil.getDayAfter(startDate, i);
            Date transDate = LocalDateUtil.localDate2Date(date);
            // A batch number is fetched for every day in the range, including days that already
            // have a task and are skipped below.
            String batchNo = getUniqueBatchNoByBankAndDateAndCustomId(bankVersion, date, customID);
            // 只保存当前查询时间点没有下载过的流水
            if (!existTransDates.contains(transDate)) {
                // The new task takes the account's group and bank_login references and the account
                // object itself. todays_flag is 1 only when the date is the current local date.
                DynamicObject newTask = buildReceiptTaskDynamicObject((DynamicObject) accnoDynamicObject.get("group"), (DynamicObject) accnoDynamicObject.get("bank_login"),
                        accnoDynamicObject, batchNo,
                        transDate, LocalDate.now().isEqual(date) ? 1 : 0);
                // When a map is given, each newly planned date is recorded with its batch number,
                // and dates that already have a task are left out. The overload without a map
                // passes null here.
                if (needUpdReceiptInfoMap != null) {
                    needUpdReceiptInfoMap.put(date, batchNo);
                }
                // Tasks are only added to the caller's list and nothing is saved here, so the
                // caller must persist them.
                newTaskList.add(newTask);
            }
        }
    }

    /**
     * Builds one unsaved task in its initial state, with createtime and modifytime set to the same
     * instant. custom_id is taken from the current RequestContext tenant id, not from the account
     * or any parameter.
     */
    DynamicObject buildReceiptTaskDynamicObject(DynamicObject bankVersion, DynamicObject bankLogin, DynamicObject accNo, String batchNo, Date transDate, int todaysFlag) {
        // 构造新任务
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject("receipt_download_task");
        dataEntity.set("bank_version", bankVersion);
        dataEntity.set("bank_login", bankLogin);
        dataEntity.set("acc_no", accNo);
        dataEntity.set("batch_no", batchNo);
        dataEntity.set("trans_date", transDate);
        Date date1 = new Date();
        dataEntity.set("createtime", date1);
        dataEntity.set("modifytime", date1);
        dataEntity.set("todays_flag", todaysFlag);
        // 刚生成的下载任务，设置为创建状态
        dataEntity.set("status", TaskStatusEnum.CREATE.getId());
        // 设置上传状态为未上传
        dataEntity.set("upload_flag", UploadTaskStatusEnum.UN_UPLOAD.getId());
        // 明细下载未执行
        dataEntity.set("detail_flag", DetailDownloadStatusEnum.UN_DOWNLOAD.getId());
        // 此处要加上custom_id
        dataEntity.set("custom_id", RequestContext.get().getTenantId());
        return dataEntity;
    }
}
