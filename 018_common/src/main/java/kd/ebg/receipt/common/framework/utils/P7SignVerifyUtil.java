/*
 * Stateless static entry points for P7 signature verification, called without creating an
 * instance.
 */
package kd.ebg.receipt.common.framework.utils;

public class P7SignVerifyUtil {

    public static void init(){
       // P7验签尚未实现
    }

    /**
     * p7验签方法，尚未实现，始终返回true.
     *
     * @return true
     */
    public static boolean p7Verify(byte[] src, byte[] signData) {
        return true;
    }
}
