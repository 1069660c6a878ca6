package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpServer;

import kd.ebg.egf.common.framework.communication.util.IOUtils;

import org.junit.jupiter.api.Test;

/** The form plug-ins of 019 through the launcher's form command, on data made for them. */
class FormPluginTest extends HostTest {
    private static final String CONFIG = "ReceiptBusinessConfigFormPlugin";
    private static final String LOGINS = "ReceiptBankLoginListPlugin,ReceiptTemplateGroupPlugin";

    @Test
    void guideOpensEachPage() {
        String[][] pages = {{"show_receipt_config", "form: receipt_bank_business MainNewTabPage EDIT"},
                {"show_download_task", "form: bos_list MainNewTabPage list receipt_download_task"},
                {"show_receipt_result", "form: bos_list MainNewTabPage list receipt_result"},
                {"show_receipt_stats", "form: bos_list MainNewTabPage list receipt_stats_by_ac_day"},
                {"show_schedule", "form: bos_treelist MainNewTabPage list sch_schedule"},
                {"show_receipt_front_config", "form: aqap_bos_templatetree_hid MainNewTabPage list receipt_bank_login"}};
        for (String[] page : pages) {
            assertTrue(host("form", "ReceiptGuidePlugin", "click:" + page[0]).contains(page[1]), page[0]);
        }
    }

    @Test
    void businessConfigIsSavedShownCheckedAndItsOpenApiTested() throws IOException {
        HttpServer openApi = openApi("receipt", "s3cret");
        try {
            String url = "http://127.0.0.1:" + openApi.getAddress().getPort() + "/ierp";
            // another tenant's setting of the same key, which this tenant's save leaves alone
            JSONObject otherTenant = receiptSetting("create_task_period", 9);
            otherTenant.put("custom_id", "T2002");
            load(row("aqap_object_properties", array(otherTenant)));
            assertTrue(host("form", CONFIG, "click:bar_save_true", "create_task_period=5", "retryingNum=2", "isUseOpenApi=false",
                    "cosmic_api_url=" + url, "cosmic_app_id=receipt", "cosmic_app_securet=s3cret", "cosmic_user_name=13800000000")
                    .contains("success: 保存成功。"));
            assertTrue(rows("aqap_object_properties").stream().anyMatch(r -> "T2002".equals(r.getString("custom_id"))));
            String shown = host("form", CONFIG, "open");
            assertTrue(shown.contains("field: create_task_period=5\n") && shown.contains("field: retryingnum=2\n")
                    && shown.contains("field: cosmic_app_securet=******\n") && shown.contains("field: receiptemail= (hidden)"), shown);
            assertTrue(host("form", CONFIG, "click:baritemap").contains("success: 测试连接成功。"));

            assertTrue(host("form", CONFIG, "click:baritemap", "cosmic_app_securet=wrong").contains("tip: 测试连接失败，错误信息："));
            assertTrue(host("form", CONFIG, "click:bar_save_true", "create_task_period=0")
                    .contains("tip: 自动创建回单任务天数必须填写大于0并且小于等于90的正整数。"));
            assertTrue(host("form", CONFIG, "click:bar_save_true", "receiptAlert=email", "receiptEmail=ops@example.com;ops")
                    .contains("error: 第2个邮箱地址不正确，请录入正确的邮箱地址。"));
            assertTrue(host("form", CONFIG, "open").contains("field: create_task_period=5\n"));
        } finally {
            openApi.stop(0);
        }
    }

