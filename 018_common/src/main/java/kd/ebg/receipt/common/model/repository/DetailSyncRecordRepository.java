/*
 * Loads the detail sync records for one customer and account whose sync dates fall in an inclusive
 * range, converting each row into a DetailSyncRecord; the list is empty, never null, when no row
 * matches.
 */
package kd.ebg.receipt.common.model.repository;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.utils.DTFactoryUtil;
import kd.ebg.receipt.common.model.DetailSyncRecord;

import org.springframework.stereotype.Component;

@Component
public class DetailSyncRecordRepository {
	/**
	 * Package-private, so other classes in this package can reuse the entity name and field list.
	 */
	static final String DETAIL_SYNC_RECORD_ENTITY = "aqap_detail_sync_record";
	static final String SELECT_PROPERTIES = "id,createtime,modifytime,acc_no,custom_id,detail_count,sync_date";

	public List<DetailSyncRecord> findByCustomIDAndAccNoAndSyncDateBetween(String customID, String accNo,
			LocalDate syncDateStart, LocalDate syncDateEnd) {
		List<DetailSyncRecord> detailSyncRecordList = new ArrayList<>(16);
		// Both bounds are inclusive: a range from a date to itself returns that day's records.
		QFilter filter = QFilter.of("custom_id=? and acc_no=? and sync_date>=? and sync_date<=?",
				new Object[] { customID, accNo, syncDateStart, syncDateEnd });
		DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAIL_SYNC_RECORD_ENTITY, SELECT_PROPERTIES,
				filter.toArray());
		if (dynamicObjects != null) {
			for(int i = 0 ; i < dynamicObjects.length ; i++) {
				detailSyncRecordList.add(this.transDetailSyncRecord(dynamicObjects[i]));
			}
		}
		return detailSyncRecordList;
	}

	private DetailSyncRecord transDetailSyncRecord(DynamicObject dynamicObject) {
		DetailSyncRecord detailSyncRecord = new DetailSyncRecord();
		detailSyncRecord.setId(dynamicObject.getString("id"));
		detailSyncRecord.setAccNo(dynamicObject.getString("acc_no"));
		detailSyncRecord.setCustomID(dynamicObject.getString("custom_id"));
		// createtime and modifytime map to insertTime and updateTime on the model.
		LocalDateTime insertTime = DTFactoryUtil.parseDateTime(dynamicObject.getString("createtime"));
		detailSyncRecord.setInsertTime(insertTime);
		LocalDateTime updateTime = DTFactoryUtil.parseDateTime(dynamicObject.getString("modifytime"));
		detailSyncRecord.setUpdateTime(updateTime);
		LocalDate syncDate = DTFactoryUtil.parseDate(dynamicObject.getString("sync_date"));
		detailSyncRecord.setSyncDate(syncDate);
		// detail_count is read directly as an int rather than parsed from a string like the dates.
		detailSyncRecord.setDetailCount(dynamicObject.getInt("detail_count"));
		return detailSyncRecord;
	}
}
