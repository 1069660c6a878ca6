/*
 * Serves one page of file-type reconciliation statement entries for an account and date range.
 * doBiz first looks up the download tasks whose transaction dates fall between the request's start
 * and end dates and collects their ids. It then pages through the detail rows tied to those ids
 * and the account, sorted by id ascending. Details uploaded successfully become ReceiptInfo
 * entries carrying the file path, the owning task's transaction date, and the account and bank
 * names from the EBContext bank account. The page-tag methods drive a caller's loop: tags start at
 * "1", each next tag adds one, and isLastPage stops on a non-success Result code or the page's own
 * last flag.
 */
package kd.ebg.receipt.business.receipt.query;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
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
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadListDetailRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class FileReconciliationPage implements IReceiptPage {

    /**
     * Both fields are fetched from the Spring context at the start of each doBiz call rather than
     * at construction, so they hold the beans of the latest call.
     */
    private ReconciliationDownloadListDetailRepository reconciliationDownloadListDetailRepository;
    private ReconciliationDownloadTaskService reconciliationDownloadTaskService;

    @Override
    public String getFirstPageTag() {
        // Page tags are one-based decimal strings; "1" matches the page doBiz falls back to when
        // the request page is zero or negative.
        return "1";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // Throws NumberFormatException if pageTag is not a decimal integer; the response text is
        // not consulted, so "3" becomes "4".
        Integer page = Integer.parseInt(pageTag);
        page++;
        return page.toString();
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        // Parses the raw response as a Result wrapping a ReceiptResultPage; any code other than
        // "success" ends paging so a failed response does not keep requesting further pages.
        Result<ReceiptResultPage> resultSet = JSON.parseObject(rspStr, new TypeReference<Result<ReceiptResultPage>>() {
        });
        if (!Result.CODE_SUCCESS.equals(resultSet.getCode()))
            return true;
        // On success, the page object's own last-page flag decides whether another request
        // follows.
        return resultSet.getData().isLastPage();
    }

    public ReceiptResponseEB doBiz(ReceiptRequest request) {
        reconciliationDownloadListDetailRepository = SpringContextUtil.getBean(ReconciliationDownloadListDetailRepository.class);
        reconciliationDownloadTaskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
        ReceiptResponseEB responseEB = new ReceiptResponseEB();
        String accNo = request.getAccNo();
        String bankVersionID = request.getHeader().getBankVersionID();
        LocalDate startDate = request.getStartDate();
        LocalDate endDate = request.getEndDate();
        EBContext.getContext().getCustomID();
        String fixedAccNo = accNo;

        // Page numbers are one-based here; zero or negative falls back to the first page, and a
        // non-positive size falls back to 1000 rows.
        int page = request.getPageNum();
        if (page <= 0)
            page = 1;
        int pageSize = request.getPageSize();
        if (pageSize <= 0)
            pageSize = 1000;

        // Tasks are matched on the request's account number as given, whereas the balance
        // reconciliation variants blank it for banks that do not reconcile by account.
        List<ReconciliationInfo> downloadListTasks = reconciliationDownloadTaskService.findByAccNoAndBankVersionIDAndTransDateBetween(fixedAccNo, bankVersionID, null, startDate, endDate);

        // Maps each task id to its transaction date so every detail row can later be stamped with
        // the date of the task it belongs to, found through its refid.
        Map<Long, LocalDate> transDateMap = Maps.newHashMapWithExpectedSize(8);
        List<Long> refIDs = new ArrayList(16);
        for (ReconciliationInfo info : downloadListTasks) {
            ReceiptResult result = new ReceiptResult();
            result.setCompleteFlas(1);
            result.setTransDate(info.getTransDate());
            result.setRefID(info.getId());
            refIDs.add(info.getId());
            transDateMap.put(info.getId(), info.getTransDate());
        }
        Sort sort = Sort.by(new Sort.Order(Sort.Direction.ASC, "id"));
        // PageRequest takes a zero-based index, so page 1 becomes index 0 and page 3 becomes index
        // 2.
        PageRequest pageRequest = PageRequest.of(page - 1, pageSize, sort);
        Page<ReconciliationDetail> detailPage = reconciliationDownloadListDetailRepository.findByRefidInAndAccNoPage(refIDs, fixedAccNo, pageRequest);
        List<ReconciliationDetail> detailList = new ArrayList<>(16);
        if (detailPage.getContent() != null)
            detailList.addAll(detailPage.getContent());
        // The total and last flag describe the whole repository query before the upload filter
        // below, so the returned list can be shorter than the page size while totalCount still
        // counts the skipped rows.
        long totalElements = detailPage.getTotalElements();
        boolean lastPage = detailPage.isLast();
        List<ReceiptInfo> bankReceiptInfos = new ArrayList<>(16);
        if (Objects.nonNull(detailList)) {
            for (ReconciliationDetail detail : detailList) {
                // Details whose file was not uploaded successfully are left out of the response.
                if (detail.getUploadFlag().intValue() != UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                    continue;
                }
                ReceiptInfo info = new ReceiptInfo();
                info.setFilePath(detail.getBankFilePath());
                // BASIC_ISO_DATE renders eight digits, year then month then day, with no
                // separators.
                info.setTransDate(transDateMap.get(detail.getRefid()).format(DateTimeFormatter.BASIC_ISO_DATE));
                info.setAccNo(request.getAccNo());
                // 账户名称通过初始化时获取银行账号信息中获取
                info.setAccName(EBContext.getContext().getBankAcnt().getAccName());
                // 开户行名称通过初始化时获取银行账号信息中获取
                info.setBankName(EBContext.getContext().getBankAcnt().getBankName());
                info.setExplanation(ResManager.loadKDString("文件类的对账单，请查阅对账单文件内容。", "FileReconciliationPage_0", "ebg-receipt-business", new Object[0]));
                String uploadFileName = detail.getUploadFileName();
                // Empty upload file names are left unset instead of being copied onto the entry.
                if (!EBGStringUtils.isEmpty(uploadFileName)) {
                    info.setUploadFileName(uploadFileName);
                }
                info.setUploadFlag(detail.getUploadFlag());
                bankReceiptInfos.add(info);
            }
        }
        responseEB.setReceiptInfos(bankReceiptInfos);
        // File-type results carry no download server or user details, so these are blank, and the
        // file and complete flags are both set to 1.
        responseEB.setTcpUrl("");
        responseEB.setFileServerUrl("");
        responseEB.setUserName("");
        responseEB.setFileFlag(1);
        responseEB.setCompleteFlag(1);
        responseEB.setUserName("");
        // Echoes the normalised page and size, not the raw request values.
        responseEB.setPageNum(page);
        responseEB.setPageSize(pageSize);
        responseEB.setTotalCount(totalElements);
        responseEB.setLastPage(lastPage);
        return responseEB;
    }
}
