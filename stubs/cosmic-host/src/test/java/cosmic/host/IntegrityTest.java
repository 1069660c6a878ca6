package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** The integrity check of the daily receipt job: a day with fewer receipts than transaction details. */
class IntegrityTest extends HostTest {

    @Test
    void aDayWithFewerReceiptsThanDetailsIsDownloadedAgainAtMostRetryingNumTimes() {
        receipt("6001003", YESTERDAY, "BCS005.pdf");
        JSONObject data = bank("BCS_CMP", concat(new String[][]{{"ip", "127.0.0.1"}, {"exchangePort", port("bcs")},
                {"exchangeProtocol", "TCP"}, {"charset", "GBK"}, {"timeout", "30"}}, frontProxy()), "6001003");
        details(data, "BCS_CMP", "6001003", "6001003-e-" + YESTERDAY + "-e-e-BCS005", "6001003-e-" + YESTERDAY + "-e-e-BCS006");
        data.put("aqap_object_properties", array(receiptSetting("retryingNum", 2)));
        load(data);

        JSONObject task = task(runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 12), "6001003");
        assertEquals(10, task.getIntValue("status"), task.toJSONString());
    }
}
