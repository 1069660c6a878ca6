/*
 * Pages through the bank's DY47 receipt listing for one account and date, ten records per request,
 * and collects each record as a JSON string. postRequest builds a GBK XML packet carrying a
 * signature of the request body, prefixed with a six-character length. sendFileByDownload points a
 * connection at biSafeIP and the exchange port, and commumication writes the request and hands the
 * reply stream to recv. recv checks the reply, parses it and decides whether another page is
 * needed. The page number and the continue flag live in the request context's running params, so
 * postRequest resets them first, and recv must run before the page is advanced.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt.api;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.SSLConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.Packer;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.SPDBDCCommConfig;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.utils.FileCommonUtils;

import org.jdom2.Element;

public class DY47Impl {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(DY47Impl.class);
    /**
     * Lazily created shared instance with no fields of its own; getInstance is synchronized so
     * that concurrent first calls create just one.
     */
    private static DY47Impl dy47;

    public static synchronized DY47Impl getInstance() {
        if (dy47 == null) {
            dy47 = new DY47Impl();
        }
        return dy47;
    }

    public int getStart() {
        String v = RequestContextUtils.getRunningParam("start");
        // The page number is 1-based, and an absent param means page 1.
        return StringUtils.isEmpty(v) ? 1 : Integer.parseInt(v);
    }

    public void setStart(int start) {
        RequestContextUtils.setRunningParam("start", String.valueOf(start));
    }

    public boolean isBool() {
        String b = RequestContextUtils.getRunningParam("bool");
        // An absent param counts as true.
        return StringUtils.isEmpty(b) || Boolean.parseBoolean(b);
    }

    public void setBool(boolean bool) {
        RequestContextUtils.setRunningParam("bool", String.valueOf(bool));
    }

    public List<String> postRequest(String accNo, String transDateStr) throws Exception {
        logger.info("DY47Impl-postRequest-begin:{} {}", accNo, transDateStr);
        List<String> tot = new ArrayList<>(8);
        // Clears paging state left by an earlier call in the same context.
        setStart(1);
        setBool(true);
        while (isBool()) {
            // Cleared first so the loop ends unless recv sets it again after a full page.
            setBool(false);
            Element packet = new Element("packet");
            // First record of the page: page 1 starts at 1, page 2 at 11, page 3 at 21.
            Element body = Packer.buildDY47Body(accNo, transDateStr, (getStart() - 1) * 10 + 1);
            Element head = Packer.buildHeadMessage("DY47");
            JDomUtils.addChild(packet, head);
            logger.info("DY47Impl-buildSign:");
            // Only the body is signed. The packet itself carries the head and a body holding just
            // the signature.
            String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, "GBK");
            logger.info("DY47Impl-buildSign:{}", srcSign);
            Signature sign = Signature.getInstance();
            String signMsg;
            if (FileCommonUtils.isTestEnv()) {
                signMsg = "123";
            } else {
                signMsg = sign.sign(srcSign);
            }
            Element bodySign = new Element("body");
            JDomUtils.addChild(bodySign, "signature", signMsg);
            JDomUtils.addChild(packet, bodySign);
            String msg = JDomUtils.root2StringNoIndentLineNoSeparator(packet, "GBK");
            String encoding = "GBK";
            // The length counts the six header characters plus the GBK byte length of the XML, so
            // a 194-byte message gives 200.
            String length = "" + (6 + StringLength.getLength4DataWithEncoding(msg, encoding));
            StringBuilder buffer = new StringBuilder();
            buffer.append(StringLength.fixedLength(length, " ", 6));
            buffer.append(msg);
            // In the test environment nothing is sent and the loop exits, so an empty list is
            // returned.
            if (FileCommonUtils.isTestEnv()) {
                break;
            }
            List<String> result = sendFileByDownload(buffer.toString());
            // Advanced only after recv has used the current page number in its more-pages test.
            setStart(getStart() + 1);
            tot.addAll(result);
        }
        return tot;
    }

    /**
     * 发送DY47请求
     *
     * @param rqstStr 报文
     */
    private List<String> sendFileByDownload(String rqstStr) {
        try {
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            String bankLogin = EBContext.getContext().getBankLoginID();
            SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLogin);
            factory.setIp(config.getBiSafeIP());
            // The port comes from exchangePort, not biSafeFilePort. If it is unset, this line
            // throws, and the catch rethrows it as a service exception.
            factory.setPort(config.getPort().toString());
            factory.setUri("/fileTransfer/");
            return commumication(factory, rqstStr);
        } catch (Exception e) {
            logger.error("请求DY47接口发生异常", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /*
     * 发送请求并读取响应
     */
    private List<String> commumication(ConnectionFactory factory, String requestStr) {
        try {
            IConnection conn = factory.createExchangeConnection();
            openConnection(conn);
            try (OutputStream os = conn.getOutputStream()) {
                logger.info("请求DY47接口-send-begin-请求参数：{}", requestStr);
                send(os, requestStr);
                try (InputStream is = conn.getInputStream()) {
                    List<String> responseStr = recv(is);
                    logger.info("请求DY47接口-send-end:{}", responseStr);
                    return responseStr;
                }
            }
        } catch (Exception e) {
            logger.error("请求DY47接口-异常:{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /*
     * 从输入流中读取返回数据
     */
    public List<String> recv(InputStream in) throws IOException {
        List<String> retList = new ArrayList<>(8);
        // The reply starts with a six-byte length that includes those six bytes, like the request
        // header. For example, a header of "   200" leaves a body of 194 bytes.
        byte[] lengthdata = new byte[6];
        in.read(lengthdata);
        String lengthstr = new String(lengthdata).trim();
        int length = Integer.parseInt(lengthstr);
        byte[] rcv = new byte[length];
        int j = 0;
        byte[] rcvtmp = new byte[10 * 1024];                        //10K的长度
        int srcindex = 0;                                          //定义读取buffer的数据索引                      
        // Reads 10 KB chunks into rcv at srcindex until the stream ends or exactly length minus 6
        // bytes have arrived.
        while (j >= 0) {
            j = in.read(rcvtmp);
            if (j < 0) {
                break;
            }
            System.arraycopy(rcvtmp, 0, rcv, srcindex, j);
            srcindex += j;
            if (srcindex == (length - 6))                             //全部数据已经读完退出
            {
                break;
            }
        }
        String contentstr = new String(rcv, "GBK");                        //转换成字符串
        logger.info("SPDC-DC-DY47Impl returnMsg  rcv from host is validateSignedData-before :{} ", contentstr);
        String rspData;
        if (FileCommonUtils.isTestEnv()) {
            rspData = contentstr;
        } else {
            // Outside the test environment, the text returned by validateSignedData, not the raw
            // reply, is what gets parsed.
            rspData = Signature.getInstance().validateSignedData(contentstr);
        }
        Element body = JDomUtils.string2Root(rspData, "GBK");
        logger.info("SPDC-DC-DY47Impl returnMsg  rcv from host is validateSignedData-after :{} ", rspData);
        String totalNumber = body.getChildText("totalNumber");
        int totalNum = Integer.parseInt(totalNumber);
        logger.info("DY47返回成功");
        List recieptNolists = body.getChild("lists").getChildren("list");
        if (recieptNolists == null || recieptNolists.isEmpty()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("DY47请求返回回单号列表为空，", "DY47Impl_0", "ebg-receipt-banks-spdb-dc", new Object[0]));
        }
        // The first list entry's result stands for the whole page: "0" means success, and anything
        // else throws with that entry's resultMsg.
        Element e = (Element) recieptNolists.get(0);
        String result = e.getChildText("result");
        String resultMsg = e.getChildText("resultMsg");
        if ("0".equalsIgnoreCase(result)) {
            // Another page is fetched only when this page is full and the records so far are not a
            // multiple of the total. With a total of 25, page 1 (10 % 25 = 10) and page 2 (20 % 25
            // = 20) continue, and page 3, returning 5, stops. With a total of 20, page 2 gives 0
            // and stops.
            if (recieptNolists.size() >= 10 && (getStart() * 10) % totalNum != 0) {
                setBool(true);
            } else {
                setBool(false);
            }
            for (int i = 0; i < recieptNolists.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                Element list = (Element) recieptNolists.get(i);
                String acceptNo = list.getChildText("acceptNo");
                // Stored under the JSON key hostGyno, not under the element's own name.
                String hostGyno = list.getChildText("backhostGyno");//原系统合约号
                String transAmount = list.getChildText("transAmount");
                String debitFlag = list.getChildText("debitFlag");//收付标识
                jsonObject.put("acceptNo", acceptNo);
                jsonObject.put("hostGyno", hostGyno);
                jsonObject.put("transAmount", transAmount);
                jsonObject.put("debitFlag", debitFlag);
                retList.add(jsonObject.toJSONString());
            }
            logger.info("DY47功能类执行完毕，返回的数量为=====>：" + retList.size());
            return retList;
        } else {
            logger.error("DY47请求返回失败，银行响应报文：{}", resultMsg);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("DY47请求返回失败，银行响应报文：%s", "DY47Impl_3", "ebg-receipt-banks-spdb-dc", new Object[0]), resultMsg));
        }

    }

    public void openConnection(IConnection connection) {
        try {
            // Registered in the context before opening, because send fetches it from there when a
            // proxy type is set.
            EBContext.getContext().setConnection(connection);
            connection.openConnection();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("打开连接异常：%s", "DY47Impl_4", "ebg-receipt-banks-spdb-dc", new Object[0]), e.getMessage()), e);
        }
    }

    public boolean isSSLProxyConnection() {
        // Any proxy type on the context counts as the SSL proxy path.
        return EBContext.getContext().getProxyType() != null;
    }

    /**
     * 把请求报文写出去
     *
     * @param outputStream 输出流
     * @param requestStr   报文
     */
    public void send(OutputStream outputStream, String requestStr) {
        if (isSSLProxyConnection()) {
            // The context connection is cast to SSLConnection, so a proxied run needs
            // openConnection to have stored one.
            SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
            connection.sendMsg(outputStream, requestStr);
        } else {
            IOUtils.sendFully(outputStream, requestStr);
        }
    }

}
