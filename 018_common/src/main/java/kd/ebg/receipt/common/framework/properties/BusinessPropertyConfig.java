/*
 * Declares the business settings of the receipt module as static PropertyConfigItem definitions,
 * each built with a key, localized name and description, defaults, optional choice lists, a group
 * type and input constraints. Being a Spring component that implements PropertyConfig, it hands
 * the whole set over through getAllPropertyConfigItems and names the set through the ID,
 * PropertyName and localized title methods at the end. The items cover today's detail query
 * throttling, payment sync limits, certificate chain lookup, receipt upload credentials, download
 * and retry windows, alerting and logging. Static helpers such as isCertChain and
 * getTodayDetailLimitTime read an item's current value directly, so callers need no instance.
 */
package kd.ebg.receipt.common.framework.properties;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.constant.PropertiesOptions;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

import org.springframework.stereotype.Component;

@Component
public class BusinessPropertyConfig implements PropertyConfig {

    /**
     * Package-private item with no group type. Its choices are minutes between queries of today's
     * details. Source value "0" pairs with the first label, meaning off, and "30" is the default.
     * Each entry in sourceValues lines up by index with mlSourceNames, so both lists must change
     * together.
     */
    static final PropertyConfigItem TODAY_DETAIL_LIMITTIME = PropertyConfigItem.builder()
            .key("today_detail_limitTime")
            .mlName(new MultiLangEnumBridge("当日明细限制查询时间间隔", "BusinessPropertyConfig_0", "ebg-receipt-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("查询当日明细，通过限制时间间隔控制请求发生频率，减少对前置机资源的占用", "BusinessPropertyConfig_1", "ebg-receipt-common")))
            .defaultValues(Lists.newArrayList("30"))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("关闭", "BusinessPropertyConfig_2", "ebg-receipt-common"),
                    new MultiLangEnumBridge("1分钟", "BusinessPropertyConfig_3", "ebg-receipt-common"),
                    new MultiLangEnumBridge("5分钟", "BusinessPropertyConfig_4", "ebg-receipt-common"),
                    new MultiLangEnumBridge("10分钟", "BusinessPropertyConfig_5", "ebg-receipt-common"),
                    new MultiLangEnumBridge("20分钟", "BusinessPropertyConfig_6", "ebg-receipt-common"),
                    new MultiLangEnumBridge("30分钟", "BusinessPropertyConfig_7", "ebg-receipt-common")))
            .sourceValues(Lists.newArrayList("0", "1", "5", "10", "20", "30"))
            .minValueNum(1)
            .maxValueNum(1)
            .mustInput(true)
            .build();

