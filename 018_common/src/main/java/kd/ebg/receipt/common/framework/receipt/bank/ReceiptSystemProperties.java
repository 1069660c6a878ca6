/*
 * Holds the system-level receipt settings as one plain bean. Each field carries an EBConfigMark
 * annotation that gives its setting key and default text. The class-level EBConfigMarkType ties
 * the whole set to ConfigType.SYSTEM under the Constants.RECEIPT_SYSTEM_VERSION id. The class has
 * no logic of its own: every getter returns its field and every setter overwrites it, so whatever
 * fills the bean decides the values. The settings cover file upload endpoints and credentials,
 * scheduling periods, retry limits, alert contacts, and monitor times and days.
 */
package kd.ebg.receipt.common.framework.receipt.bank;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.constant.Constants;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

@EBConfigMarkType(configType = ConfigType.SYSTEM, bankVersionID = Constants.RECEIPT_SYSTEM_VERSION)
public class ReceiptSystemProperties {


    /**
     * One of three fields marked required, and the only one of those three with an empty
     * defaultValue; with no initializer it stays null until a value is set.
     */
    @EBConfigMark(name = "receipt_file_upload_way", configName = "", defaultValue = "", desc = "", required = true, returnTip = "")
    private String useFileUpload;

    /**
     * The defaults for these three endpoints are relative paths that begin with a slash, not full
     * addresses, and their annotations give no name key.
     */
    @EBConfigMark(defaultValue = "/api/getAppToken.do")
    private String appTokenUrlCangqiong;

    @EBConfigMark(defaultValue = "/api/login.do")
    private String accessTokenUrlCangqiong;

    @EBConfigMark(defaultValue = "/attachment/upload.do")
    private String attachUrlCangqiong;

    @EBConfigMark(name = "cosmic_app_id", defaultValue = "aqap_receipt")
    private String appIdCangqiong;

    /**
     * The readonly value here is "hide", the same flag the secret below uses.
     */
    @EBConfigMark(name = "cosmic_api_url", defaultValue = "http://127.0.0.1:8080/ierp", configName = "填写苍穹开放平台的API地址", desc = "appId", readonly = "hide")
    private String cosmicApiUrl;

    /**
     * Marked with ConfigDataType.PASSWORD as its data type and readonly "hide", like cosmicApiUrl
     * above.
     */
    @EBConfigMark(name = "cosmic_app_securet", defaultValue = "123456", dataType = ConfigDataType.PASSWORD, desc = "appSecuret", readonly = "hide")
    private String appSecuretCangqiong;

    /**
     * Unlike most fields, it has no defaultValue in its annotation, so the String is null until
     * assigned.
     */
    @EBConfigMark(name = "cosmic_user_name")
    private String userCangqiong;
    @EBConfigMark(name = "cosmic_account_id", defaultValue = "")
    private String cosmic_account_id;

    /**
     * Held as a primitive int, so it reads 0 rather than null until assigned; the annotation
     * default is the text 180, not a Java initializer.
     */
    @EBConfigMark(name = "upload_period", defaultValue = "180")
    private int uploadPeriod;

    /**
     * Accessors for connect_monitor_time, whose field is declared further down. Because the field
     * is a boxed Integer, the getter can return null if a caller stores null through the setter.
     */
    public Integer getConnect_monitor_time() {
        return connect_monitor_time;
    }

    public void setConnect_monitor_time(Integer connect_monitor_time) {
        this.connect_monitor_time = connect_monitor_time;
    }

    /**
     * Initialized to 1, the same as its annotation default, so the value holds even before any
     * configuration is applied.
     */
    @EBConfigMark(name = "create_task_period", defaultValue = "1")
    private int createTaskPeriod=1;

    /**
     * Yes/no settings such as this one and the flags below are kept as String, so callers compare
     * text like "true" or "false" rather than read a boolean.
     */
    @EBConfigMark(name = "search_from_future_date", defaultValue = "false")
    private String search_from_future_date;

    @EBConfigMark(name = "isUseOpenApi", defaultValue = "true")
    private String isUseOpenApi;

    @EBConfigMark(name = "isOnlyBySyncRecord", defaultValue = "true")
    private String isOnlyBySyncRecord;

    @EBConfigMark(name = "retryingNum", defaultValue = "1")
    private int retryingNum=3;

    /**
     * Starts at 3, which matches its annotation default.
     */
    @EBConfigMark(name = "retryingDay", defaultValue = "3")
    private int retryingDay=3;

    @EBConfigMark(name = "receiptAlert", defaultValue = "mobile")
    private String receiptAlertWay;

    /**
     * No default for either contact field, so both are null until set.
     */
    @EBConfigMark(name = "receiptMobile")
    private String receiptMobile;

    @EBConfigMark(name = "receiptEmail")
    private String receiptEmail;

    /**
     * A boxed Integer initialized to 20100. Its annotation has no defaultValue, so the initializer
     * is the only starting value given here.
     */
    @EBConfigMark(name = "connect_monitor_time")
    private Integer connect_monitor_time = 20100;

