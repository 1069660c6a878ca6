/*
 * Recovers receipt fields from downloaded PDF file names by splitting them on "-", the same
 * separator that createFileName and createFileNameByNewApi use to build them. Two values depend on
 * whether push mode is on for the current bank login, which is read from CCBCCIPCommConfig on
 * every call: the position of the receipt number and whether an amount is read at all. The
 * debit/credit flag is read only when BankBusinessConfig reports the new API.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.banks.ccb.ccip.BankBusinessConfig;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

/**
 *
 * {@link CCBCCIPFileParser}
 * 建行轧差逐笔获取回单文件解析类
 *
 */
public class CCBCCIPFileParser extends AbstractFileParser {

	private static final String FILE_SEPERATOR = "-";

	@Override
	public String getAccNo() {
		return "e";
	}
	@Override
	public LocalDate getDate() {
		return LocalDate.now();
	}

	/**
	 * Returns the index of the first split part that is exactly 8 characters long, taken as the
	 * yyyyMMdd date. If no part matches, it falls back to 2. For
	 * "20180830-20180830000000034972.pdf" the first part matches, so it returns 0.
	 */
	public int getDateIndex() {
		int len = getFileSplitLength();
		int dateIndex = 2;
		for (int i = 0; i < len; i++) {
			if (getParsedString(i).length() == 8) {
				try {
					dateIndex = i;
					break;
				} catch (Exception e) {
					continue;
				}
			}
		}

		return dateIndex;
	}

	/**
	 * 回单编号
	 * 建行轧差逐笔回单pdf文件名称的构成日期-回单编号【-金额】，如:20180830-20180830000000034972.pdf。
	 */
	@Override
	public String getReceiptNo() {
		//推送模式下回单编号位于日期之后
		String receiptNo = getParsedString(1);
		// The setting is looked up again on each call, so a change to the login's config applies
		// to the next parse.
		String bankLoginId = EBContext.getContext().getBankLoginID();
		boolean isPushed = EBConfigBuilder.getInstance()
				.buildConfig(CCBCCIPCommConfig.class, bankLoginId)
				.getCcipPushMode().equals("true") ? true : false;
		if(isPushed){
			int dataIndex = getDateIndex();
			// In push mode the receipt number is the part right after the date. With the date at
			// index 0, that is index 1.
			return getParsedString(dataIndex + 1);
		}else{
			return receiptNo;
		}
	}

	/**
	 * 金额
	 */
	@Override
	public String getAmount() {
		String bankLoginId = EBContext.getContext().getBankLoginID();
		boolean isPushed = EBConfigBuilder.getInstance()
				.buildConfig(CCBCCIPCommConfig.class, bankLoginId)
				.getCcipPushMode().equals("true") ? true : false;
		if(isPushed) {
			// Push-mode names carry no amount, so the fixed "e" is returned.
			return "e";
		}else{
			// Old-API names follow date-receiptNo-amount, which puts the amount at index 2.
			String amount = getParsedString(2);
			return amount;
		}
	}

	@Override
	public String getCdFlag() {
		String cdFlag = "e";
		if (BankBusinessConfig.isUserNewApi()) {
			// New-API names follow date-logNo-amount-tradeDetailId-dbtCrDrcCd, which puts the
			// debit/credit code at index 4.
			cdFlag = getParsedString(4);
		}
		return cdFlag;
	}

	@Override
	public String getFileSplit() {
		return FILE_SEPERATOR;
	}

	@Override
	public String getBankVersion() {
		return "CCB_CCIP";
	}

	/**
	 * 创建文件名--兼容老api
	 */
	public static String createFileName(String accNo, LocalDate transDate, String receiptNo, String amount) {
		StringBuilder sb = new StringBuilder();
		// Example: for 2018-08-30, receipt "R1" and amount "12.50", this builds
		// "20180830-R1-12.50.pdf".
		sb.append(transDate.format(DateTimeFormatter.BASIC_ISO_DATE)).append(FILE_SEPERATOR).append(receiptNo).append(FILE_SEPERATOR).append(amount).append(".pdf");
		return sb.toString();
	}

	/**
	 * 创建文件名--兼容新api
	 */
	public static String createFileNameByNewApi(String accNo, LocalDate transDate, String amount, String logNo, String tradeDetailId, String dbtCrDrcCd) {
		StringBuilder sb = new StringBuilder();
		// The field order here fixes the indexes the getters read: amount is at 2 and dbtCrDrcCd
		// is at 4.
		sb.append(transDate.format(DateTimeFormatter.BASIC_ISO_DATE)).append(FILE_SEPERATOR).append(logNo).append(FILE_SEPERATOR).append(amount).append(FILE_SEPERATOR).append(tradeDetailId).append(FILE_SEPERATOR).append(dbtCrDrcCd).append(".pdf");
		return sb.toString();
	}
}
