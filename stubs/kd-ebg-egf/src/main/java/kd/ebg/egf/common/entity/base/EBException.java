package kd.ebg.egf.common.entity.base;

/** Stand-in for an error carried in an EBG response. */
public class EBException extends RuntimeException {
    public EBException(String message) {
        super(message);
    }
}
