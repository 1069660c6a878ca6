package kd.ebg.egf.common.entity.base;

/** Stand-in for a response of the EBG gateway: extra data, and the error if the call failed. */
public class EBResponse {
    private String extData;
    private EBException exception;

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public EBException getException() {
        return exception;
    }

    public void setException(EBException exception) {
        this.exception = exception;
    }
}
