/*
 * Answers receipt queries from records already downloaded to the platform instead of calling a
 * bank. doBiz finds the download tasks for the bank version, the current customer and the date
 * range. It then loads those tasks' details for the requested account and drops details whose
 * number is malformed or repeated. Each remaining detail that uploaded successfully becomes a
 * ReceiptInfo. In file format that entry is built field by field; otherwise it is parsed from the
 * detail's stored ofdJson. The paged subtype goes to FileReceiptPage.
 */
package kd.ebg.receipt.business.receipt.query;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.data.Sort;
import kd.ebg.receipt.business.receipt.atom.IReceipt;
import kd.ebg.receipt.business.receipt.bank.ReceiptInfo;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.repository.receipt.DownloadListDetailRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * needLock reports false, and match accepts both receipt and receiptPage requests.
 */
public class FileReceiptImpl implements IReceipt {
    /**
     * Neither bean is injected: doBiz fetches both from the Spring context on each call, so they
     * stay null until the first doBiz runs.
     */
    private DownloadListDetailRepository downloadListDetailRepository;
    private DownloadTaskService downloadTaskService;

    @Override
    public boolean needLock() {
        return false;
    }

    public String getDeveloper() {
        return "Robin";
    }

    public String getBizCode() {
        return "EBGFileReceipt";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("通过银企平台回单程序获取文件回单索引", "FileReceiptImpl_0", "ebg-receipt-business", new Object[0]);
    }

    @Override
    public ReceiptResponseEB doBiz(ReceiptRequest request) {
        // The comparison is case-sensitive. Only the exact value "receiptPage" is paged; every
        // other matched request gets all its details in one response.
        if ("receiptPage".equals(request.getHeader().getSubBizType())) {
            return new FileReceiptPage().doBiz(request);
        }
        ReceiptResponseEB responseEB = new ReceiptResponseEB();

        // These beans must be fetched before the task and detail queries below.
        this.downloadListDetailRepository = SpringContextUtil.getBean(DownloadListDetailRepository.class);
        this.downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        String accNo = request.getAccNo();
        String bankVersionID = request.getHeader().getBankVersionID();
        LocalDate startDate = request.getStartDate();
        LocalDate endDate = request.getEndDate();
        // The customer comes from the current EBContext, not from the request.
        String customID = EBContext.getContext().getCustomID();
        // The account number is matched exactly as received.
        String fixedAccNo = accNo;
        // Tasks are chosen without regard to the account. The account filter is applied only when
        // details are loaded.
        List<DownloadListTask> downloadListTasks = downloadTaskService
                .findBybankVersionAndCustomNoAndQueryDateBetweenOrderByFileNumDesc(
                        bankVersionID, customID, startDate, endDate);
        List<DownloadListDetail> detailList = new ArrayList(16);
        // Maps each task id to its transaction date. A detail, linked to its task by refid, then
        // takes that task's date.
        Map<Long, LocalDate> transDateMap = Maps.newHashMapWithExpectedSize(8);
        List<Long> refIDs = new ArrayList(16);
        for (DownloadListTask info : downloadListTasks) {
            ReceiptResult result = new ReceiptResult();
            result.setCompleteFlas(1);
            result.setTransDate(info.getTransDate());
            result.setRefID(info.getId());
            refIDs.add(info.getId());
            transDateMap.put(info.getId(), info.getTransDate());
        }
        Sort sort = Sort.by(new Sort.Order[]{new Sort.Order(Sort.Direction.ASC, "id")});
        // Loads only details whose refid is one of the collected task ids and whose account equals
        // fixedAccNo.
        List<DownloadListDetail> downloadListDetails = downloadListDetailRepository.findByRefidInAndAccNo(refIDs, fixedAccNo);
        for (DownloadListDetail detail : downloadListDetails) {
            // isValid needs a non-null detail number, because it calls trim on it.
            if (isValid(detail.getDetailNo())) {
                detailList.add(detail);
            }
        }
        // Keeps the isValid-filtered list in newDetailList, then refills detailList with the
        // deduplicated copy.
        List<DownloadListDetail> newDetailList = new ArrayList(16);
        newDetailList.addAll(detailList);
        detailList.clear();
        detailList.addAll(removeRepeat(newDetailList));

        List<ReceiptInfo> bankReceiptInfos = new ArrayList(16);
        boolean isFileReceipt = RequestContextUtils.receiptFormatIsFile();
        // Deduplication never empties a non-empty list, so this size test matches testing
        // detailList.
        if (newDetailList.size() > 0) {
            for (DownloadListDetail detail : detailList) {
                // Only details uploaded successfully are returned. getUploadFlag must not be null,
                // because intValue unboxes it.
                if (detail.getUploadFlag().intValue() != UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                    continue;
                }
                ReceiptInfo info = new ReceiptInfo();
                if (isFileReceipt) {
                    info.setReceiptNo(detail.getDetailNo());
                    info.setFilePath(detail.getBankFilePath());
                    // The lookup finds a date because every detail was loaded by one of these task
                    // ids. BASIC_ISO_DATE writes eight digits, year then month then day, with no
                    // separators.
                    info.setTransDate(transDateMap.get(detail.getRefid()).format(DateTimeFormatter.BASIC_ISO_DATE));
                    info.setAccNo(request.getAccNo());
                    info.setAccName(EBContext.getContext().getBankAcnt().getAccName());
                    info.setBankName(EBContext.getContext().getBankAcnt().getBankName());
                    info.setExplanation(ResManager.loadKDString("文件类的回单，请查阅回单文件内容。", "FileReceiptImpl_1", "ebg-receipt-business", new Object[0]));
                    // Replaces the bank name taken from the context account with the one stored on
                    // the detail.
                    info.setBankName(detail.getBankName());
                    info.setOppAccNo(detail.getOppAccNo());
                    info.setOppAccName(detail.getOppAccName());
                    info.setDebitAmount(detail.getDebitAmount());
                    info.setCreditAmount(detail.getCreditAmount());
                    info.setCurrency(detail.getCurrency());
                    info.setUseCn(detail.getUseCN());
                    String uploadFileName = detail.getUploadFileName();
                    // An empty or missing upload file name leaves ReceiptInfo's own default
                    // unchanged.
                    if (!EBGStringUtils.isEmpty(uploadFileName)) {
                        info.setUploadFileName(uploadFileName);
                    }
                    info.setUploadFlag(detail.getUploadFlag());
                } else {
                    // In non-file format the whole entry comes from the detail's ofdJson, and the
                    // new ReceiptInfo above is discarded.
                    info = JSONObject.parseObject(detail.getOfdJson(), ReceiptInfo.class);
                }
                bankReceiptInfos.add(info);
            }
        }
        responseEB.setReceiptInfos(bankReceiptInfos);
        responseEB.setTcpUrl("");
        responseEB.setFileServerUrl("");
        responseEB.setUserName("");
        if (isFileReceipt) {
            responseEB.setFileFlag(1);
        } else {
            responseEB.setFileFlag(0);
            responseEB.setCompleteFlag(0);
        }

        responseEB.setCompleteFlag(1);
        responseEB.setUserName("");
        // The total counts only what survived filtering, deduplication and the upload check.
        responseEB.setTotalCount(bankReceiptInfos.size());
        return responseEB;
    }