    @Test
    void banksAreEnabledAndLoginsAddedAndDeletedUnderImplementedVersionsOnly() {
        // BCS_CMP was enabled once and is disabled now: adding it again enables that row
        loadJson("{'aqap_bank_list': [{'number': 'BCS_CMP', 'name': '长沙银行'}, {'number': 'FOO_DC', 'name': '某银行'}],"
                + "'aqap_bank': [{'number': 'BCS_CMP', 'name': '长沙银行', 'status': 'C', 'enable': '0'}]}");
        String enabled = host("form", LOGINS, "click:add_bank+return:BCS_CMP,FOO_DC");
        assertTrue(enabled.contains("form: bos_listf7 \"银行新增启用\" Modal callback test list aqap_bank_list\noperation: add_bank\n"
                + "operation: refresh\ntree: [BCS_CMP]\n"), enabled);
        assertTrue(rows("aqap_bank").stream().allMatch(b -> "1".equals(b.getString("enable"))));
        assertEquals(2, rows("aqap_bank").size());
        // the quick filter of bank versions offers the implemented one only
        String filter = host("form", "EbgBankVersionFilterContainerPlugin", "filter:bank_version.id");
        assertTrue(filter.contains("f7: bank_version.id [BCS_CMP]\nfilter: bank_version.name [长沙银行="), filter);

        loadJson("{'receipt_bank_login': ["
                + "{'number': 'BCS_CMP-1', 'group': {'aqap_bank': 'BCS_CMP'}, 'config_type': '0', 'enable': '1'},"
                + "{'number': 'BCS_CMP-2', 'group': {'aqap_bank': 'BCS_CMP'}, 'config_type': '0', 'enable': '1'},"
                + "{'number': 'FOO_DC-1', 'group': {'aqap_bank': 'FOO_DC'}, 'config_type': '0', 'enable': '1'}],"
                + "'aqap_bank_login': [{'number': 'BCS_CMP-1', 'group': {'aqap_bank': 'BCS_CMP'}, 'enable': '1'}],"
                + "'aqap_bank_acnt': [{'number': '6001001', 'bank_login': {'aqap_bank_login': 'BCS_CMP-1'}, 'enable': '1'}]}");
        assertTrue(host("form", LOGINS, "click:new", "focus=BCS_CMP").contains("form: receipt_bank_login MainNewTabPage ADDNEW"));
        assertTrue(host("form", LOGINS, "click:new").contains("tip: 请在左侧选择对应的银行节点。\ncancelled: new"));
        String refused = host("form", LOGINS, "click:delete", "select=BCS_CMP-1");
        assertTrue(refused.contains("tip: 删除前置机BCS_CMP-1失败，请先删除关联的银行账号。\ncancelled: delete"), refused);
        String deleted = host("form", LOGINS, "click:delete", "select=BCS_CMP-2");
        assertTrue(deleted.contains("operation: delete") && deleted.contains("\"BCS_CMP-1\"") && !deleted.contains("BCS_CMP-2")
                && !deleted.contains("FOO_DC-1"), deleted);
    }

    @Test
    void reconciliationDetailsOfATaskAreReuploaded() {
        loadJson("{'reconciliation_detail': [{'number': 'R1', 'refid': '77', 'upload_flag': 3, 'upload_redo': 5},"
                + "{'number': 'R2', 'refid': '77', 'upload_flag': 1}, {'number': 'R3', 'refid': '78', 'upload_flag': 3}]}");
        String reupload = host("form", "ReconciliationDetailListPlugin", "click:reupload", "param.taskId=77", "select=R1,R2");
        assertTrue(reupload.contains("operation: refresh\noperation: reupload"), reupload);
        assertTrue(reupload.contains("\"number\":\"R1\",\"refid\":\"77\",\"upload_flag\":0,\"upload_redo\":0")
                && reupload.contains("\"R2\"") && !reupload.contains("\"R3\""), reupload);
        assertTrue(host("form", "ReconciliationDetailListPlugin", "click:reupload", "param.taskId=77", "select=R2")
                .contains("tip: 未选中上传失败的任务，请重新选择。\ncancelled: reupload"));
    }

    @Test
    void bankLoginAndAccountArePickedFromTheBankVersionDown() {
        JSONObject data = bank("F8A_DC", new String[0][], "8001001");
        JSONObject other = bank("F8B_DC", new String[0][], "8002001");
        other.keySet().forEach(entity -> data.getJSONArray(entity).addAll(other.getJSONArray(entity)));
        load(data);
        String picked = host("form", "ReconciliationDetailFormPlugin",
                "f7:bank_version=F8A_DC+f7:bank_login=F8A_DC-1+f7:acc_no=8001001+f7:bank_version=F8B_DC+f7:acc_no");
        assertTrue(picked.contains("f7: bank_login [F8A_DC-1]\nf7: acc_no [8001001]\n"), picked);
        // a new bank version clears the login and the account, and the account list follows the new version
        assertTrue(picked.contains("f7: acc_no [8002001]\nfield: bank_login=null\nfield: acc_no=null\nfield: bank_version=F8B_DC"), picked);
    }

    private static void loadJson(String data) {
        load(JSON.parseObject(data, Feature.OrderedField));
    }

    /** The Cosmic OpenAPI of a third-party app: an app token for its id and secret, then an access token for a user. */
    private static HttpServer openApi(String appId, String secret) throws IOException {
        Set<String> appTokens = new HashSet<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ierp/api/", exchange -> {
            JSONObject request = JSON.parseObject(new String(IOUtils.readBytes(exchange.getRequestBody()), StandardCharsets.UTF_8));
            JSONObject data = new JSONObject();
            String token = UUID.randomUUID().toString();
            if (exchange.getRequestURI().getPath().endsWith("/getAppToken.do") && appId.equals(request.getString("appId"))
                    && secret.equals(request.getString("appSecuret"))) {
                appTokens.add(token);
                data.put("app_token", token);
            } else if (exchange.getRequestURI().getPath().endsWith("/login.do") && appTokens.contains(request.getString("apptoken"))
                    && request.getString("user") != null) {
                data.put("access_token", token);
            }
            JSONObject answer = new JSONObject();
            answer.put(data.isEmpty() ? "message" : "data", data.isEmpty() ? "invalid app or token" : data);
            byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
