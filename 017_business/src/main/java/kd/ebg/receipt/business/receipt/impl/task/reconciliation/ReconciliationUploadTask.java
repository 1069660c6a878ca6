/*
 * Uploads the reconciliation files downloaded for one task to an attachment service, then records
 * an upload status for each file and for the task as a whole. preTask builds the logging context
 * and loads the task's not-yet-uploaded detail rows into jobList. subProcess walks jobList,
 * uploads each file through doTask and deletes the local copy. afterTask recounts the stored rows
 * and writes an overall flag for the task. jobList, redoMaxNum and isNeedRetryDownload are
 * instance state shared by these steps, so they must run on one instance in the order preTask,
 * subProcess, afterTask.
 */
package kd.ebg.receipt.business.receipt.impl.task.reconciliation;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.ReconciliationHandlerType;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadRetryByBankEnum;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.AttachServiceUtil;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadListDetailService;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.MDC;

public class ReconciliationUploadTask extends TaskActuator {

    EBGLogger logger = EBGLogger.getInstance().getLogger(ReconciliationUploadTask.class);

    /**
     * Both services are looked up from the Spring context when the task object is built, not on
     * each call.
     */
    private ReconciliationDownloadTaskService reconciliationDownloadTaskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
    private ReconciliationDownloadListDetailService reconciliationDownloadListDetailService= SpringContextUtil.getBean(ReconciliationDownloadListDetailService.class);
    /**
     * Holds the rows whose upload flag was UN_UPLOAD when preTask ran. It stays null until preTask
     * runs, so subProcess depends on preTask having run first.
     */
    private List<ReconciliationDetail> jobList;

    /**
     * Caps how many failed upload attempts a row may record before it is marked failed. Defaults
     * to 2 and is re-read from a system property in preTask.
     */
    private int redoMaxNum = 2;

    /**
     * Set by subProcess when any local file is missing. afterTask reads it to reset the task so
     * the files can be downloaded again.
     */
    private boolean isNeedRetryDownload = false;

    public ReconciliationUploadTask(ReceiptHandlerRequest receiptHandlerRequest) {
        super(receiptHandlerRequest);
    }

    @Override
    public boolean preTask() {
        // Example: "0" or a negative value is raised to 1, a non-numeric value such as "abc"
        // throws and falls back to 2, and an empty or absent property keeps the current value.
        String redoNum = System.getProperty("receipt.upload.redo");
        try {
            if (!EBGStringUtils.isEmpty(redoNum)) {
                redoMaxNum = Integer.parseInt(redoNum);
                if (redoMaxNum < 1) {
                    redoMaxNum = 1;
                }
            }
        } catch (Exception e) {
            redoMaxNum = 2;
        }
        String bankVersionId = receiptHandlerRequest.getBankVersion();
        String bankLoginId = receiptHandlerRequest.getBankLoginId();
        String customId = receiptHandlerRequest.getCustomId();
        String transDate = receiptHandlerRequest.getTransDate();
        String accNo = receiptHandlerRequest.getAccNo();
        Long taskId = receiptHandlerRequest.getTaskId();
        // The task id is used as both the business and request sequence id, so every log line from
        // this run can be traced back to the task.
        EBContext.setContext(
                EBContext.builder()
                        .customID(customId)
                        .bankLoginID(bankLoginId)
                        .bankVersionID(bankVersionId)
                        .logBizSeqID(taskId + "")
                        .logRequestSeqID(taskId + "")
                        .bizName("receipt")
                        .build()
        );
        // These diagnostic keys stay on the current thread until afterTask removes them.
        MDC.put("bankVersion", bankVersionId);
        MDC.put("transDate", transDate);
        EBContext.getContext().setType("upload");
        // Only the account number is filled in on this account object; no other account data is
        // looked up here.
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(accNo);
        EBContext.getContext().setBankAcnt(bankAcnt);
        // Selecting only UN_UPLOAD rows means rows already marked success, failed or processing by
        // an earlier run are not uploaded again.
        List<Integer> uploadStatus=new ArrayList<>(1);
        uploadStatus.add(UploadStatusEnum.UN_UPLOAD.getId());
        jobList = this.reconciliationDownloadListDetailService.selectByRefidAndUploadFlag(taskId.toString(),uploadStatus);

        logger.error("文件上传-账号：{} 回单日期：{} 上传总条数：{}", accNo, transDate, jobList.size());

        return true;
    }

