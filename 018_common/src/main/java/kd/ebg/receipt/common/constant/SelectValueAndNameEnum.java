/*
 * Option values for select-style settings. Each value carries a display-name bridge taken from
 * PropertiesOptions. Lookup by name ignores case.
 */
package kd.ebg.receipt.common.constant;

import java.util.Locale;
import java.util.Objects;

import kd.ebg.egf.common.constant.PropertiesOptions;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum SelectValueAndNameEnum {

    SFTP(PropertiesOptions.REMOTE_SFTP_ACHIEVE_NAME),
    FRONT(PropertiesOptions.FRONT_PROXY_NAME),
    MOBILE(PropertiesOptions.MOBILE_DESC),
    EMAIL(PropertiesOptions.EMAIL_DESC),

    OFF(PropertiesOptions.OFF_NAME),
    ON(PropertiesOptions.ON_NAME),

    ALL(PropertiesOptions.ALL_NAME),
    PRINT(PropertiesOptions.PRINT_NAME),
    UNPRINT(PropertiesOptions.UNPRINT_NAME);

    private MultiLangEnumBridge cnName;

    SelectValueAndNameEnum(MultiLangEnumBridge cnName) {
        this.cnName = cnName;
    }

    public MultiLangEnumBridge getCnName() {
        return cnName;
    }

    /**
     * This changes the bridge on the shared enum constant, so every user of that constant in the
     * JVM sees the new name.
     */
    public void setCnName(MultiLangEnumBridge cnName) {
        this.cnName = cnName;
    }

    /**
     * Upper-cases the input with Locale.ENGLISH and compares it with each constant name in turn.
     * For example, "on" returns ON, while an unknown name returns null. A null name throws
     * NullPointerException from toUpperCase. Using the English locale keeps "print" mapping to
     * PRINT even under locales with special rules for the letter i.
     */
    public static SelectValueAndNameEnum getEnumByName(String name) {
        SelectValueAndNameEnum[] enums = SelectValueAndNameEnum.values();
        for (SelectValueAndNameEnum anEnum : enums) {
            if (Objects.equals(anEnum.name(), name.toUpperCase(Locale.ENGLISH))) {
                return anEnum;
            }
        }
        return null;
    }
}
