/*
 * Defines a request type that adds no members to EBBaseRequest.
 */
package kd.ebg.receipt.common.entity.auth;

import kd.ebg.egf.common.entity.service.EBBaseRequest;

public class AuthRequest extends EBBaseRequest {


}