    @Override
    public boolean match(ReceiptRequest receiptRequest) {
        // Case-insensitive on either bizType or subBizType. "ReceiptPage" is matched here, but
        // doBiz's exact test sends it down the unpaged path.
        boolean result =
                ("receipt".equalsIgnoreCase(receiptRequest.getHeader().getBizType())) || ("receiptPage".equalsIgnoreCase(receiptRequest.getHeader().getBizType())) || ("receipt".equalsIgnoreCase(receiptRequest.getHeader().getSubBizType())) || ("receiptPage".equalsIgnoreCase(receiptRequest.getHeader().getSubBizType()));
        return result;
    }

    /**
     * Keeps the first detail for each detail number. It works on a copy, so the list passed in is
     * not changed. For numbers A, B, A the result is A, B. For a later repeat, List.remove(Object)
     * drops the first element of the copy equal to it.
     */
    public List<DownloadListDetail> removeRepeat(List<DownloadListDetail> receiptDetails) {
        List<DownloadListDetail> newReceiptDatails = new ArrayList(16);
        newReceiptDatails.addAll(receiptDetails);
        List<String> detailNoList = new ArrayList(16);
        for (DownloadListDetail receiptDetail : receiptDetails) {
            if (detailNoList.contains(receiptDetail.getDetailNo())) {
                newReceiptDatails.remove(receiptDetail);
            } else {
                detailNoList.add(receiptDetail.getDetailNo());
            }
        }
        return newReceiptDatails;
    }

    /**
     * Rejects a number whose trimmed form starts or ends with an underscore. Otherwise it compares
     * the underscore count with the number of parts split produces. For "A_B_C" there are 2
     * underscores and 3 parts, so it is accepted.
     */
    private boolean isValid(String detailNo) {
        if ((detailNo.trim().endsWith("_")) || (detailNo.trim().startsWith("_"))) {
            return false;
        }
        String str = detailNo;
        int count = 0;
        int index = 0;
        // Each pass cuts the string just after the next underscore, so count ends as the number of
        // underscores.
        while ((index = str.indexOf("_")) != -1) {
            str = str.substring(index + 1);
            count++;
        }
        String[] params = detailNo.split("_");
        return params.length == count + 1;
    }

    /**
     * A null input returns null. A trimmed length of 19 returns the untrimmed input. A length of
     * 21 drops the first two characters, giving 19. Any other length keeps the last 15 characters:
     * an 18-character number loses its first 3, and one of 15 or fewer is returned whole after
     * trimming.
     */
    public static String fixAccNoTo15Or19(String accNo) {
        String retAccNo = null;
        if (null != accNo) {
            String str2 = accNo.trim();

            if (str2.length() == 19) {
                retAccNo = accNo;
            } else {
                if (str2.length() == 21) {
                    retAccNo = str2.substring(2);
                } else {
                    retAccNo = getLastNString(str2, 15);
                }
            }
        }
        return retAccNo;
    }

    /**
     * Returns the last count characters, or the whole string when it is no longer than count.
     */
    private static String getLastNString(String accNo, int count) {
        String str = accNo;
        if (accNo.length() > count) {

            int i = accNo.length() - count;
            str =
                    accNo.substring(i);
        }
        return str;
    }
}
