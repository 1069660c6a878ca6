/*
 * Builds the flat key-value map sent for a transaction code. getSendObject has the OPCB000016 or
 * OPCB000027 handler build a Root from a BankReceiptRequest. setHeader4Send then attaches a newly
 * made Header4Send. The header and the body are each turned into JSON and then into a Map, and the
 * two maps are merged into one. Because the header map is put in last, a header key that also
 * appears in the body overwrites the body value.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.api.helper;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.Header4Send;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.Root;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.interfaces.OPCB000016;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.interfaces.OPCB000027;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

public class Packer {

    public static Map getSendObject(Object rqst, String transCode) throws Exception {
        Root root;
        if ("OPCB000016".equals(transCode) && rqst instanceof BankReceiptRequest) {
            root = OPCB000016.getInstance().getSendRoot((BankReceiptRequest) rqst);
        } else if ("OPCB000027".equals(transCode) && rqst instanceof BankReceiptRequest) {
            root = OPCB000027.getInstance().getSendRoot((BankReceiptRequest) rqst);
        } else {

            // Any other code, or a request that is not a BankReceiptRequest, ends here with a
            // ReceiptException whose message includes transCode.
            throw new ReceiptException(String.format(ResManager.loadKDString("%s-交易码有误，请修改",
                    "Packer_0", "ebg-receipt-banks-bsz-dc", new Object[0]), transCode));
        }

        root = setHeader4Send(root, transCode);
        // toJSON walks the header's annotated getters, and toJavaObject then copies the resulting
        // JSONObject into a plain Map.
        JSONObject headJsonObject = (JSONObject) JSONObject.toJSON(root.getHeader());
        Map headMap = (Map) JSONObject.toJavaObject(headJsonObject, Map.class);
        // 把get方法加上,直接映射成键值对
        JSONObject bodyJsonObject = (JSONObject) JSONObject.toJSON(root.getBody());
        Map bodyMap = (Map) JSONObject.toJavaObject(bodyJsonObject, Map.class);
        bodyMap.putAll(headMap);
        return bodyMap;
    }


    public static Root setHeader4Send(Root root, String transCode) throws Exception {
        Header4Send header = new Header4Send();
        header.setCONSUMER_SEQ_NO(Sequence.gen18Sequence());
        // from bank parameter
        header.setHOST_NO(RequestContextUtils.getBankParameterValue("HOST_NO"));
        header.setSERVICE_CODE(transCode);
        header.setTRAN_DATE(LocalDateUtil.formatDate(LocalDate.now()));
        header.setTRAN_TIMESTAMP(getTimeStr(LocalDateTime.now()));
        root.setHeader(header);
        return root;
    }

    public static String getTimeStr(LocalDateTime dateTime) {
        // With this pattern, TRAN_TIMESTAMP gets only eight digits of year, month and day and no
        // time of day, the same shape of value as the date-only TRAN_DATE.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        return formatter.format(dateTime);
    }
}
