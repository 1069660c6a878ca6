package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** The daily receipt job with JJCCB_CMP (011): details (200110) and file names (200218) from the front machine over TCP, the PDFs through the front proxy. */
class JjccbCmpTest extends HostTest {

    @Test
    void dailyReceiptsAreFetchedDownloadedUploadedAndMatched() {
        receipt("6011001", YESTERDAY, "J0001_6229001_100.00_C.pdf");
        receipt("6011001", YESTERDAY, "J0002_6229002_25.50_D.pdf");
        receipt("6011002", "20200101", "J0009_6229009_1.00_C.pdf");
        JSONObject data = bank("JJCCB_CMP", concat(new String[][]{{"ip", "127.0.0.1"}, {"exchangePort", port("jjccb")},
                {"exchangeProtocol", "TCP"}, {"charset", "GBK"}, {"timeout", "30"}}, frontProxy()), "6011001", "6011002");
        details(data, "JJCCB_CMP", "6011001", "6011001-6229001-" + YESTERDAY + "-100.00-C-J0001",
                "6011001-6229002-" + YESTERDAY + "-25.50-D-J0002");
        load(data);

        List<JSONObject> tasks = runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5);

        JSONObject task = task(tasks, "6011001");
        assertEquals(10, task.getIntValue("status"), task.toJSONString());
        List<JSONObject> details = rows("receipt_detail");
        assertMatchedAndUploaded(details, 2, name -> name.startsWith("6011001_62290"));
        // the bank knows the account but has no details of that day: FetchList refuses the empty list, the task fails
        JSONObject empty = task(tasks, "6011002");
        assertEquals(11, empty.getIntValue("status"), empty.toJSONString());
        assertTrue(empty.getString("exp_msg").contains("jjccb.cmp.service.BankReceiptFetchListImpl.doBiz"), empty.toJSONString());
    }
}
