/*
 * Serves the paged form of the file receipt query. FileReceiptImpl hands it requests whose
 * subBizType is exactly "receiptPage". doBiz finds download tasks by bank version, customer and
 * date range, then loads one page of their details for the account, ordered by id. It filters and
 * deduplicates that page, and builds ReceiptInfo entries the same way the unpaged query does. The
 * response carries page number, size, total count and last-page flag. getFirstPageTag,
 * getNextPageTag and isLastPage let a caller walk pages with numeric string tags, stopping when a
 * response reports failure or its last page.
 */
package kd.ebg.receipt.business.receipt.query;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.model.data.PageRequest;
import kd.ebg.egf.common.model.data.Sort;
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
 * It has no state beyond the two beans that doBiz looks up.
 */
public class FileReceiptPage implements IReceiptPage {

    /**
     * Fetched from the Spring context on every doBiz call and null before the first one.
     */
    private DownloadListDetailRepository downloadListDetailRepository;
    private DownloadTaskService downloadTaskService;

    public FileReceiptPage() {
    }

    @Override
    public String getFirstPageTag() {
        // Page tags are one-based decimal strings.
        return "1";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // Parses the current tag and returns the next number, so "1" becomes "2". A non-numeric
        // tag throws NumberFormatException.
        Integer page = Integer.parseInt(pageTag);
        return ++page + "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        // The response is parsed as a Result wrapping a ReceiptResultPage.
        Result<ReceiptResultPage> resultSet = JSON.parseObject(rspStr, new TypeReference<Result<ReceiptResultPage>>() {
        }, new Feature[0]);
        // Any code other than "success" counts as the last page, so a failed page ends the walk
        // instead of requesting more.
        if (!"success".equals(resultSet.getCode())) {
            return true;
        }
        return resultSet.getData().isLastPage();
    }

