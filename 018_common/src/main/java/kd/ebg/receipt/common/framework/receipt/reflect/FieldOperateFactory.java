/*
 * Writes a configuration string into an object's field. The field is made accessible, a converter
 * for the field's declared type is looked up in ConvertCatalog, and the converted value is
 * assigned. A type with no registered converter, or a refused assignment, ends in
 * ConfigUnhandleException.
 */
package kd.ebg.receipt.common.framework.receipt.reflect;

import java.lang.reflect.Field;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.common.framework.receipt.convert.ConvertCatalog;
import kd.ebg.receipt.common.framework.receipt.convert.IConvert;
import kd.ebg.receipt.common.framework.receipt.exception.ConfigUnhandleException;

import org.springframework.util.ReflectionUtils;

public class FieldOperateFactory {
    public static void setFieldValue(Field field, Object obj, String value) {
        // Needed so private fields can be written without an IllegalAccessException.
        ReflectionUtils.makeAccessible(field);
        Class<?> type = field.getType();
        IConvert convert = ConvertCatalog.getConvert(type);
        if (null == convert) {
            throw new ConfigUnhandleException(String.format(ResManager.loadKDString("没有合适的转换适配器,待转换数据类型:%s", "FieldOperateFactory_1", "ebg-receipt-common", new Object[0]), type.getName()));
        }
        try {
            field.set(obj, convert.convert(value));
        } catch (IllegalAccessException e) {
            // The reflection failure is wrapped so callers handle a single configuration exception
            // type.
            throw new ConfigUnhandleException(e);
        }
    }
}