    @Override
    public boolean afterTask() {
        List<Integer> uploadStatus=new ArrayList<>(1);
        uploadStatus.add(UploadStatusEnum.UPLOAD_SUCCESS.getId());
        Long taskId = receiptHandlerRequest.getTaskId();

        // The success count is read back from storage rather than taken from subProcess, so it
        // also includes rows that succeeded in earlier runs of the same task.
        int successCount = this.reconciliationDownloadListDetailService.selectByRefidAndUploadFlag(taskId.toString(),uploadStatus).size();

        int total=0;
        // Fetches every detail row of the task whatever its upload flag, so total is the full file
        // count.
        List<ReconciliationDetail> detailList = this.reconciliationDownloadListDetailService.selectByRefId(taskId);

        total= detailList.size();

        ReconciliationInfo downloadListTask = reconciliationDownloadTaskService.findById(taskId);
        int uploadFlag = UploadTaskStatusEnum.UPLOAD_SUCCESS.getId();
        // A task with no detail rows at all is marked failed instead of successful.
        if (total == 0) {
            uploadFlag = UploadTaskStatusEnum.UPLOAD_FAIL.getId();
        } else {
            logger.info("回单上传结果：总笔数：{}-成功笔数：{}-taskId:{}", total, successCount, taskId);
            // The first row's redo count and flag stand in for the whole task when deciding
            // whether it may be retried.
            int uploadRedo = detailList.get(0).getUploadRedo();
            if (successCount == 0) {
                // Example with redoMaxNum 2: a first row with uploadRedo 1 keeps the task
                // UN_UPLOAD so it can be picked up again. A first row with uploadRedo 2 and flag
                // UPLOAD_FAIL fails the task.
                if (uploadRedo < redoMaxNum || detailList.get(0).getUploadFlag() == UploadStatusEnum.UN_UPLOAD.getId()) {
                    uploadFlag = UploadTaskStatusEnum.UN_UPLOAD.getId();
                } else {
                    uploadFlag = UploadTaskStatusEnum.UPLOAD_FAIL.getId();
                }
            } else {
                // Partial success, such as 3 of 5 rows, leaves the task in processing. Only a full
                // match marks it successful.
                if (successCount < total) {
                    uploadFlag = UploadTaskStatusEnum.UPLOAD_PROCESSING.getId();
                }
                if (successCount == total) {
                    uploadFlag = UploadTaskStatusEnum.UPLOAD_SUCCESS.getId();
                }
            }
        }
        // A missing local file overrides the flag worked out above. The task goes back to
        // UN_UPLOAD whatever the counts were.
        if (isNeedRetryDownload) {
            uploadFlag = UploadTaskStatusEnum.UN_UPLOAD.getId();
            // The bank version decides how the reset is done: restart the download from creation,
            // or keep the rows and mark them ready to upload again.
            int taskStatus = UploadRetryByBankEnum.getTaskStatusByBank(downloadListTask.getBankVersionId());
            // Restarting from creation deletes the detail rows, so the download recreates them.
            // successCount then counts only skipped rows, which is zero because isNeedSkip returns
            // false.
            if (taskStatus == TaskStatusEnum.CREATE.getId()) {
                downloadListTask.setStatus(TaskStatus.CREATE.getId());
                successCount = 0;
                List<Long> ids=new ArrayList<>(16);
                for (ReconciliationDetail detail : detailList) {
                    if (!isNeedSkip(detail)) {
                        ids.add(detail.getId());
                    }else{
                        successCount++;
                    }
                }
                reconciliationDownloadListDetailService.deleteAll(ids);
            } else {
                // The rows are kept but reset to a completed download with a zero redo count, so
                // the next upload run selects all of them with the full retry budget.
                List<ReconciliationDetail> updateDetailList=new ArrayList<>(detailList.size());
                for (ReconciliationDetail detail : detailList) {
                    if (!isNeedSkip(detail)) {
                        detail.setStatus(TaskStatusEnum.COMPLETED.getId());
                        detail.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());
                        detail.setUploadRedo(0);
                        updateDetailList.add(detail);
                    }
                }
                reconciliationDownloadListDetailService.updateAll(updateDetailList);
                downloadListTask.setStatus(TaskStatusEnum.COMPLETED.getId());
            }
        }
        // The flag and count are saved in one update of the task record.
        downloadListTask.setUploadFlag(uploadFlag);
        downloadListTask.setUploadNum(successCount);
        reconciliationDownloadTaskService.update(downloadListTask);


