/*
 * Page-number paging for the index query: pages are decimal strings starting at "1", and the
 * TOTAL_PAGE value in each reply decides when to stop.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.biz.newApi;

import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.IPage;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;

import org.jdom2.Document;
import org.jdom2.Element;

public class ReceiptIndexPageByNewApi implements IPage {
    @Override
    public String getFirstPage() {
        return "1";
    }

    /**
     * 是否有下一页
     * @param rspStr 响应报文
     * @param pageTag 当前页码
     */
    @Override
    public boolean hasNext(String rspStr, String pageTag) {
        Document doc = JDomExtUtils.str2DocUTF8(rspStr);
        Element root = doc.getRootElement();
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body,"response");
        String TOTAL_PAGE = "0";
        if (response != null) {
            TOTAL_PAGE = response.getChildTextTrim("TOTAL_PAGE");
        }
        // Without a response element the total stays 0, so there is no further page; a response
        // lacking TOTAL_PAGE makes parseInt fail on null.
        int total_page = Integer.parseInt(TOTAL_PAGE);
        int page = Integer.parseInt(pageTag);
        // pageTag is already the next page here, so tag 3 with total 2 gives 2 >= 2 and stops,
        // while tag 2 gives 1 < 2 and continues.
        if(page-1 >= total_page){
            return false;
        }
        return true;
    }

    /**
     * 下一页页码
     */
    @Override
    public String getNext(String rspStr, String pageTag) {
        // Ignores the reply and just adds one, so "4" becomes "5".
        Integer page = Integer.parseInt(pageTag);
        return ++page + "";
    }
}
