/*
 * After the permission check, runs a receipt test schedule job in the calling thread, passing the
 * request's extData as the job parameter "type". It then returns a new response that nothing
 * fills.
 */
package kd.ebg.receipt.business.receipt;

import com.google.common.collect.Maps;

import java.net.MalformedURLException;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.schedule.executor.AbstractTask;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.receipt.business.receipt.schedule.test.ReceiptTestScheduleJob;
import kd.ebg.receipt.business.receipt.utils.AccessUtils;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponse;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class ReceiptDownloadMethod implements EBServiceMethod<QueryReceiptRequest, QueryReceiptResponse> {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptDownloadMethod.class);

    @Override
    public QueryReceiptResponse executeClientRequest(QueryReceiptRequest request, EBContext context) throws MalformedURLException {
        AccessUtils.checkQueryAllowed(context);
        // The response stays empty; the job's outcome is not copied into it.
        QueryReceiptResponse queryReceiptResponse = new QueryReceiptResponse();
        String type = request.getExtData();
        AbstractTask recTask = new ReceiptTestScheduleJob();
        RequestContext requestContext = RequestContext.get();
        // The map is sized for sixteen expected entries, although only the "type" entry is put
        // into it.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        map.put("type", type);
        // The job runs synchronously with the current request context, so any exception it throws
        // reaches the caller.
        recTask.execute(requestContext,map);
        return queryReceiptResponse;
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "receiptDownload";
    }
}
