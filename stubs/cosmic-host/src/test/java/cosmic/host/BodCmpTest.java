package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** The daily receipt job with BOD_CMP (003): details 200110 (as a file, through fetchFile), receipts 200218, files through the front proxy. */
class BodCmpTest extends HostTest {

    @Test
    void dailyReceiptsAreFetchedDownloadedUploadedAndMatched() throws IOException {
        receipt("6003001", YESTERDAY, "BOD001.pdf");
        receipt("6003001", YESTERDAY, "BOD002.pdf");
        Files.createDirectories(receipts.resolve("6003002"));
        JSONObject data = bank("BOD_CMP", concat(new String[][]{{"ip", "127.0.0.1"}, {"exchangePort", port("bod")},
                {"exchangeProtocol", "HTTP"}, {"charset", "GBK"}, {"timeout", "30"}, {"frontProxy_Port", port("bodfile")}},
                frontProxy()), "6003001", "6003002");
        details(data, "BOD_CMP", "6003001", "6003001-e-" + YESTERDAY + "-e-e-BOD001", "6003001-e-" + YESTERDAY + "-e-e-BOD002");
        details(data, "BOD_CMP", "6003002");
        load(data);

        List<JSONObject> tasks = runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5);

        JSONObject task = task(tasks, "6003001");
        assertEquals(10, task.getIntValue("status"), task.toJSONString());
        List<JSONObject> details = rows("receipt_detail");
        assertMatchedAndUploaded(details, 2, name -> name.startsWith("6003001_" + YESTERDAY + "_BOD00"));
        // a day without transactions: 200110 gives no record, and the task ends as a day without receipts
        JSONObject empty = task(tasks, "6003002");
        assertEquals(10, empty.getIntValue("status"), empty.toJSONString());
        assertEquals(0, empty.getIntValue("receipt_num"), empty.toJSONString());
    }
}
