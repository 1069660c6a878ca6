package kd.ebg.egf.common.framework.security.api;

import kd.ebg.egf.common.entity.service.EBBaseRequest;
import kd.ebg.egf.common.framework.security.atomic.IEncrypt;
import kd.ebg.egf.common.framework.security.atomic.ISignature;

/** Stand-in for EBG's security provider of a front API request. */
public interface IEBSecurityProvider {
    IEncrypt getEncrypt(EBBaseRequest request);

    ISignature getSignature(EBBaseRequest request);
}