    public ReceiptResponseEB doBiz(ReceiptRequest request) {
        this.downloadListDetailRepository = SpringContextUtil.getBean(DownloadListDetailRepository.class);
        this.downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        ReceiptResponseEB responseEB = new ReceiptResponseEB();
        String accNo = request.getAccNo();
        String bankVersionID = request.getHeader().getBankVersionID();
        LocalDate startDate = request.getStartDate();
        LocalDate endDate = request.getEndDate();
        String customID = EBContext.getContext().getCustomID();

        List<DownloadListDetail> details = new ArrayList(16);
        String fixedAccNo = accNo;

        // A page number of zero or less falls back to the first page.
        int page = request.getPageNum();
        if (page <= 0) {
            page = 1;
        }
        int pageSize = request.getPageSize();
        // A page size of zero or less falls back to 1000.
        if (pageSize <= 0) {
            pageSize = 1000;
        }

        // Tasks are selected without the account. The account is applied when details are paged.
        List<DownloadListTask> downloadListTasks = downloadTaskService
                .findBybankVersionAndCustomNoAndQueryDateBetweenOrderByFileNumDesc(bankVersionID, customID, startDate, endDate);

        // Maps each task id to its transaction date, used later to date each detail by its refid.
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

        List<DownloadListDetail> detailList;
        long totalElements;
        boolean lastPage;

        Sort sort = Sort.by(new Sort.Order[]{new Sort.Order(Sort.Direction.ASC, "id")});
        // PageRequest is zero-based while the request is one-based. Page 3 of size 50 becomes
        // index 2, which is rows 100 to 149 by ascending id.
        PageRequest pageRequest = PageRequest.of(page - 1, pageSize, sort);
        Page<DownloadListDetail> detailPage = this.downloadListDetailRepository.findByRefidInAndAccNoPage(refIDs, fixedAccNo, pageRequest);

        detailList = new ArrayList(16);
        // A page with null content contributes no details.
        if (detailPage.getContent() != null) {
            details.addAll(detailPage.getContent());
        }
        // The total and the last-page flag describe the raw page from the repository, before any
        // filtering below.
        totalElements = detailPage.getTotalElements();
        long totalPages = detailPage.getTotalPages();
        lastPage = detailPage.isLast();

        // Filtering and deduplication happen after paging. A page can therefore return fewer than
        // pageSize entries, and the same detail number can still appear on two different pages.
        for (DownloadListDetail detail : details) {
            if (isValid(detail.getDetailNo())) {
                detailList.add(detail);
            }
        }
        List<DownloadListDetail> newDetailList = new ArrayList(16);
        newDetailList.addAll(detailList);
        detailList.clear();
        // Keeps the first detail for each detail number within this page.
        detailList.addAll(removeRepeat(newDetailList));

        List<ReceiptInfo> bankReceiptInfos = new ArrayList(16);
        boolean isFileReceipt = RequestContextUtils.receiptFormatIsFile();
        if (Objects.nonNull(newDetailList)) {
            for (DownloadListDetail detail : detailList) {
                // Only successfully uploaded details are returned. A null upload flag would fail
                // on unboxing.
                if (detail.getUploadFlag().intValue() != UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                    continue;
                }
                ReceiptInfo info = new ReceiptInfo();
                if (isFileReceipt) {
                    info.setReceiptNo(detail.getDetailNo());
                    info.setFilePath(detail.getBankFilePath());
                    // Every detail was loaded by one of the task ids, so the map supplies its
                    // date. It is written as eight digits with no separators.
                    info.setTransDate(transDateMap.get(detail.getRefid()).format(DateTimeFormatter.BASIC_ISO_DATE));
                    info.setAccNo(request.getAccNo());
                    info.setAccName(EBContext.getContext().getBankAcnt().getAccName());
                    info.setBankName(EBContext.getContext().getBankAcnt().getBankName());
                    info.setExplanation(ResManager.loadKDString("文件类的回单，请查阅回单文件内容。", "FileReceiptPage_0", "ebg-receipt-business", new Object[0]));
                    // Replaces the context account's bank name with the detail's own.
                    info.setBankName(detail.getBankName());
                    info.setOppAccNo(detail.getOppAccNo());
                    info.setOppAccName(detail.getOppAccName());
                    info.setDebitAmount(detail.getDebitAmount());
                    info.setCreditAmount(detail.getCreditAmount());
                    info.setCurrency(detail.getCurrency());
                    info.setUseCn(detail.getUseCN());
                    String uploadFileName = detail.getUploadFileName();
                    if (!EBGStringUtils.isEmpty(uploadFileName)) {
                        info.setUploadFileName(uploadFileName);
                    }
                    info.setUploadFlag(detail.getUploadFlag());
                } else {
                    // Outside file format the entry is parsed wholly from the detail's ofdJson.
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

        }
        responseEB.setCompleteFlag(1);
        responseEB.setUserName("");
        // Echoes the page and size after their fallbacks, not the raw request values.
        responseEB.setPageNum(page);
        responseEB.setPageSize(pageSize);
        // The total is the repository's count of matching details, not the number of entries in
        // this response.
        responseEB.setTotalCount(totalElements);
        responseEB.setLastPage(lastPage);
        return responseEB;
    }

    /**
     * For detail numbers A, B, A it returns A, B. The input list is left unchanged.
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
     * Returns false when the trimmed number starts or ends with an underscore. Otherwise it checks
     * that the split parts number one more than the underscores; "X_Y" has 1 underscore and 2
     * parts.
     */
    private boolean isValid(String detailNo) {
        if ((detailNo.trim().endsWith("_")) || (detailNo.trim().startsWith("_"))) {
            return false;
        }
        String str = detailNo;
        int count = 0;
        int index = 0;
        // Counts underscores by cutting the string just after each one found.
        while ((index = str.indexOf("_")) != -1) {
            str = str.substring(index + 1);
            count++;
        }
        String[] params = detailNo.split("_");
        return params.length == count + 1;
    }
}
