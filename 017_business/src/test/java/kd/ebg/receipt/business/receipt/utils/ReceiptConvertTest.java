/*
 * Checks ReceiptConvert in both directions against an in-memory H2 store. A receipt query for
 * account 6001001 becomes a ReceiptRequest with the account's bank version, its bank login, the
 * sub-business type and dates parsed from yyyyMMdd. A query with no start date is refused with
 * IllegalArgumentException. A ReceiptResponseEB's complete flag and receipts come back as the
 * response body's flag and details. The expected bank and login ids exist only in the rows that
 * account() saves, so that setup has to run before the tests.
 */
package kd.ebg.receipt.business.receipt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;
import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.receipt.business.receipt.bank.ReceiptInfo;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequestBody;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** ReceiptConvert: between the gateway's receipt query and the request that the receipt implementations answer. */
class ReceiptConvertTest {

    @BeforeAll
    static void account() {
        // A named in-memory H2 database with DB_CLOSE_DELAY=-1 stays alive between connections, so
        // the rows saved here remain visible to every test.
        System.setProperty("kd.bos.db.url", "jdbc:h2:mem:convert;DB_CLOSE_DELAY=-1");
        RequestContext context = new RequestContext();
        context.setTenantId("T1001");
        // Both the request context and EBContext carry tenant T1001, which matches the custom_id
        // saved on the account below.
        RequestContext.set(context);
        EBContext.setContext(EBContext.builder().customID("T1001").bankVersionID("BCS_CMP").build());
        // Account 6001001 links to login BCS_CMP-1, and that login belongs to bank BCS_CMP. The
        // first test expects exactly these ids back from conversion.
        DynamicObject bank = save("aqap_bank", "number", "BCS_CMP");
        DynamicObject login = save("aqap_bank_login", "number", "BCS_CMP-1", "group", bank);
        save("aqap_bank_acnt", "number", "6001001", "currency", "CNY", "group", bank, "bank_login", login, "enable", "1", "custom_id", "T1001");
    }

    /**
     * Takes alternating field names and values. An odd count throws at the last name, and a name
     * that is not a String throws ClassCastException. It returns the saved row so that later rows
     * can reference it.
     */
    private static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return SaveServiceHelper.save(new DynamicObject[]{row})[0];
    }

    /**
     * Dates are yyyyMMdd strings, and null is passed through unchanged to test the refusal.
     */
    private static QueryReceiptRequest query(String start, String end) {
        QueryReceiptRequest request = new QueryReceiptRequest();
        EBHeader header = new EBHeader();
        header.setAccNo("6001001");
        header.setSubBizType("receiptPage");
        request.setHeader(header);
        QueryReceiptRequestBody body = new QueryReceiptRequestBody();
        body.setStartDate(start);
        body.setEndDate(end);
        request.setBody(body);
        return request;
    }

    @Test
    void theQueryBecomesARequestForTheAccountsBankAndDates() {
        ReceiptRequest request = ReceiptConvert.convert(query("20261201", "20261209"));
        assertEquals("6001001", request.getAccNo());
        assertEquals("BCS_CMP", request.getHeader().getBankVersionID());
        assertEquals("BCS_CMP-1", request.getHeader().getBankLoginID());
        assertEquals("receiptPage", request.getHeader().getSubBizType());
        // The yyyyMMdd strings become LocalDate values: 20261201 gives 2026-12-01.
        assertEquals(LocalDate.of(2026, 12, 1), request.getStartDate());
        assertEquals(LocalDate.of(2026, 12, 9), request.getEndDate());
    }

    @Test
    void aQueryWithoutStartDateIsRefused() {
        // Only the start date is null; the end date is valid, so the refusal can only come from
        // the missing start.
        assertThrows(IllegalArgumentException.class, () -> ReceiptConvert.convert(query(null, "20261209")));
    }

    @Test
    void theReceiptsBecomeTheDetailsOfTheResponse() {
        ReceiptInfo info = new ReceiptInfo();
        info.setReceiptNo("R1");
        info.setUploadFlag(2);
        ReceiptResponseEB responseEB = new ReceiptResponseEB();
        responseEB.setCompleteFlag(1);
        responseEB.setReceiptInfos(Collections.singletonList(info));
        QueryReceiptResponse response = ReceiptConvert.convert(responseEB);
        assertEquals(1, response.getBody().getCompleteFlag());
        assertEquals("R1", response.getBody().getDetails().get(0).getReceiptNo());
        // The flag set as int 2 comes back boxed, so it is compared with Integer.valueOf(2).
        assertEquals(Integer.valueOf(2), response.getBody().getDetails().get(0).getUploadFlag());
    }
}
