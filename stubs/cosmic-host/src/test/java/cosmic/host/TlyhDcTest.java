package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** The daily receipt job with TLYH_DC (016): the receipts listed and printed to a zip by the bank, the zip through the front proxy, or by SFTP. */
class TlyhDcTest extends HostTest {

    @Test
    void dailyReceiptsAreFetchedDownloadedUploadedAndMatched() {
        receipt("6016001", YESTERDAY, "R9001_S001_100_C.pdf");
        receipt("6016001", YESTERDAY, "R9002_S002_25.5_D.pdf");
        String[][] front = {{"ip", "127.0.0.1"}, {"exchangePort", port("tlyh")},
                {"exchangeProtocol", "HTTP"}, {"charset", "UTF-8"}, {"timeout", "30"}, {"clientNo", "C0001"}};
        JSONObject data = bank("TLYH_DC", concat(front, frontProxy()), "6016001", "6016999");
        details(data, "TLYH_DC", "6016001", "6016001-e-" + YESTERDAY + "-100.00-C-S001", "6016001-e-" + YESTERDAY + "-25.50-D-S002");
        load(data);

        List<JSONObject> tasks = runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5);

        JSONObject task = task(tasks, "6016001");
        assertEquals(10, task.getIntValue("status"), task.toJSONString());
        List<JSONObject> details = rows("receipt_detail");
        assertMatchedAndUploaded(details, 2, name -> true);
        // the bank does not know the account, and the task fails with its error code
        JSONObject refused = task(tasks, "6016999");
        assertEquals(11, refused.getIntValue("status"), refused.toJSONString());
        assertTrue(refused.getString("exp_msg").contains("tlyh.dc.service"), refused.toJSONString());

        // a second bank login takes the printed zip by SFTP
        receipt("6016002", YESTERDAY, "R9003_S003_7_C.pdf");
        JSONObject sftpLogin = secondLogin("TLYH_DC", concat(front, sftp("/6016002/" + YESTERDAY + "/print")), "6016002");
        details(sftpLogin, "TLYH_DC", "6016002", "6016002-e-" + YESTERDAY + "-7.00-C-S003");
        load(sftpLogin);
        host("job", RECEIPT_JOB);
        JSONObject sftpTask = task(runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5), "6016002");
        assertEquals(10, sftpTask.getIntValue("status"), sftpTask.toJSONString());
        assertEquals(1, rows("receipt_detail").stream().filter(d -> "6016002".equals(d.getString("acc_no"))).count());
    }
}
