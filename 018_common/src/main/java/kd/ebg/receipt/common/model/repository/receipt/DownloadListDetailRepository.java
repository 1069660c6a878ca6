/*
 * Stores and queries bank receipt detail rows of the receipt_detail entity through the platform's
 * business-data service helpers, and converts between platform DynamicObject records and
 * DownloadListDetail models. Every write goes through packDetailInfo, which copies model fields
 * onto a new or reloaded record and resolves the bank login, bank version and account references
 * through their own repositories. Reads load rows with one fixed property list and map each row
 * back through toReceiptDownloadListDetailInfo. Status, upload_flag, match_flag and refid are
 * written as strings, so filters pass those values as strings too. Several queries build an "in"
 * clause from identifier lists with packInOfStrByList.
 */
package kd.ebg.receipt.common.model.repository.receipt;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.model.bank.login.BankLoginKey;
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.model.data.PageImpl;
import kd.ebg.egf.common.model.data.Pageable;
import kd.ebg.egf.common.model.data.Sort;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component; its only fields are static constants, so one instance can
 * serve every caller.
 */
@Component
public class DownloadListDetailRepository {

    /**
     * Entity name used by the loads, saves and deletes below, including the record created in
     * packDetailInfo.
     */
    private static final String DETAILINFO_ENTITY = "receipt_detail";

    /**
     * Comma-separated property list passed to each load; dotted entries such as acc_no.number read
     * the number of the linked record, and the mapper reads them back under the same dotted keys.
     */
    private static final String SELECT_ALL_PROPERTIES = "bank_version.number,bank_login.number,acc_no.number,bank_file_path,file_name,upload_file_name,file_link,custom_id,complete_time,upload_time,detail_no,match_flag,detail_id,md5,query_flag,refid,upload_flag,upload_redo,upload_exp_msg,exp_msg,trans_date,status,modifytime,createtime,ofd_json,match_is_defect,match_defect_desc";

    public DownloadListDetailRepository() {

    }

    /**
     * Packs a brand-new record (createtime set, no id copied), saves it as a one-element batch and
     * maps the first saved record back, so callers should use the returned model rather than the
     * argument.
     */
    public DownloadListDetail save(DownloadListDetail downloadListDetail) {
        DynamicObject dynamicObject = packDetailInfo(null, downloadListDetail);
        DynamicObject[] resultArray = SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        return toReceiptDownloadListDetailInfo(resultArray[0]);
    }

    /**
     * Reloads the stored record by the model's id before packing, so fields that packDetailInfo
     * does not write keep their stored values, including createtime.
     */
    public void update(DownloadListDetail downloadListDetail) {
        DynamicObject dynamicObject = findOneById(downloadListDetail.getId());
        dynamicObject = packDetailInfo(dynamicObject, downloadListDetail);
        SaveServiceHelper.update(new DynamicObject[]{dynamicObject});
    }

    /**
     * Writes back a record the caller already holds, for example one loaded by selectById and
     * edited directly, without going through the model mapping.
     */
    public void update(DynamicObject dynamicObject) {
        SaveServiceHelper.update(new DynamicObject[]{dynamicObject});
    }

    /**
     * Does one load per detail and then a single batch update; array slot i holds the packed
     * record for list element i, so the batch keeps list order.
     */
    public void updateAll(List<DownloadListDetail> downloadListDetails) {
        DynamicObject[] dynamicObjects = new DynamicObject[downloadListDetails.size()];
        DynamicObject dynamicObject;
        // Each record is reloaded by id so unchanged stored fields survive, exactly as in the
        // single-item update.
        for (int i = 0; i < downloadListDetails.size(); i++) {
            DownloadListDetail detail = downloadListDetails.get(i);
            dynamicObject = findOneById(detail.getId());
            dynamicObject = packDetailInfo(dynamicObject, detail);
            dynamicObjects[i] = dynamicObject;
        }
        SaveServiceHelper.update(dynamicObjects);
    }

