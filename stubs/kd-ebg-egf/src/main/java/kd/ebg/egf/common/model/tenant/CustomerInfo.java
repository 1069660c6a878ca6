package kd.ebg.egf.common.model.tenant;

/** Stand-in for a customer of the EBG front API. */
public class CustomerInfo {
    private String customerID;
    private String commonName;
    private String organizationalUnit;
    private byte[] publicKey;
    private java.time.LocalDateTime expireDate;

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getOrganizationalUnit() {
        return organizationalUnit;
    }

    public void setOrganizationalUnit(String organizationalUnit) {
        this.organizationalUnit = organizationalUnit;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public java.time.LocalDateTime getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(java.time.LocalDateTime expireDate) {
        this.expireDate = expireDate;
    }
}
