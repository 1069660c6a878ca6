/*
 * Shared names for the bank's XML messages: the ap/head/body envelope elements, the head's field
 * names, the date and time patterns for the head, the message flags, and a field separator.
 */
package kd.ebg.receipt.banks.srb.cmp.service.utils;

public interface Constants {

    String BANK_VERSION = "JJCCB_CMP";

    String CODE_QueryDetail = "200110";

    String XML_ap = "ap";
    String XML_head = "head";
    String XML_body = "body";

    String XML_tr_code = "tr_code";
    String XML_cms_corp_no = "cms_corp_no";
    String XML_user_no = "user_no";
    String XML_org_code = "org_code";
    String XML_serial_no = "serial_no";
    String XML_req_no = "req_no";
    String XML_tr_acdt = "tr_acdt";
    String XML_tr_time = "tr_time";
    String XML_channel = "channel";
    String XML_sign = "sign";

    String XML_file_flag = "file_flag";
    String XML_reserved = "reserved";
    String XML_record_num = "record_num";
    String XML_field_num = "field_num";
    String XML_serial_record = "serial_record";
    String XML_file_name = "file_name";

    /**
     * Packer formats tr_acdt and tr_time with these two patterns.
     */
    String Format_reqDate = "yyyyMMdd";
    String Format_reqTime = "HHmmss";

    String MSG_IsEncrypt = "0";
    String MSG_Reserved = "0";

    String separator = "|";
}
