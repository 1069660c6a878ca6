/*
 * Declares signing, sign-and-save, and plain and strict validation operations over data of type T.
 */
package kd.ebg.receipt.common.core.security;

/**
 * Description:签名器接口
 */
public interface Signer<T> {

	String sign(T data);

	String signAndSave(T data);

	boolean validate(T data);

	boolean validateStrict(T data);
}
