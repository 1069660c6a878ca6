package kd.ebg.egf.common.framework.security.atomic;

/** Stand-in for EBG's cipher of the front API. */
public interface IEncrypt {
    String encrypt(byte[] data);

    byte[] decrypt(String data);
}
