package kd.ebg.egf.common.model.tenant;

/** Stand-in for a tenant's certificate. */
public class TenantAuth {
    private String certificateName;
    private String commonName;
    private String organization;
    private String publicKey;
    private java.time.LocalDateTime expireTime;

    public void setCertificateName(String certificateName) {
        this.certificateName = certificateName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setExpireTime(java.time.LocalDateTime expireTime) {
        this.expireTime = expireTime;
    }
}
