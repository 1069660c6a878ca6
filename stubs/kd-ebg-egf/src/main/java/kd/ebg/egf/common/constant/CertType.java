package kd.ebg.egf.common.constant;

/** Stand-in for EBG's certificate types. */
public enum CertType {
    PLATEFORM_CER("1"), BANKLOGIN_CER("2"), ACNT_CER("3");

    private final String type;

    CertType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
