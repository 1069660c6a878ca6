package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** The daily receipt job with CZCCB_DC (008): the request signed by the sign server, then sent on a raw socket; inline base64 PDFs. */
class CzccbDcTest extends HostTest {

    @Test
    void dailyReceiptsAreSignedFetchedUploadedAndMatched() {
        receipt("6228001", YESTERDAY, "CZ0001_100.00.pdf");
        receipt("6228001", YESTERDAY, "CZ0002_250.50.pdf");
        receipt("6228002", "20000101", "CZ0009_1.00.pdf");
        JSONObject data = bank("CZCCB_DC", new String[][]{{"ip", "127.0.0.1"}, {"exchangePort", port("czccb")},
                {"customerId", "CZ0000001"}, {"user_id", "U01"}, {"certNo", "CERT001"}}, "6228001", "6228002");
        // the sign server's port is a setting of the tenant
        data.put("aqap_object_properties", array(row("object_name", "receipt", "attr_key", "signPort",
                "attr_value", port("czccbsign"), "custom_id", TENANT)));
        details(data, "CZCCB_DC", "6228001", "6228001-e-" + YESTERDAY + "-100.00-e-CZ0001", "6228001-e-" + YESTERDAY + "-250.50-e-CZ0002");
        load(data);

        List<JSONObject> tasks = runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5);

        JSONObject task = task(tasks, "6228001");
        assertEquals(10, task.getIntValue("status"), task.toJSONString());
        List<JSONObject> details = rows("receipt_detail");
        assertMatchedAndUploaded(details, 2, name -> name.startsWith("6228001_" + YESTERDAY_ISO + "_CZ000"));
        // the bank has no receipt of that day for the other account: the list is empty and the task fails
        JSONObject empty = task(tasks, "6228002");
        assertEquals(11, empty.getIntValue("status"), empty.toJSONString());
    }
}
