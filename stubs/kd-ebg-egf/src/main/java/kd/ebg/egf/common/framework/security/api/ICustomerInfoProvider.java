package kd.ebg.egf.common.framework.security.api;

import kd.ebg.egf.common.model.tenant.CustomerInfo;

/** Stand-in for EBG's source of customer information. */
public interface ICustomerInfoProvider {
    CustomerInfo getCustomerInfoByID(String customerID);
}
