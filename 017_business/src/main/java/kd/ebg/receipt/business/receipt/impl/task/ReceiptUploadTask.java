/*
 * Uploads the receipt files downloaded for one task and records each detail's upload status and
 * the task's overall upload result. preTask reads the retry limit from a system property, builds
 * the EBContext and MDC logging context, and loads the task's details that are still waiting for
 * upload into jobList. subProcess walks jobList, uploads each file through doTask, deletes
 * uploaded local files and handles retries. afterTask then derives the task-level upload flag from
 * the stored details. jobList, redoMaxNum and isNeedRetryDownload are shared between these steps,
 * so preTask must run before subProcess, and afterTask must run last.
 */
package kd.ebg.receipt.business.receipt.impl.task;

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
import kd.bos.id.ID;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadRetryByBankEnum;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.log.MDCUtil;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.AttachServiceUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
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

/** 回单上传任务
 */
public class ReceiptUploadTask extends TaskActuator {

    EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptUploadTask.class);

    /**
     * The three services are looked up from the Spring context in the constructor and used for
     * every database read and write in this class.
     */
    private DownloadListDetailService downloadListDetailService;

    private DownloadTaskService downloadTaskService;

    private EBCReceiptInfoJsonService ebcReceiptInfoJsonService;

    /** 需要处理的任务列表 */
    private List<DownloadListDetail> jobList;

    /** 最大重做次数 */
    private int redoMaxNum = 2;

    /**
     * Set by subProcess when a detail's local file is missing and read by afterTask. This class
     * never resets it to false.
     */
    private boolean isNeedRetryDownload = false;


    /**
     * Only stores the request through the parent and resolves the services. No database or file
     * work happens until preTask.
     */
    public ReceiptUploadTask(ReceiptHandlerRequest request){
        super(request);
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        this.ebcReceiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    /**
     * Prepares state for subProcess and always returns true. jobList is assigned here; subProcess
     * iterates it and cannot run before this method.
     */
    @Override
    public boolean preTask(){

        // An unset or empty property keeps the default of 2. A value below 1, such as "0" or "-3",
        // is raised to 1. A value that fails to parse, such as "abc", resets the limit to 2 in the
        // catch.
        String redoNum = System.getProperty("receipt.upload.redo");

        try {
            if(!EBGStringUtils.isEmpty(redoNum)){
                redoMaxNum = Integer.parseInt(redoNum);
                if(redoMaxNum < 1)
                    redoMaxNum = 1;
            }
        }
        catch (Exception e){
            redoMaxNum = 2;
        }

        String bankVersionId = receiptHandlerRequest.getBankVersion();
        String bankLoginId = receiptHandlerRequest.getBankLoginId();
        String customId = receiptHandlerRequest.getCustomId();

        String transDate = receiptHandlerRequest.getTransDate();
        String accNo = receiptHandlerRequest.getAccNo();
        Long taskId = receiptHandlerRequest.getTaskId();

        // The generated sequence becomes the logger detail number, while the task id string serves
        // as batch, business and request sequence ids.
        String loggerBatchNo = Sequence.gen16Sequence();

        EBContext.setContext(
                EBContext
                        .builder()
                        .customID(customId)
                        .bankLoginID(bankLoginId)
                        .bankVersionID(bankVersionId)
                        .logBizSeqID(taskId + "")
                        .logRequestSeqID(taskId + "")
                        .bizName("receipt")
                        .loggerBatchNo(taskId + "")
                        .loggerDetailNo(loggerBatchNo)
                        .loggerBankNo(ID.genLongId() + "")
                        .build()
        );

        // These MDC keys are added next to the ones MDCUtil.initMDC sets from the context below.
        MDC.put("bankVersion", bankVersionId);
        MDC.put("transDate", transDate);

        // The context type is set before MDCUtil.initMDC receives the context.
        EBContext.getContext().setType("upload");
        MDCUtil.initMDC(EBContext.getContext());
        MDC.put("bussiness_type", "bussiness_process");

        // Only the account number is filled in this BankAcnt; it is the account that later logging
        // and services in this thread see through EBContext.
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(accNo);
        EBContext.getContext().setBankAcnt(bankAcnt);

        List<Integer> uploadStatus = new ArrayList<>(1);
        //过滤待上传的任务
        uploadStatus.add(UploadStatusEnum.UN_UPLOAD.getId());
        // Only details of this task whose upload flag is UN_UPLOAD are selected. Details that are
        // already processing, succeeded or finally failed are not picked up again.
        jobList = downloadListDetailService.selectByRefidAndUploadFlag(taskId.toString(), uploadStatus);

        logger.error("文件上传-账号：{} 回单日期：{} 上传总条数：{}", accNo, transDate, jobList.size());

        return true;
    }

    /**
     * Computes and stores the task's upload flag and success count after subProcess, then tears
     * down the context set in preTask. It always returns true.
     */
    @Override
    public boolean afterTask(){

        List<Integer> uploadStatus = new ArrayList<>(1);
        uploadStatus.add(UploadStatusEnum.UPLOAD_SUCCESS.getId());

        Long taskId = receiptHandlerRequest.getTaskId();

        // The success count is read back from the database, so it also includes details uploaded
        // successfully in earlier runs of the same task, not just this one.
        int successCount = downloadListDetailService.selectByRefidAndUploadFlag(taskId.toString(), uploadStatus).size();
        int total = 0;
        List<DownloadListDetail> detailList = downloadListDetailService.selectByRefId(taskId);
        total = detailList.size();

        DownloadListTask downloadListTask = downloadTaskService.findById(taskId);
        int uploadFlag = UploadTaskStatusEnum.UPLOAD_SUCCESS.getId();
        
        // A task with no details at all is marked as upload failed.
        if (total == 0) {
        	uploadFlag = UploadTaskStatusEnum.UPLOAD_FAIL.getId();
        } else {
        	logger.info("回单上传结果：总笔数：{}-成功笔数：{}-taskId:{}",total,successCount,taskId);
        	// In the all-failed case, the first detail stands for the whole task. With redoMaxNum
        	// 2, a first detail with uploadRedo 1 gives UN_UPLOAD, so the task can run again. With
        	// uploadRedo 2 and a flag other than UN_UPLOAD, the result is UPLOAD_FAIL.
        	int uploadRedo = detailList.get(0).getUploadRedo();
        	if (successCount == 0) { //全部失败
                if (uploadRedo < redoMaxNum || detailList.get(0).getUploadFlag() == UploadStatusEnum.UN_UPLOAD.getId())
                    uploadFlag = UploadTaskStatusEnum.UN_UPLOAD.getId();
                else{
                    uploadFlag = UploadTaskStatusEnum.UPLOAD_FAIL.getId();
                }
            } else { //部份或者全部成功，不考虑重做问题。
                // With 5 details, 3 successes give UPLOAD_PROCESSING and 5 successes give
                // UPLOAD_SUCCESS. Retry counts are not consulted once any detail has succeeded.
                if (successCount < total) //部份成功
                	uploadFlag = UploadTaskStatusEnum.UPLOAD_PROCESSING.getId();
                if (successCount == total) //全部成功
                	uploadFlag = UploadTaskStatusEnum.UPLOAD_SUCCESS.getId();
            }
        }

        // A missing local file overrides whatever flag was computed above, and the task goes back
        // to UN_UPLOAD.
        if (isNeedRetryDownload) {

            uploadFlag = UploadTaskStatusEnum.UN_UPLOAD.getId();

            // A per-bank setting, keyed by the task's bank version, decides between downloading
            // the details again (CREATE) and only resetting them for another upload.
            int taskStatus = UploadRetryByBankEnum.getTaskStatusByBank(downloadListTask.getBankVersionId());

            // Details that are both matched and uploaded are kept and counted; all others are
            // deleted together with their receipt JSON so that they can be downloaded again. For 4
            // details with 1 matched and uploaded, successCount becomes 1 and 3 ids are deleted.
            if (taskStatus == TaskStatusEnum.CREATE.getId()) {
                downloadListTask.setStatus(TaskStatus.CREATE.getId());
                //重新下载特殊处理
                successCount = 0;
                List<Long> ids = new ArrayList<>(16);
                for (DownloadListDetail detail : detailList) {
                    if (!isNeedSkip(detail))
                    	ids.add(detail.getId());
                    else
                        successCount++;
                }
                //清理掉明细，重新下载。
                downloadListDetailService.deleteAll(ids);
                //同时删除对应的回单JSON信息
                ebcReceiptInfoJsonService.deleteByDetailIdList(ids);
            } else {
                // Without a new download, every detail that is not skipped goes back to COMPLETED,
                // upload flag UN_UPLOAD and redo count 0. successCount keeps the value read from
                // the database.
                List<DownloadListDetail> updateDetailList = new ArrayList<>(detailList.size());
                for (DownloadListDetail detail : detailList) {
                    if (!isNeedSkip(detail)) {
                        detail.setStatus(TaskStatusEnum.COMPLETED.getId());//状态重置
                        detail.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());//待上传
                        detail.setUploadRedo(0);//重做次数，置0
                        updateDetailList.add(detail);
                    }
                }
                downloadListDetailService.updateAll(updateDetailList);
                downloadListTask.setStatus(TaskStatusEnum.COMPLETED.getId());
            }
        }
        
        // The flag and count are written onto the task row loaded before the branches. In the
        // CREATE branch the task status was also changed on the same object, so one update
        // persists all of it.
        downloadListTask.setUploadFlag(uploadFlag);
        downloadListTask.setUploadNum(successCount);
        downloadTaskService.update(downloadListTask);

        MDC.remove("bankVersion");
        MDC.remove("type");
        // Clears the thread-bound context that preTask created with EBContext.setContext.
        EBContext.destroy();
        return true;
    }

    /**
     * Persists the whole detail, so any fields set on it before the call are saved in the same
     * update, such as the retry count and message in subProcess. The completion time is stamped
     * with the current time on every status change, not only on final outcomes.
     */
    public void updateTaskDetailUploadStatus(DownloadListDetail detail, Integer status){
        detail.setUploadFlag(status);
        detail.setCompleteTime(LocalDateTime.now());
        downloadListDetailService.update(detail);
    }

    /**
     * Uploads each pending detail one at a time. A failure on one detail is caught and does not
     * stop the loop over the rest.
     */
    @Override
    public void subProcess() {

        logger.info("任务执行器：文件上传");

        // parentPath keeps the parent directory of the last deleted file. successCount counts only
        // uploads completed in this run.
        String parentPath = "";
        int successCount = 0;
        for(DownloadListDetail detail : jobList) {
            try {

                /** 校验单据文件存在 */
                String bakFile = detail.getBankFilePath();

                File file = FileCommonUtils.getFileByPath(bakFile);

                // A missing file leaves the detail as UN_UPLOAD and is not counted as a success.
                // This also prevents the parent directory from being deleted at the end.
                if (!file.exists()) {
                    logger.info("bakFile:{} 回单文件不存在，需要重置回单任务重新下载回单文件", bakFile);

                    //设置需要重新下载
                    isNeedRetryDownload = true;
                    continue;
                }

                // The detail is marked as processing and persisted before the upload. If doTask
                // throws, the catch below moves it on from this state.
                updateTaskDetailUploadStatus(detail, UploadStatusEnum.UPLOAD_PROCESSING.getId());
                doTask(detail);

                //上传成功，删除文件
                File receiptFile = FileCommonUtils.getFileByPath(detail.getBankFilePath());
                // The result of the delete is only logged; a file that cannot be deleted still
                // counts as a successful upload.
                if(receiptFile.exists() || !receiptFile.isDirectory()) {
                    boolean isDelete = receiptFile.delete();
                    logger.info("文件是否删除：{}-{}", file.getName(), isDelete);
                    // Overwritten on each success, so only the last uploaded file's directory is
                    // considered for removal below.
                    parentPath = receiptFile.getParent();
                }
                successCount++;

            } catch (Exception e) {
                // With redoMaxNum 2, redo 0 becomes 1 and redo 1 becomes 2, each stored as
                // UN_UPLOAD. Redo 2 becomes UPLOAD_FAIL. A count above the limit, for example
                // after the property was lowered, is only logged, and the detail keeps the
                // processing flag set before doTask.
                int uploadRedo = detail.getUploadRedo();
                if(uploadRedo < redoMaxNum) {
                    String message = String.format(ResManager.loadKDString("上次失败原因：%s", "ReceiptUploadTask_7", "ebg-receipt-business", new Object[0]),e.getMessage());
                    // The stored failure message is cut to its first 190 characters.
                    if(message.length() > 190)
                        message = message.substring(0, 190);
                    detail.setUploadExpMsg(message);
                    detail.setUploadRedo(uploadRedo + 1);
                    detail.setModifytime(LocalDateTime.now());
                    updateTaskDetailUploadStatus(detail, UploadStatusEnum.UN_UPLOAD.getId());
                }
                else if(uploadRedo == redoMaxNum)
                    updateTaskDetailUploadStatus(detail, UploadStatusEnum.UPLOAD_FAIL.getId());
                else
                   logger.error("ID:{}-账号：{}-文件路径：{}-文件上传异常：{}", detail.getId(), detail.getAccNo(), detail.getBankFilePath(), e.getMessage());
            }
        }

        //全部上传成功后删除上级目录
        if(jobList.size() > 0 && StringUtils.isNotEmpty(parentPath)) {
            // The directory is removed only when every detail in jobList uploaded in this run.
            // java.io.File.delete succeeds on a directory only when it is empty.
            File parentFile = FileCommonUtils.getFileByPath(parentPath);
            if(successCount == jobList.size() && parentFile.exists() && parentFile.isDirectory()) {
                boolean isDelete = parentFile.delete();
                logger.info("文件是否删除：{}-{}", parentFile.getName(), isDelete);
            }
        }
    }

    /**
     * Any custom number that starts with "JDY" skips the remote upload. Its uploadedPath stays
     * empty, yet the detail is still marked UPLOAD_SUCCESS. Upload failures are rethrown as
     * ReceiptException so that the retry handling in subProcess applies.
     */
    public void doTask(DownloadListDetail detail){
        String uploadedPath = "";
        String customNo = detail.getCustomNo();
        String localRealFilePath = detail.getBankFilePath();
        String fileName = detail.getFileName();
        detail.getAccNo();
        LocalDateUtil.formatDate(detail.getTransDate());
        if (!detail.getCustomNo().startsWith("JDY")) {
            try {
                // The open API route hands the file to AttachServiceUtil. The other route uses the
                // token exchange and multipart POST defined in this class.
                if (AttachServiceUtil.isUseOpenApi()) {
                    uploadedPath = AttachServiceUtil.uploadFile(detail.getBankFilePath(), fileName, detail.getId());
                } else {
                    //文件上传
                    //1、获取token
                    //2、组织请求地址
                    String apptoken = getAppToken(customNo);
                    // The access token request needs the app token, so the two calls must happen
                    // in this order. Both may be served from CosmicCache.
                    String accessToken = getAccessToken(customNo, apptoken);
                    // The URL is the attachment base address plus the access token, app id and the
                    // fixed form id "cas_elecreceipt" as query parameters, joined with "&&" as
                    // written.
                    StringBuilder requestUrlBuilder = new StringBuilder();
                    requestUrlBuilder.append(AttachServiceUtil.getAttachUrlCangqiong());
                    requestUrlBuilder.append("?access_token=");
                    requestUrlBuilder.append(accessToken);
                    requestUrlBuilder.append("&&appId=").append(AttachServiceUtil.getAppIdCangqiong());
                    requestUrlBuilder.append("&&fId=").append("cas_elecreceipt");
                    // This path, built from the file name and the detail id, is sent as the "url"
                    // form field. It also appears in the error messages from upload.
                    String path = AttachServiceUtil.getUploadUrl(fileName, detail.getId() + "");
                    //3、请求苍穹附件上传
                    uploadedPath = upload(requestUrlBuilder.toString(), path, localRealFilePath, fileName);
                }
            } catch (Exception e) {
                logger.error("上传失败-{}-{}", fileName, e.getMessage());
                throw new ReceiptException(e);
            }

            logger.info("文件{}已经上传,返回文件名：{}", localRealFilePath, uploadedPath);
        }
        //上传成功更新数据库
        detail.setUploadFileName(uploadedPath);
        // Clears a failure message left on the detail by an earlier attempt.
        detail.setUploadExpMsg("");
        updateTaskDetailUploadStatus(detail, UploadStatusEnum.UPLOAD_SUCCESS.getId());
    }

    /**
     * Selects this actuator only for requests whose type equals the UPLOAD handler name.
     */
    @Override
    public boolean match() {
        return HandlerType.UPLOAD.getName().equals(receiptHandlerRequest.getType());
    }

    /**
     * Sends the local file as the "file" part and the target path as the "url" text part of one
     * multipart POST. The returned value is the "url" field of a JSON response whose "status" is
     * "success". An empty body, any other status, or a parse failure ends in the catch, which
     * wraps the error again in a ReceiptException.
     */
    private String upload(String requestUrl, String path, String localFilePath, String fileName) {
    	// The request URL carries the access token in its query, so it is logged only after
    	// masking.
    	logger.info("文件上传请求地址：{}", maskSecret(requestUrl));
        String uploadedPath = null;
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(requestUrl);
            //MultipartEntityBuilder追加到http请求中
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.addBinaryBody("file", FileCommonUtils.getFileByPath(localFilePath), ContentType.MULTIPART_FORM_DATA,
                    fileName);
            //追加文本参数
            ContentType contentType = ContentType.create("multipart/form-data", Charset.forName("UTF-8"));
            builder.addTextBody("url", path, contentType);
            HttpEntity entity = builder.build();
            httpPost.setEntity(entity);

            //发送请求，并获取响应
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            String responseStr = EntityUtils.toString(responseEntity);
            if(EBGStringUtils.isEmpty(responseStr))
                throw new ReceiptException(String.format(ResManager.loadKDString("文件:%s 上传失败,苍穹未返回数据", "ReceiptUploadTask_9", "ebg-receipt-business", new Object[0]),path));
            
            logger.info("上传文件响应报文：" + responseStr);
            JSONObject jsonObject = JSONObject.parseObject(responseStr);
            // If the response has no "status" field, get returns null and toString throws; that
            // also lands in the catch below.
            if (!"success".equals(jsonObject.get("status").toString())) {
                throw new ReceiptException(String.format(ResManager.loadKDString("文件:%1$s上传失败,苍穹返回报文:%2$s", "ReceiptUploadTask_8", "ebg-receipt-business", new Object[0]),path,jsonObject.toJSONString()));
            }
            uploadedPath = jsonObject.get("url").toString();
        } catch (Exception e) {
            logger.error("上传文件异常：{}", e.getMessage());
            throw new ReceiptException(String.format(ResManager.loadKDString("上传文件异常：%s", "ReceiptUploadTask_10", "ebg-receipt-business", new Object[0]),e.getMessage()), e);
        }

        return uploadedPath;
    }

    /**
     * 获取accessToken
     *
     * @param customNo 客户号
     * @param appToken 应用token
     * @return accessToken
     */
    private String getAccessToken(String customNo, String appToken) {
        if (EBGStringUtils.isEmpty(appToken))
            getAppToken(customNo);

        String accessToken;
        // The cache key joins the custom number, the app id and a fixed suffix. Custom number "C1"
        // with app id "A" gives "C1Aaccess_token", so tokens are kept separately for each customer
        // and app.
        String accessTokenKey = customNo + AttachServiceUtil.getAppIdCangqiong() + "access_token";
        try {
            accessToken = CosmicCache.get(accessTokenKey);
            // The log shows the cached value only when it is empty; a present token is printed as
            // stars.
            logger.info("从redis获得的accessToken：" + (EBGStringUtils.isEmpty(accessToken) ? accessToken : "******"));
            if (EBGStringUtils.isEmpty(accessToken)) {
                //访问苍穹获取token
                try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                    HttpPost httpPost = new HttpPost(AttachServiceUtil.getAccessTokenUrlCangqiong());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user", AttachServiceUtil.getUserCangqiong());
                    jsonObject.put("apptoken", appToken);
                    // A configured account id takes precedence; otherwise the account of the
                    // current RequestContext is sent.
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

                    logger.info("发送请求获取AccessToken-请求报文：" + maskSecret(jsonObject.toJSONString()));
                    logger.info("发送请求获取AccessToken：" + httpPost.getURI());
                    HttpResponse response = httpClient.execute(httpPost);
                    String result = EntityUtils.toString(response.getEntity());
                    logger.info("获取AccessToken响应报文：" + maskSecret(result));

                    JSONObject responseJson = JSONObject.parseObject(result);
                    // The token must be inside a "data" object of the response. A missing "data"
                    // is reported with the full response text.
                    JSONObject data = (JSONObject) responseJson.get("data");
                    if (data == null) {
                        throw new ReceiptException(String.format(ResManager.loadKDString("苍穹返回报文没data数据 %s", "ReceiptUploadTask_12", "ebg-receipt-business", new Object[0]), result));
                    }
                    accessToken = data.get("access_token").toString();
                    //设置解析后的access_token到redis中
                    CosmicCache.putIfAbsentWithExpire(accessTokenKey, accessToken, 30 * 60, TimeUnit.SECONDS);

                    if (EBGStringUtils.isEmpty(accessToken))
                        throw new ReceiptException(String.format(ResManager.loadKDString("苍穹返回错误：%s", "ReceiptUploadTask_11", "ebg-receipt-business", new Object[0]),result));
                } catch (Exception e) {
                    // Errors are wrapped here and again by the outer catch, so callers always
                    // receive a ReceiptException.
                    logger.error("getAccessToken-苍穹返回错误：{}", e.getMessage());
                    throw new ReceiptException(String.format(ResManager.loadKDString("苍穹返回错误：%s", "ReceiptUploadTask_11", "ebg-receipt-business", new Object[0]),e.getMessage()), e);
                }
            }
        } catch (Exception e) {
            logger.error("获取accesstoken异常：{}", e.getMessage());
            throw new ReceiptException(e);
        }
        return accessToken;
    }


    /**
     * Follows the same cache-then-request scheme as getAccessToken. It uses the key suffix
     * "app_token", a body of app id, secret and account id, and a cache lifetime of 60 minutes.
     * Any failure reaches the caller as a ReceiptException.
     */
    private String getAppToken(String customNo) {

        String  appToken;
        String appTokenKey = customNo + AttachServiceUtil.getAppIdCangqiong() + "app_token";

        try {
            appToken = CosmicCache.get(appTokenKey);
            logger.info("从redis获得的apptoken：" + (EBGStringUtils.isEmpty(appToken) ? appToken : "******"));
            if (EBGStringUtils.isEmpty(appToken)) {
                logger.info("需要发请求获取apptoken" + appToken);
                //访问苍穹获取apptoken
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

                    logger.info("发送请求获取AppToken-请求报文：" + maskSecret(jsonObject.toJSONString()));
                    logger.info("发送请求获取AppToken：" + httpPost.getURI());
                    HttpResponse response = httpClient.execute(httpPost);
                    String result = EntityUtils.toString(response.getEntity());
                    logger.info("获取AppToken响应报文：" + maskSecret(result));

                    JSONObject responseJson = JSONObject.parseObject(result);
                    JSONObject data = (JSONObject) responseJson.get("data");
                    if (data == null) {
                        // Unlike getAccessToken, this message embeds the parsed JSON object rather
                        // than the raw response text.
                        throw new ReceiptException(String.format(ResManager.loadKDString("苍穹返回报文没data数据 %s", "ReceiptUploadTask_12", "ebg-receipt-business", new Object[0]), responseJson));
                    }
                    appToken = data.get("app_token").toString();
                    //设置解析后的app_token到redis中
                    CosmicCache.putIfAbsentWithExpire(appTokenKey, appToken, 60, TimeUnit.MINUTES);

                    if (EBGStringUtils.isEmpty(appToken))
                        throw new ReceiptException(String.format(ResManager.loadKDString("苍穹返回错误：%s", "ReceiptUploadTask_11", "ebg-receipt-business", new Object[0]), result));
                } catch (Exception e) {
                    logger.error("获取apptoken-苍穹返回错误：{}", e.getMessage());
                    throw new ReceiptException(String.format(ResManager.loadKDString("苍穹返回错误：%s", "ReceiptUploadTask_11", "ebg-receipt-business", new Object[0]), e.getMessage()), e);
                }
            }
        } catch (Exception e) {
            logger.error("获取apptoken异常：{}", e.getMessage());
            throw new ReceiptException(e);
        }

        return appToken;
    }

    /** 日志输出前遮蔽token及密钥的值 */
    private static String maskSecret(String text) {
        if (text == null)
            return null;
        // The value after a token or secret key, quoted or not, is replaced up to the next quote,
        // ampersand, comma or closing brace. {"apptoken":"xyz","user":"u"} becomes
        // {"apptoken":"******","user":"u"}, and ?access_token=abc&&appId=1 becomes
        // ?access_token=******&&appId=1.
        return text.replaceAll("(\"?(?:access_token|app_token|apptoken|appSecuret)\"?\\s*[:=]\\s*\"?)[^\"&,}]+", "$1******");
    }

    /**
     * Returns true only when the detail is both matched and uploaded. afterTask uses it to keep
     * such details and count them, instead of deleting or resetting them.
     */
    private boolean isNeedSkip(DownloadListDetail downloadListDetail) {
        // 已匹配成功 且 已上传成功
        if (downloadListDetail.getMatchFlag() == MatchStatusEnum.SUCCESS.getId() && downloadListDetail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
            return true;
        }
        return false;
    }
}