    /**
     * Both defect monitor settings are required boxed Integers, initialized to the same numbers as
     * their annotation defaults, 4 and 20100.
     */
    @EBConfigMark(name = "defect_monitor_day", defaultValue = "4", desc = "", required = true)
    private Integer defect_monitor_day = 4;

    @EBConfigMark(name = "defect_monitor_time", defaultValue = "20100", desc = "", required = true)
    private Integer defect_monitor_time = 20100;
    @EBConfigMark(name = "isPrintReceiptLogger", defaultValue = "false")
    private String isPrintReceiptLogger;


    public int getCreateTaskPeriod() {
        return createTaskPeriod;
    }

    public void setCreateTaskPeriod(int createTaskPeriod) {
        this.createTaskPeriod = createTaskPeriod;
    }

    public String getUseFileUpload() {
        return useFileUpload;
    }

    public void setUseFileUpload(String useFileUpload) {
        this.useFileUpload = useFileUpload;
    }

    public String getAppTokenUrlCangqiong() {
        return appTokenUrlCangqiong;
    }

    public void setAppTokenUrlCangqiong(String appTokenUrlCangqiong) {
        this.appTokenUrlCangqiong = appTokenUrlCangqiong;
    }

    public String getAccessTokenUrlCangqiong() {
        return accessTokenUrlCangqiong;
    }

    public String getAttachUrlCangqiong() {
        return attachUrlCangqiong;
    }

    public void setAttachUrlCangqiong(String attachUrlCangqiong) {
        this.attachUrlCangqiong = attachUrlCangqiong;
    }

    public String getAppIdCangqiong() {
        return appIdCangqiong;
    }

    public void setAppIdCangqiong(String appIdCangqiong) {
        this.appIdCangqiong = appIdCangqiong;
    }

    public String getCosmicApiUrl() {
        return cosmicApiUrl;
    }

    public void setCosmicApiUrl(String cosmicApiUrl) {
        this.cosmicApiUrl = cosmicApiUrl;
    }

    public String getAppSecuretCangqiong() {
        return appSecuretCangqiong;
    }

    public void setAppSecuretCangqiong(String appSecuretCangqiong) {
        this.appSecuretCangqiong = appSecuretCangqiong;
    }

    public String getUserCangqiong() {
        return userCangqiong;
    }

    public void setUserCangqiong(String userCangqiong) {
        this.userCangqiong = userCangqiong;
    }

    public int getUploadPeriod() {
        return uploadPeriod;
    }

    public void setUploadPeriod(int uploadPeriod) {
        this.uploadPeriod = uploadPeriod;
    }

    public String getCosmic_account_id() {
        return cosmic_account_id;
    }

    public void setCosmic_account_id(String cosmic_account_id) {
        this.cosmic_account_id = cosmic_account_id;
    }

    public String getSearch_from_future_date() {
        return search_from_future_date;
    }

    public void setSearch_from_future_date(String search_from_future_date) {
        this.search_from_future_date = search_from_future_date;
    }

    public String getIsUseOpenApi() {
        return isUseOpenApi;
    }

    public void setIsUseOpenApi(String isUseOpenApi) {
        this.isUseOpenApi = isUseOpenApi;
    }

    public int getRetryingNum() {
        return retryingNum;
    }

    public void setRetryingNum(int retryingNum) {
        this.retryingNum = retryingNum;
    }

    public int getRetryingDay() {
        return retryingDay;
    }

    public void setRetryingDay(int retryingDay) {
        this.retryingDay = retryingDay;
    }

    public String getReceiptAlertWay() {
        return receiptAlertWay;
    }

    public void setReceiptAlertWay(String receiptAlertWay) {
        this.receiptAlertWay = receiptAlertWay;
    }

    /**
     * The setter for accessTokenUrlCangqiong sits apart from its getter but works the same way as
     * the other setters.
     */
    public void setAccessTokenUrlCangqiong(String accessTokenUrlCangqiong) {
        this.accessTokenUrlCangqiong = accessTokenUrlCangqiong;
    }

    public String getReceiptMobile() {
        return receiptMobile;
    }

    public void setReceiptMobile(String receiptMobile) {
        this.receiptMobile = receiptMobile;
    }

    public String getReceiptEmail() {
        return receiptEmail;
    }

    public void setReceiptEmail(String receiptEmail) {
        this.receiptEmail = receiptEmail;
    }

    public Integer getDefect_monitor_day() {
        return defect_monitor_day;
    }

    public void setDefect_monitor_day(Integer defect_monitor_day) {
        this.defect_monitor_day = defect_monitor_day;
    }

    public Integer getDefect_monitor_time() {
        return defect_monitor_time;
    }

    public void setDefect_monitor_time(Integer defect_monitor_time) {
        this.defect_monitor_time = defect_monitor_time;
    }

    public String getIsOnlyBySyncRecord() {
        return isOnlyBySyncRecord;
    }

    public void setIsOnlyBySyncRecord(String isOnlyBySyncRecord) {
        this.isOnlyBySyncRecord = isOnlyBySyncRecord;
    }

    public String getIsPrintReceiptLogger() {
        return isPrintReceiptLogger;
    }

    public void setIsPrintReceiptLogger(String isPrintReceiptLogger) {
        this.isPrintReceiptLogger = isPrintReceiptLogger;
    }
}
