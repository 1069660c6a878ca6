/*
 * Builds the request envelope: an ap root with a head child filled with the fixed set of header
 * fields. The caller passes the transaction code and file flag and then adds its own body under
 * the returned root. Corporate number, user, org code, serial number, sign and reserved are sent
 * empty, and channel is always "5".
 */
package kd.ebg.receipt.banks.srb.cmp.service.utils;

import java.util.Date;

import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer {
    /**
     * 构造交易通用报文头
     *
     */
    public static Element createCommonHead(String tr_code,String file_flag) {

        Element ap = JDomUtils.createRoot(Constants.XML_ap);
        Element head = JDomUtils.addChild(ap, Constants.XML_head);

        JDomUtils.addChild(head, Constants.XML_tr_code, tr_code);
        JDomUtils.addChild(head, Constants.XML_cms_corp_no, "");
        JDomUtils.addChild(head, Constants.XML_user_no, "");
        JDomUtils.addChild(head, Constants.XML_org_code, "");
        JDomUtils.addChild(head, Constants.XML_serial_no, "");
        // A fresh sequence value is generated on every call, so each request gets its own req_no.
        JDomUtils.addChild(head, Constants.XML_req_no, Sequence.genSequence());
        // One Date instance feeds both tr_acdt and tr_time, so the date and the time always
        // describe the same moment, even near midnight.
        Date d = new Date();
        JDomUtils.addChild(head, Constants.XML_tr_acdt, DateTimeUtils.format(d, Constants.Format_reqDate));
        JDomUtils.addChild(head, Constants.XML_tr_time, DateTimeUtils.format(d, Constants.Format_reqTime));
        JDomUtils.addChild(head, Constants.XML_channel, "5");
        JDomUtils.addChild(head, Constants.XML_sign,"");
        JDomUtils.addChild(head, Constants.XML_file_flag, file_flag);
        JDomUtils.addChild(head, Constants.XML_reserved, "");

        // The root is returned rather than the head, so callers append body as a sibling of head.
        return ap;
    }
}
