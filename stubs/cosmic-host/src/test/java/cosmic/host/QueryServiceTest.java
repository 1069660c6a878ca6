package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The query services, as the EBG gateway calls them, over the receipts that the daily receipt job left behind. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QueryServiceTest extends HostTest {

    @BeforeAll
    static void receipts() {
        BcsCmpTest.bcsDay();
    }

    private static JSONObject service(String bizName, String request) {
        String out = host("service", bizName, write("request-" + System.nanoTime() + ".json", request).toString());
        return JSON.parseObject(out.substring(out.lastIndexOf("\n{") + 1));
    }

    private static String query(String subBizType, String accNo, String extraBody) {
        return "{\"header\":{\"accNo\":\"" + accNo + "\",\"bizType\":\"receipt\",\"subBizType\":\"" + subBizType
                + "\",\"customId\":\"" + TENANT + "\"},\"body\":{\"startDate\":\"" + YESTERDAY + "\",\"endDate\":\""
                + YESTERDAY + "\"" + extraBody + "}}";
    }

    @Test
    void receiptQueryAnswersFromTheDownloadedReceipts() {
        JSONObject body = service("receipt", query("receipt", "6001001", "")).getJSONObject("body");
        assertEquals(2, body.getJSONArray("details").size());
        assertEquals("6001001-e-" + YESTERDAY + "-e-e-BCS001", body.getJSONArray("details").getJSONObject(0).getString("receiptNo"));

        JSONObject accounts = service("receipt", "{\"header\":{\"bizType\":\"receipt\",\"subBizType\":\"receiptAccount\",\"customId\":\""
                + TENANT + "\"},\"extData\":\"BCS_CMP\"}");
        assertTrue(String.valueOf(accounts.getString("extData")).contains("\"accNo\":\"6001001\""), accounts.toJSONString());
    }

    @Test
    void pagedReceiptQueryGivesOnePageAndTheTotal() {
        JSONObject body = service("receiptPage", query("receiptPage", "6001001", ",\"pageNum\":2,\"pageSize\":1")).getJSONObject("body");
        assertEquals(1, body.getJSONArray("details").size());
        assertEquals(2, body.getIntValue("totalCount"));
        assertEquals("6001001-e-" + YESTERDAY + "-e-e-BCS002", body.getJSONArray("details").getJSONObject(0).getString("receiptNo"));
    }

    @Test
    @Order(Integer.MAX_VALUE - 1)
    void aReceiptStoredTwiceIsAnsweredOnce() {
        JSONObject copy = withRefs(rows("receipt_detail").get(0));
        copy.remove("id");
        load(row("receipt_detail", array(copy)));
        assertEquals(2, service("receipt", query("receipt", "6001001", "")).getJSONObject("body").getJSONArray("details").size());
        assertEquals(2, service("receiptPage", query("receiptPage", "6001001", ",\"pageNum\":1,\"pageSize\":10")).getJSONObject("body")
                .getJSONArray("details").size());
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void queriesAreRefusedByTheirRules() {
        // a bank version without a plug-in has no receipt support
        load(bank("NONE_DC", new String[0][], "6007777"));
        assertTrue(service("receipt", query("receipt", "6007777", "")).getString("responseMessage").contains("还未支持电子回单功能"));
        // a range before the bank's limit date
        load(JSON.parseObject("{\"aqap_object_properties\":[{\"attr_key\":\"detail_search_date\",\"attr_value\":\""
                + java.time.LocalDate.now().plusDays(5) + "\",\"object_id\":\"BCS_CMP\",\"object_name\":\"BANK_BUSINESS\",\"custom_id\":\"" + TENANT + "\"}]}"));
        assertTrue(service("receipt", query("receipt", "6001001", "")).getString("responseMessage").contains("限制查询日期"));
        // the bank's query switch off
        load(JSON.parseObject("{\"aqap_object_properties\":[{\"attr_key\":\"bank_query_allow\",\"attr_value\":\"false\",\"object_id\":\"BCS_CMP\","
                + "\"object_name\":\"BANK_BUSINESS\",\"custom_id\":\"" + TENANT + "\"}]}"));
        assertTrue(service("receiptPage", query("receiptPage", "6001001", "")).getString("responseMessage").contains("长沙银行的非支付通道已关闭"));
    }

    @Test
    void balanceReconciliationIsAnsweredByTheFrameworkAsNotSupported() {
        String header = "{\"header\":{\"accNo\":\"6001001\",\"bizType\":\"receipt\",\"customId\":\"" + TENANT + "\"},";
        JSONObject upload = service("receipt", header + "\"body\":{\"accNo\":\"6001001\",\"reconciliationYearMonth\":\"202611\","
                + "\"balance\":\"100.00\",\"reconciliationNo\":\"R202611\",\"balanceStatus\":\"Y\"}}");
        assertEquals("bankVersionID:BCS_CMP 银行不支持该业务接口IBankBalanceReconciliation", upload.getString("responseMessage"));
        JSONObject query = service("receipt", header + "\"body\":{\"reconciliationYearMonthStart\":\"202610\",\"reconciliationYearMonthEnd\":\"202611\"}}");
        assertEquals("bankVersionID:BCS_CMP 银行不支持该业务接口IBalanceReconciliationQuery", query.getString("responseMessage"));
    }
}
