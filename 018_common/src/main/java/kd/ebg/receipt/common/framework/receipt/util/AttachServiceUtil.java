/*
 * Reads attachment and open-API settings from the tenant-wide receipt configuration, and uploads
 * local files to the platform attachment file service. Every getter rebuilds
 * ReceiptSystemProperties through EBConfigBuilder.buildConfig, so each call queries the config
 * repositories again for the tenant in RequestContext. uploadFile runs only when the open-API
 * switch is exactly "true", and stores the file under a path made by getUploadUrl. handleUrl
 * normalises the configured API base before an endpoint suffix is appended to it.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.File;
import java.io.FileInputStream;
import java.time.LocalDate;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

public class AttachServiceUtil {

    /**
     * 获取上传文件方式
     *
     * @return
     */
    public static String getAttachWay() {
        ReceiptSystemProperties properties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
        return properties.getUseFileUpload();
    }

    /**
     * 获取苍穹上传文件服务地址
     *
     * @return
     */
    public static String getAttachUrlCangqiong() {
        ReceiptSystemProperties properties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
        return handleUrl(properties.getCosmicApiUrl()) + properties.getAttachUrlCangqiong();
    }

    /**
     * 获取应用令牌地址
     *
     * @return
     */
    public static String getAppTokenUrlCangqiong() {
        ReceiptSystemProperties properties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
        return handleUrl(properties.getCosmicApiUrl()) + properties.getAppTokenUrlCangqiong();
    }

    /**
     * 获取访问令牌地址
     *
     * @return
     */
    public static String getAccessTokenUrlCangqiong() {
        ReceiptSystemProperties properties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
        return handleUrl(properties.getCosmicApiUrl()) + properties.getAccessTokenUrlCangqiong();
    }

    /**
     * 获取应用令牌用户
     *
     * @return
     */
    public static String getUserCangqiong() {
        ReceiptSystemProperties properties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
        return properties.getUserCangqiong();
    }

    /**
     * 获取应用ID
     *
     * @return
     */
    public static String getAppIdCangqiong() {
        ReceiptSystemProperties properties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
        return properties.getAppIdCangqiong();
    }

    /**
     * 获取应用密钥
     *
     * @return
     */
    public static String getAppSecuretCangqiong() {
        ReceiptSystemProperties properties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
        return properties.getAppSecuretCangqiong();
    }

    /**
     * 获取租户ID
     *
     * @return
     */
    public static String getCosmicAccountId() {
        ReceiptSystemProperties properties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
        return properties.getCosmic_account_id();
    }

    /**
     * 是否直联查询未来时间回单
     *
     * @return
     */
    public static boolean isSupportFutureDate() {
        ReceiptSystemProperties properties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
        // Only the exact lower-case string "true" enables this; "TRUE", null or any other value
        // yields false.
        return Objects.equals(properties.getSearch_from_future_date(), "true");
    }

    /**
     * 是否使用OPENAPI方式
     *
     * @return
     */
    public static boolean isUseOpenApi() {
        ReceiptSystemProperties properties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
        // The same exact, case-sensitive match on "true" applies; a missing setting counts as
        // false.
        return Objects.equals("true", properties.getIsUseOpenApi());
    }

    /**
     * 统一处理用户录入的url地址错误问题
     *
     * @param url 用户录入的地址
     * @return 拼接后的地址
     */
    public static String handleUrl(String url) {
        // A null address yields an empty string, so a caller that concatenates an endpoint gets
        // just the suffix.
        if (!Objects.nonNull(url)) {
            return "";
        }
        String[] array = url.split("//");
        // Splitting on "//" gives an empty array only when the input is made solely of "//" runs;
        // such input is returned unchanged.
        if (array.length < 1) {
            return url;
        }
        String second = array[array.length - 1];
        // http:// https:// ws://...
        if (!second.contains("/")) {
            return new StringBuilder(url).append("/ierp").toString();
        }
        // 正常的带分割符的网址，格式不符合也不兼容
        return url;
    }

    /**
     * 上传文件
     *
     * @param filePath 文件在当前服务器磁盘路径
     * @param fileName 文件名称
     * @param fid      归属的单据ID
     */
    public static String uploadFile(String filePath, String fileName, long fid) {
        // 1.判断接口类型
        if (!isUseOpenApi()) {
            throw new ReceiptException(ResManager.loadKDString("不使用微服务上传文件", "AttachServiceUtil_0", "ebg-receipt-common", new Object[0]));
        } else {
            // 2. 文件上传
            FileService fs = FileServiceFactory.getAttachmentFileService();
            FileItem fi = null;
            // fid is turned into a string so it can become one folder level of the storage path.
            String uploadPath = getUploadUrl(fileName, fid + "");
            try {
                // The try-with-resources closes the file stream after the upload, including when
                // the upload fails.
                try (FileInputStream fileInputStream = new FileInputStream(filePath)){
                    fi = new FileItem(fileName, uploadPath, fileInputStream);
                    fi.setCreateNewFileWhenExists(true);
                    // The method returns the path given back by the file service, not the
                    // requested uploadPath.
                    String path = fs.upload(fi);
                    return path;
                }
            } catch (Exception e) {
                // A missing local file, a read error and a service failure all surface as
                // ReceiptException wrapping the cause.
                throw new ReceiptException(e);
            }
        }
    }

    /**
     * 生成文件的上传路径
     *
     * @param fileName
     * @param fid
     * @return
     */
    public static String getUploadUrl(String fileName, String fid) {
        // 1.获取公共静态变量
        EBContext context = EBContext.getContext();
        // The custom ID comes from EBContext and the account ID from RequestContext, so the caller
        // must have both contexts populated.
        String customID = context.getCustomID();
        String uuid = Sequence.gen18Sequence();
        String accId = RequestContext.get().getAccountId();
        String transDateStr = LocalDateUtil.formatDate(LocalDate.now(), "yyyyMM");
        StringBuilder sb = new StringBuilder();
        // The layout is customID/accountId/yyyyMM of
        // today/receipt/receipt_detail/fid/attachments/sequence/fileName, joined with the platform
        // separator. A sequence value generated on each call sits just above the file name.
        sb.append(customID).append(File.separator).append(accId).append(File.separator).append(transDateStr).append(File.separator).append("receipt").append(File.separator).append("receipt_detail").append(File.separator).append(fid).append(File.separator).append("attachments").append(File.separator).append(uuid).append(File.separator).append(fileName);
        return sb.toString();
    }
}
