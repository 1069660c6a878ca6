package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** The daily receipt job with HBB_DC (009): ReceiptQry and ReceiptApply to the eb2e gateway, the day's zip through the front proxy. */
class HbbDcTest extends HostTest {

    @Test
    void dailyReceiptsAreListedAppliedUnzippedUploadedAndMatched() {
        receipt("6229001", YESTERDAY, "HB0001_100.00.pdf");
        receipt("6229001", YESTERDAY, "HB0002_300.00.pdf");
        String[][] settings = {{"ip", "127.0.0.1"}, {"exchangePort", port("hbb")},
                {"exchangeProtocol", "HTTP"}, {"charset", "UTF-8"}, {"timeout", "30"}, {"userPassword", "hbb123"},
                {"receipt_achieve_way", "bank_login"}, {"front_proxy_ip", "127.0.0.1"}, {"front_proxy_port", port("proxy")},
                {"front_proxy_path", "/hbb-download"}};
        JSONObject data = bank("HBB_DC", settings, "6229001", "6229999");
        details(data, "HBB_DC", "6229001", "6229001-e-" + YESTERDAY + "-100.00-e-HB0001", "6229001-e-" + YESTERDAY + "-300.00-e-HB0002");
        load(data);

        List<JSONObject> tasks = runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5);

        JSONObject task = task(tasks, "6229001");
        assertEquals(10, task.getIntValue("status"), task.toJSONString());
        List<JSONObject> details = rows("receipt_detail");
        assertMatchedAndUploaded(details, 2, name -> name.startsWith("6229001_" + YESTERDAY + "_HB000"));
        // the gateway refuses the account that it does not know (IBSReturnCode of ReceiptQry), and the task fails
        JSONObject refused = task(tasks, "6229999");
        assertEquals(11, refused.getIntValue("status"), refused.toJSONString());
        assertTrue(refused.getString("exp_msg").contains("hbb.dc.service.receipt.util.ReponsePars.detailParser"), refused.toJSONString());

        // a second bank login has 51 receipts on the day: ReceiptQry lists them in two pages
        String[] receiptNos = new String[51];
        for (int i = 0; i < receiptNos.length; i++) {
            receipt("6229002", YESTERDAY, String.format("HC%04d_1.00.pdf", i + 1));
            receiptNos[i] = String.format("6229002-e-%s-1.00-e-HC%04d", YESTERDAY, i + 1);
        }
        JSONObject paged = secondLogin("HBB_DC", settings, "6229002");
        details(paged, "HBB_DC", "6229002", receiptNos);
        load(paged);
        host("job", RECEIPT_JOB);
        JSONObject pagedTask = task(runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5), "6229002");
        assertEquals(10, pagedTask.getIntValue("status"), pagedTask.toJSONString());
        assertEquals(51, rows("receipt_detail").stream().filter(d -> "6229002".equals(d.getString("acc_no")) && "1".equals(d.getString("match_flag"))).count());
    }
}
