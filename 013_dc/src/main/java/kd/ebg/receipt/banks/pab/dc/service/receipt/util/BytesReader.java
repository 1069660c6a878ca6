/*
 * Reads fixed-length fields in turn from a byte array and decodes each with one encoding. Every
 * read consumes the next len bytes, so fields must be read in their layout order. The static
 * encode gives a string's bytes, and RequestPacker uses it to measure the GBK length of a body.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ProxyBaseException;

public class BytesReader {

    private static EBGLogger log = EBGLogger.getInstance().getLogger(BytesReader.class);

    private BufferedInputStream bis;
    private String encoding;

    /**
     * 将字符串转为字节流
     */
    public static byte[] encode(String str, String encoding) {
        byte[] bytes = new byte[0];
        try {
            bytes = str.getBytes(encoding);
        } catch (Exception e) {
            // Failure to encode, such as an unknown charset name, is rethrown as
            // ProxyBaseException.
            throw new ProxyBaseException(e);
        }
        return bytes;
    }

    public BytesReader(byte[] bytes, String encoding) {
        InputStream is = new ByteArrayInputStream(bytes);
        bis = new BufferedInputStream(is);
        this.encoding = encoding;
    }

    public String read(String fieldName, int len) {
        String str = "";
        byte[] bytes = new byte[len];
        try {
            // When fewer than len bytes remain, the tail of the array stays zero bytes.
            bis.read(bytes);
            str = new String(bytes, this.encoding);
        } catch (Exception e) {
            // On failure only a log entry is written, and the empty string is returned.
            log.info("读取通讯报文头异常，请检查返回通讯报文头是否正确", e);
        }
        // trim drops padding spaces and any NUL characters left from a short read.
        return str.trim();
    }

    public void close() {
        if (null != this.bis) {
            try {
                this.bis.close();
            } catch (Exception e) {
                // Errors while closing are ignored.
                ;
            }
        }
    }
}