    /**
     * A null id is ignored; otherwise every row whose id equals it is deleted through a filter.
     */
    public void deleteById(Long id) {
        if (id != null) {
            QFilter filter = QFilter.of("id=?", id);
            DeleteServiceHelper.delete(DETAILINFO_ENTITY, filter.toArray());
        }
    }

    /**
     * Returns without any call for null or empty input; otherwise deletes by primary key using the
     * entity's metadata type.
     */
    public void deleteAllByIds(List<Long> ids) {
        if (ids == null || ids.size() == 0) {
            return;
        }

        IDataEntityType dt = EntityMetadataCache.getDataEntityType(DETAILINFO_ENTITY);
        DeleteServiceHelper.delete(dt, ids.toArray());
    }

    public void delete(DownloadListDetail downloadListDetail) {

    }

    /**
     * Returns the raw record rather than a model, so it can be edited and written back with
     * update(DynamicObject).
     */
    public DynamicObject selectById(Long id) {
        QFilter filter = new QFilter("id", "=", id);
        return BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
    }

    /**
     * refid and upload_flag are compared as strings, so both arguments are converted first;
     * uploadFlag must not be null because toString is called on it.
     */
    public DynamicObject[] findByTaskIdAndUploadFlag(long taskId, Long uploadFlag) {
        QFilter filter = QFilter.of("refid=? and upload_flag = ?", String.valueOf(taskId), uploadFlag.toString());
        return BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
    }

    /**
     * Null or empty input returns without saving; every element is packed as a new record with its
     * own createtime and saved in one batch, but unlike save the saved records are not mapped back
     * to the caller.
     */
    public void saveAll(List<DownloadListDetail> downloadListDetail) {
        if (downloadListDetail == null || downloadListDetail.size() == 0) {
            return;
        }

        DynamicObject[] dynamicObjects = new DynamicObject[downloadListDetail.size()];
        DynamicObject dynamicObject;
        for (int i = 0; i < downloadListDetail.size(); i++) {
            DownloadListDetail detail = downloadListDetail.get(i);
            dynamicObject = packDetailInfo(null, detail);
            dynamicObjects[i] = dynamicObject;
        }
        SaveServiceHelper.save(dynamicObjects);

    }

