/*
 * Builds outgoing request messages for the bank. createHead makes an "ap" root with a "head" child
 * that holds the transaction code, a generated request number, the current date and time, and
 * fixed flag values. buildCommonMsg takes the serialized XML text and puts "00" in front of it.
 * Callers build and serialize the tree before adding the prefix.
 */
package kd.ebg.receipt.banks.bod.cmp.service.utils;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer {
    /**
     * 组装报文公共头
     */
    public static Element createHead(String tr_code) {
        Element ap = JDomUtils.createRoot("ap");
        Element head = JDomUtils.addChild(ap, "head");

        JDomUtils.addChild(head, "tr_code", tr_code);
        JDomUtils.addChild(head, "cms_corp_no", "");
        JDomUtils.addChild(head, "user_no", "");
        JDomUtils.addChild(head, "org_code", "");
        JDomUtils.addChild(head, "serial_no", "");
        // Appending an empty string turns the generated sequence value into the text this element
        // needs.
        JDomUtils.addChild(head, "req_no", Sequence.gen16NumSequence() + "");
        // Date and time come from the JVM's default zone, as eight digits (yyyyMMdd) and six
        // digits (HHmmss).
        JDomUtils.addChild(head, "tr_acdt", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(head, "tr_time", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
        JDomUtils.addChild(head, "channel", "5");
        JDomUtils.addChild(head, "sign", "0");
        JDomUtils.addChild(head, "file_flag", "0");
        JDomUtils.addChild(head, "reserved", "");

        // The root is returned, not the head, so more children can be added to it before
        // serialization.
        return ap;
    }

    /**
     * 在报文前加上固定前缀 "00"
     */
    public static String buildCommonMsg(String xmlStr) {
        StringBuilder buffer = new StringBuilder();
        // The XML text follows the prefix unchanged, so "<ap>…</ap>" becomes "00<ap>…</ap>".
        buffer.append("00");
        buffer.append(xmlStr);
        return buffer.toString();
    }


}
