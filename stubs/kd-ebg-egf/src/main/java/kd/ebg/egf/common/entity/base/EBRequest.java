package kd.ebg.egf.common.entity.base;

/** Stand-in for a request to the EBG gateway: a header and free extra data. */
public class EBRequest {
    private EBHeader header;
    private String extData;

    public EBHeader getHeader() {
        return header;
    }

    public void setHeader(EBHeader header) {
        this.header = header;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
