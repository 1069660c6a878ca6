/*
 * Builds the plain strings that are signed and verified for authentication requests, service
 * requests and responses, by concatenating fixed fields in a fixed order with no separators.
 */
package kd.ebg.receipt.common.front.api.boot.utils;

import kd.ebg.egf.common.entity.service.EBServiceRequest;
import kd.ebg.egf.common.entity.service.EBServiceResponse;
import kd.ebg.receipt.common.entity.auth.AuthRequest;

public class PlainTextUtil {
    /**
     * 认证请求的待签名字段
     */
    public static String getPlainText(AuthRequest request) {
        StringBuilder sb = new StringBuilder();
        // Signer and verifier must use this exact order; since there is no delimiter, moving text
        // between adjacent fields leaves the string unchanged, and a null String field is appended
        // as the text null.
        sb.append(request.getCustomerID()).append(request.getTimestamp())
                .append(request.getEncryptAlgorithm()).append(request.getEncryptKey())
                .append(request.getSignAlgorithm())
                .append(request.getExtData());
        return sb.toString();
    }

    /**
     * 业务请求的待签名字段
     */
    public static String getPlainText(EBServiceRequest request) {
        StringBuilder sb = new StringBuilder();
        /**
         * 待签名字段
         *
         * Token customerID bizType timestamp encryptAlgorithm encryptKey data signAlgorithm extData
         */
        sb.append(request.getToken()).append(request.getCustomerID())
                .append(request.getBizType()).append(request.getTimestamp())
                .append(request.getEncryptAlgorithm()).append(request.getEncryptKey())
                .append(request.getData()).append(request.getSignAlgorithm())
                .append(request.getExtData());
        return sb.toString();
    }

    /**
     * 应答的待签名字段
     */
    public static String getPlainText(EBServiceResponse response) {
        StringBuilder sb = new StringBuilder();
        // The response's own signature is not part of the text, so it can be set after signing.
        sb.append(response.getResponseCode())
                .append(response.getResponseMsg())
                .append(response.getData())
                .append(response.getEncryptKey());
        return sb.toString();
    }
}
