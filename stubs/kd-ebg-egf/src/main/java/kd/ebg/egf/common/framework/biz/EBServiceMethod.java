package kd.ebg.egf.common.framework.biz;

import kd.ebg.egf.common.context.EBContext;

/** Stand-in for an EBG gateway service method: a client request in, a response out, by business name. */
public interface EBServiceMethod<REQ, RESP> {
    RESP executeClientRequest(REQ request, EBContext context) throws Exception;

    String bizName();
}
