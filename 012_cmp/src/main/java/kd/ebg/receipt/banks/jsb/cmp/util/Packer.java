/*
 * Builds the shared request skeleton: an "ap" root holding a filled "head" and an empty "body".
 * The head's corporate, user and organisation numbers come from the bank config for the current
 * context's login ID, and its date and time come from the local clock.
 */
package kd.ebg.receipt.banks.jsb.cmp.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.jsb.cmp.service.receipt.JSBDCCommConfig;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

import org.jdom2.Element;

public class Packer {
    public static Element buildHead(String trsCode, String seqNo) {
        // Both sign and file_flag default to "0".
        return buildHead(trsCode, seqNo, "0", "0");
    }

    public static Element buildHead(String trsCode, String seqNo, String sign, String fileFlag) {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        // Needs a context with a bank login ID set, because the config is looked up by it.
        JSBDCCommConfig jsbConfig = EBConfigBuilder.getInstance().buildConfig(JSBDCCommConfig.class, bankLoginId);

        Element element = new Element("ap");
        Element head = JDomUtils.addChild(element, "head");
        JDomUtils.addChild(head, "tr_code", trsCode);
        JDomUtils.addChild(head, "cms_corp_no", jsbConfig.getCms_corp_no());
        JDomUtils.addChild(head, "user_no", jsbConfig.getUser_no());
        JDomUtils.addChild(head, "org_code", jsbConfig.getOrg_code());
        JDomUtils.addChild(head, "serial_no", "");
        JDomUtils.addChild(head, "req_no", seqNo);
        // Formats the date as eight digits and the time as six 24-hour digits.
        JDomUtils.addChild(head, "tr_acdt", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(head, "tr_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));

        JDomUtils.addChild(head, "channel", "18");
        JDomUtils.addChild(head, "sign", sign);
        // 是否加密。0--不加密；1--国密加密
        JDomUtils.addChild(head, "file_flag", fileFlag);
        JDomUtils.addChild(head, "reserved", "");
        // The body is left empty, and callers fill it through the returned root.
        JDomUtils.addChild(element, "body");
        return element;
    }

}
