/*
 * Pages the receipt index query by page number, starting at "1" and stepping by one. It stops once
 * the page number passed in, minus one, reaches the bank's TOT_PAGE_NUM.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.biz;

import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.IPage;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;

import org.jdom2.Document;
import org.jdom2.Element;

public class ReceiptIndexPage implements IPage {
    @Override
    public String getFirstPage() {
        return "1";
    }

    @Override
    public boolean hasNext(String rspStr, String pageTag) {
        // 总页数取自 TOT_PAGE_NUM
        Document doc = JDomExtUtils.str2DocUTF8(rspStr);

        Element root = doc.getRootElement();
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
        String TOTAL_PAGE = "0";
        if (response != null) {
            TOTAL_PAGE = response.getChildTextTrim("TOT_PAGE_NUM");
        }


        int total_page = Integer.parseInt(TOTAL_PAGE);
        int page = Integer.parseInt(pageTag);
        // getReceiptNodes passes the already advanced tag, so page - 1 is the page just fetched.
        // With TOT_PAGE_NUM 3, tag 4 stops after the third request, and a missing response element
        // gives total 0, which ends after the first page.
        if (page - 1 >= total_page) {
            return false;
        } else {
            return true;
        }

    }

    @Override
    public String getNext(String rspStr, String pageTag) {
        //当前页+1
        Integer page = Integer.parseInt(pageTag);
        page++;
        return page + "";
    }
}
