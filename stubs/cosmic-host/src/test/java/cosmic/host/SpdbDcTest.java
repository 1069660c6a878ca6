package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import bankfronts.ReceiptFolder;

/**
 * The daily receipt job with SPDB_DC (014): WJ01 gives the day's zip through the bisafe file service, each message signed and
 * verified by the sign server; a second bank login takes the zip that the bank pushes through the front proxy.
 */
class SpdbDcTest extends HostTest {

    @Test
    void dailyReceiptsAreFetchedDownloadedUploadedAndMatched() throws Exception {
        receipt("6014001", YESTERDAY, "6014001_" + YESTERDAY + "_R001_C_100.00.pdf");
        receipt("6014001", YESTERDAY, "6014001_" + YESTERDAY + "_R002_D_25.50.pdf");
        Path pushed = Files.createDirectories(receipts.resolve("push"));
        List<Path> files = Arrays.asList(receipt("6014002", YESTERDAY, "6014002_" + YESTERDAY + "_P001_C_8.00.pdf"),
                receipt("6014002", YESTERDAY, "6014002_" + YESTERDAY + "_P002_C_9.00.pdf"));
        Files.write(pushed.resolve("Receipt_" + YESTERDAY + ".zip"), ReceiptFolder.zip(files));
        String[][] login = {{"ip", "127.0.0.1"}, {"exchangePort", port("spdb")}, {"signPort", port("spdbsign")},
                {"masterId", "2000012345"}, {"exchangeProtocol", "http"}, {"signProtocol", "http"}, {"timeout", "30"},
                {"charset", "GBK"}, {"biSignIp", "127.0.0.1"}, {"biSignPort", port("spdbsign")}, {"biSafeIP", "127.0.0.1"},
                {"biSafeFilePort", port("spdb")}};
        JSONObject data = bank("SPDB_DC", concat(login, new String[][]{{"pushWay", "API"}}), "6014001", "6014999");
        // a second bank login of the version, whose zip the bank pushes to the front machine
        JSONObject push = secondLogin("SPDB_DC", concat(login, new String[][]{{"pushWay", "SFTP"}}, frontProxy()), "6014002");
        for (String entity : new String[]{"aqap_bank_login", "aqap_bank_acnt", "aqap_bank_login_config"}) {
            data.getJSONArray(entity).addAll(push.getJSONArray(entity));
        }
        details(data, "SPDB_DC", "6014001", "6014001-e-" + YESTERDAY + "-100.00-e-R001", "6014001-e-" + YESTERDAY + "-25.50-e-R002");
        details(data, "SPDB_DC", "6014002", "6014002-e-" + YESTERDAY + "-e-e-P001", "6014002-e-" + YESTERDAY + "-e-e-P002");
        load(data);

        List<JSONObject> tasks = runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 6);

        for (String accNo : new String[]{"6014001", "6014002"}) {
            JSONObject task = task(tasks, accNo);
            assertEquals(10, task.getIntValue("status"), task.toJSONString());
        }
        List<JSONObject> details = rows("receipt_detail");
        assertMatchedAndUploaded(details, 4, name -> true);
        // the bank does not know the account: WJ01 answers that no file was made, and the task fails with its answer
        JSONObject refused = task(tasks, "6014999");
        assertEquals(11, refused.getIntValue("status"), refused.toJSONString());
        assertTrue(refused.getString("exp_msg").contains("spdb.dc.service.receipt.BankReceiptFetchList"), refused.toJSONString());
    }
}
