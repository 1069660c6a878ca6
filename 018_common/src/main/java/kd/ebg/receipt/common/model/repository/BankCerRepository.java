/*
 * Looks up the bank-login certificate rows stored for one bank login and customer, and returns
 * them as a map from config id to config value.
 */
package kd.ebg.receipt.common.model.repository;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.springframework.stereotype.Component;

@Component
public class BankCerRepository {

    private static final String ENTITY_NAME = "aqap_user_cert";

    public Map<String, String> findBankLoginCerByBankLoginIDAndCustomID(String bankLoginID, String customID) {
        String selectProperties = "bank_config_id, bank_config_value_tag, custom_id";
        DynamicObjectCollection dataList = QueryServiceHelper.query(ENTITY_NAME, selectProperties,
                new QFilter[] {
                        new QFilter("bank_login_id", "=", bankLoginID),
                        new QFilter("custom_id", "=", customID),
                        new QFilter("type", "=", "BANKLOGIN_CER")
                });
        // A null or empty query result yields null rather than an empty map, so callers must check
        // for null.
        if (dataList != null && dataList.size() > 0) {
            Map<String, String> map = Maps.newHashMapWithExpectedSize(8);
            // If two rows share a bank_config_id, the later row in query order overwrites the
            // earlier one in the map.
            dataList.stream().forEach(d -> map.put(d.getString("bank_config_id"), d.getString("bank_config_value_tag")));
            return map;
        }
        return null;
    }
}
