package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * The daily receipt job with JSB_CMP (012): the front machine (TCP) names the day's zip (9032) and lists the receipts (9025); the
 * zip comes through the front proxy for one bank login and through SFTP for another.
 */
class JsbCmpTest extends HostTest {

    @Test
    void dailyReceiptsAreFetchedUnzippedRenamedUploadedAndMatched() {
        receipt("6012001", YESTERDAY, "S0001_6229001_100.00_C.pdf");
        receipt("6012001", YESTERDAY, "S0002_6229002_25.50_D.pdf");
        receipt("6012002", YESTERDAY, "S0003_6229003_7.00_C.pdf");
        receipt("6012002", YESTERDAY, "S0004_6229004_8.00_C.pdf");
        String[][] front = {{"ip", "127.0.0.1"}, {"exchangePort", port("jsb")}, {"exchangeProtocol", "TCP"}, {"charset", "GBK"},
                {"timeout", "30"}, {"user_no", "U01"}, {"org_code", "O01"}, {"cms_corp_no", "C01"}, {"zip_charset", "GBK"}};
        JSONObject data = bank("JSB_CMP", concat(front, frontProxy()), "6012001", "6012999");
        details(data, "JSB_CMP", "6012001", "6012001-6229001-" + YESTERDAY + "-100.00-D-S0001",
                "6012001-6229002-" + YESTERDAY + "-25.50-C-S0002");
        load(data);
        // a second bank login of the same bank takes the zips by SFTP
        JSONObject sftpLogin = secondLogin("JSB_CMP", concat(front, sftp("/jsb")), "6012002");
        details(sftpLogin, "JSB_CMP", "6012002", "6012002-6229003-" + YESTERDAY + "-7.00-D-S0003",
                "6012002-6229004-" + YESTERDAY + "-8.00-D-S0004");
        load(sftpLogin);

        List<JSONObject> tasks = runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5);

        List<JSONObject> details = rows("receipt_detail");
        for (String accNo : new String[]{"6012001", "6012002"}) {
            JSONObject task = task(tasks, accNo);
            assertEquals(10, task.getIntValue("status"), task.toJSONString());
        }
        assertMatchedAndUploaded(details, 4, name -> true);
        // the front machine refuses the account that it does not know, and the task fails with the bank's error
        JSONObject refused = task(tasks, "6012999");
        assertEquals(11, refused.getIntValue("status"), refused.toJSONString());
    }
}
