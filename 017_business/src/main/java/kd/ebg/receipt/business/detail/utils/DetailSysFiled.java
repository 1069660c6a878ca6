/*
 * Static helpers that pass set, get and delete of a named system field straight to the DetailInfo,
 * adding no checks of their own.
 */
package kd.ebg.receipt.business.detail.utils;

import kd.ebg.receipt.common.model.DetailInfo;

/**
 * 只做封装，读写删除 DetailInfo 的系统字段。
 */
public class DetailSysFiled {
    public static void set(DetailInfo detailInfo,String key,String value){
        detailInfo.setSys(key,value);
    }
    public static String get(DetailInfo detailInfo,String key){
        return detailInfo.getSys(key);
    }
    public static void delete(DetailInfo detailInfo,String key){
        detailInfo.delSys(key);
    }
}
