/*
 * Contract for turning one string value into a typed value T.
 */
package kd.ebg.receipt.common.framework.receipt.convert;

/**
 * 类型转换器
 *
 */
public interface IConvert<T> {

	T convert(String param);
}
