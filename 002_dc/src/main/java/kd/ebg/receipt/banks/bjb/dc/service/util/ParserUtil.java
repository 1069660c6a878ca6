/*
 * Reads the opRep element of a bank reply into a BankResponse, using retCode as the response code
 * and errMsg as the message.
 */
package kd.ebg.receipt.banks.bjb.dc.service.util;

import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class ParserUtil {

	/**
	 * 解析response
	 */
	public static BankResponse parserRep(Element root) {

		Element req = JDomUtils.getChildElementNotNull(root, "opRep");
		String retCode = JDomUtils.getChildTextNotNull(req, "retCode");
		String msg = JDomUtils.getChildText(req, "errMsg");

		BankResponse bankResponse = new BankResponse();
		bankResponse.setResponseCode(retCode);
		// A missing errMsg gives an empty message instead of null.
		bankResponse.setResponseMessage(BjbUtils.getNullDefault(msg, ""));

		return bankResponse;
	}
}
