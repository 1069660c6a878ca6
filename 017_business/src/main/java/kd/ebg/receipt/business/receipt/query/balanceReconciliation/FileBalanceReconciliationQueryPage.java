/*
 * Returns one page of downloaded balance reconciliation statement files for an account, protocol
 * number and date range. doBiz normalises page and size, finds the download tasks in the date
 * range, and pages through their details filtered by task ids, account and protocol number, sorted
 * by id ascending. Successfully uploaded details become BalanceReconciliationDetail entries, and
 * the response carries the page number, size, total and last flag from the repository page. The
 * page-tag methods let a caller loop: tags start at "1", step by one, and paging stops on a
 * non-success Result code or the page's own last flag.
 */
package kd.ebg.receipt.business.receipt.query.balanceReconciliation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.model.data.PageRequest;
import kd.ebg.egf.common.model.data.Sort;
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryRequest;
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryResponseEB;
import kd.ebg.receipt.business.receipt.query.IBalanceReconciliationPage;
import kd.ebg.receipt.business.receipt.query.ReceiptResult;
import kd.ebg.receipt.business.receipt.query.ReceiptResultPage;
import kd.ebg.receipt.business.receipt.query.Result;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.BalanceReconciliationDetail;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadListDetailRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class FileBalanceReconciliationQueryPage implements IBalanceReconciliationPage {

    /**
     * Both fields are fetched from the Spring context on each doBiz call, not at construction.
     */
    private ReconciliationDownloadListDetailRepository reconciliationDownloadListDetailRepository;
    private ReconciliationDownloadTaskService reconciliationDownloadTaskService;

    @Override
    public String getFirstPageTag() {
        return "1";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // Throws NumberFormatException for a non-numeric tag; the response text is not consulted,
        // so "7" becomes "8".
        Integer page = Integer.parseInt(pageTag);
        page++;
        return page.toString();
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        // Any code other than "success" stops paging so a failed response does not keep requesting
        // pages.
        Result<ReceiptResultPage> resultSet = JSON.parseObject(rspStr, new TypeReference<Result<ReceiptResultPage>>() {
        });
        if (!Result.CODE_SUCCESS.equals(resultSet.getCode()))
            return true;
        // On success, the page object's own last-page flag decides whether another request
        // follows.
        return resultSet.getData().isLastPage();
    }

    public BalanceReconciliationQueryResponseEB doBiz(BalanceReconciliationQueryRequest request) {
        reconciliationDownloadListDetailRepository = SpringContextUtil.getBean(ReconciliationDownloadListDetailRepository.class);
        reconciliationDownloadTaskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
        BalanceReconciliationQueryResponseEB responseEB = new BalanceReconciliationQueryResponseEB();
        String accNo = request.getAccNo();
        String bankVersionID = request.getHeader().getBankVersionID();
        LocalDate startDate = request.getStartDate();
        LocalDate endDate = request.getEndDate();
        // 非按账号对账的银行使用空账号查询
        String fixedAccNo = accNo;
        // The blanked value is also what each returned entry reports as its accNo, so such banks
        // see an empty account number in the response.
        if (!RequestContextUtils.isAccNoOfReconciliationByBank(bankVersionID)) {
            fixedAccNo = "";
        }
        String reconciliationProtocolNo = request.getReconciliationProtocolNo();
        // One-based page; zero or negative becomes 1, and a non-positive size becomes 1000.
        int page = request.getPageNum();
        if (page <= 0)
            page = 1;
        int pageSize = request.getPageSize();
        if (pageSize <= 0)
            pageSize = 1000;

        List<ReconciliationInfo> downloadListTasks = reconciliationDownloadTaskService.findByAccNoAndBankVersionIDAndTransDateBetween(fixedAccNo, bankVersionID, null, startDate, endDate);

        List<Long> refIDs = new ArrayList(16);
        for (ReconciliationInfo info : downloadListTasks) {
            ReceiptResult result = new ReceiptResult();
            result.setCompleteFlas(1);
            result.setTransDate(info.getTransDate());
            result.setRefID(info.getId());
            refIDs.add(info.getId());
        }
        Sort sort = Sort.by(new Sort.Order(Sort.Direction.ASC, "id"));
        // Converts to the zero-based index PageRequest takes, so page 1 asks for index 0 and page
        // 4 for index 3.
        PageRequest pageRequest = PageRequest.of(page - 1, pageSize, sort);
        // Filters by account and protocol number as well as by task ids, ordered by id so
        // consecutive pages do not overlap.
        Page<ReconciliationDetail> detailPage = reconciliationDownloadListDetailRepository.findByRefidInAndAccNoAndProtocolNoPage(refIDs, fixedAccNo, reconciliationProtocolNo, pageRequest);
        List<ReconciliationDetail> detailList = new ArrayList<>(16);
        if (detailPage.getContent() != null)
            detailList.addAll(detailPage.getContent());
        // Total and last flag describe the repository query before the upload filter, so
        // totalCount can exceed the entries actually returned across all pages.
        long totalElements = detailPage.getTotalElements();
        boolean lastPage = detailPage.isLast();
        List<BalanceReconciliationDetail> bankReceiptInfos = new ArrayList<>(16);
        if (Objects.nonNull(detailList)) {
            for (ReconciliationDetail detail : detailList) {
                // Details whose file was not uploaded successfully are left out of the page.
                if (detail.getUploadFlag().intValue() != UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                    continue;
                }
                BalanceReconciliationDetail info = new BalanceReconciliationDetail();
                info.setFilePath(detail.getBankFilePath());
                info.setAccNo(fixedAccNo);
                info.setReconciliationNo(detail.getReconciliationNo());
                info.setReconciliationProtocolNo(detail.getReconciliationProtocolNo());
                info.setReconciliationYearMonth(detail.getYearMonth());
                info.setExplanation(ResManager.loadKDString("文件类的对账单，请查阅对账单文件内容。", "FileBalanceReconciliationQueryPage_0", "ebg-receipt-business", new Object[0]));
                String uploadFileName = detail.getUploadFileName();
                // Empty upload file names are left unset instead of being copied.
                if (!EBGStringUtils.isEmpty(uploadFileName)) {
                    info.setUploadFileName(uploadFileName);
                }
                info.setUploadFlag(detail.getUploadFlag());
                bankReceiptInfos.add(info);
            }
        }
        responseEB.setDetails(bankReceiptInfos);
        responseEB.setFileFlag(1);
        responseEB.setCompleteFlag(1);
        // Reports the normalised page and size so a caller sees what was actually queried rather
        // than its raw input.
        responseEB.setPageNum(page);
        responseEB.setPageSize(pageSize);
        responseEB.setTotalCount(totalElements);
        responseEB.setLastPage(lastPage);
        return responseEB;
    }
}
