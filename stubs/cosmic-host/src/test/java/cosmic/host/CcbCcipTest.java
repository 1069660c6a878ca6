package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * The daily receipt job with CCB_CCIP (005) through the Kingdee CCB front machine: first the old API (P1CCMS001, P1CCMS006), then,
 * with CCB_CCIP_IS_USER_NEW_API, the new one (P1CCMW001, P1CCMW006); files from the front machine's file port.
 */
class CcbCcipTest extends HostTest {
    private static final String[][] LOGIN = {{"ip", "127.0.0.1"}, {"exchangePort", port("ccbccip")}, {"exchangeProtocol", "HTTP"},
            {"charset", "UTF-8"}, {"timeout", "30"}, {"frontProxy_Port", port("ccbccipfile")}, {"custid", "CN000C3200000001"},
            {"cusopr", "OP01"}, {"cstid", "CST0001"}, {"ccsttrid", "T01"}, {"ccsttrnddid", "N01"}, {"ccipPushMode", "false"}};

    @Test
    void dailyReceiptsByTheOldAndTheNewApi() throws IOException {
        // the front machine gives each receipt the amount of its bytes / 100 and the serial number date + number
        String amount = String.format("%.2f", Files.size(receipt("6005001", YESTERDAY, "CC0001.pdf")) / 100.0);
        receipt("6005001", YESTERDAY, "CC0002.pdf");
        JSONObject data = bank("CCB_CCIP", LOGIN, "6005001", "6005009");
        details(data, "CCB_CCIP", "6005001", "6005001-e-" + YESTERDAY + "-" + amount + "-e-" + YESTERDAY + "000001",
                "6005001-e-" + YESTERDAY + "-" + amount + "-e-" + YESTERDAY + "000002");
        load(data);
        List<JSONObject> tasks = runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5);
        assertDone(tasks, "6005001", 2);
        // the front machine refuses the account that it does not know, and the task fails with the bank's error
        JSONObject refused = task(tasks, "6005009");
        assertEquals(11, refused.getIntValue("status"), refused.toJSONString());
        assertTrue(refused.getString("exp_msg").contains("ccb.ccip.service.receipt"), refused.toJSONString());

        receipt("6005002", YESTERDAY, "CW0001.pdf");
        receipt("6005002", YESTERDAY, "CW0002.pdf");
        JSONObject more = bank("CCB_CCIP", LOGIN, "6005002");
        more.remove("aqap_bank");
        more.remove("aqap_bank_login");
        more.remove("aqap_bank_login_config");
        more.put("aqap_object_properties", array(row("custom_id", TENANT, "object_name", "BANK_BUSINESS", "object_id", "CCB_CCIP",
                "attr_key", "CCB_CCIP_IS_USER_NEW_API", "attr_value", "true")));
        details(more, "CCB_CCIP", "6005002", "6005002-e-" + YESTERDAY + "-" + amount + "-2-" + YESTERDAY + "000001",
                "6005002-e-" + YESTERDAY + "-" + amount + "-2-" + YESTERDAY + "000002");
        load(more);
        host("job", RECEIPT_JOB);
        tasks = runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5);
        assertDone(tasks, "6005002", 2);
    }

    private static void assertDone(List<JSONObject> tasks, String accNo, int receipts) {
        JSONObject task = task(tasks, accNo);
        assertEquals(10, task.getIntValue("status"), task.toJSONString());
        List<JSONObject> details = rows("receipt_detail").stream().filter(d -> accNo.equals(d.getString("acc_no"))).collect(Collectors.toList());
        assertMatchedAndUploaded(details, receipts, name -> true);
    }
}
