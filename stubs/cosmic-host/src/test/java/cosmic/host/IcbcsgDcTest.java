package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import bankfronts.ReceiptFolder;

/** The daily receipt job with ICBCSG_DC (010), push mode: the bank drops the day's zip, taken through the front proxy; no messages to the bank. */
class IcbcsgDcTest extends HostTest {

    @Test
    void pushedZipIsFetchedUnzippedFilteredUploadedAndMatched() throws IOException {
        // the bank drops the day's zip: receipts of several accounts, and an OFD copy that is not kept
        List<Path> files = Arrays.asList(receipt("6010001", YESTERDAY, "6010001_" + YESTERDAY + "_1.pdf"),
                receipt("6010001", YESTERDAY, "6010001_" + YESTERDAY + "_2.pdf"), receipt("6010001", YESTERDAY, "6010001_" + YESTERDAY + "_2.ofd"),
                receipt("6010009", YESTERDAY, "6010009_" + YESTERDAY + "_1.pdf"));
        Files.write(Files.createDirectories(receipts.resolve("icbcsg")).resolve("EBILL_" + YESTERDAY + "_01.zip"), ReceiptFolder.zip(files));
        JSONObject data = bank("ICBCSG_DC", concat(new String[][]{{"charset", "GBK"}}, frontProxy()), "6010001", "6010002");
        details(data, "ICBCSG_DC", "6010001", "6010001-e-" + YESTERDAY + "-e-e-6010001", "6010001-e-" + YESTERDAY + "-e-e-6010001-0001");
        load(data);

        List<JSONObject> tasks = runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5);
        JSONObject task = task(tasks, "6010001");
        assertEquals(10, task.getIntValue("status"), task.toJSONString());
        // only the account's PDFs are kept: not the other account's receipt, not the OFD copy
        List<JSONObject> details = rows("receipt_detail");
        assertMatchedAndUploaded(details, 2, name -> name.matches("6010001_" + YESTERDAY + "_[12]\\.pdf"));
        // no zip of the day holds a receipt of the other account: its list stays empty, and after the retries the task fails
        JSONObject none = task(tasks, "6010002");
        assertEquals(11, none.getIntValue("status"), none.toJSONString());
        assertTrue(none.getString("exp_msg").contains("获取的下载列表为空"), none.toJSONString());
    }
}
