package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** The daily receipt job with BCS_CMP (001): the front machine over TCP, the files through the front proxy. */
class BcsCmpTest extends HostTest {
    private static final String[][] FRONT = {{"ip", "127.0.0.1"}, {"exchangePort", port("bcs")}, {"exchangeProtocol", "TCP"},
            {"charset", "GBK"}, {"timeout", "30"}};

    /** Yesterday's two receipts of account 6001001 at BCS, and account 6009999 that the bank does not know, through the daily receipt job. */
    static List<JSONObject> bcsDay() {
        receipt("6001001", YESTERDAY, "BCS001.pdf");
        receipt("6001001", YESTERDAY, "BCS002.pdf");
        JSONObject data = bank("BCS_CMP", concat(FRONT, frontProxy()), "6001001", "6009999");
        details(data, "BCS_CMP", "6001001", "6001001-e-" + YESTERDAY + "-e-e-BCS001", "6001001-e-" + YESTERDAY + "-e-e-BCS002");
        load(data);
        return runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5);
    }

    @Test
    void dailyReceiptsAreFetchedDownloadedUploadedAndMatched() {
        List<JSONObject> tasks = bcsDay();

        JSONObject task = task(tasks, "6001001");
        assertEquals(10, task.getIntValue("status"), task.toJSONString());
        List<JSONObject> details = rows("receipt_detail");
        assertMatchedAndUploaded(details, 2, name -> name.startsWith("6001001_" + YESTERDAY + "_BCS00"));
        // the front machine refuses the account that it does not know, and the task fails with the bank's error
        JSONObject refused = task(tasks, "6009999");
        assertEquals(11, refused.getIntValue("status"), refused.toJSONString());
        assertTrue(refused.getString("exp_msg").contains("bcs.cmp.service.receipt.HisReceipt"), refused.toJSONString());

        // a second bank login takes the task's two files by SFTP, over one channel
        receipt("6001002", YESTERDAY, "BCS003.pdf");
        receipt("6001002", YESTERDAY, "BCS004.pdf");
        JSONObject sftpLogin = secondLogin("BCS_CMP", concat(FRONT, sftp("/6001002/" + YESTERDAY)), "6001002");
        details(sftpLogin, "BCS_CMP", "6001002", "6001002-e-" + YESTERDAY + "-e-e-BCS003", "6001002-e-" + YESTERDAY + "-e-e-BCS004");
        load(sftpLogin);
        host("job", RECEIPT_JOB);
        JSONObject sftpTask = task(runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5), "6001002");
        assertEquals(10, sftpTask.getIntValue("status"), sftpTask.toJSONString());
    }
}
