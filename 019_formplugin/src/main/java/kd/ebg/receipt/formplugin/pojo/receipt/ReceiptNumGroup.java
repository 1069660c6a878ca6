/*
 * Describes one group of receipt counts by a localized label, a field name and a hex colour, and
 * builds the default set of groups.
 */
package kd.ebg.receipt.formplugin.pojo.receipt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

public class ReceiptNumGroup {

    /**
     * The fields are public and mutable, so callers read and change them directly instead of
     * through accessors.
     */
    public String groupName;
    public String fieldName;
    public String color;

    public ReceiptNumGroup(String groupName, String fieldName, String color) {
        this.groupName = groupName;
        this.fieldName = fieldName;
        this.color = color;
    }

    /**
     * Each call builds a new list of four new groups, in this order: matched, uploaded, receipts
     * downloaded and details downloaded. The labels come from ResManager by key within the
     * "ebg-receipt-formplugin" project, so they are loaded at call time and follow the current
     * language.
     */
    public static List<ReceiptNumGroup> getDefaultGroups() {
        List<ReceiptNumGroup> defaultGroupList = new ArrayList<>(16);
        defaultGroupList.add(new ReceiptNumGroup(ResManager.loadKDString("回单匹配数", "ReceiptNumGroup_0", "ebg-receipt-formplugin"), "match_num", "#FF903D"));
        defaultGroupList.add(new ReceiptNumGroup(ResManager.loadKDString("回单上传数", "ReceiptNumGroup_1", "ebg-receipt-formplugin"), "upload_num", "#3CB371"));
        defaultGroupList.add(new ReceiptNumGroup(ResManager.loadKDString("回单下载数", "ReceiptNumGroup_2", "ebg-receipt-formplugin"), "receipt_num", "#55A0F5"));
        defaultGroupList.add(new ReceiptNumGroup(ResManager.loadKDString("明细下载数", "ReceiptNumGroup_3", "ebg-receipt-formplugin"), "detail_num", "#6869FB"));
        return defaultGroupList;
    }


}
