package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** The daily receipt job with BSZ_DC (004): the receipt list OPCB000016 and each PDF in base64 by OPCB000027, JSON over HTTP. */
class BszDcTest extends HostTest {

    @Test
    void dailyReceiptsAreFetchedDownloadedUploadedAndMatched() throws IOException {
        receipt("6004001", YESTERDAY, "SZ0001.pdf");
        receipt("6004001", YESTERDAY, "SZ0002.pdf");
        Files.createDirectories(receipts.resolve("6004002"));
        JSONObject data = bank("BSZ_DC", new String[][]{{"ip", "127.0.0.1"}, {"exchangePort", port("bsz")},
                {"exchangeProtocol", "HTTP"}, {"charset", "UTF-8"}, {"timeout", "30"}, {"HOST_NO", "88001234"}}, "6004001", "6004002");
        details(data, "BSZ_DC", "6004001", "6004001-e-" + YESTERDAY + "-e-e-SZ0001", "6004001-e-" + YESTERDAY + "-e-e-SZ0002");
        load(data);

        List<JSONObject> tasks = runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5);

        JSONObject task = task(tasks, "6004001");
        assertEquals(10, task.getIntValue("status"), task.toJSONString());
        List<JSONObject> details = rows("receipt_detail");
        assertMatchedAndUploaded(details, 2, name -> name.startsWith("6004001_" + YESTERDAY + "_SZ000"));
        // a day without receipts: the bank answers HDQP2001, which the list query takes as an error
        JSONObject empty = task(tasks, "6004002");
        assertEquals(11, empty.getIntValue("status"), empty.toJSONString());
        assertTrue(empty.getString("exp_msg").contains("bsz.dc.service.receipt"), empty.toJSONString());
    }
}
