package kd.ebg.egf.common.model.tenant;

/** Stand-in for a customer of the EBG front API. */
public class CustomerInfo {
    private String customerID;
    private String commonName;
    private String organizationalUnit;
    private byte[] publicKey;
    private java.time.LocalDateTime expireDate;

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public void setOrganizationalUnit(String organizationalUnit) {
        this.organizationalUnit = organizationalUnit;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public void setExpireDate(java.time.LocalDateTime expireDate) {
        this.expireDate = expireDate;
    }
}
