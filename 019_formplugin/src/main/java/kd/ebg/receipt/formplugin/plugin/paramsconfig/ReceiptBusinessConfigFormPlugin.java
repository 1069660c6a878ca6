/*
 * Drives a tenant-level settings form for receipt processing whose fields come from configuration
 * items rather than fixed metadata. getEntityType first adds one fieldset panel per item type to
 * the container and registers a text property per item on a cloned entity type. beforeBindData
 * rebuilds the same panels as runtime controls and fills them from stored attr_key/attr_value
 * rows, or from item defaults. Password values are shown masked, and the real value is kept in the
 * page cache. Saving validates the input, deletes the tenant's rows for these keys and inserts
 * fresh ones; a separate button tests the open-platform login by requesting an app token and then
 * an access token.
 */
package kd.ebg.receipt.formplugin.plugin.paramsconfig;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FieldsetPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.info.PropertyConfigInfo;
import kd.ebg.receipt.common.framework.info.PropertyConfigItemInfo;
import kd.ebg.receipt.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.receipt.common.framework.properties.BusinessPropertyConfigType;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.AttachServiceUtil;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.service.info.InfoService;
import kd.ebg.receipt.formplugin.util.FieldType;
import kd.ebg.receipt.formplugin.util.FieldUtil;
import kd.ebg.receipt.formplugin.util.StringUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.springframework.util.CollectionUtils;

/**
 * Implements ClickListener so that registerListener can attach this plugin both to the main
 * toolbar and to the test-connection button.
 */
public class ReceiptBusinessConfigFormPlugin extends AbstractBillPlugIn implements ClickListener {

    EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptBusinessConfigFormPlugin.class);

    /**
     * Entity that stores one row per saved setting, holding attr_key, attr_value, object_id,
     * object_name and custom_id. Loading, deleting and saving all go through this entity.
     */
    private static final String ENTITY_KEY_OBJECT_PROPERTIES = "aqap_object_properties";

    /**
     * Key of the container control that receives the dynamically built fieldset panels, both as
     * metadata controls and as runtime items.
     */
    private static final String CONTAINER_KEY_CONTAINER = "conentpanel";

    private InfoService infoService = SpringContextUtil.getBean(InfoService.class);

    /**
     * Mask placed in the model instead of a stored password. When a save or a connection test
     * finds exactly this value, the real value is read back from the page cache.
     */
    private static final String specialCode = "******";

    /**
     * Page-cache key prefix, giving for example "password_cosmic_app_securet". A non-null cache
     * entry under this key marks the item as a password field and holds its real value once
     * loaded.
     */
    private static final String cacheKeyPre = "password_";

    /**
     * Used as a registered property name, as the button's operation key and as the control key
     * looked up in registerListener.
     */
    private static final String uploadTelnetKey = "upload_telnet";

    /**
     * Resolved once when the class is initialised, so the label follows the language in effect at
     * that moment.
     */
    private static final String uploadTelnetName =  getUploadTelnetName();

    private static final String isUseOpenApi = "isUseOpenApi";

    private static String getUploadTelnetName(){
        return ResManager.loadKDString("测试连接","ReceiptBusinessConfigFormPlugin_0","ebg-receipt-formplugin",new Object[0]);
    }


    /**
     * Only the open-API switch and the alert-channel field change which fields are visible. Every
     * other property change is ignored.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();

        if (StringUtils.equals(isUseOpenApi, fieldKey)) {
            setFieldShowOrHide();
        }
        if (StringUtils.equals("receiptAlert", fieldKey)) {
            setFieldShowOrHide();
        }
    }

    /**
     * Recomputes visibility from the current model values. The API fields and the baritemap test
     * button show only when isUseOpenApi is exactly "false"; null or any other value hides them.
     * The mobile field shows when receiptAlert is "mobile", otherwise the email field shows. Field
     * keys are lower-cased to match the lower-case control keys.
     */
    public void setFieldShowOrHide() {

        this.getView().setVisible(true, new String[]{"cosmic_api_url", "cosmic_user_name", "cosmic_app_id", "cosmic_app_securet", "cosmic_account_id"});
        String isUseOpenApiValue = "true";
        try {
            // If the property is not registered on the entity, get throws. The swallowed exception
            // leaves the default "true", which hides the API fields.
            isUseOpenApiValue = (String) this.getModel().getDataEntity().get(isUseOpenApi);
        } catch (Exception e) {

        }

        if (Objects.equals(isUseOpenApiValue, "false")) {
            this.getView().setVisible(true, new String[]{"cosmic_api_url", "cosmic_user_name", "cosmic_app_id", "cosmic_app_securet", "cosmic_account_id", "baritemap"});
        } else {
            this.getView().setVisible(false, new String[]{"cosmic_api_url", "cosmic_user_name", "cosmic_app_id", "cosmic_app_securet", "cosmic_account_id", "baritemap"});
        }


        String alertWay = "mobile";
        try {
            // A missing property keeps "mobile", but a present null value falls to the else branch
            // and shows the email field.
            alertWay = (String) this.getModel().getDataEntity().get("receiptAlert");
        } catch (Exception e) {

        }
        if (Objects.equals(alertWay, "mobile")) {
            this.getView().setVisible(true, new String[]{"receiptMobile".toLowerCase(Locale.ENGLISH)});
            this.getView().setVisible(false, new String[]{"receiptEmail".toLowerCase(Locale.ENGLISH)});
        } else{
            this.getView().setVisible(false, new String[]{"receiptMobile".toLowerCase(Locale.ENGLISH)});
            this.getView().setVisible(true, new String[]{"receiptEmail".toLowerCase(Locale.ENGLISH)});
        }

        // Every call, including each call triggered by a property change, resets
        // receipt_file_upload_way to the first resolved default. get(0) expects at least one
        // default, and an empty list would throw.
        List<String> defaultValues = FieldUtil.getDefaultValue(BusinessPropertyConfig.receiptFileUploadWay.getMlDefaultValues(),
                null);
        this.getModel().getDataEntity().set("receipt_file_upload_way", defaultValues.get(0));
    }



    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
    }

    /**
     * Runs before data binding and supplies the entity type the form will use. The original type
     * is cloned so that the dynamic registrations change only this form's copy.
     */
    @Override
    public void getEntityType(GetEntityTypeEventArgs e){
        // Adds the panels to the container only on the first call. The flag stored next is what
        // makes later calls with false return early.
        createDynamicPanel(false);
        // Must come after createDynamicPanel(false), which reads this flag first. A null flag on
        // the first call is what lets the panels be inserted exactly once.
        this.getPageCache().put("hasAddToContainer", "true");
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            // A clone failure is rethrown as a KDException, so the form does not open with an
            // incomplete entity type.
            throw new KDException(exp, new ErrorCode("BusinessPropertyConfigPlugin", exp.getMessage()), new Object[0]);
        }
        // 每次都重新注册属性
        registDynamicProps(newMainType);
        //设置新的MainEntityType给当前实体
        e.setNewEntityType(newMainType);
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
    }

    /**
     * Rebuilds the panels with isNeedResult true, which skips container insertion because the flag
     * is set. Their runtime items go into the container, and createControlIndex makes them
     * reachable through getControl. It then loads values: stored rows win, and the remaining items
     * get defaults.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        List<FieldsetPanelAp> FieldsetPanelApList = createDynamicPanel(true);
        Container myFldPanel = (Container) this.getView().getControl(CONTAINER_KEY_CONTAINER);
        FieldsetPanelApList.stream().forEach(fieldsetPanelAp -> {
            myFldPanel.getItems().addAll(((Container) fieldsetPanelAp.buildRuntimeControl()).getItems());
        });
        this.getView().createControlIndex(myFldPanel.getItems());
        //此处可以对页面赋值（根据租户保存的值）
        PropertyConfigInfo propertyConfigInfo = infoService.getCommonBusinessConfig();
        if(propertyConfigInfo != null){
            // Rows are scoped by tenant id, config id and object name "receipt", so tenants never
            // see each other's values.
            String customID = RequestContext.get().getTenantId();
            QFilter[] filters = new QFilter[]{
                    new QFilter("object_id", "=", propertyConfigInfo.getPropertyConfigID()),
                    new QFilter("object_name", "=", "receipt"),
                    new QFilter("custom_id", "=", customID)
            };

            DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_KEY_OBJECT_PROPERTIES,
                    "attr_key, attr_value",
                    filters);
            if(!CollectionUtils.isEmpty(datas)){
                List<PropertyConfigItemInfo> configItemInfoList = propertyConfigInfo.getConfigItems();
                // Items are keyed by their key, and Collectors.toMap throws IllegalStateException
                // on a duplicate key. Each item is removed once its stored value is set, and
                // whatever is left receives defaults below.
                Map<String, PropertyConfigItemInfo> configItemInfoListMap = configItemInfoList.stream().collect(Collectors.toMap(PropertyConfigItemInfo::getKey, propertyConfig -> propertyConfig));
                datas.stream().forEach(data -> {
                    String configid = data.getString("attr_key");
                    String value = data.getString("attr_value");
                    //修改动态属性时 先保存密码
                    String cacheKey = cacheKeyPre + configid;
                    // The cache entry exists only for password items, created in
                    // addFieldsetPanelApItems. For example, a stored value "abc" goes to the cache
                    // and the field shows "******".
                    if (this.getView().getPageCache().get(cacheKey) != null) {
                        this.getView().getPageCache().put(cacheKey, value);
                        value = specialCode;
                    }

                    try {
                        //根据租户属性值，挨个给它塞值
                        this.getModel().getDataEntity().set(configid, value);
                        // The remove call comes after set, so when set throws, the item stays in
                        // the map and the default-value loop below still handles it.
                        configItemInfoListMap.remove(configid);

                    } catch (Exception ex) {
                        // 异常忽略操作，防止页面初始化没成功导致无法保存数据
                    }
                });

                // 未保存过的配置项使用默认值
                for (Map.Entry<String, PropertyConfigItemInfo> entry : configItemInfoListMap.entrySet()) {
                    PropertyConfigItemInfo propertyConfigItemInfo = entry.getValue();

                    // Only upload, download and alert parameter types with non-empty defaults
                    // receive their first default. Items of other types keep no value.
                    if (!CollectionUtils.isEmpty(propertyConfigItemInfo.getDefaultValues()) && (Objects.equals(propertyConfigItemInfo.getType(), BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName()))) {
                        this.getModel().getDataEntity().set(propertyConfigItemInfo.getKey(), propertyConfigItemInfo.getDefaultValues().get(0));
                    }
                    if (!CollectionUtils.isEmpty(propertyConfigItemInfo.getDefaultValues()) && (Objects.equals(propertyConfigItemInfo.getType(), BusinessPropertyConfigType.RECEIPT_DOWNLOAD_PARAM.getName()))) {
                        this.getModel().getDataEntity().set(propertyConfigItemInfo.getKey(), propertyConfigItemInfo.getDefaultValues().get(0));
                    }
                    if (!CollectionUtils.isEmpty(propertyConfigItemInfo.getDefaultValues()) && (Objects.equals(propertyConfigItemInfo.getType(), BusinessPropertyConfigType.RECEIPT_ALERT_PARAM.getName()))) {
                        this.getModel().getDataEntity().set(propertyConfigItemInfo.getKey(), propertyConfigItemInfo.getDefaultValues().get(0));
                    }

                    // receipt_file_upload_way always takes its multilingual default here, whatever
                    // its type.
                    if (Objects.equals(propertyConfigItemInfo.getKey(), "receipt_file_upload_way")){
                        List<String> defaultValues = FieldUtil.getDefaultValue(propertyConfigItemInfo.getMlDefaultValues(),
                                null);
                        this.getModel().getDataEntity().set(propertyConfigItemInfo.getKey(), defaultValues.get(0));
                    }
                }
            }else{
                // With no stored rows, every receipt item that has defaults gets its first
                // default, whatever its type.
                getConfigItems().stream().forEach(configItem->{
                    if (!CollectionUtils.isEmpty(configItem.getDefaultValues())){
                        this.getModel().getDataEntity().set(configItem.getKey(), configItem.getDefaultValues().get(0));
                    }
                });
            }
        }
        // Runs last so that visibility reflects the values just loaded.
        setFieldShowOrHide();
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        //为动态属性提供控件
        List<PropertyConfigItemInfo> configItemInfos = this.getConfigItems();
        configItemInfos.stream().forEach(propertyConfigItemInfo ->{
            if(StringUtils.equals(propertyConfigItemInfo.getKey().toLowerCase(Locale.ENGLISH), e.getKey())){
                TextEdit textEdit = new TextEdit();
                String key = propertyConfigItemInfo.getKey();
                if (Objects.equals(propertyConfigItemInfo.getInputType(), ConfigInputType.PASSWORD.getInputType())) {
                    key = key.toUpperCase(Locale.ENGLISH);
                }
                textEdit.setKey(key);
                textEdit.setView(this.getView());
                e.setControl(textEdit);
            }
        });
        // Any key starting with "btn_" yields the same button, keyed btn_upload_telnet and bound
        // to the upload_telnet operation.
        if(e.getKey().startsWith("btn_")){
            Button button = new Button();
            button.setKey("btn_upload_telnet");
            button.setOperationKey(uploadTelnetKey);
            button.setView(this.getView());
            e.setControl(button);
        }
    }

    /**
     * 获取回单类型的配置项
     * @return
     */
    List<PropertyConfigItemInfo> getConfigItems(){
        PropertyConfigInfo propertyConfigInfo = infoService.getCommonBusinessConfig();
        if(propertyConfigInfo != null){
            logger.info("回单全局配置项：{}", JSONObject.toJSONString(propertyConfigInfo.getConfigItems().toArray()));
            return propertyConfigInfo.getConfigItems().stream().filter(c -> "receipt".equals(BusinessPropertyConfigType.getTypeByName(c.getType()))).collect(Collectors.toList());
        }
        return null;
    }

    /**
     * 每次都重新创建面板，只要每次都是相同的面板，重写逻辑
     * @return
     */
    private List<FieldsetPanelAp> createDynamicPanel(boolean isNeedResult) {
        List<FieldsetPanelAp> result = new ArrayList<>(16);
        String hasAddToContainer = this.getPageCache().get("hasAddToContainer");
        if(hasAddToContainer != null && !isNeedResult){
            logger.info("面板已经创建了----->{}-{}", hasAddToContainer, isNeedResult);
            return result;
        }
        List<PropertyConfigItemInfo> configItemInfos = this.getConfigItems();
        /**
         * 以下逻辑的作用
         * 1、构建好面板
         * 2、构建好items
         * 3、buildRuntimeControl方法解析items作用在面板上
         */
        //对所有的类型的数据
        Map<String, List<PropertyConfigItemInfo>> map = Maps.newHashMapWithExpectedSize(8);
        configItemInfos.stream().forEach(propertyConfigItemInfo -> {
            String typeName = propertyConfigItemInfo.getType() == null ? "default" : propertyConfigItemInfo.getType();
            List<PropertyConfigItemInfo> propertyConfigItemInfos = map.get(typeName);
            if(propertyConfigItemInfos == null){
                propertyConfigItemInfos = new ArrayList<>(16);
                map.put(typeName, propertyConfigItemInfos);
            }
            propertyConfigItemInfos.add(propertyConfigItemInfo);
        });
        Container container = (Container)this.getView().getControl(CONTAINER_KEY_CONTAINER);
        logger.info("创建面板开始----->{}", container.toString());
        // Panels are built on every call, even when the container already holds them, because
        // beforeBindData needs fresh runtime controls from them.
        for (Map.Entry entry : map.entrySet()) {
            String type = (String)entry.getKey();
            FieldsetPanelAp flex = createFieldsetPanelAp(type);
            this.addFieldsetPanelApItems(flex, map.get(type));
            // 面板尚未加入容器时才加入
            if(hasAddToContainer == null){
                List<Map<String, Object>> array = new ArrayList<>(16);
                array.add(flex.createControl());
                logger.info("创建面板字段----->{}", array.toArray());
                container.addControls(array);
            }
            result.add(flex);
        }
        return result;
    }

    /**
     * Picks the field kind for each item. A combo is used when there are source names or the input
     * type is SELECT; otherwise an integer field with a min/max scope, a textarea limited by
     * maxValueNum, or a text field. Password text fields get an upper-cased key and a cache entry.
     */
    public void addFieldsetPanelApItems(FieldsetPanelAp flex, List<PropertyConfigItemInfo> propertyConfigItemInfos){
        propertyConfigItemInfos.stream().forEach(p -> {
            FieldAp fieldAp;
            String name = FieldUtil.getName(p.getMlName(), p.getName());
            String desc = FieldUtil.getDesc(p.getMlDesc(), p.getDesc());
            List<String> sourceNames = FieldUtil.getSourceNames(p.getMlSourceNames(), p.getSourceNames());
            if (!CollectionUtils.isEmpty(sourceNames) || ConfigInputType.SELECT.getInputType().equals(p.getInputType())) {
                fieldAp = FieldUtil.createComboField(name,
                        p.getKey(),
                        p.isReadonly(),
                        p.isMustInput(),
                        desc,
                        p.getSourceValues(),
                        sourceNames);
            } else if (ConfigInputType.INTEGER.getInputType().equals(p.getInputType())) {
                fieldAp = FieldUtil.createDynamicFieldBase(name,
                        p.getKey(),
                        p.isMustInput(),
                        p.isReadonly(),
                        FieldType.INTEGER,
                        desc);
                FieldUtil.setIntegerFieldApDataScope(fieldAp, p.getMinValueNum(), p.getMaxValueNum());
            } else if (FieldType.TEXTAREA.getName().equals(p.getInputType())) {
                fieldAp = FieldUtil.createTextareaField(name,
                        p.getKey(),
                        p.isMustInput(),
                        p.isReadonly(),
                        p.getMaxValueNum(),
                        desc);
            } else {
                boolean isPassword = ConfigInputType.PASSWORD.getInputType().equals(p.getInputType());
                String key = p.getKey();
                if (isPassword) {
                    key = key.toUpperCase(Locale.ENGLISH);
                }
                fieldAp = FieldUtil.createTextField(name,
                        key,
                        p.isReadonly(),
                        p.isMustInput(),
                        desc,
                        isPassword);
                if (isPassword) {
                    String cacheKey = cacheKeyPre + p.getKey();
                    // The entry is created only when absent, so a real password already cached
                    // during load survives later panel rebuilds.
                    if (this.getView().getPageCache().get(cacheKey) == null) {
                        this.getView().getPageCache().put(cacheKey, "");
                    }
                }
            }
            flex.getItems().add(fieldAp);
        });
    }

    /**
     * The panel key is the type name. "default" gets the localized basic-parameters title, and any
     * other type uses its description. The top border draws a separator between stacked panels.
     */
    public FieldsetPanelAp createFieldsetPanelAp(String type){
        FieldsetPanelAp flex = new FieldsetPanelAp();
        flex.setKey(type);
        flex.setCollapsible(true);
        flex.setName(new LocaleString("default".equals(type) ? ResManager.loadKDString("基础参数","ReceiptBusinessConfigFormPlugin_1","ebg-receipt-formplugin",new Object[0]) : BusinessPropertyConfigType.getDescByName(type)));
        flex.setGrow(1);
        flex.setShrink(0);
        //定义容器的样式 主要设置分割细
        Style style = new Style();
        Border border = new Border();
        border.setTop("10px #E2E7EF solid");
        style.setBorder(border);
        flex.setStyle(style);
        return flex;
    }

    //注册属性
    private void registDynamicProps(MainEntityType newMainType) {
        getConfigItems().stream().forEach(propertyConfigItemInfo->{
            String key = propertyConfigItemInfo.getKey();
            boolean isPassword = false;
            if (Objects.equals(propertyConfigItemInfo.getInputType(), ConfigInputType.PASSWORD.getInputType())) {
                key = key.toUpperCase(Locale.ENGLISH);
                isPassword = true;
            }
            TextProp dynamicProp = buildTextPorp(key, propertyConfigItemInfo.getName(), isPassword);
            newMainType.registerSimpleProperty(dynamicProp);
        });
        if(newMainType.getName().equals("receipt_bank_business")){
            TextProp textProp = buildTextPorp(uploadTelnetKey, uploadTelnetName, false);
            newMainType.registerSimpleProperty(textProp);
        }

    }

    /**
     * 构建属性
     * @param key 属性key值
     * @param name 属性名称
     * @return 属性
     */
    private TextProp buildTextPorp(String key, String name, boolean isPassword){
        TextProp textProp = new TextProp();
        textProp.setName(key);
        textProp.setDisplayName(new LocaleString(name));
        if(isPassword){
            textProp.setPassword(true);
        }
        textProp.setDbIgnore(true );
        textProp.setAlias("");
        return textProp;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Toolbar toolbar = (Toolbar)this.getView().getControl("tbmain");
        if (toolbar != null) {
            toolbar.addItemClickListener(this);
        }
        Button button = (Button)this.getView().getControl(uploadTelnetKey);
        if (button != null) {
            button.addClickListener(this);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if(StringUtils.equals("bar_save_true", evt.getItemKey()) && this.getModel().getContextVariable("is_save") != null){
            IDataModel model = this.getModel();
            PropertyConfigInfo propertyConfigInfo = infoService.getCommonBusinessConfig();
            String objectName = "receipt";
            List<PropertyConfigItemInfo> configItems = this.getConfigItems();
            String customID = RequestContext.get().getTenantId();
            // Validation order is: period present, then each contact entry, then the period's
            // range. The first failure shows a message and stops without saving.
            String createTaskPeriod = (String) model.getValue("create_task_period");
            if (StringUtils.isEmpty(createTaskPeriod)) {
                this.getView().showTipNotification(ResManager.loadKDString("自动创建回单任务天数不能为空。","ReceiptBusinessConfigFormPlugin_2","ebg-receipt-formplugin",new Object[0]));
                return;
            }

            String alertWay = "mobile";
            try {
                alertWay = (String) this.getModel().getDataEntity().get("receiptAlert");
            } catch (Exception e) {

            }
            // The same channel rule as setFieldShowOrHide decides whether the phone list or the
            // email list is checked.
            if (Objects.equals(alertWay, "mobile")) {
                String mobileStr = (String) model.getValue("receiptMobile".toLowerCase(Locale.ENGLISH));
                if (StringUtils.isNotEmpty(mobileStr)) {
                    // Entries are split on ";", and the message reports i + 1. For three entries
                    // with the second invalid, it shows 2. An empty field skips the check
                    // entirely.
                    String[] res = mobileStr.split("\\;");
                    for (int i = 0; i < res.length; i++) {
                        boolean chinaPhoneLegal = StringUtil.isChinaPhoneLegal(res[i]);
                        if (!chinaPhoneLegal) {
                            this.getView().showErrorNotification(String.format(ResManager.loadKDString("第%s个手机号不正确，请录入正确的手机号。","ReceiptBusinessConfigFormPlugin_3","ebg-receipt-formplugin",new Object[0]), i + 1));
                            return;
                        }
                    }
                }
            } else {
                String emailStr = (String) model.getValue("receiptEmail".toLowerCase(Locale.ENGLISH));
                if (StringUtils.isNotEmpty(emailStr)) {
                    String[] res = emailStr.split("\\;");
                    for (int i = 0; i < res.length; i++) {
                        boolean email = StringUtil.isEmail(res[i]);
                        if (!email) {
                            this.getView().showErrorNotification(String.format(ResManager.loadKDString("第%s个邮箱地址不正确，请录入正确的邮箱地址。","ReceiptBusinessConfigFormPlugin_4","ebg-receipt-formplugin",new Object[0]), i + 1));
                            return;
                        }
                    }
                }
            }

            try {
                // "0" and "91" fail the range check, and "90" passes. Non-integers such as "7.5"
                // make parseInt throw and get the same message.
                int createTaskPeriodInt = Integer.parseInt(createTaskPeriod);
                if (createTaskPeriodInt < 1 || createTaskPeriodInt > 90) {
                    this.getView().showTipNotification(ResManager.loadKDString("自动创建回单任务天数必须填写大于0并且小于等于90的正整数。","ReceiptBusinessConfigFormPlugin_5","ebg-receipt-formplugin",new Object[0]));
                    return;
                }

            } catch (Exception e) {
                this.getView().showTipNotification(ResManager.loadKDString("自动创建回单任务天数必须填写大于0并且小于等于90的正整数。","ReceiptBusinessConfigFormPlugin_5","ebg-receipt-formplugin",new Object[0]));
                return;
            }



            // These lists run in parallel, with one entry per item. objectIds repeats the same
            // config id for each item.
            List<DynamicObject> dynamicObjectList = new ArrayList<>(1);
            List<String> objectIds = new ArrayList<>(1);
            List<String> attr_keys = new ArrayList<>(1);

            configItems.stream().forEach(configItemInfo->{
                objectIds.add(propertyConfigInfo.getPropertyConfigID());
                attr_keys.add(configItemInfo.getKey());
                // Values come from the model. A password value still equal to the mask is swapped
                // for its cached real value in installCreateInfo.
                String value = (String) model.getValue(configItemInfo.getKey());
                //以下为安装业务属性值对象
                dynamicObjectList.add(installCreateInfo(configItemInfo, propertyConfigInfo.getPropertyConfigID(), objectName, value, customID));
                if (Objects.equals(configItemInfo.getKey(), "isPrintReceiptLogger")) {
                    // The cache name is per account, and deleting it makes the next reader load
                    // the new logging flag.
                    String cacheName = String.format("isPrintReceiptLogger-%s", RequestContext.get().getAccountId());
                    // 移除 是否报文落日志 缓存 否则 无法实时生效
                    CosmicCache.delete(cacheName);
                }
            });

            // Deletes first and then inserts, so the save replaces the tenant's rows for these
            // keys instead of updating them.
            if(!objectIds.isEmpty()){
                //以下为根据objectId+属性key值删除属性值
                deleteAll(objectIds, objectName, attr_keys);
            }

            if(!dynamicObjectList.isEmpty()){
                //以下为新增或修改属性值
                saveList(dynamicObjectList.toArray(new DynamicObject[dynamicObjectList.size()]));
            }

            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。","ReceiptBusinessConfigFormPlugin_6","ebg-receipt-formplugin",new Object[0]));
        }
        if(StringUtils.equals("baritemap", evt.getItemKey())){
            // Empty defaults let a failed read fall through to the missing-value checks below.
            String uploadUrl = "";
            String appId = "";
            String appSecuretKey = "";
            String userName = "";
            try{
                uploadUrl = (String) this.getModel().getValue("cosmic_api_url");
                appId = (String) this.getModel().getValue("cosmic_app_id");
                appSecuretKey = (String) this.getModel().getValue("cosmic_app_securet");
                userName = (String) this.getModel().getValue("cosmic_user_name");
            }catch (Exception ex){
                logger.error("测试上传连接获得ip或端口报错", ex);
            }


            // Checks run in the order URL, appId, secret, user name, and the first missing value
            // stops the test.
            if(StringUtil.isNullOrEmpty(uploadUrl)){
                this.getView().showTipNotification(ResManager.loadKDString("测试连接失败，未配置苍穹开放平台api地址。","ReceiptBusinessConfigFormPlugin_7","ebg-receipt-formplugin",new Object[0]));
                return;
            }
            if (StringUtil.isNullOrEmpty(appId)){
                this.getView().showTipNotification(ResManager.loadKDString("测试连接失败，未配置苍穹开放平台appId。","ReceiptBusinessConfigFormPlugin_8","ebg-receipt-formplugin",new Object[0]));
                return;
            }

            if (StringUtil.isNullOrEmpty(appSecuretKey)){
                this.getView().showTipNotification(ResManager.loadKDString("测试连接失败，未配置苍穹开放平台系统密码。","ReceiptBusinessConfigFormPlugin_9","ebg-receipt-formplugin",new Object[0]));
                return;
            }
            if (StringUtil.isNullOrEmpty(userName)){
                this.getView().showTipNotification(ResManager.loadKDString("测试连接失败，未配置苍穹开放平台登录用户名。","ReceiptBusinessConfigFormPlugin_10","ebg-receipt-formplugin",new Object[0]));
                return;
            }

            String customNo = RequestContext.get().getTenantId();
            EBContext.setContext(EBContext.builder().customID(customNo).build());
            // The literal key equals cacheKeyPre + "cosmic_app_securet", so the masked secret is
            // swapped for the real one loaded in beforeBindData.
            if (Objects.equals(appSecuretKey, specialCode)) {
                appSecuretKey = this.getView().getPageCache().get("password_cosmic_app_securet");
            }

            String appToken = "";
            try {
                // The test succeeds only if both calls return tokens. The request URLs come from
                // AttachServiceUtil, and the access token's value is not used.
                appToken = getAppToken(customNo, appId, appSecuretKey);
            } catch (Exception e) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("测试连接失败，错误信息：%s。","ReceiptBusinessConfigFormPlugin_11","ebg-receipt-formplugin",new Object[0]),  e.getMessage()));
                return;
            }
            try {
                if (StringUtil.isNullOrEmpty(appToken)) {
                    this.getView().showTipNotification(ResManager.loadKDString("测试连接失败，获取appToken失败。","ReceiptBusinessConfigFormPlugin_12","ebg-receipt-formplugin",new Object[0]));
                    return;
                }
                getAccessToken(customNo, appToken, userName);

            } catch (Exception e) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("测试连接失败，错误信息：%s。","ReceiptBusinessConfigFormPlugin_11","ebg-receipt-formplugin",new Object[0]),  e.getMessage()));
                return;
            }

            this.getView().showSuccessNotification(ResManager.loadKDString("测试连接成功。","ReceiptBusinessConfigFormPlugin_13","ebg-receipt-formplugin",new Object[0]));
            return;

        }

    }

    /**
     * Posts JSON with user, apptoken and accountId, using the account id from AttachServiceUtil
     * or, when that is null, the request context. It returns data.access_token. Any failure,
     * including the ReceiptExceptions thrown inside, is wrapped once more with the cause message.
     */
    private String getAccessToken(String customNo, String appToken, String userName) {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost;
            httpPost = new HttpPost(AttachServiceUtil.getAccessTokenUrlCangqiong());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user",
                    userName);
            jsonObject.put("apptoken",
                    appToken);
            String accountId = AttachServiceUtil.getCosmicAccountId();
            if (Objects.nonNull(accountId)) {
                jsonObject.put("accountId", accountId);
            } else {
                jsonObject.put("accountId",
                        RequestContext.get().getAccountId());
            }

            StringEntity entity = new StringEntity(jsonObject.toString());
            entity.setContentEncoding("utf-8");
            entity.setContentType("application/json");
            httpPost.setEntity(entity);

            logger.info("发送请求获取AccessToken：" + httpPost.getURI());

            HttpResponse response = httpClient.execute(httpPost);
            String result = EntityUtils.toString(response.getEntity());
            JSONObject responseJson = JSONObject.parseObject(result);
            JSONObject data = (JSONObject) responseJson.get("data");
            // A body without "data" fails with the raw response text. A missing access_token makes
            // toString throw, which the outer catch wraps.
            if (data == null) {
                throw new ReceiptException(String.format(ResManager.loadKDString("苍穹返回报文:%s","ReceiptBusinessConfigFormPlugin_14","ebg-receipt-formplugin",new Object[0]), result));
            }
            String accessToken = data.get("access_token").toString();
            if (StringUtils.isEmpty(accessToken)) {
                throw new ReceiptException(String.format(ResManager.loadKDString("苍穹返回报文:%s","ReceiptBusinessConfigFormPlugin_14","ebg-receipt-formplugin",new Object[0]), result));
            }
            return accessToken;

        } catch (Exception e) {
            throw new ReceiptException(String.format(ResManager.loadKDString("获取AccessToken-苍穹返回错误：%s","ReceiptBusinessConfigFormPlugin_15","ebg-receipt-formplugin",new Object[0]), e.getMessage()), e);
        }
    }

    /**
     * Same flow as getAccessToken, but it sends appId and appSecuret and returns data.app_token.
     */
    private String getAppToken(String customNo, String appID, String appSecuret) {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost;
            httpPost = new HttpPost(AttachServiceUtil.getAppTokenUrlCangqiong());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appId",
                    appID);
            jsonObject.put("appSecuret",
                    appSecuret);
            String accountId = AttachServiceUtil.getCosmicAccountId();
            if (Objects.nonNull(accountId)) {
                jsonObject.put("accountId", accountId);
            } else {
                jsonObject.put("accountId",
                        RequestContext.get().getAccountId());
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
                throw new ReceiptException(String.format(ResManager.loadKDString("苍穹返回报文:%s。","ReceiptBusinessConfigFormPlugin_14","ebg-receipt-formplugin",new Object[0]), result));
            }
            String appToken = data.get("app_token").toString();
            if (StringUtils.isEmpty(appToken)) {
                throw new ReceiptException(String.format(ResManager.loadKDString("苍穹返回报文:%s。","ReceiptBusinessConfigFormPlugin_14","ebg-receipt-formplugin",new Object[0]), result));
            }
            return appToken;

        } catch (Exception e) {
            throw new ReceiptException(String.format(ResManager.loadKDString("获取AppToken-苍穹返回错误：%s。","ReceiptBusinessConfigFormPlugin_16","ebg-receipt-formplugin",new Object[0]), e.getMessage()), e);
        }
    }

    //通过配置项ID 配置项key删除
    void deleteAll(List<String> objectIds, String objectName,List<String> attr_keys){
        QFilter[] qFilters = new QFilter[]{
                new QFilter("object_id", "in", objectIds.toArray(new String[objectIds.size()])),
                new QFilter("object_name", "=", objectName),
                new QFilter("attr_key", "in", attr_keys.toArray(new String[attr_keys.size()])),
                new QFilter("custom_id", "=", RequestContext.get().getTenantId())
        };
        DeleteServiceHelper.delete(ENTITY_KEY_OBJECT_PROPERTIES, qFilters);
    }

    //安装业务属性值对象
    DynamicObject installCreateInfo(PropertyConfigItemInfo configItemInfo, String objectId, String objectName, String value, String customID){
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_OBJECT_PROPERTIES);
        if (ConfigInputType.PASSWORD.getInputType().equals(configItemInfo.getInputType())
                && this.getView().getPageCache().get(cacheKeyPre + configItemInfo.getKey()) != null
                && Objects.equals(specialCode, value)) {
            value = this.getView().getPageCache().get(cacheKeyPre + configItemInfo.getKey());
        }

        dataEntity.set("attr_key", configItemInfo.getKey());
        dataEntity.set("attr_value", value);
        dataEntity.set("object_id", objectId);
        dataEntity.set("object_name", objectName);
        dataEntity.set("custom_id", customID);
        return dataEntity;
    }

    //批量保存
    public void saveList(DynamicObject[] dataEntitys) {
        SaveServiceHelper.saveOperate(ENTITY_KEY_OBJECT_PROPERTIES, dataEntitys, OperateOption.create());
    }


    /**
     * The dynamic fields are never saved through the bill itself, so the close-time change check
     * and the dirty flag are cleared to avoid a save prompt.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        //不检查数据是否更改
        e.setCheckDataChange(false);
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        if (StringUtils.equals("bar_save_true", formOperate.getOperateKey())) {
            getModel().putContextVariable("is_save", true);
        }
    }
}
