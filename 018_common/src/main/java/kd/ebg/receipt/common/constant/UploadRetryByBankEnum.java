/*
 * Maps a bank version string to the TaskStatusEnum id used for that bank. Anything not listed
 * falls back to the CREATE id.
 */
package kd.ebg.receipt.common.constant;

import java.util.Objects;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;

public enum UploadRetryByBankEnum {
    /**
     * The lookup compares against the bankVersion field, CMB_DC, not against the constant name.
     */
    CMD_DC(TaskStatusEnum.COMPLETED.getId(), "CMB_DC", new MultiLangEnumBridge("招行直连版", "UploadRetryByBankEnum_0", "ebg-receipt-common")),
    ;


    private int taskStatus;
    private String bankVersion;

    private MultiLangEnumBridge desc;

    UploadRetryByBankEnum(int taskStatus, String bankVersion, MultiLangEnumBridge desc) {
        this.taskStatus = taskStatus;
        this.bankVersion = bankVersion;
        this.desc = desc;
    }

    /**
     * If EBGStringUtils.isEmpty reports the input empty, or no constant matches it, the result is
     * CREATE (1). An exact, case-sensitive match on CMB_DC gives COMPLETED (3).
     */
    public static int getTaskStatusByBank(String bankVersion) {
        if (EBGStringUtils.isEmpty(bankVersion)){
            return TaskStatusEnum.CREATE.getId();
        }
        UploadRetryByBankEnum[] enums = UploadRetryByBankEnum.values();
        for (UploadRetryByBankEnum anEnum : enums) {
            if (Objects.equals(anEnum.bankVersion, bankVersion)) {
                return anEnum.taskStatus;
            }
        }
        return TaskStatusEnum.CREATE.getId();
    }
}
