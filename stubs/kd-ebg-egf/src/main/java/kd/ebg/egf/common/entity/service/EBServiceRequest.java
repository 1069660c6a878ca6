package kd.ebg.egf.common.entity.service;

/** Stand-in for a business request to the EBG front API. */
public class EBServiceRequest extends EBBaseRequest {
    private String bizType;

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }
}
