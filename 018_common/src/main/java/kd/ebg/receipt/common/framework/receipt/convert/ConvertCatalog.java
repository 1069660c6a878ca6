/*
 * Lookup table from a target class to the converter that parses text into that class, filled once
 * by the static block.
 */
package kd.ebg.receipt.common.framework.receipt.convert;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.Map;

/**
 * 类型转换目录
 *
 */
public class ConvertCatalog {

	/**
	 * Wrapper and primitive classes are both keys, so int and Integer fields resolve to the same
	 * kind of converter.
	 */
	private static Map<Class<?>, IConvert<?>> storeConvertMap = Maps.newHashMapWithExpectedSize(8);

    static {
    	storeConvertMap.put(String.class, new StringConvert());
    	storeConvertMap.put(Integer.class, new IntegerConvert());
    	storeConvertMap.put(LocalDate.class, new DateConvert());
    	storeConvertMap.put(int.class, new IntegerConvert());
    	storeConvertMap.put(Long.class, new LongConvert());
    	storeConvertMap.put(long.class, new LongConvert());
    	storeConvertMap.put(String[].class, new StringArrayConvert());
    	storeConvertMap.put(boolean.class, new BooleanConvert());
        storeConvertMap.put(Boolean.class, new BooleanConvert());
    }

    /**
     * Returns null for any class not registered above, such as Double.
     */
    public static IConvert<?> getConvert(Class<?> cl) {
        return storeConvertMap.get(cl);
    }

}
