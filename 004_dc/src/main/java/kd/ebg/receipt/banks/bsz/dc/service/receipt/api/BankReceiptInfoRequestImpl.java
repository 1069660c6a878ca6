/*
 * Queries receipt detail records with command OPCB000016 page by page and collects them into one
 * list. queryReceiptList resets the current page to 1 and the last-page flag to false, then calls
 * doBiz repeatedly. Each doBiz sends the Packer body plus a page size of 20 and the current page
 * number. Before converting each reply through Parser, parse asks DetailPage whether that reply is
 * the last page. The page counter and flag are state shared by these methods through the instance,
 * so one query must finish before the instance is reused.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.banks.bsz.dc.constants.BSZConstants;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.OPCB000016_ReceiveItem;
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
 * 查询电子回单信息命令
 *
 *银行命令:    OPCB000016
 *银行功能描述:查询电子回单的详细信息
 */
public class BankReceiptInfoRequestImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptInfoRequestImpl.class);

    public BankReceiptInfoRequestImpl() {
    }
    
    /**
     * Worked example with 45 records in total: page 1 (45 > 20) and page 2 (45 > 40) are not last,
     * and page 3 (45 ≤ 60) sets the flag. The loop therefore makes three requests, and the counter
     * ends at 4.
     */
    public List<OPCB000016_ReceiveItem> queryReceiptList(BankReceiptRequest request) {
        List<OPCB000016_ReceiveItem> detailInfos = new ArrayList<OPCB000016_ReceiveItem>(1);
        setCurrentPage("1"); // 从第一页开始
        setLastPage(false); // 默认不是最后一页
        while (!isLastPage()) {
         	// doBiz throws on any failure, so an error on any page ends the whole query, and the
         	// pages already collected are not returned.
         	BankReceiptResponseEB response = doBiz(request);  	// 循环调用分页查询
             List<OPCB000016_ReceiveItem> receiveItems= (List)response.getData();
             // A page with no data list adds nothing, but the page counter still advances.
             if (Objects.nonNull(response) && Objects.nonNull(receiveItems)) {
            	detailInfos.addAll(receiveItems);  
             }
             // The counter advances after every page, including the last one, whose flag parse has
             // already set.
             setCurrentPage(Integer.parseInt(this.getCurrentPage())  + 1);
        }
        return detailInfos;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptRequest request) {
        // 查询
        try {
        	Map bodyMap = Packer.getSendObject(request,getBizCode());
        	// Page size 20 must match DetailPage.PAGE_NUMBER, which works out the last page from
        	// the same size.
        	bodyMap.put("PAGE_ROW_COUNT", "20");
        	// Sends the page set by queryReceiptList. A direct call to doBiz uses whatever page
        	// the instance currently holds.
        	bodyMap.put("CURRENT_PAGE", getCurrentPage()); 
    		// 请求报文
    		logger.info("请求报文：{}", bodyMap.toString());
    		// 请求
    		String responseStr = ApiUtils.doPostRequest(bodyMap);
    		// 返回报文
    		logger.info("响应报文：{}", responseStr);
            return parse(request, responseStr);
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            logger.error("查询电子回单出现异常:" + e.getMessage());
            String errorMsg = ResManager.loadKDString("查询电子回单出现异常",
                    "BankReceiptInfoRequestImpl_0", "ebg-receipt-banks-bsz-dc",
                    new Object[0]);
            if (!StringUtils.isEmpty(e.getMessage())) {
                errorMsg = String.format(
                        ResManager.loadKDString("查询电子回单出现异常:%s",
                                "BankReceiptInfoRequestImpl_1",
                                "ebg-receipt-banks-bsz-dc",
                                new Object[0]), e.getMessage());
            }
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }

    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {
        return null;
    }

    
    
    
    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        // The last-page check parses the reply once on its own before the conversion below. If
        // that check throws, the catch also marks the last page.
        try {
	        // 判断是否最后一页
	        if(DetailPage.isLastPage(responseStr, getCurrentPage())) {
	            setLastPage(true);
	        }  
            Root root = Parser.getRecvObject(responseStr,getBizCode());
            BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) Parser.analyse(getBizCode(), request, root);
            return receiptResponseEB;
        } catch (Exception e) {
            // The exception thrown here is caught again by doBiz and rethrown there with its own
            // message.
            setLastPage(true);
            throw EBExceiptionUtil
                .serviceException(
                    String.format(
                        ResManager.loadKDString("解析电子回单报文异常：%s", "BankReceiptInfoRequestImpl_2",
                            "ebg-receipt-banks-bsz-dc", new Object[0]),
                        e.getMessage()),
                    e);
        }
    }

    public String getDeveloper() {
        return BSZConstants.DEVEPLOER;
    }

    public String getBizCode() {
        // Must equal the command that DetailPage uses when it parses the reply.
        return "OPCB000016";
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
