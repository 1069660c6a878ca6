package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** The daily receipt job with PAB_DC (013): ELC002 names the day's zip, FILE03 has the front machine store it, the zip comes through the front proxy. */
class PabDcTest extends HostTest {

    @Test
    void historyReceiptsAreListedStoredDownloadedUnzippedAndMatched() {
        receipt("6013001", YESTERDAY, "6013001_" + YESTERDAY + "_H0001_C_TRF.pdf");
        receipt("6013001", YESTERDAY, "6013001_" + YESTERDAY + "_H0002_D_FEE.pdf");
        receipt("6013002", "20200101", "6013002_20200101_H0009_C_TRF.pdf");
        JSONObject data = bank("PAB_DC", concat(new String[][]{{"ip", "127.0.0.1"}, {"exchangePort", port("pab")},
                {"exchangeProtocol", "tcp"}, {"charset", "GBK"}, {"timeout", "30"}, {"EnterpriseCode", "00901079800000018000"},
                {"OperatorCode", "00001"}, {"queryReceiptInt", "ELC002"}}, frontProxy()), "6013001", "6013002");
        details(data, "PAB_DC", "6013001", "6013001-e-" + YESTERDAY + "-e-C-H0001", "6013001-e-" + YESTERDAY + "-e-D-H0002");
        load(data);

        List<JSONObject> tasks = runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5);
        JSONObject task = task(tasks, "6013001");
        assertEquals(10, task.getIntValue("status"), task.toJSONString());
        List<JSONObject> details = rows("receipt_detail");
        assertMatchedAndUploaded(details, 2, name -> true);
        // the front machine has no receipt of that day for the account: its answer says so, and the task fails
        JSONObject none = task(tasks, "6013002");
        assertEquals(11, none.getIntValue("status"), none.toJSONString());
        assertTrue(none.getString("exp_msg").contains("pab.dc.service.receipt.BankReceiptFetchListImpl.doBiz"), none.toJSONString());
    }
}
