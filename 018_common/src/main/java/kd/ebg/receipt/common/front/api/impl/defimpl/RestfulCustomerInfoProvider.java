/*
 * Supplies customer information to the security layer; the lookup ignores the requested ID and
 * returns the same fixed record each time, with a fixed public key decoded from Base64.
 */
package kd.ebg.receipt.common.front.api.impl.defimpl;

import java.time.LocalDateTime;
import java.util.Base64;

import kd.ebg.egf.common.framework.security.api.ICustomerInfoProvider;
import kd.ebg.egf.common.model.tenant.CustomerInfo;

public class RestfulCustomerInfoProvider  implements ICustomerInfoProvider {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RestfulCustomerInfoProvider(String url) {
        this.url = url;
    }

    @Override
    public CustomerInfo getCustomerInfoByID(String customerID) {
        // 返回固定的测试客户信息
        CustomerInfo info = new CustomerInfo();
        info.setCommonName("Test 01");
        info.setCustomerID("E144KJGDe$se");
        // The expiry is the moment of each call, so every lookup reports a different,
        // already-current expiry date.
        info.setExpireDate(LocalDateTime.now());
        info.setOrganizationalUnit("Example std");

        // The standard Base64 decoder throws IllegalArgumentException on malformed input; here the
        // text is a constant.
        info.setPublicKey(Base64.getDecoder().decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjVej7KMITaWX67Ca0ed01B5unm8B7C3Tc0h0idb5VdeHRsbquk74HmEQaoKPZ/XnNsl6rcQyCsWTKcU0ojk6bRasRF4RSUpw57r0pWNGWstF7XXsnY6QX4eN5GCRpLgn8/av5E6DLjk1T9ANJHxuDLfcN3+4NQapwGUpUWD4hbsT1GTg/l4y1/+YnebrJZ05x8/46jlbtgDRIcec2hzODHlRJ/6uhz6ebrvf8hqDXGZRbnYJhW4KCLCVWmjDYuiYFg24d2fnxTj9h+YgP488rP+qJecMHxUosaw68uUvuGZkIiG02X37l0PkCrbAP3I4VOx0uTpicZMWvISNwaLI5QIDAQAB"));
        return info;
    }
}