        // Clears the per-thread logging and context state set up in preTask, so it cannot leak
        // into the next task run on the same thread.
        MDC.remove("bankVersion");
        MDC.remove("type");
        EBContext.destroy();

        return true;
    }

    /**
     * Saves the row immediately and stamps the completion time on every status change, not only on
     * success.
     */
    public void updateTaskDetailUploadStatus(ReconciliationDetail detail, Integer status) {
        detail.setUploadFlag(status);
        detail.setCompleteTime(LocalDateTime.now());
        reconciliationDownloadListDetailService.update(detail);


    }

    @Override
    public void subProcess() {
        logger.info("任务执行器：文件上传");
        // Remembers the folder of the last local file removed, so the folder itself can be removed
        // after the loop.
        String parentPath = "";
        int successCount = 1;
        for (ReconciliationDetail detail : jobList) {
            try {
                String bakFile = detail.getBankFilePath();
                File file = FileCommonUtils.getFileByPath(bakFile);
                // A missing file is not treated as an upload failure. The row keeps its UN_UPLOAD
                // flag and redo count, and only the task-level retry flag is set.
                if (!file.exists()) {
                    logger.info("bakFile:{} 回单文件不存在，需要重置回单任务重新下载回单文件", bakFile);
                    isNeedRetryDownload = true;
                    continue;
                }
                // The row is marked processing before the upload starts. If the run stops
                // mid-upload, preTask's UN_UPLOAD query will not pick this row up again.
                updateTaskDetailUploadStatus(detail,UploadStatusEnum.UPLOAD_PROCESSING.getId());
                // On success doTask has already saved the row as UPLOAD_SUCCESS before the local
                // file is removed.
                doTask(detail);
                File receiptFile = FileCommonUtils.getFileByPath(detail.getBankFilePath());
                if (receiptFile.exists() || !receiptFile.isDirectory()) {
                    boolean isDelete = receiptFile.delete();
                    logger.info("文件是否删除：{}-{}", file.getName(),isDelete);
                    parentPath = receiptFile.getParent();
                }
                successCount++;
            } catch (Exception e) {
                int uploadRedo = detail.getUploadRedo();

                if (uploadRedo < redoMaxNum) {
                    String message = String.format(ResManager.loadKDString("上次失败原因：%s", "ReconciliationUploadTask_7", "ebg-receipt-business"), e.getMessage());
                    // The stored failure message is cut to at most 190 characters.
                    if (message.length() > 190) {
                        message = message.substring(0, 190);
                    }
                    detail.setUploadExpMsg(message);
                    detail.setUploadRedo(uploadRedo + 1);
                    detail.setModifytime(LocalDateTime.now());
                    updateTaskDetailUploadStatus(detail, UploadStatusEnum.UN_UPLOAD.getId());
                } else if (uploadRedo == redoMaxNum) {
                    updateTaskDetailUploadStatus(detail, UploadStatusEnum.UPLOAD_FAIL.getId());
                } else {
                    logger.error("ID:{}-账号：{}-文件路径：{}-文件上传异常：{}", detail.getId(), detail.getAccNo(),
                            detail.getBankFilePath(), e.getMessage());
                }
            }
        }
        // Folder cleanup is attempted only when at least one local file was removed, since
        // parentPath is otherwise empty.
        if (jobList.size()>0&&StringUtils.isNotEmpty(parentPath)){
            File parentFile = FileCommonUtils.getFileByPath(parentPath);
            if (successCount == jobList.size() && parentFile.exists() && parentFile.isDirectory()) {
                // File.delete removes a directory only when it is empty, so a folder that still
                // holds files is left in place.
                boolean isDelete = parentFile.delete();
                logger.info("文件是否删除：{}-{}", parentFile.getName(),isDelete);
            }
        }

    }

    /**
     * Throws ReceiptException on any upload failure, which lets subProcess's catch apply the retry
     * accounting.
     */
    public void doTask(ReconciliationDetail detail) {
        String uploadedPath = "";
        String customNo = detail.getCustomNo();
        String localRealFilePath = detail.getBankFilePath();
        String fileName = detail.getFileName();
        detail.getAccNo();
        LocalDateUtil.formatDate(detail.getTransDate());


        // For customer numbers starting with "JDY" nothing is sent, yet the row is still marked
        // UPLOAD_SUCCESS with an empty uploaded path.
        if (!detail.getCustomNo().startsWith("JDY")){
            try {
                // Uploads go one of two ways: through the open API helper, or through a direct
                // multipart post authorised by an access token.
                if(AttachServiceUtil.isUseOpenApi()) {
                    uploadedPath = AttachServiceUtil.uploadFile(detail.getBankFilePath(), fileName, detail.getId());
                } else {
                    // The app token is fetched or read from cache first, and the access token
                    // request uses it.
                    String accessToken = getAccessToken(customNo, getAppToken(customNo));
                    StringBuilder requestUrlBuilder = new StringBuilder();
                    requestUrlBuilder.append(AttachServiceUtil.getAttachUrlCangqiong());
                    requestUrlBuilder.append("?access_token=");
                    requestUrlBuilder.append(accessToken);
                    // The query string carries the access token, the configured app id and a fixed
                    // form id.
                    requestUrlBuilder.append("&&appId=").append(AttachServiceUtil.getAppIdCangqiong());
                    requestUrlBuilder.append("&&fId=").append("cas_elecreceipt");
                    // The service path built from the file name and row id is sent as the "url"
                    // text part of the post.
                    String path = AttachServiceUtil.getUploadUrl(fileName, detail.getId() + "");

                    uploadedPath = upload(requestUrlBuilder.toString(), path, localRealFilePath, fileName);
                }
            } catch (Exception e) {
                logger.error("上传失败-{}-{}", fileName, e.getMessage());
                throw new ReceiptException(e);
            }

            logger.info("文件{}已经上传,返回文件名：{}", localRealFilePath, uploadedPath);
        }
        // On success the returned path is stored and any earlier failure message is cleared.
        detail.setUploadFileName(uploadedPath);
        detail.setUploadExpMsg("");
        updateTaskDetailUploadStatus(detail, UploadStatusEnum.UPLOAD_SUCCESS.getId());

    }


    @Override
    public boolean match() {
        // This actuator is chosen only for requests whose type equals the UPLOAD handler name.
        return ReconciliationHandlerType.UPLOAD.getName().equals(receiptHandlerRequest.getType());
    }


    /**
     * Posts the file as a multipart body with a "file" part and a "url" text part. It returns the
     * "url" field of the JSON reply, and only when its "status" is "success". Any failure,
     * including an empty body or a missing field, is caught by the outer handler and rethrown as
     * one ReceiptException. The HTTP client is closed by try-with-resources.
     */
    private String upload(String requestUrl, String path, String localFilePath, String fileName) {

        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            String uploadedPath = null;
            HttpPost httpPost = new HttpPost(requestUrl);
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.addBinaryBody("file", FileCommonUtils.getFileByPath(localFilePath),
                    ContentType.MULTIPART_FORM_DATA, fileName);
            ContentType contentType = ContentType.create("multipart/form-data", Charset.forName("UTF-8"));
            builder.addTextBody("url", path, contentType);
            HttpEntity entity = builder.build();
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            String responseStr = EntityUtils.toString(responseEntity);
            if (EBGStringUtils.isEmpty(responseStr)) {
                throw new ReceiptException(String.format(ResManager.loadKDString("文件:%s上传失败,苍穹未返回数据",
                        "ReconciliationUploadTask_9", "ebg-receipt-business"), path));
            }
            logger.info("上传文件响应报文：" + responseStr);
            JSONObject jsonObject = JSONObject.parseObject(responseStr);
            // A reply without a "status" key throws here and ends up in the outer catch like any
            // other upload error.
            if (!"success".equals(jsonObject.get("status").toString())) {
                throw new ReceiptException(String.format(ResManager.loadKDString("文件:%1$s上传失败,苍穹返回报文:%2$s",
                        "ReconciliationUploadTask_8", "ebg-receipt-business"), path, jsonObject.toJSONString()));
            }
            uploadedPath = jsonObject.get("url").toString();
            return uploadedPath;
        } catch (Exception e) {
            logger.error("上传文件异常：{}", e.getMessage());
            throw new ReceiptException(String.format(ResManager.loadKDString("上传文件异常：%s",
                    "ReconciliationUploadTask_10", "ebg-receipt-business"), e.getMessage()), e);
        }
    }

    /**
     * Returns a cached access token when there is one. Otherwise it posts the configured user, the
     * app token and an account id to the token endpoint and caches the reply.
     */
    private String getAccessToken(String customNo,String appToken) {

            if(EBGStringUtils.isEmpty(appToken)){
                getAppToken(customNo);
            }
            // The cache key combines the customer number, the app id and a fixed suffix, so tokens
            // are kept separately for each customer and app.
            String accessTokenKey = customNo + AttachServiceUtil.getAppIdCangqiong()+"access_token";
            try {
                String accessToken = CosmicCache.get(accessTokenKey);
                // The token is masked in the log whenever it has a value.
                logger.info("从redis获得的accessToken：" + (EBGStringUtils.isEmpty(accessToken) ? accessToken : "******"));
                if (EBGStringUtils.isEmpty(accessToken)) {
                    try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                        HttpPost httpPost = new HttpPost(AttachServiceUtil.getAccessTokenUrlCangqiong());
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("user", AttachServiceUtil.getUserCangqiong());
                        jsonObject.put("apptoken", appToken);
                        String accountId = AttachServiceUtil.getCosmicAccountId();
                        // A configured account id takes priority. Without one, the account id of
                        // the current request context is used.
                        if (Objects.nonNull(accountId)) {
                            jsonObject.put("accountId", accountId);
                        } else {
                            jsonObject.put("accountId", RequestContext.get().getAccountId());
                        }
                        StringEntity entity = new StringEntity(jsonObject.toString());
                        entity.setContentEncoding("utf-8");
                        entity.setContentType("application/json");
                        httpPost.setEntity(entity);
                        logger.info("发送请求获取AccessToken：" + httpPost.getURI());
                        HttpResponse response = httpClient.execute(httpPost);
                        String result = EntityUtils.toString(response.getEntity());
                        JSONObject responseJson = JSONObject.parseObject(result);
                        // A reply without a "data" object is rejected with the raw reply text in
                        // the message.
                        JSONObject data = (JSONObject) responseJson.get("data");
                        if (data == null) {
                            throw new ReceiptException(String.format(ResManager.loadKDString("苍穹返回报文没data数据%s",
                                    "ReconciliationUploadTask_12", "ebg-receipt-business"), result));
                        }
                        accessToken = data.get("access_token").toString();
                        // Cached for 1800 seconds (30 minutes). putIfAbsent keeps any value
                        // another thread stored first, while this call still returns its own
                        // token.
                        CosmicCache.putIfAbsentWithExpire(accessTokenKey, accessToken, 1800, TimeUnit.SECONDS);
                        if (EBGStringUtils.isEmpty(accessToken)) {
                            throw new ReceiptException(String.format(ResManager.loadKDString("苍穹返回错误：%s",
                                    "ReconciliationUploadTask_11", "ebg-receipt-business"), result));
                        }
                    } catch (Exception e) {
                        logger.error("getAccessToken-苍穹返回错误：{}", e.getMessage());
                        throw new ReceiptException(String.format(ResManager.loadKDString("苍穹返回错误：%s",
                                "ReconciliationUploadTask_11", "ebg-receipt-business"), e.getMessage()), e);
                    }
                }

                return accessToken;
            }catch (Exception e){
                logger.error("获取accesstoken异常：{}",e.getMessage());
                throw new ReceiptException(e);
            }
    }

    /**
     * Works like getAccessToken but for the app token: reads the cache and, on a miss, posts the
     * app id, secret and account id to the app token endpoint.
     */
    private String getAppToken(String customNo) {

        // Same key scheme as the access token, with a different suffix so the two tokens never
        // collide.
        String appTokenKey = customNo + AttachServiceUtil.getAppIdCangqiong()+"app_token";
        try {
            String appToken = CosmicCache.get(appTokenKey);
            logger.info("从redis获得的apptoken：" + (EBGStringUtils.isEmpty(appToken) ? appToken : "******"));
            if (EBGStringUtils.isEmpty(appToken)) {
                logger.info("需要发请求获取apptoken"+appToken);
                try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                    HttpPost httpPost = new HttpPost(AttachServiceUtil.getAppTokenUrlCangqiong());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appId", AttachServiceUtil.getAppIdCangqiong());
                    jsonObject.put("appSecuret", AttachServiceUtil.getAppSecuretCangqiong());
                    String accountId = AttachServiceUtil.getCosmicAccountId();
                    if (Objects.nonNull(accountId)) {
                        jsonObject.put("accountId", accountId);
                    } else {
                        jsonObject.put("accountId", RequestContext.get().getAccountId());
                    }
                    StringEntity entity = new StringEntity(jsonObject.toString());
                    entity.setContentEncoding("utf-8");
                    entity.setContentType("application/json");
                    httpPost.setEntity(entity);
                    logger.info("发送请求获取AppToken：" + httpPost.getURI());
                    HttpResponse response = httpClient.execute(httpPost);
                    String result = EntityUtils.toString(response.getEntity());
                    JSONObject responseJson = JSONObject.parseObject(result);
                    JSONObject data = (JSONObject) responseJson.get("data");
                    if (data == null) {
                        throw new ReceiptException(String.format(ResManager.loadKDString("苍穹返回报文没data数据,%s",
                                "ReconciliationUploadTask_13", "ebg-receipt-business"), responseJson));
                    }
                    appToken = data.get("app_token").toString();
                    // The app token is cached for 60 minutes, twice as long as the access token.
                    CosmicCache.putIfAbsentWithExpire(appTokenKey, appToken, 60, TimeUnit.MINUTES);
                    if (EBGStringUtils.isEmpty(appToken)) {
                        throw new ReceiptException(String.format(ResManager.loadKDString("苍穹返回错误：%s",
                                "ReconciliationUploadTask_11", "ebg-receipt-business"), result));
                    }
                }catch (Exception e){
                    // The inner failure is rethrown as a service exception, and the outer catch
                    // then wraps it again in ReceiptException.
                    logger.error("获取apptoken-苍穹返回错误：",e);
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("苍穹返回错误：%s",
                            "ReconciliationUploadTask_11", "ebg-receipt-business"), e.getMessage()),e);
                }
            }
            return appToken;

            }catch (Exception e){
            logger.error("获取apptoken异常：{}",e.getMessage());
            throw new ReceiptException(e);
        }
    }

    /**
     * Returns false for every row, so afterTask's reset treats all detail rows alike and skips
     * none.
     */
    private boolean isNeedSkip(ReconciliationDetail downloadListDetail) {
        return false;
    }
}
