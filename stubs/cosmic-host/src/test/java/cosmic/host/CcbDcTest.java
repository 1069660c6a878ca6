package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * The daily receipt job with CCB_DC (006): NWHD01/NWHD02 over TCP to the 外联 front machine, 6W0111 stages each file in its folder
 * CCMSHD, where the front proxy takes it.
 */
class CcbDcTest extends HostTest {

    @Test
    void dailyReceiptsAreListedStagedDownloadedAndMatched() {
        receipt("6227001", YESTERDAY, "CCB0001.pdf");
        receipt("6227001", YESTERDAY, "CCB0002.pdf");
        JSONObject data = bank("CCB_DC", new String[][]{{"ip", "127.0.0.1"}, {"exchangePort", port("ccbdc")},
                {"exchangeProtocol", "TCP"}, {"charset", "GB18030"}, {"timeout", "30"}, {"CUST_ID", "JS3200000001"},
                {"USER_ID", "001"}, {"PASSWORD", "111111"}, {"receipt_achieve_way", "bank_login"}, {"front_proxy_ip", "127.0.0.1"},
                {"front_proxy_port", port("proxy")}, {"front_proxy_path", "/CCMSHD"}}, "6227001", "6227999");
        details(data, "CCB_DC", "6227001", "6227001-e-" + YESTERDAY + "-e-e-CCB0001", "6227001-e-" + YESTERDAY + "-e-e-CCB0002");
        load(data);

        List<JSONObject> tasks = runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5);

        JSONObject task = task(tasks, "6227001");
        assertEquals(10, task.getIntValue("status"), task.toJSONString());
        List<JSONObject> details = rows("receipt_detail");
        assertMatchedAndUploaded(details, 2, name -> name.startsWith("6227001_" + YESTERDAY + "_CCB000"));
        // the front machine refuses the account that it does not know (error code of NWHD01), and the task fails
        JSONObject refused = task(tasks, "6227999");
        assertEquals(11, refused.getIntValue("status"), refused.toJSONString());
        assertTrue(refused.getString("exp_msg").contains("ccb.dc.service.receipt.BankReceiptFetchListImpl"), refused.toJSONString());
    }
}
