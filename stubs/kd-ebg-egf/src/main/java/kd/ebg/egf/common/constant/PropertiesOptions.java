package kd.ebg.egf.common.constant;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/** Stand-in for EBG's option names of configuration fields. */
public class PropertiesOptions {
    public static final MultiLangEnumBridge YES_NAME = new MultiLangEnumBridge("是", "PropertiesOptions_0", "ebg-egf-common");
    public static final MultiLangEnumBridge NO_NAME = new MultiLangEnumBridge("否", "PropertiesOptions_1", "ebg-egf-common");
    public static final MultiLangEnumBridge ON_NAME = new MultiLangEnumBridge("开启", "PropertiesOptions_2", "ebg-egf-common");
    public static final MultiLangEnumBridge OFF_NAME = new MultiLangEnumBridge("关闭", "PropertiesOptions_3", "ebg-egf-common");
    public static final MultiLangEnumBridge ALL_NAME = new MultiLangEnumBridge("全部", "PropertiesOptions_4", "ebg-egf-common");
    public static final MultiLangEnumBridge PRINT_NAME = new MultiLangEnumBridge("已打印", "PropertiesOptions_5", "ebg-egf-common");
    public static final MultiLangEnumBridge UNPRINT_NAME = new MultiLangEnumBridge("未打印", "PropertiesOptions_6", "ebg-egf-common");
    public static final MultiLangEnumBridge MOBILE_DESC = new MultiLangEnumBridge("短信", "PropertiesOptions_7", "ebg-egf-common");
    public static final MultiLangEnumBridge EMAIL_DESC = new MultiLangEnumBridge("邮件", "PropertiesOptions_8", "ebg-egf-common");
    public static final MultiLangEnumBridge FRONT_PROXY_NAME = new MultiLangEnumBridge("前置机代理程序", "PropertiesOptions_9", "ebg-egf-common");
    public static final MultiLangEnumBridge REMOTE_SFTP_ACHIEVE_NAME = new MultiLangEnumBridge("远程SFTP获取", "PropertiesOptions_10", "ebg-egf-common");
    public static final MultiLangEnumBridge UPLOAD_WAY_CANGQIONG = new MultiLangEnumBridge("苍穹附件服务", "PropertiesOptions_11", "ebg-egf-common");
}
