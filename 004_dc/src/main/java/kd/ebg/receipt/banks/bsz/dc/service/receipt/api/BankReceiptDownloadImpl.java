/*
 * Requests one electronic receipt from the bank with command OPCB000027. doBiz builds a body map
 * through Packer, posts it with ApiUtils, and hands the raw reply to parse. parse turns the reply
 * into a Root with Parser and then into the framework response with Parser.analyse, and both steps
 * are keyed by getBizCode. pack is not used on this path and returns null. Any failure in doBiz is
 * logged, recorded on EBContext and rethrown as a service exception whose localized message
 * carries the cause text when there is one.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.api;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.banks.bsz.dc.constants.BSZConstants;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.Root;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.helper.Packer;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.helper.Parser;
import kd.ebg.receipt.banks.bsz.dc.service.util.ApiUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

/**
 * 下载电子回单
 *
 *银行命令:    OPCB000027
 *银行功能描述: 下载电子回单命令
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptRequest request) {
        // 请求下载电子回单
        try {
        	// Packer builds the body from the framework request and the command code. The same
        	// code also drives parsing, so changing getBizCode affects both the request and the
        	// parsing.
        	Map bodyMap = Packer.getSendObject(request,getBizCode());
    		// 请求报文
    		logger.info("请求报文：{}", bodyMap.toString());
    		// 请求
    		String responseStr = ApiUtils.doPostRequest(bodyMap);
    		// 返回报文
    		if(responseStr.length()<1000) {logger.info("响应报文：{}", responseStr);}
            // The reply was logged above only when it is shorter than 1000 characters, which keeps
            // large download replies out of the log.
            return parse(request, responseStr);
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            logger.error("查询电子回单出现异常:" + e.getMessage());
            String errorMsg = ResManager.loadKDString("查询电子回单出现异常", "BankReceiptDownloadImpl_0",
                "ebg-receipt-banks-bsz-dc", new Object[0]);
            // If the exception message is null or empty, the plain message without detail is kept.
            if (!StringUtils.isEmpty(e.getMessage())) {
                errorMsg = String.format(
                    ResManager.loadKDString("查询电子回单出现异常:%s", "BankReceiptDownloadImpl_1",
                        "ebg-receipt-banks-bsz-dc", new Object[0]),
                    e.getMessage());
            }
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }

    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {
        return null;
    }
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        try {
            Root root = Parser.getRecvObject(responseStr,getBizCode());
            // The cast expects Parser.analyse to return a BankReceiptResponseEB for this command.
            // Any other type raises a ClassCastException, which the catch below wraps.
            BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) Parser.analyse(getBizCode(), request, root);
            return receiptResponseEB;
        } catch (Exception e) {
            // Marks the last page so that a caller looping on isLastPage stops after a parse
            // failure. The wrapped exception is then caught again by doBiz and rethrown.
            setLastPage(true);
            throw EBExceiptionUtil
                .serviceException(
                    String.format(
                        ResManager.loadKDString("解析下载电子回单报文异常：%s", "BankReceiptDownloadImpl_2",
                            "ebg-receipt-banks-bsz-dc", new Object[0]),
                        e.getMessage()),
                    e);
        }
    }

    public BankReceiptDownloadImpl() {
    }

    public String getDeveloper() {
        return BSZConstants.DEVEPLOER;
    }

    public String getBizCode() {
        // Bank command code for receipt download. It is sent through Packer and used to pick the
        // parse rules.
        return "OPCB000027";
    }

    public String getBizDesc() {
        return "";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The parent configuration runs first, so this XML content type takes the place of any
        // Content-Type the parent set.
        factory.setHttpHeader("Content-Type", "application/xml");
    }
}
