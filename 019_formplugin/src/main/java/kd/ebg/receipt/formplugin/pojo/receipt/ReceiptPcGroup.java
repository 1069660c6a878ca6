/*
 * Describes one receipt rate group by a localized label, a field name and a hex colour, and builds
 * the default set of groups.
 */
package kd.ebg.receipt.formplugin.pojo.receipt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

public class ReceiptPcGroup {

    public String groupName;
    public String fieldName;
    public String color;

    public ReceiptPcGroup(String groupName, String fieldName, String color) {
        this.groupName = groupName;
        this.fieldName = fieldName;
        this.color = color;
    }

    /**
     * Each call returns a new list of three groups: match, upload and download rate. Their colours
     * match the first three ReceiptNumGroup defaults in the same order, and the labels are loaded
     * through ResManager when the method is called.
     */
    public static List<ReceiptPcGroup> getDefaultGroups() {
        List<ReceiptPcGroup> defaultGroupList = new ArrayList<>(16);
        defaultGroupList.add(new ReceiptPcGroup(ResManager.loadKDString("回单匹配率", "ReceiptPcGroup_3", "ebg-receipt-formplugin"), "match_pc", "#FF903D"));
        defaultGroupList.add(new ReceiptPcGroup(ResManager.loadKDString("回单上传率", "ReceiptPcGroup_4", "ebg-receipt-formplugin"), "upload_pc", "#3CB371"));
        defaultGroupList.add(new ReceiptPcGroup(ResManager.loadKDString("回单下载率", "ReceiptPcGroup_5", "ebg-receipt-formplugin"), "download_pc", "#55A0F5"));
        return defaultGroupList;
    }


}
