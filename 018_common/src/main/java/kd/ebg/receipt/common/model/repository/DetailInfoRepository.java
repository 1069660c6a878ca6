/*
 * Loads the bank transaction details of one account and bank version over an inclusive date range,
 * and turns each stored row into a DetailInfo. The public finder builds the query, loads the rows
 * with the full column list and hands each row to transDetailInfo. transDetailInfo copies the
 * columns one by one, scales money fields to two decimals and parses the stored date and time
 * strings with DTFactoryUtil. The result is a list in load order, empty when nothing matches.
 */
package kd.ebg.receipt.common.model.repository;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.utils.DTFactoryUtil;
import kd.ebg.receipt.common.model.DetailInfo;

import org.springframework.stereotype.Component;

@Component
public class DetailInfoRepository {

	private static final String DETAILINFO_ENTITY = "aqap_bd_detailinfo";

	private static final String SELECT_ALL_PROPERTIES = "id,acc_name,acc_no,acc_type,agent_acc_bank_name,"
			+ "agent_acc_name,agent_acc_no,available_balance,balance,bank_login_id,bank_name,bank_version_id,biz_ref_no,"
			+ "bus_type,credit_amount,currency,custom_id,debit_amount,explanation,impl_class_name,insert_time,is_history,"
			+ "kd_flag,opp_acc_name,opp_acc_no,opp_bank_name,pay_detail_seq_id,receipt_no,serial_no,sort_id,trans_date,"
			+ "trans_time,trans_type,unique_seq,update_time,use_cn,vouh_no,reversed1,reversed2,reversed3,reversed4,"
			+ "reversed_biz_field,reversed_sys_field,transfer_charge";

	public List<DetailInfo> findByAccNoAndBankVersionIDAndTransDateBetween(String accNo, String bankVersionID,
			LocalDate startDate, LocalDate endDate) {
		List<DetailInfo> detailInfoList = new ArrayList<>(16);
		// Both date bounds are inclusive, so startDate equal to endDate selects a single day; rows
		// whose enable is not '1' or whose is_key_repeat is '1' are left out.
		QFilter filter = QFilter.of(
				"acc_no=? and bank_version_id=? and " + "trans_date>=? and trans_date<=? and enable='1' and is_key_repeat!='1'",
				new Object[] { accNo, bankVersionID, startDate, endDate });
		// enable='1'过滤掉无效数据
		DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES,
				filter.toArray());
		// The null check lets the method return an empty list instead of throwing.
		if (dynamicObjects != null) {
			for (int i = 0; i < dynamicObjects.length; i++) {
				detailInfoList.add(this.transDetailInfo(dynamicObjects[i]));
			}
		}
		return detailInfoList;
	}

	/**
	 * 将DynamicObject转换成detailInfo
	 *
	 * @param dynamicObject
	 * @return detailInfo
	 */
	private DetailInfo transDetailInfo(DynamicObject dynamicObject) {
		DetailInfo detailInfo = new DetailInfo();
		detailInfo.setId(dynamicObject.getString("id"));
		detailInfo.setAccNo(dynamicObject.getString("acc_no"));
		detailInfo.setAccName(dynamicObject.getString("acc_name"));
		detailInfo.setAccType(dynamicObject.getString("acc_type"));
		detailInfo.setAgentAccBankName(dynamicObject.getString("agent_acc_bank_name"));
		detailInfo.setAgentAccName(dynamicObject.getString("agent_acc_name"));
		detailInfo.setAgentAccNo(dynamicObject.getString("agent_acc_no"));
		// setScale(2) without a rounding mode turns 1.5 into 1.50 but throws ArithmeticException
		// for a value such as 1.005 that needs more places; a null amount fails with
		// NullPointerException before that.
		detailInfo.setAvailableBalance(dynamicObject.getBigDecimal("available_balance").setScale(2));
		detailInfo.setBalance(dynamicObject.getBigDecimal("balance").setScale(2));
		detailInfo.setBankLoginID(dynamicObject.getString("bank_login_id"));
		detailInfo.setBankName(dynamicObject.getString("bank_name"));
		detailInfo.setBankVersionID(dynamicObject.getString("bank_version_id"));
		detailInfo.setBizRefNo(dynamicObject.getString("biz_ref_no"));
		detailInfo.setBusType(dynamicObject.getString("bus_type"));
		detailInfo.setCreditAmount(dynamicObject.getBigDecimal("credit_amount").setScale(2));
		detailInfo.setCurrency(dynamicObject.getString("currency"));
		detailInfo.setCustomID(dynamicObject.getString("custom_id"));
		detailInfo.setDebitAmount(dynamicObject.getBigDecimal("debit_amount").setScale(2));
		detailInfo.setExplanation(dynamicObject.getString("explanation"));
		detailInfo.setImplClassName(dynamicObject.getString("impl_class_name"));
		// Dates and times are read as strings and parsed by DTFactoryUtil rather than fetched as
		// date values.
		detailInfo.setInsertTime(DTFactoryUtil.parseDateTime(dynamicObject.getString("insert_time")));
		// Always set to false; the is_history column is not consulted.
		detailInfo.setHistory(false);
		detailInfo.setKdFlag(dynamicObject.getString("kd_flag"));
		detailInfo.setOppAccName(dynamicObject.getString("opp_acc_name"));
		detailInfo.setOppAccNo(dynamicObject.getString("opp_acc_no"));
		detailInfo.setOppBankName(dynamicObject.getString("opp_bank_name"));
		detailInfo.setPayBankDetailSeqID(dynamicObject.getString("pay_detail_seq_id"));
		detailInfo.setReceiptNo(dynamicObject.getString("receipt_no"));
		// serial_no is parsed as an int, so a null, blank or non-numeric value throws
		// NumberFormatException and aborts the whole list.
		detailInfo.setSerialNo(Integer.parseInt(dynamicObject.getString("serial_no")));
		detailInfo.setSortID(dynamicObject.getString("sort_id"));
		detailInfo.setTransDate(DTFactoryUtil.parseDate(dynamicObject.getString("trans_date")));
		detailInfo.setTransTime(DTFactoryUtil.parseDateTime(dynamicObject.getString("trans_time")));
		detailInfo.setTransType(dynamicObject.getString("trans_type"));
		detailInfo.setUniqueSeq(dynamicObject.getString("unique_seq"));
		detailInfo.setUpdateTime(DTFactoryUtil.parseDateTime(dynamicObject.getString("update_time")));
		detailInfo.setUseCN(dynamicObject.getString("use_cn"));
		// Scaled the same way as the other amounts, with the same failure on extra decimal places
		// or null.
		detailInfo.setTransferCharge(dynamicObject.getBigDecimal("transfer_charge").setScale(2));
		detailInfo.setVouhNo(dynamicObject.getString("vouh_no"));
		detailInfo.setReversed1(dynamicObject.getString("reversed1"));
		detailInfo.setReversed2(dynamicObject.getString("reversed2"));
		detailInfo.setReversed3(dynamicObject.getString("reversed3"));
		detailInfo.setReversed4(dynamicObject.getString("reversed4"));
		detailInfo.setReversedBizField(dynamicObject.getString("reversed_biz_field"));
		detailInfo.setReversedSysField(dynamicObject.getString("reversed_sys_field"));
		return detailInfo;
	}

}
