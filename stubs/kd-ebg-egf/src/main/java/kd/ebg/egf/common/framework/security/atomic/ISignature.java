package kd.ebg.egf.common.framework.security.atomic;

/** Stand-in for EBG's signature of the front API. */
public interface ISignature {
    String sign(byte[] data);

    boolean verify(String signData, byte[] data);
}