    /**
     * Integer item in the payment sync group with a default of 200. Per its description, once a
     * payment's sync count reaches this value its status is no longer synced.
     */
    public static final PropertyConfigItem QUERY_PAY_COUNT_LIMIT = PropertyConfigItem.builder()
            .key("QUERY_PAY_COUNT_LIMIT")
            .mlName(new MultiLangEnumBridge("付款同步次数最大值", "BusinessPropertyConfig_8", "ebg-receipt-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("同步次数最大值，当同步次数达到配置的最大值时不再同步该笔付款状态。", "BusinessPropertyConfig_9", "ebg-receipt-common")))
            .defaultValues(Lists.newArrayList("200"))
            .type(BusinessPropertyConfigType.SYNC_PAY_PARAM.getName())
            .set2Integer()
            .build();

    /**
     * Reads the switch's current value as a boolean on each call, so a change to the setting is
     * seen without restart. The field is declared below, but that is harmless because the method
     * only runs after class initialization.
     */
    public static boolean isCertChain(){
        return PROXY_CERT_CHAIN_SWITCH.getCurrentValueAsBoolean();
    }
    /**
     * Yes/no switch whose labels, values and default false come from mlTrueFalseCN, trueFalseEN
     * and defaultFalse. These names are not declared in this class, so they are constants
     * inherited through PropertyConfig. Per its description, true lets the platform search the
     * chain for the verification certificate, and false uses the chain's first certificate.
     */
    public static final PropertyConfigItem PROXY_CERT_CHAIN_SWITCH = PropertyConfigItem.builder()
            .key("PROXY_CERT_CHAIN_SWITCH")
            .mlName(new MultiLangEnumBridge("安全代理自动查找证书链开关", "BusinessPropertyConfig_10", "ebg-receipt-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("配置为'是'，银企云平台会根据证书链自动寻找验签证书。配置为'否'，银企云平台会默认证书链的第一个证书用作验签",
                    "BusinessPropertyConfig_11", "ebg-receipt-common")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .mustInput(true)
            .build();

    /**
     * Returns the current choice as an int number of minutes, for example 5 when "5分钟" is selected
     * and 0 when the off option is chosen. Callers must treat 0 as throttling turned off, not as a
     * zero-minute interval.
     */
    public static int getTodayDetailLimitTime() {
        return TODAY_DETAIL_LIMITTIME.getCurrentValueAsInt();
    }

    /**
     * Public key strings that are also passed to key() below, so a value can be looked up by the
     * same string the item was registered under. Renaming one changes the stored key of its item.
     */
    public static final String cosmicAppIdKey = "cosmic_app_id";
    public static final String cosmicApiUrlKey = "cosmic_api_url";
    public static final String cosmicAppSecuretKey = "cosmic_app_securet";
    public static final String cosmicUserNameKey = "cosmic_user_name";
    public static final String cosmicAccountIdKey = "cosmic_account_id";
    public static final String receiptFileUploadWayKey = "receipt_file_upload_way";

    public static final String isUseOpenApiKey = "isUseOpenApi";
    public static final String isOnlyBySyncRecordKey = "isOnlyBySyncRecord";
    public static final String isPrintReceiptLoggerKey = "isPrintReceiptLogger";
    public static final String retryingNumKey = "retryingNum";
    public static final String retryingDayKey = "retryingDay";
    public static final String receiptAlertWayKey = "receiptAlert";
    public static final String receiptMobileKey = "receiptMobile";
    public static final String receiptEmailKey = "receiptEmail";
    public final static String connectMonitorTimeKey = "connect_monitor_time";
    public final static String defectMonitorDayKey = "defect_monitor_day";
    public final static String defectMonitorTimeKey = "defect_monitor_time";

    /**
     * Mandatory true/false choice in the receipt upload group, defaulting to "true". The labels
     * come from the shared YES_NAME and NO_NAME options, index-aligned with the values.
     */
    public static final PropertyConfigItem isUseOpenApi = PropertyConfigItem
            .builder()
            .key(isUseOpenApiKey)
            .mlName(new MultiLangEnumBridge("是否调用微服务", "BusinessPropertyConfig_12", "ebg-receipt-common"))
            .defaultValues(Lists.newArrayList("true"))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .sourceValues(Lists.newArrayList("true", "false"))
            .mlSourceNames(Lists.newArrayList(PropertiesOptions.YES_NAME, PropertiesOptions.NO_NAME))
            .mustInput(true)
            .readonly(false)
            .build();

    /**
     * Read-only item whose default is a multi-language option (mlDefaultValues) rather than a
     * plain string, so it shows a fixed upload method the user cannot change.
     */
    public static final PropertyConfigItem receiptFileUploadWay = PropertyConfigItem
            .builder()
            .key(BusinessPropertyConfig.receiptFileUploadWayKey)
            .mlName(new MultiLangEnumBridge("回单文件上传方式", "BusinessPropertyConfig_13", "ebg-receipt-common"))
            .mlDefaultValues(Lists.newArrayList(PropertiesOptions.UPLOAD_WAY_CANGQIONG))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .mustInput(true)
            .readonly(true)
            .build();

    /**
     * Upload credential item with no default and not marked mandatory. Its description tells the
     * user to create the upload application on the open platform first.
     */
    public static final PropertyConfigItem cosmicAppId = PropertyConfigItem
            .builder()
            .key(BusinessPropertyConfig.cosmicAppIdKey)
            .mlName(new MultiLangEnumBridge("开放平台认证系统编码", "BusinessPropertyConfig_14", "ebg-receipt-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("请先在【开发服务云】->【开放平台】->【第三方应用】中创建一条回单文件上传应用", "BusinessPropertyConfig_15", "ebg-receipt-common")))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    /**
     * The description restricts this login user to a phone number. Nothing here validates that
     * format.
     */
    public static final PropertyConfigItem cosmicUserName = PropertyConfigItem
            .builder()
            .key(BusinessPropertyConfig.cosmicUserNameKey)
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("仅支持手机号", "BusinessPropertyConfig_16", "ebg-receipt-common")))
            .mlName(new MultiLangEnumBridge("苍穹开放平台登录用户", "BusinessPropertyConfig_17", "ebg-receipt-common"))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    /**
     * API address of the open platform. The first description line gives an example address
     * format.
     */
    public static final PropertyConfigItem cosmicApiUrl = PropertyConfigItem
            .builder()
            .key(BusinessPropertyConfig.cosmicApiUrlKey)
            .mlName(new MultiLangEnumBridge("苍穹开放平台api地址", "BusinessPropertyConfig_18", "ebg-receipt-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("登录苍穹开放平台地址,示例:https://203.0.113.10:1026/ierp", "BusinessPropertyConfig_45", "ebg-receipt-common"),
                    new MultiLangEnumBridge("", "", "")))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    /**
     * Per its description, only needed when connecting to a third-party platform and left empty by
     * default, so no default value is set.
     */
    public static final PropertyConfigItem cosmicAccountId = PropertyConfigItem
            .builder()
            .key(BusinessPropertyConfig.cosmicAccountIdKey)
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("数据中心ID通过苍穹租户详情界面获取，一般为19位的数字字符串，只有对接第三方苍穹平台时需要配置，默认置空。"
                    , "BusinessPropertyConfig_19", "ebg-receipt-common")))
            .mlName(new MultiLangEnumBridge("数据中心ID", "BusinessPropertyConfig_20", "ebg-receipt-common"))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    /**
     * Secret used for access token encryption. It uses the PASSWORD input type so the value is
     * masked on entry. Name and description share one resource key, so both show the same text.
     */
    public static final PropertyConfigItem cosmicAppSecuret = PropertyConfigItem
            .builder()
            .key(BusinessPropertyConfig.cosmicAppSecuretKey)
            .mlName(new MultiLangEnumBridge("Access Token加密认证密钥", "BusinessPropertyConfig_21", "ebg-receipt-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("Access Token加密认证密钥", "BusinessPropertyConfig_21", "ebg-receipt-common")))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .inputType(ConfigInputType.PASSWORD.getInputType())
            .build();

    /**
     * Integer download setting with a default of 1 and bounds 1 to 90. Only receipt dates within
     * this many days of now get tasks created automatically. For example, with 1 only the most
     * recent day qualifies.
     */
    public static final PropertyConfigItem createTaskPeriod = PropertyConfigItem
            .builder()
            .key("create_task_period")
            .mlName(new MultiLangEnumBridge("自动创建回单任务天数","BusinessPropertyConfig_22","ebg-receipt-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("设置一个回单日期距离现在的天数。在此时间段内的任务，才会自动创建对应日期的回单任务，默认为1天。请勿随意修改"
                    ,"BusinessPropertyConfig_23", "ebg-receipt-common")))
            .defaultValues(Lists.newArrayList("1"))
            .type(BusinessPropertyConfigType.RECEIPT_DOWNLOAD_PARAM.getName())
            .mustInput(true)
            .set2Integer()
            .maxValueNum(90)
            .minValueNum(1)
            .readonly(false)
            .build();

    /**
     * Each run checks files within this many days for upload to the attachment server, 180 by
     * default. It is read-only, so the default is effectively fixed from this screen.
     */
    public static final PropertyConfigItem uploadPeriod = PropertyConfigItem
            .builder()
            .key("upload_period")
            .mlName(new MultiLangEnumBridge("回单文件上传天数", "BusinessPropertyConfig_24", "ebg-receipt-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("设置一个天数每次执行时检查这天数内的文件是否要上传到附件服务器，默认为180天。请勿随意修改"
                    , "BusinessPropertyConfig_25", "ebg-receipt-common")))
            .defaultValues(Lists.newArrayList("180"))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .mustInput(true)
            .set2Integer()
            .readonly(true)
            .build();

    /**
     * Chooses how to decide whether transaction details were already downloaded. True checks for a
     * sync record, and false checks for transaction details stored in the database. The default is
     * true.
     */
    public static final PropertyConfigItem isOnlyBySyncRecord = PropertyConfigItem
            .builder()
            .key(isOnlyBySyncRecordKey)
            .mlName(new MultiLangEnumBridge("判断交易明细是否下载是否依靠同步记录", "BusinessPropertyConfig_26", "ebg-receipt-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("判断交易明细是否下载是否依靠同步记录,默认为是", "BusinessPropertyConfig_43", "ebg-receipt-common")
                    , new MultiLangEnumBridge("1.是的情况下,判断明细是否下载将通过同步记录有无来判断交易明细是否下载", "BusinessPropertyConfig_44", "ebg-receipt-common")
                    , new MultiLangEnumBridge("2.否的情况下,判断明细是否下载将通过数据库中的交易明细有无来判断交易明细是否下载", "BusinessPropertyConfig_29", "ebg-receipt-common")
                    ))
            .defaultValues(Lists.newArrayList("true"))
            .type(BusinessPropertyConfigType.RECEIPT_DOWNLOAD_PARAM.getName())
            .sourceValues(Lists.newArrayList("true", "false"))
            .mlSourceNames(Lists.newArrayList(PropertiesOptions.YES_NAME, PropertiesOptions.NO_NAME))
            .mustInput(true)
            .readonly(false)
            .build();

    /**
     * Number of times a receipt task is reset when fewer receipts than details were downloaded, 3
     * by default and bounded 0 to 30. Each retry waits for the next scheduled run, so the default
     * allows up to three extra runs.
     */
    public static final PropertyConfigItem retryingNum = PropertyConfigItem
            .builder()
            .key(retryingNumKey)
            .mlName(new MultiLangEnumBridge("回单推送不全时重置任务次数", "BusinessPropertyConfig_30", "ebg-receipt-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("如果下载的回单数量小于明细数，回单任务重置的次数，每次间隔按调度周期执行", "BusinessPropertyConfig_31", "ebg-receipt-common")))
            .defaultValues(Lists.newArrayList("3"))
            .type(BusinessPropertyConfigType.RECEIPT_DOWNLOAD_PARAM.getName())
            .mustInput(true)
            .set2Integer()
            .maxValueNum(30)
            .minValueNum(0)
            .readonly(false)
            .build();

    /**
     * Day window, 3 by default and bounded 0 to 30. Within it, a task that has transactions but no
     * receipts is reset to download-failed and downloaded again.
     */
    public static final PropertyConfigItem retryingDay = PropertyConfigItem
            .builder()
            .key(retryingDayKey)
            .mlName(new MultiLangEnumBridge("未推送回单时重置任务天数", "BusinessPropertyConfig_32", "ebg-receipt-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("如果存在交易流水而没有回单的情况，回单任务重置为下载失败，任务天数内会重新下载；", "BusinessPropertyConfig_33", "ebg-receipt-common")))
            .defaultValues(Lists.newArrayList("3"))
            .type(BusinessPropertyConfigType.RECEIPT_DOWNLOAD_PARAM.getName())
            .mustInput(true)
            .set2Integer()
            .maxValueNum(30)
            .minValueNum(0)
            .readonly(false)
            .build();


    /**
     * Alert channel chosen from "mobile" or "email", defaulting to mobile. The matching recipient
     * list is receiptMobile or receiptEmail.
     */
    public static final PropertyConfigItem receiptAlertWay = PropertyConfigItem
            .builder()
            .key(receiptAlertWayKey)
            .mlName(new MultiLangEnumBridge("告警方式", "BusinessPropertyConfig_34", "ebg-receipt-common"))
            .defaultValues(Lists.newArrayList("mobile"))
            .type(BusinessPropertyConfigType.RECEIPT_ALERT_PARAM.getName())
            .sourceValues(Lists.newArrayList("mobile", "email"))
            .mlSourceNames(Lists.newArrayList(PropertiesOptions.MOBILE_DESC, PropertiesOptions.EMAIL_DESC))
            .mustInput(true)
            .readonly(false)
            .build();
    /**
     * Optional text-area field holding recipient phone numbers separated by semicolons, with
     * maxValueNum set to 200.
     */
    public static final PropertyConfigItem receiptMobile = PropertyConfigItem
            .builder()
            .key(receiptMobileKey)
            .mlName(new MultiLangEnumBridge("手机号", "BusinessPropertyConfig_35", "ebg-receipt-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("短信接收人手机号,多个手机号支持通过分号;隔开", "BusinessPropertyConfig_36", "ebg-receipt-common")))
            .defaultValues(Lists.newArrayList(""))
            .type(BusinessPropertyConfigType.RECEIPT_ALERT_PARAM.getName())
            .mustInput(false)
            .inputType(ConfigInputType.TEXTAREA.getInputType())
            .maxValueNum(200)
            .readonly(false)
            .build();
    /**
     * Optional text-area field holding recipient email addresses separated by semicolons. It
     * mirrors receiptMobile, including maxValueNum 200.
     */
    public static final PropertyConfigItem receiptEmail = PropertyConfigItem
            .builder()
            .key(receiptEmailKey)
            .mlName(new MultiLangEnumBridge("收件人", "BusinessPropertyConfig_37", "ebg-receipt-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("收件人邮箱地址,多个邮箱支持通过分号;隔开", "BusinessPropertyConfig_38", "ebg-receipt-common")))
            .defaultValues(Lists.newArrayList(""))
            .type(BusinessPropertyConfigType.RECEIPT_ALERT_PARAM.getName())
            .mustInput(false)
            .readonly(false)
            .inputType(ConfigInputType.TEXTAREA.getInputType())
            .maxValueNum(200)
            .build();
    /**
     * True/false switch in the logger group, defaulting to false, which controls whether receipt
     * application logs are generated.
     */
    public static final PropertyConfigItem isPrintReceiptLogger = PropertyConfigItem
            .builder()
            .key(isPrintReceiptLoggerKey)
            .mlName(new MultiLangEnumBridge("是否生成回单应用日志", "BusinessPropertyConfig_39", "ebg-receipt-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否生成回单应用日志,默认为否", "BusinessPropertyConfig_40", "ebg-receipt-common")))
            .defaultValues(Lists.newArrayList("false"))
            .type(BusinessPropertyConfigType.RECEIPT_LOGGER_PARAM.getName())
            .sourceValues(Lists.newArrayList("true", "false"))
            .mlSourceNames(Lists.newArrayList(PropertiesOptions.YES_NAME, PropertiesOptions.NO_NAME))
            .mustInput(true)
            .readonly(false)
            .build();

    /**
     * Builds a new list of the 19 items on each call, in an order different from their declaration
     * order. An item added above but left out of this list is not returned here, even though its
     * static accessors still work.
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return Lists.newArrayList(TODAY_DETAIL_LIMITTIME, QUERY_PAY_COUNT_LIMIT, PROXY_CERT_CHAIN_SWITCH, isUseOpenApi, BusinessPropertyConfig.receiptFileUploadWay, BusinessPropertyConfig.cosmicApiUrl, BusinessPropertyConfig.cosmicUserName,
                BusinessPropertyConfig.cosmicAppId, BusinessPropertyConfig.cosmicAppSecuret, isOnlyBySyncRecord, cosmicAccountId, createTaskPeriod, retryingNum, retryingDay, uploadPeriod, receiptAlertWay, receiptEmail,
                receiptMobile, isPrintReceiptLogger);
    }

    /**
     * Fixed identifier of this configuration set. It is kept as a literal, separate from the
     * PropertyName returned below.
     */
    @Override
    public String getPropertyConfigID() {
        return "common_business";
    }

    @Override
    public PropertyName getPropertyName() {
        return PropertyName.COMMON_BUSINESS;
    }

    /**
     * Title and description are loaded through ResManager by resource key and project, so they
     * follow the current language. The Chinese text is the fallback source string.
     */
    @Override
    public String getConfigName() {
        return ResManager.loadKDString("业务配置", "BusinessPropertyConfig_41", "ebg-receipt-common");
    }

    @Override
    public String getConfigDesc() {
        return ResManager.loadKDString("通用业务配置", "BusinessPropertyConfig_42", "ebg-receipt-common");
    }
}
