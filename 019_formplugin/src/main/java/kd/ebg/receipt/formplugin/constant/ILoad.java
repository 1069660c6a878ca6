/*
 * Declares one method that takes a string-keyed context map and returns an ILoad.
 */
package kd.ebg.receipt.formplugin.constant;

import java.util.Map;

public interface ILoad {

    public ILoad loadItem(Map<String,Object> context);
}
