package kd.ebg.egf.common.framework.security.manage;

/** Stand-in for a stored cipher text: "version:base64 data". */
public class CipherInfo {
    private String cipherVersion;
    private String cipherData;
    private byte[] fileBytes;

    public String getCipherVersion() {
        return cipherVersion;
    }

    public void setCipherVersion(String cipherVersion) {
        this.cipherVersion = cipherVersion;
    }

    public String getCipherData() {
        return cipherData;
    }

    public void setCipherData(String cipherData) {
        this.cipherData = cipherData;
    }

    public byte[] getFileBytes() {
        return fileBytes;
    }

    public void setFileBytes(byte[] fileBytes) {
        this.fileBytes = fileBytes;
    }
}
