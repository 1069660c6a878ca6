/*
 * Queries an account's transaction details (business type 200110) and turns them into a list of
 * receipt numbers. pack builds the request from the account number, currency and date range, and
 * configFactory points the connection at the proxy service URI. recv unwraps the raw reply through
 * Parser.parseRecvMsg before parse sees it. parse checks the head's response code and reads the
 * record and field counts. It then takes the "|"-separated data either inline from the body or,
 * when file_flag is not "0", from a file fetched through ProxyDownload.
 */
package kd.ebg.receipt.banks.bod.cmp.service.api;

import java.io.InputStream;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.bod.cmp.service.utils.Packer;
import kd.ebg.receipt.banks.bod.cmp.service.utils.Parser;
import kd.ebg.receipt.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.receipt.business.detail.atomic.IDetail;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.model.DetailInfo;

import org.jdom2.Element;

public class DetailImpl extends AbstractDetailImpl implements IDetail {
    private static EBGLogger log = EBGLogger.getInstance().getLogger(DetailImpl.class);
    /**
     * Separator between field values in the flat detail data. Rows carry no separator of their
     * own, so parse finds row starts by multiplying by field_num.
     */
    private static final String CIRCLE_STR = "|";


    /**
     * The start and end dates are both sent as yyyyMMdd. The XML is serialized without a
     * declaration in the request charset, then wrapped by Packer.buildCommonMsg.
     */
    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        /* 200110	明细查询
         */
        String BIZ_TYPE = "200110";
        Element root = Packer.createHead(BIZ_TYPE);
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "acno", bankDetailRequest.getAcnt().getAccNo());
        JDomUtils.addChild(body, "cur_code", bankDetailRequest.getBankCurrency());
        JDomUtils.addChild(body, "start_date", bankDetailRequest.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(body, "end_date", bankDetailRequest.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));


        String xmlMessage = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());

        return Packer.buildCommonMsg(xmlMessage);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String s) {
        List<DetailInfo> totalList = new ArrayList<>(16);
        Element root = JDomUtils.string2Root(s, RequestContextUtils.getCharset());
        BankResponse response = Parser.parserHead(root);
        // Any response code other than "0" throws a service exception carrying the bank's code and
        // message, so the body is never read for failed replies.
        if (!"0".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("明细查询失败，响应码：%1$s,响应信息：%2$s",
                            "DetailImpl_0","ebg-receipt-banks-bod-cmp"), response.getResponseCode(), response.getResponseMessage()));
        }

        Element head = root.getChild("head");
        Element body = root.getChild("body");
        // A missing or childless body yields an empty detail list rather than an error.
        if (null != body && null != body.getChildren() && !body.getChildren().isEmpty()) {
            // file_flag is read from the head, while the counts, data and file name are read from
            // the body.
            String file_flag = head.getChildTextTrim("file_flag");
            log.info("交易明细返回file_flag:为" + file_flag);
            // Integer.parseInt throws if record_num or field_num is absent or not numeric, so both
            // tags must be present once the body has children.
            int record_num = Integer.parseInt(body.getChildTextTrim("record_num"));//笔数
            int field_num = Integer.parseInt(body.getChildTextTrim("field_num"));//列数
            //无记录
            if (0 == record_num) {
                return new EBBankDetailResponse(totalList);
            }
            String data;
            // file_flag为0时明细在报文中，否则需按文件名下载
            if ("0".equalsIgnoreCase(file_flag)) {
                data = body.getChildTextTrim("serial_record");

            } else {
                String fileName = body.getChildTextTrim("file_name");
                // The file name travels in requestStr, and the account number and start date go in
                // accNo and transDate. ProxyDownload.parse returns the file's text as the response
                // data.
                BankReceiptResponseEB responseEB = new ProxyDownload().doBiz(BankReceiptRequest.builder().
                        accNo(bankDetailRequest.getAcnt().getAccNo()).transDate(bankDetailRequest.getStartDate()).requestStr(fileName).build());

                data = (String) responseEB.getData();
            }

            String[] fields = StringUtils.split(data, CIRCLE_STR);
            // With record_num 3 and field_num 4, i takes 1 and 2 and reads fields[4] and
            // fields[8]. This means the row at index 0 (fields[0] to fields[3]) is not read.
            for (int i = 1; i < record_num; i++) {

                DetailInfo detailInfo = new DetailInfo();
                // Only the first column of each row is used, and it becomes the receipt number.
                String serialNo = fields[i * field_num];

                detailInfo.setReceiptNo(serialNo);

                totalList.add(detailInfo);
            }

            return new EBBankDetailResponse(totalList);
        }
        return new EBBankDetailResponse(totalList);

    }

    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * Matches the business type that pack writes into the request head.
     */
    @Override
    public String getBizCode() {
        return "200110";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("明细查询","DetailImpl_1","ebg-receipt-banks-bod-cmp");
    }


    @Override
    public void configFactory(ConnectionFactory factory) {
        // The request is posted form-urlencoded to the proxy service path. ReceiptRequestImpl uses
        // the same header and path.
        factory.setHttpHeader("Content-Type","application/x-www-form-urlencoded");
        factory.setUri("/e2bproxy/service.action");
    }

    @Override
    public String recv(InputStream inputStream) {
        return Parser.parseRecvMsg(super.recv(inputStream));
    }
}
