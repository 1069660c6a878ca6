/*
 * Decides from a raw OPCB000016 reply whether the given page is the last one, assuming 20 records
 * per page.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.api;

import kd.ebg.receipt.banks.bsz.dc.constants.BSZConstants;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.Header4Receive;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.OPCB000016_Receive;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.Root;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.helper.Parser;
import kd.ebg.receipt.banks.bsz.dc.service.util.Utils;

/**
 * 判断是否最后一页
 */
public class DetailPage {
	/**
	 * Must equal the PAGE_ROW_COUNT sent by BankReceiptInfoRequestImpl.
	 */
	public final static double PAGE_NUMBER = 20.0;
	/**
	 * 判断是否是最后一页
	 * @param rspStr 银行返回报文
	 * @param pageTag 当前页码
	 * @return        是否最后一页
	 * @throws Exception
	 */
	public static boolean isLastPage(String rspStr, String pageTag) throws Exception {										
		Root<Header4Receive, OPCB000016_Receive> root = Parser.getRecvObject(rspStr,"OPCB000016");   	
		// header
 		Header4Receive header = root.getHeader();
 		// A null return code becomes blank, so it does not match the empty-detail code.
 		String headStatusCode = Utils.nullAsBlank(header.getRET_CODE());
 		// 明细为空
 		if(headStatusCode.equals(BSZConstants.HDETAILNULL)) {return true;}
 		// body-总记录数
 		int total = Integer.parseInt(root.getBody().getTOTAL_ROW_COUNT());
 		// 总记录数大于当前页码乘以每页条数
 		if(total>Integer.parseInt(pageTag)*PAGE_NUMBER) {
 			// Example: a total of 41 on page 2 gives 41 > 40.0, so page 3 is still needed.
 			return false; // 不是最后一页
 		}
 		return true;
		
	}

}
