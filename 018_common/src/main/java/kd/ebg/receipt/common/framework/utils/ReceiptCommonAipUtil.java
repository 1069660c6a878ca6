/*
 * Keeps the receipt-download bookkeeping for one customer and bank version in step with the data.
 * It works out which receipt accounts still need a download task for a date, and it creates or
 * refreshes the per-day summary record under a distributed lock. It also rematches receipts that
 * uploaded but failed to match against transaction details. The rematch path starts in
 * againInstallReceiptNo. That method rebuilds each receipt's match number from stored JSON, or
 * from a fresh parse through installReceiptJsonByFileName. It then groups receipts by account and
 * date and looks each one up in the map built by selectDetailNoByAccNoAndTransDate. Services are
 * fetched from singletons or the Spring context on every call, and the logger is the only field.
 */
package kd.ebg.receipt.common.framework.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.lock.DistributedAccessManager;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.framework.service.bank.BankVersionService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.match.MatchRule;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.parse.FileParserRegister;
import kd.ebg.receipt.common.framework.receipt.parse.api.IFileInfo;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoService;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.DetailSyncRecord;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.receipt.EBCReceiptInfo;
import kd.ebg.receipt.common.model.receipt.ReceiptJson;
import kd.ebg.receipt.common.model.repository.DetailInfoRepository;
import kd.ebg.receipt.common.model.repository.DetailSyncRecordRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class ReceiptCommonAipUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptCommonAipUtil.class);

    public BankVersionService getBankVersionService() {
        return BankVersionService.getInstance();
    }

    public BankLoginService getBankLoginService() {
        return BankLoginService.getInstance();
    }

    public DownloadTaskService getDownloadTaskService() {
        return SpringContextUtil.getBean(DownloadTaskService.class);
    }

    public DownloadListDetailService getDownloadListDetailService() {
        return SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    public BankAcntService getBankAcntService() {
        return BankAcntService.getInstance();
    }

    /**
     * Starts from the accounts with reconciliation enabled for the version and login, and keeps
     * only those with receipts. It then drops any account that already has a download task for
     * this customer and date, matched by account number. Example: receipt accounts A, B and C,
     * with a task already present for B, return A and C.
     */
    public List<BankAcnt> getNeedCreateTaskBankAcntList(String bankVersionId, String bankLoginId, LocalDate transDate) {
        String customID = EBContext.getContext().getCustomID();
        List<BankAcnt> bankAcntList = this.getBankAcntService()
                .findByBankVersionIdAndBankLoginIdAndHasReconciliation(bankVersionId, bankLoginId, true);
        List<BankAcnt> receiptAccountList = bankAcntList.stream().filter(item -> item.getHasReceipt()).collect(Collectors.toList());

        // For these two bank versions the existing-task filter is skipped, so every receipt
        // account is returned even when tasks already exist.
        if (bankVersionId.equals("CCB_DC") || bankVersionId.equals("ICBC_CMP")) {
            return receiptAccountList;
        }
        List<DownloadListTask> receiptDownloadTaskEntityList = getDownloadTaskService()
                .findByBankVersionIDAndTransDateAndCustomId(bankVersionId, transDate, customID);
        // Matching is by account number alone; the bank login is not part of the comparison.
        List<String> exitTaskOfbankAcntList = receiptDownloadTaskEntityList.stream().map(item -> item.getAccNo())
                .collect(Collectors.toList());
        List<BankAcnt> needCreateTaskBankAcntList = receiptAccountList.stream()
                .filter(item -> !exitTaskOfbankAcntList.contains(item.getAccNo())).collect(Collectors.toList());
        return needCreateTaskBankAcntList;
    }

    /**
     * Queries a single-day range and keeps only the tasks of the current context's customer. It
     * returns the first in the order the service returned them, or null when none remain.
     */
    public DownloadListTask getTaskByAccNoAndTransDate(String accNo, String bankVersionId, LocalDate transDate) {
        String customID = EBContext.getContext().getCustomID();
        List<DownloadListTask> downloadListTasks = getDownloadTaskService()
                .findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionId, transDate, transDate);
        List<DownloadListTask> resultList = downloadListTasks.stream().filter(item -> item.getCustomNo().equals(customID))
                .collect(Collectors.toList());
        if (resultList.size() > 0) {
            return resultList.get(0);
        }
        return null;
    }

    /**
     * Passes false, so a newly created summary record starts with a task count of zero.
     */
    public static void handleReceiptInfo(String customId, String bankVersionId, String requestSeqID, LocalDate transDate) {
        handleReceiptInfo(customId, bankVersionId, requestSeqID, transDate, false);
    }

    /**
     * 处理回单账户与批次的数据
     *
     * @param updTaskNum 是否更新任务数量
     */
    public static void handleReceiptInfo(String customId, String bankVersionId, String requestSeqID, LocalDate transDate,
                                         boolean updTaskNum) {
        BankAcntService bankAcntService = BankAcntService.getInstance();
        // The count is read before the lock is taken and is written into the record whether it is
        // new or existing.
        int receiptAcntCount = bankAcntService.selectReceiptAcntCountByCustomIdAndBankVersion(customId, bankVersionId);
        //判断回单信息是否存在，不存在即添加回单账户与批次封装
        EBCReceiptInfoService ebcReceiptInfoService = SpringContextUtil.getBean(EBCReceiptInfoService.class);
        DownloadTaskService receiptDownloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);

        DistributedAccessManager distributedReceiptAccessManager = SpringContextUtil.getBean(DistributedAccessManager.class);

        // If no lock manager bean is available the method throws. If the manager returns no
        // access, the method returns without touching the record.
        if (distributedReceiptAccessManager != null) {
            // The bank version ID is passed as both the second and the third key part. This scopes
            // the lock to the customer and version, distinct from the updateReceiptNo key used by
            // againInstallReceiptNo.
            FEPAccess access = distributedReceiptAccessManager.getAccess(customId, bankVersionId, bankVersionId);
            if (Objects.nonNull(access)) {
                // The lookup and the save or update happen while the lock is held. Two callers
                // therefore can't both see no record and both create one for the same customer,
                // date and version.
                access.lock();
                try {
                EBCReceiptInfo ebcReceiptInfo = ebcReceiptInfoService.findByCustomIdAndTransDateAndBankVersionId(customId, transDate, bankVersionId);
                // A new record takes the request sequence ID as its batch number and starts with a
                // file count of 0 and a completion flag of 0.
                if (ebcReceiptInfo == null) {
                    ebcReceiptInfo = new EBCReceiptInfo();
                    ebcReceiptInfo.setBatchNo(requestSeqID);
                    ebcReceiptInfo.setEbcTransDate(transDate);
                    ebcReceiptInfo.setBankVersionId(bankVersionId);
                    ebcReceiptInfo.setReceiptAcntNum(receiptAcntCount);

                    if (updTaskNum) {
                        List<DownloadListTask> existTask = receiptDownloadTaskService.findByBankVersionIDAndTransDateAndCustomId(bankVersionId, transDate, customId);
                        // A null task list counts as zero tasks.
                        ebcReceiptInfo.setTaskNum(Objects.nonNull(existTask) ? existTask.size() : 0);
                    } else {
                        ebcReceiptInfo.setTaskNum(0);
                    }

                    ebcReceiptInfo.setFileNum(0);
                    ebcReceiptInfo.setCustomNo(customId);
                    ebcReceiptInfo.setModifytime(LocalDateTime.now());
                    ebcReceiptInfo.setCompeletedFlag(0);
                    ebcReceiptInfoService.save(ebcReceiptInfo);
                } else {
                    // For an existing record the account count and modify time are always
                    // refreshed, and the batch number is kept. Task count, completion flag and
                    // file count change only when the task query returns a non-null list.
                    ebcReceiptInfo.setReceiptAcntNum(receiptAcntCount);
                    ebcReceiptInfo.setModifytime(LocalDateTime.now());
                    DownloadListDetailService downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
                    List<DownloadListTask> existTask = receiptDownloadTaskService.
                            findByBankVersionIDAndTransDateAndCustomId(bankVersionId, transDate, customId);

                    // 更新任务数量
                    if (existTask != null) {
                        ebcReceiptInfo.setTaskNum(existTask.size());
                        // 所有任务都已完成时才设置完成标识
                        List<DownloadListTask> finishTaskList = existTask.stream().
                                filter(o -> o.getStatus().intValue() == TaskStatusEnum.FINISH.getId()).collect(Collectors.toList());
                        // The flag is 1 only when every task has FINISH status. For example, 3
                        // tasks with 2 finished give 0. An empty task list gives 0 finished out of
                        // 0, so the flag becomes 1.
                        if (finishTaskList.size() != existTask.size()) {
                            ebcReceiptInfo.setCompeletedFlag(0);
                        } else {
                            ebcReceiptInfo.setCompeletedFlag(1);
                        }
                        List<DownloadListDetail> downloadListDetails = downloadListDetailService
                                .findByCustomIdAndBankVersionAndTransDate(customId, bankVersionId, transDate);
                        // The file count is the number of download detail rows for this customer,
                        // version and date.
                        ebcReceiptInfo.setFileNum(downloadListDetails.size());
                    }
                    ebcReceiptInfoService.update(ebcReceiptInfo);
                }
                } finally {
                    // Releasing in finally frees the lock even when a service call throws.
                    access.release();
                }
            }
        } else {
            throw new ReceiptException(ResManager.loadKDString("修改回单信息-获取回单分布式锁失败", "ReceiptCommonAipUtil_0", "ebg-receipt-common", new Object[0]));
        }
    }
    /**
     * 根据客户号和交易日期查询交易明细同步记录，用来判定某一天某一个客户号是否已经同步了交易明细
     */
    public static boolean isPullRecordByCustomIdTransDateAndAccNo(String customID, LocalDate transDate, String accNo) {
        // Any exception is logged and reported as false, so a failed lookup is treated the same as
        // no sync record.
        try {
            DetailSyncRecordRepository detailSyncRecordRepository = SpringContextUtil.getBean(DetailSyncRecordRepository.class);
            List<DetailSyncRecord> records = detailSyncRecordRepository.findByCustomIDAndAccNoAndSyncDateBetween(customID, accNo, transDate, transDate);
            // The range is a single day; one record or more means the account was synced that day.
            return records.size() > 0;
        } catch (Exception e) {
            logger.info("查询交易明细同步记录异常：{}", e.getMessage());
            logger.error("查询交易明细同步记录异常：", e);
            return false;
        }
    }

    /**
     * 重新安装回单编号
     */
    public void againInstallReceiptNo(String bankVersion) {
        // Only bank versions whose receipt format is a file are processed; for the others the
        // method returns immediately.
        if(!RequestContextUtils.receiptFormatIsFile(bankVersion)){
            return;
        }
        EBCReceiptInfoJsonService receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
        // The request context's tenant ID serves as the customer ID for every query and for the
        // lock key.
        String customId = RequestContext.get().getTenantId();
        //获取最近3个月的交易明细
        LocalDate startTransDate = LocalDate.now().minusMonths(3);
        LocalDate endTransDate = LocalDate.now().minusDays(1);

        DistributedAccessManager distributedReceiptAccessManager = SpringContextUtil.getBean(DistributedAccessManager.class);

        if (distributedReceiptAccessManager != null) {
            // 回单编号锁key updateReceiptNo
            FEPAccess access = distributedReceiptAccessManager.getAccess(customId, bankVersion, "updateReceiptNo");
            if (Objects.nonNull(access)) {
                // The lock is taken inside the try, so any exception thrown during lookup, parsing
                // or updates is logged by the catch below. Processing stops at that point; rows
                // already updated stay updated, and the finally still releases the lock.
                try {
                    access.lock();

                    // 获取未勾对的回单编号(上传成功，匹配失败，获取回单报文)
                    List<DownloadListDetail> downloadListDetailList = this.getDownloadListDetailService()
                            .findByCustomIdAndBankVersionAndBetweenTransDate(customId,bankVersion, startTransDate, endTransDate);
                    // Only receipts that uploaded successfully, failed matching and have FINISH
                    // status are rematched.
                    List<DownloadListDetail> needHandReceiptList = downloadListDetailList.stream().filter(
                            o -> o.getUploadFlag().intValue() == UploadStatusEnum.UPLOAD_SUCCESS.getId()
                                    && o.getMatchFlag().intValue() == MatchStatusEnum.FAIL.getId()
                                    && o.getStatus().intValue() == TaskStatusEnum.FINISH.getId())
                            .collect(Collectors.toList());

                    // 获取该集合下涉及到数据按 账户和交易日期分组
                    Map<String, List<DownloadListDetail>> receiptListGroupByAccAndTransDateMap = Maps.newHashMapWithExpectedSize(
                            16);
                    for (DownloadListDetail detail : needHandReceiptList) {
                        String accNo = detail.getAccNo();
                        LocalDate transDate = detail.getTransDate();
                        String dateStr = LocalDateUtil.formatDate(transDate);
                        // The key joins the raw account number and the formatted date with a
                        // hyphen. The second loop splits it apart again to run one
                        // transaction-detail query per group.
                        String key = String.format("%s-%s", accNo, dateStr);
                        // A fresh list is replaced by the existing group when the key is already
                        // present. The put below then stores the same list again or registers the
                        // new one.
                        List<DownloadListDetail> receiptListGroupList = new ArrayList<>(16);
                        if (receiptListGroupByAccAndTransDateMap.containsKey(key)) {
                            receiptListGroupList = receiptListGroupByAccAndTransDateMap.get(key);
                        }
                        // 更新回单编号，查询当前的回单编号，查询原始报文,解析出回单编号
                        long fid = detail.getId();
                        String fileName = detail.getFileName();
                        // The stored receipt JSON is preferred. Only when it is absent or empty is
                        // the JSON rebuilt by parsing the receipt file.
                        ReceiptJson receiptInfoJson = receiptInfoJsonService.findByDetailId(fid);
                        // 获取最新的回单json
                        String receiptJson = "";
                        if(receiptInfoJson != null){
                            receiptJson = receiptInfoJson.getJson();
                        }
                        // 如果回单json为空，尝试再次解析回单获取回单json
                        if(StringUtils.isEmpty(receiptJson)){
                            receiptJson = this.installReceiptJsonByFileName(bankVersion,fileName,accNo,transDate);
                        }
                        // 农业银行账号要特殊处理
                        String fixAccount = accNo;
                        // For ABC_DC the account is normalized only for building the match number;
                        // the grouping key keeps the raw account.
                        if(Objects.equals(bankVersion,"ABC_DC")){
                            fixAccount = ReceiptCommonAipUtil.fixAccNoTo15Or19(fixAccount);
                        }
                        // 根据回单匹配规则，解析出回单匹配编号
                        String detailNo = MatchRule.getInstance()
                                .getReceiptMatchNo(fixAccount, LocalDateUtil.formatDate(transDate), receiptJson);
                        // 更新回单的匹配编号
                        detail.setDetailNo(detailNo);
                        // The new match number is set only in memory here. It reaches storage only
                        // if the receipt matches below, because update is called only in that
                        // branch.
                        receiptListGroupList.add(detail);
                        receiptListGroupByAccAndTransDateMap.put(key, receiptListGroupList);
                    }

                    // 遍历分组，更新回单编号
                    for (Map.Entry<String, List<DownloadListDetail>> entry : receiptListGroupByAccAndTransDateMap.entrySet()) {
                        String key = entry.getKey();
                        List<DownloadListDetail> detailList = entry.getValue();
                        if (StringUtils.isNotEmpty(key)) {
                            //key的结构是accNo-transDate
                            String[] strings = key.split("-");
                            // A key that does not split into exactly two parts is skipped, so its
                            // receipts stay unmatched.
                            if (strings.length == 2) {
                                String accNo = strings[0];
                                String transDateStr = strings[1];
                                LocalDate transDate = LocalDateUtil.parserDate(transDateStr);
                                // The map is keyed by the transaction detail's receipt number,
                                // which the receipt's match number must equal exactly.
                                Map<String, DetailInfo> detailInfoMap = this
                                        .selectDetailNoByAccNoAndTransDate(accNo, bankVersion, transDate);
                                // 这是单组数据，需要根据交易明细数据和回单数据进行匹配
                                for (DownloadListDetail detail : detailList) {
                                    String detailNo = detail.getDetailNo();
                                    // On a match the receipt records the detail's ID and the
                                    // success flag and is persisted. Then both stored JSON
                                    // payloads are deleted: the receipt's, and the transaction
                                    // detail's, whose string ID is parsed to a long.
                                    if (detailInfoMap.containsKey(detailNo)) {
                                        // 有一个匹配上则说明这个回单匹配成功了
                                        DetailInfo detailInfo = detailInfoMap.get(detailNo);
                                        detail.setDetailId(detailInfo
                                                .getId());    // TRANS_DETAIL_ID 设置为所匹配的交易明细的ID,方便后续查找
                                        detail.setMatchFlag(MatchStatusEnum.SUCCESS.getId());    // 匹配成功标识
                                        getDownloadListDetailService().update(detail);
                                        logger.info(
                                                "修改匹配规则-回单记录id:{}-accNo:{}-回单日期：{} 匹配交易明细成功 删除回单报文",
                                                detail.getId(), detail.getAccNo(), detail.getTransDate());
                                        // 删除当前的报文信息
                                        receiptInfoJsonService.deleteByDetailId(detail.getId());
                                        logger.info(
                                                "修改匹配规则-明细记录id:{}-accNo:{}-交易日期：{} 匹配交易明细成功 删除交易明细报文", detailInfo.getId(),
                                                detail.getAccNo(), detail.getTransDate());
                                        // 获取原来的交易明细报文删除
                                        receiptInfoJsonService.deleteByDetailId(Long.parseLong(detailInfo.getId()));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // The catch covers everything inside the try, not only the lock call.
                    logger.error("获取更新回单匹配码分布式锁失败"+e.getMessage(), e);
                } finally {
                    access.release();
                }
            }
        }
    }

    /**
     * 根据回单文件解析的信息组装回单json
     */
    public String installReceiptJsonByFileName(String bankVersion,String fileName,String accNo,LocalDate transDate) {
        // The parser is chosen by bank version and file name. The parsed fields go under the first
        // six keys of the default match-rule key array, in the order own account, opposite
        // account, date, amount, debit/credit flag and receipt number.
        FileParserRegister fileParserRegister = SpringContextUtil.getBean(FileParserRegister.class);
        IFileInfo iFileInfo = fileParserRegister.getFileInfo(bankVersion, fileName);
        String transDateStr = LocalDateUtil.formatDate(transDate);
        String amount = iFileInfo.getAmount();
        String cdFlag = iFileInfo.getCdFlag();
        String receiptNo = iFileInfo.getReceiptNo();
        String oppAccNo = iFileInfo.getOppAccNo();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0], accNo);// 我方账号
        jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], oppAccNo);// 对方账号
        jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2], transDateStr);// 交易日期
        jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3], amount);// 交易金额
        jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4], cdFlag);//借贷标识
        jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5], receiptNo);// 回单编号
        return jsonObject.toJSONString();
    }


    /**
     * 19位账号原样返回，21位账号去掉前两位，其余取后15位
     *
     */
    public static String fixAccNoTo15Or19(String accNo) {
        // Null input returns null. A length of 19 after trimming returns the untrimmed original. A
        // length of 21 returns the trimmed value minus its first two characters, so 21 characters
        // become 19. Any other length returns the last 15 trimmed characters: 18 characters give
        // their last 15, and 10 characters come back unchanged.
        String retAccNo = null;
        if (null != accNo) {
            String str2 = accNo.trim();
            if (str2.length() == 19) {
                retAccNo = accNo;
            } else if (str2.length() == 21) {
                // 21位账号去掉前两位
                retAccNo = str2.substring(2);
            } else {
                //截取后15位
                retAccNo = getLastNString(str2, 15);
            }
        }
        return retAccNo;
    }
    /**
     * Returns the last count characters, or the whole string when it is no longer than count. For
     * example, length 18 with count 15 cuts at index 3.
     */
    private static String getLastNString(String accNo, int count) {
        String str = accNo;
        if (accNo.length() > count) {
            int i = accNo.length() - count;
            str = accNo.substring(i);
        }
        return str;
    }

    /**
     * 根据账号，版本号，以及回单日期，查找交易明细
     */
    public Map<String, DetailInfo> selectDetailNoByAccNoAndTransDate(String accNo, String bankVersionId,
                                                                     LocalDate transDate) {
        // Runs a single-day query and keys each transaction detail by its receipt number.
        DetailInfoRepository detailInfoRepository = SpringContextUtil.getBean(DetailInfoRepository.class);
        List<DetailInfo> detailInfoList = detailInfoRepository
                .findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionId, transDate, transDate);
        Map<String, DetailInfo> detailInfoMap = Maps.newHashMapWithExpectedSize(detailInfoList.size());
        // Details sharing a receipt number overwrite one another, so the last one in the list
        // wins.
        detailInfoList.forEach(o -> detailInfoMap.put(o.getReceiptNo(), o));
        return detailInfoMap;
    }
}
