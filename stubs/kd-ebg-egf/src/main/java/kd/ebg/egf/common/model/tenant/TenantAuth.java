package kd.ebg.egf.common.model.tenant;

/** Stand-in for a tenant's certificate. */
public class TenantAuth {
    private String certificateName;
    private String commonName;
    private String organization;
    private String publicKey;
    private java.time.LocalDateTime expireTime;

    public String getCertificateName() {
        return certificateName;
    }

    public void setCertificateName(String certificateName) {
        this.certificateName = certificateName;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public java.time.LocalDateTime getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(java.time.LocalDateTime expireTime) {
        this.expireTime = expireTime;
    }
}