    /**
     * Maps the loaded record to a model, or returns null when the load finds nothing.
     */
    public DownloadListDetail findById(long id) {
        DynamicObject dynamicObject = findOneById(id);
        if (dynamicObject != null) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            return downloadListDetail;
        }
        return null;
    }

    /**
     * Loads one record by primary key with the full property list; the update paths and findById
     * build on it.
     */
    public DynamicObject findOneById(long id) {
        QFilter filter = QFilter.of("id=?", id);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES,
                filter.toArray());
        return dynamicObject;
    }

    /**
     * 根据批次号获取回单明细
     */
    public List<DownloadListDetail> findByRefid(Long refid) {
        // Initial capacity 16 is only a sizing hint; the list grows with the number of loaded
        // rows.
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        // refid is written into the filter text as a quoted string because it is stored as text,
        // e.g. refid 42 gives refid='42'; refid must not be null.
        QFilter filter = QFilter.of("refid='" + refid.toString() + "'");
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject
                : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }

    /**
     * Returns an empty list without querying when refid is null or empty; otherwise a row must
     * match both the refid list and the account number.
     */
    public List<DownloadListDetail> findByRefidInAndAccNo(List<Long> refid, String accNo) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        if (refid == null || refid.size() == 0) {
            return downloadListDetails;
        }
        // Identifiers become strings so packInOfStrByList can quote them, e.g. [7, 9] gives refid
        // in ('7','9').
        List<String> refidList = refid.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        QFilter filter = QFilter.of(this.packInOfStrByList("refid", refidList));
        QFilter filter1 = QFilter.of("acc_no.number=?", accNo);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter, filter1});
        for (DynamicObject dynamicObject
                : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }

        return downloadListDetails;
    }

    /**
     * Same as findByRefidInAndAccNo but without the account filter; null or empty refid returns an
     * empty list without querying.
     */
    public List<DownloadListDetail> findByRefids(List<Long> refid) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        if (refid == null || refid.size() == 0) {
            return downloadListDetails;
        }
        List<String> refidList = refid.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        QFilter filter = QFilter.of(this.packInOfStrByList("refid", refidList));
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter});
        for (DynamicObject dynamicObject
                : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }

        return downloadListDetails;
    }


    /**
     * 分页查询
     */
    public Page<DownloadListDetail> findByRefidInAndAccNoPage(List<Long> refid, String accNo, Pageable pageRequest) {
        PageImpl pageImpl = new PageImpl();
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        int page = pageRequest.getPageNumber();
        int pageSize = pageRequest.getPageSize();
        StringBuilder orderBy = new StringBuilder();
        Sort sort = pageRequest.getSort();
        // Sort orders are read up front; only their property names and directions are used below.
        List<Sort.Order> orders = sort.toList();
        // With no refids the method returns an empty PageImpl before any query is run.
        if (refid == null || refid.size() == 0) {
            return pageImpl;
        }
        // Joins each order as "property asc" or "property desc", with commas between and none
        // after the last; e.g. createtime descending then id ascending gives "createtime desc,id
        // asc", and no orders gives an empty string.
        for (int i = 0; i < orders.size(); i++) {
            if (i == orders.size() - 1) {
                if (orders.get(i).getDirection().isAscending()) {
                    orderBy.append(orders.get(i).getProperty()).append(" asc");
                } else {
                    orderBy.append(orders.get(i).getProperty()).append(" desc");
                }
            } else {
                if (orders.get(i).getDirection().isAscending()) {
                    orderBy.append(orders.get(i).getProperty()).append(" asc,");
                } else {
                    orderBy.append(orders.get(i).getProperty()).append(" desc,");
                }
            }
        }
        List<String> refidList = refid.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        QFilter filter = QFilter.of(this.packInOfStrByList("refid", refidList));
        QFilter filter1 = QFilter.of("acc_no.number=?", accNo);
        // Page number and page size are passed to the load unchanged, along with the order text
        // built above.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter, filter1}, orderBy.toString(), page, pageSize);
        // If the load returns null, the empty PageImpl created at the start is returned.
        if (dynamicObjects != null) {
            for (DynamicObject dynamicObject
                    : dynamicObjects) {
                DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
                downloadListDetails.add(downloadListDetail);
            }
            long total;
            // The total comes from a second query with the same two filters that selects only id,
            // so it counts every matching row, not just those on this page; try-with-resources
            // closes the DataSet.
            try (DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(), DETAILINFO_ENTITY, "id", new QFilter[]{filter, filter1}, "")) {
                total = ds.count("id", false);
            }
            // The page is built from this page's models, the original request and the overall
            // total.
            pageImpl = new PageImpl<>(downloadListDetails, pageRequest, total);
        }

        return pageImpl;
    }

    /**
     * Only rows whose status equals the FINISH id (compared as a string) are returned, further
     * limited to the given upload flags, e.g. [1, 2] gives upload_flag in ('1','2').
     */
    public List<DownloadListDetail> selectByUploadFlag(List<Integer> uploadFlags) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        QFilter filter = QFilter.of("status=?", String.valueOf(TaskStatusEnum.FINISH.getId()));
        List<String> uploads = uploadFlags.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        QFilter filter1 = QFilter.of(this.packInOfStrByList("upload_flag", uploads));
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter, filter1});
        for (DynamicObject dynamicObject
                : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }

    /**
     * Builds "field in ('a','b')" text: each value is wrapped in single quotes and inserted as
     * given, with a comma between values and none after the last; an empty list yields "field in
     * ()".
     */
    public String packInOfStrByList(String filed, List<String> arrayList) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(filed).append(" in (");
        // The index is compared with size minus one so the comma is added only between values.
        for (int i = 0; i < arrayList.size(); i++) {
            String str = arrayList.get(i);
            stringBuilder.append("'");
            stringBuilder.append(str);
            stringBuilder.append("'");
            if (i < arrayList.size() - 1) {
                stringBuilder.append(",");
            }
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    /**
     * refid is already a string here and is passed as the parameter directly; the upload flags
     * become a quoted in-list.
     */
    public List<DownloadListDetail> selectByRefidAndUploadFlag(String refid, List<Integer> uploadFlags) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        QFilter filter = QFilter.of("refid=?", refid);
        List<String> uploads = uploadFlags.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        QFilter filter1 = QFilter.of(this.packInOfStrByList("upload_flag", uploads));
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter, filter1});
        for (DynamicObject dynamicObject
                : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }

    /**
     * status is converted with String.valueOf because the stored status is text.
     */
    public List<DownloadListDetail> findByRefidAndStatus(String refid, Integer status) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        QFilter filter = QFilter.of("refid=? and status=?", refid, String.valueOf(status));
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject
                : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }

    /**
     * Bank version and bank login are matched by the number of the linked record, and trans_date
     * by the given LocalDate.
     */
    public List<DownloadListDetail> findByCustomIdAndBankVersionAndBankLoginIdAndTransDate(String customId, String bankVersionId, String bankLoginId, LocalDate transDate) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        QFilter filter = QFilter.of("custom_id=? and bank_version.number=? and bank_login.number=? and trans_date=?", customId, bankVersionId, bankLoginId, transDate);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject
                : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }

    /**
     * Builds the quoted refid in-list from refids and adds a status filter compared as a string;
     * both filters must match.
     */
    public List<DownloadListDetail> findByRefidInAndStatus(List<Long> refids, Integer status) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        List<String> refidList = refids.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        QFilter filter1 = QFilter.of(this.packInOfStrByList("refid", refidList));
        QFilter filter2 = new QFilter("status", "=", String.valueOf(status));
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter1, filter2});
        for (DynamicObject dynamicObject
                : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }

    /**
     * Loads at most one record by refid and file name; the mapper turns a null load result into a
     * null return.
     */
    public DownloadListDetail findByRefidAndFileName(Long refid, String file_name) {
        QFilter filter = QFilter.of("refid=? and file_name=?", refid.toString(), file_name);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
        return downloadListDetail;
    }

    /**
     * Matches a single transaction date together with customer and bank version number.
     */
    public List<DownloadListDetail> findByCustomIdAndBankVersionAndTransDate(String customId, String bankVersion, LocalDate transDate) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        QFilter filter = QFilter.of("custom_id=? and bank_version.number=? and trans_date=?", customId, bankVersion, transDate);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject
                : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }

    /**
     * 根据customID,bankVersion,transDate范围进行查询
     */
    public List<DownloadListDetail> findByCustomIdAndBankVersionAndBetweenTransDate(String customId, String bankVersion, LocalDate startTransDate, LocalDate endTransDate) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        QFilter filter = QFilter.of("custom_id=? and bank_version.number=? and trans_date >=? and trans_date <= ?", customId, bankVersion, startTransDate, endTransDate);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject
                : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }

    /**
     * 根据客户id和银行版本id在一段时间范围内查询回单明细
     */
    public List<DownloadListDetail> findBybankVersionAndCustomNoAndQueryDateBetweenOrderByFileNumDesc(String customId, String bankVersion, LocalDate startDate, LocalDate endDate) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        QFilter filter = QFilter.of("custom_id=? and bank_version.number=? and trans_date>=? and trans_date<= ?", customId, bankVersion, startDate, endDate);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject
                : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }

    /**
     * refid and status are converted to strings before filtering; both must be non-null because
     * toString is called on them.
     */
    public List<DownloadListDetail> findByRefidAndFileNameAndStatus(Long refid, String file_name, Integer t_status) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        QFilter filter = QFilter.of("refid=? and file_name=? and status=?", refid.toString(), file_name, t_status.toString());
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject
                : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }

    /**
     * status must be non-null because toString is called on it before filtering.
     */
    public List<DownloadListDetail> findByFileNameAndStatus(String file_name, Integer t_status) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        QFilter filter = QFilter.of("file_name=? and status=?", file_name, t_status.toString());
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject
                : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }

    /**
     * A null record maps to null, which lets the single-row finders pass a failed load straight
     * through.
     */
    private DownloadListDetail toReceiptDownloadListDetailInfo(DynamicObject dynamicObject) {
        if (dynamicObject == null) {
            return null;
        }

        DownloadListDetail info = new DownloadListDetail();
        info.setId(dynamicObject.getLong("id"));
        info.setAccNo(dynamicObject.getString("acc_no.number"));
        info.setBankLoginId(dynamicObject.getString("bank_login.number"));
        info.setBankVersionId(dynamicObject.getString("bank_version.number"));
        info.setBankFilePath(dynamicObject.getString("bank_file_path"));
        info.setFileName(dynamicObject.getString("file_name"));
        info.setUploadFileName(dynamicObject.getString("upload_file_name"));
        info.setFileLink(dynamicObject.getString("file_link"));
        info.setCustomNo(dynamicObject.getString("custom_id"));
        info.setDetailNo(dynamicObject.getString("detail_no"));
        info.setDetailId(dynamicObject.getString("detail_id"));
        info.setOfdJson(dynamicObject.getString("ofd_json"));
        info.setMatch_is_defect(dynamicObject.getString("match_is_defect"));
        info.setMatch_defect_desc(dynamicObject.getString("match_defect_desc"));
        info.setMd5(dynamicObject.getString("md5"));
        info.setUploadExpMsg(dynamicObject.getString("upload_exp_msg"));
        info.setExpmsg(dynamicObject.getString("exp_msg"));
        // Stored Date values are converted to LocalDateTime or LocalDate through LocalDateUtil.
        info.setCompleteTime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("complete_time")));
        info.setTransDate(LocalDateUtil.date2LocalDate(dynamicObject.getDate("trans_date")));
        // refid is read as a long here even though packDetailInfo writes it as text.
        info.setRefid(dynamicObject.getLong("refid"));
        info.setModifytime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("modifytime")));
        info.setCreatetime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("createtime")));

        // The numeric flags are stored as strings and are parsed only when non-empty, otherwise
        // the model field is left unset; text that is not an integer makes Integer.parseInt throw
        // NumberFormatException.
        String matchFlag = dynamicObject.getString("match_flag");
        if (!EBGStringUtils.isEmpty(matchFlag)) {
            info.setMatchFlag(Integer.parseInt(matchFlag));
        }
        String status = dynamicObject.getString("status");
        if (!EBGStringUtils.isEmpty(status)) {
            info.setStatus(Integer.parseInt(status));
        }
        String uploadFlag = dynamicObject.getString("upload_flag");
        if (!EBGStringUtils.isEmpty(uploadFlag)) {
            info.setUploadFlag(Integer.parseInt(uploadFlag));
        }
        String redo = dynamicObject.getString("upload_redo");
        if (!EBGStringUtils.isEmpty(redo)) {
            info.setUploadRedo(Integer.parseInt(redo));
        }
        return info;
    }


    /**
     * A null record means insert: a new record is created and stamped with createtime; otherwise
     * the model's id is set on the loaded record. modifytime is reset to now in both cases.
     */
    private DynamicObject packDetailInfo(DynamicObject dynamicObject, DownloadListDetail info) {
        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(DETAILINFO_ENTITY);
            dynamicObject.set("createtime", new Date());
        } else {
            dynamicObject.set("id", info.getId());
        }
        // Model LocalDateTime and LocalDate values are converted back to Date for storage.
        dynamicObject.set("complete_time", LocalDateUtil.localDateTime2Date(info.getCompleteTime()));
        dynamicObject.set("modifytime", new Date());
        dynamicObject.set("exp_msg", info.getExpmsg());
        dynamicObject.set("bank_file_path", info.getBankFilePath());
        dynamicObject.set("file_name", info.getFileName());
        dynamicObject.set("upload_file_name", info.getUploadFileName());
        dynamicObject.set("file_link", info.getFileLink());
        dynamicObject.set("custom_id", info.getCustomNo());
        dynamicObject.set("detail_no", info.getDetailNo());
        // match_flag, refid, upload_flag and status are written with toString, so the model must
        // have these set before save or update or a NullPointerException is thrown.
        dynamicObject.set("match_flag", info.getMatchFlag().toString());
        dynamicObject.set("detail_id", info.getDetailId());
        dynamicObject.set("md5", info.getMd5());
        dynamicObject.set("query_flag", info.getQueryFlag());
        dynamicObject.set("refid", info.getRefid().toString());
        dynamicObject.set("upload_flag", info.getUploadFlag().toString());
        dynamicObject.set("upload_redo", info.getUploadRedo());
        dynamicObject.set("upload_exp_msg", info.getUploadExpMsg());
        dynamicObject.set("exp_msg", info.getExpmsg());
        Date transDate = LocalDateUtil.localDate2Date(info.getTransDate());
        dynamicObject.set("trans_date", transDate);
        dynamicObject.set("status", info.getStatus().toString());
        dynamicObject.set("ofd_json", info.getOfdJson());
        dynamicObject.set("match_is_defect", info.getMatch_is_defect());
        dynamicObject.set("match_defect_desc", info.getMatch_defect_desc());

        //直接通过网银信息档案repo的方法来获取dynamicObject
        BankLoginRepository bankLoginRepository = BankLoginRepository.getInstance();
        // The bank login is found by login id together with the customer number, and the loaded
        // record is stored as the reference.
        BankLoginKey bankLoginKey = new BankLoginKey();
        bankLoginKey.setBankLoginId(info.getBankLoginId());
        bankLoginKey.setCustomId(info.getCustomNo());
        DynamicObject bankLogin = bankLoginRepository.findDynamicByIdAndCustomId(bankLoginKey);
        dynamicObject.set("bank_login", bankLogin);

        BankVersionRepository bankVersionRepository = BankVersionRepository.getInstance();
        // The bank version reference is resolved from the model's version id through its
        // repository.
        DynamicObject bankVersion = bankVersionRepository.loadDynamicObjectByBankVersionID(info.getBankVersionId());
        dynamicObject.set("bank_version", bankVersion);


        BankAcntRepository bankAcntRepository = BankAcntRepository.getInstance();
        // The account reference is resolved by account number together with the customer number.
        DynamicObject bankAcct = bankAcntRepository.findDataByAccNoAndCustomId(info.getAccNo(), info.getCustomNo());
        dynamicObject.set("acc_no", bankAcct);

        return dynamicObject;
    }

    /**
     * 将custom_id为accountID的明细改为newAccountID
     *
     * @param accountID
     * @param newAccountID
     */
    public void update(String accountID, String newAccountID) {
        // Calls the String overload of findOneById, which loads every row whose custom_id equals
        // accountID; each is changed in memory and all are written in one batch update.
        String customeID = accountID;
        DynamicObject[] dynamicObject = findOneById(customeID);
        for (
                DynamicObject dynamicObject1 : dynamicObject) {
            dynamicObject1.set("custom_id", newAccountID);
        }
        SaveServiceHelper.update(dynamicObject);
    }

    /**
     * Despite the name, this overload filters on custom_id and returns every matching record, not
     * one.
     */
    public DynamicObject[] findOneById(String customID) {
        QFilter filter = QFilter.of("custom_id=?", customID);
        DynamicObject[] dynamicObject = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObject;
    }

    /**
     * Looks up a single record whose detail_no equals receiptNo and returns the raw record.
     */
    public DynamicObject selectByReceiptNo(String receiptNo) {
        QFilter filter = new QFilter("detail_no", "=", receiptNo);
        return BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
    }

}
