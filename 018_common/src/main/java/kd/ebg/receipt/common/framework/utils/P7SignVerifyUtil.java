/*
 * Placeholder for P7 signature verification: init does nothing and p7Verify rejects every input.
 */
package kd.ebg.receipt.common.framework.utils;

public class P7SignVerifyUtil {

    public static void init(){
       // P7验签尚未实现
    }

    /**
     * p7验签方法，尚未实现，始终返回false（未验签即不通过）.
     *
     * @return false
     */
    public static boolean p7Verify(byte[] src, byte[] signData) {
        return false;
    }
}
