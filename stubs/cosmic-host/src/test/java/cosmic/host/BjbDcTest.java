package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** The daily receipt job with BJB_DC (002): sign server, login session, bill list over HTTP, the day's zip through the front proxy. */
class BjbDcTest extends HostTest {

    @Test
    void dailyReceiptsAreFetchedDownloadedUploadedAndMatched() throws IOException {
        receipt("6002001", YESTERDAY, "BJ0001.pdf");
        receipt("6002001", YESTERDAY, "BJ0002.pdf");
        Files.createDirectories(receipts.resolve("6002002"));
        JSONObject data = bank("BJB_DC", concat(new String[][]{{"ip", "127.0.0.1"}, {"exchangePort", port("bjb")},
                {"exchangeProtocol", "HTTP"}, {"charset", "GB18030"}, {"timeout", "30"}, {"signPort", port("bjbsign")},
                {"signProtocol", "HTTP"}, {"userID", "bjbuser01"}, {"userPWD", "123456"}}, frontProxy()), "6002001", "6002002");
        details(data, "BJB_DC", "6002001", "6002001-e-" + YESTERDAY + "-e-e-" + YESTERDAY + "000001",
                "6002001-e-" + YESTERDAY + "-e-e-" + YESTERDAY + "000002");
        load(data);

        List<JSONObject> tasks = runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5);

        JSONObject task = task(tasks, "6002001");
        assertEquals(10, task.getIntValue("status"), task.toJSONString());
        List<JSONObject> details = rows("receipt_detail");
        assertMatchedAndUploaded(details, 2, name -> name.startsWith("6002001_" + YESTERDAY + "_" + YESTERDAY + "00000"));
        // a day without bills: the bank's list is empty and the fetch stops with "没有回单记录"
        JSONObject empty = task(tasks, "6002002");
        assertEquals(11, empty.getIntValue("status"), empty.toJSONString());
        assertTrue(empty.getString("exp_msg").contains("ReceiptFetchListImpl"), empty.toJSONString());
    }
}
