/*
 * Builds the logon request XML. A BCCBEBankData root holds an opReq head from PackerUtil, with
 * operation CebankUserLogonOp and a fresh sequence number. Its ReqParam child carries userID and
 * userPWD from the bank parameters, and the result is serialized in the request charset.
 */
package kd.ebg.receipt.banks.bjb.dc.service.receipt.login;

import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.bjb.dc.service.util.PackerUtil;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;

import org.jdom2.Element;

public class LoginPacker {

	public static String packLogin() {
		Element opReq = new Element("BCCBEBankData");

		String opName = "CebankUserLogonOp";
		Element head = PackerUtil.createRequestHead(opName, Sequence.genSequence());

		Element ReqParam = new Element("ReqParam");
		JDomUtils.addChild(ReqParam, "userID", RequestContextUtils.getBankParameterValue("userID"));
		JDomUtils.addChild(ReqParam, "userPWD", RequestContextUtils.getBankParameterValue("userPWD"));

		JDomUtils.addChild(head, ReqParam);

		JDomUtils.addChild(opReq, head);

		return JDomUtils.root2String(opReq, RequestContextUtils.getCharset());
	}
}
