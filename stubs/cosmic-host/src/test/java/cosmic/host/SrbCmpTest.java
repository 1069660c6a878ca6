package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** The daily receipt job with SRB_CMP (015): details by 200110, report file names by 200218, the PDFs through the front proxy. */
class SrbCmpTest extends HostTest {

    @Test
    void dailyReceiptsAreFetchedDownloadedUploadedAndMatched() {
        receipt("6015001", YESTERDAY, "H001_6229001_100.00_C.pdf");
        receipt("6015001", YESTERDAY, "H002_6229002_25.50_D.pdf");
        JSONObject data = bank("SRB_CMP", concat(new String[][]{{"ip", "127.0.0.1"}, {"exchangePort", port("srb")},
                {"exchangeProtocol", "HTTP"}, {"charset", "GBK"}, {"timeout", "30"}}, frontProxy()), "6015001", "6015999");
        details(data, "SRB_CMP", "6015001", "6015001-6229001-" + YESTERDAY + "-100.00-C-H001",
                "6015001-6229002-" + YESTERDAY + "-25.50-D-H002");
        load(data);

        List<JSONObject> tasks = runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5);

        JSONObject task = task(tasks, "6015001");
        assertEquals(10, task.getIntValue("status"), task.toJSONString());
        List<JSONObject> details = rows("receipt_detail");
        assertMatchedAndUploaded(details, 2, name -> true);
        // the front machine refuses the account that it does not know, and the task fails with the bank's error
        JSONObject refused = task(tasks, "6015999");
        assertEquals(11, refused.getIntValue("status"), refused.toJSONString());
        assertTrue(refused.getString("exp_msg").contains("srb.cmp.service"), refused.toJSONString());
    }
}
