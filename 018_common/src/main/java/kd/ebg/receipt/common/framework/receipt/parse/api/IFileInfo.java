/*
 * Values that a parser reads from a receipt file name: account, date, receipt number, split
 * separator and bank version.
 */
package kd.ebg.receipt.common.framework.receipt.parse.api;

import java.time.LocalDate;

public interface IFileInfo {

	String getAccNo();

	LocalDate getDate();

	String getReceiptNo();

	String getFileSplit();

	String getBankVersion();

	/**
	 * These three defaults return the literal "e" unless they are overridden.
	 */
	default String getAmount(){
		return "e";
	}

	default String getCdFlag(){
		return "e";
	}

	default String getOppAccNo(){
		return "e";
	}
}
