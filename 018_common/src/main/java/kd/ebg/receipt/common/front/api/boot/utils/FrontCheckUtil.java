/*
 * Provides static checks applied to incoming front requests: basic field validation, a timestamp
 * window test and an allow/block check of the caller's IP. Validation failures surface as
 * IllegalArgumentException from Guava Preconditions with localized messages, while the time and IP
 * checks return a boolean for the caller to act on. The IP check reads newline-separated lists,
 * splits them into entries and compares the address by exact string equality.
 */
package kd.ebg.receipt.common.front.api.boot.utils;

import com.google.common.base.Preconditions;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.entity.service.EBBaseRequest;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class FrontCheckUtil {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FrontCheckUtil.class);

    /**
     * Default allowance, in milliseconds, for timestamps that lie ahead of the local clock.
     */
    private static final long TIME_STAMP_1S = 1000;

    /**
     * 时间限制校验方法
     * @param request 被校验的请求
     * @param milliSecond 时间戳的有效校验时间，单位是ms
     * @return true 液正常，false 已经过期
     */
    public static boolean checkTimeLimited(EBBaseRequest request,long milliSecond){
        return checkTimeLimited(request,milliSecond,TIME_STAMP_1S);
    }
    /**
     * 时间限制校验方法
     * @param request 被校验的请求
     * @param milliSecond 时间戳的有效校验时间，单位是ms
     * @param timeTolerata 时间的偏移容忍度
     * @return true 液正常，false 已经过期
     */
    public static boolean checkTimeLimited(EBBaseRequest request,long milliSecond,long timeTolerata){
        long timeNow = System.currentTimeMillis();
        // Accepts timestamps from now minus milliSecond up to now plus the tolerance; with now
        // 10000, milliSecond 5000 and tolerance 1000, timestamps 5000 and 11000 pass while 4999
        // and 11001 fail.
        return  timeNow - milliSecond <= request.getTimestamp() && request.getTimestamp() <= (timeNow + timeTolerata);
    }

    /**
     * 基本的请求参数检查
     * @param request 请求包
     * @param customerID 校验的客户ID
     */
    public static void checkRequest(EBBaseRequest request, String customerID){
        Preconditions.checkArgument(Objects.nonNull(request), ResManager.loadKDString("request 对象为 null","FrontCheckUtil_0", "ebg-receipt-common"));
        if(request!=null){
            String cusID = request.getCustomerID();
            Preconditions.checkArgument(!StringUtils.isBlank(cusID), ResManager.loadKDString("customerID 为空","FrontCheckUtil_1", "ebg-receipt-common"));
            // The blank check runs first, so cusID is non-null here; a null expected customerID
            // makes equals return false and the check fail.
            Preconditions.checkArgument(cusID.equals(customerID), ResManager.loadKDString("请求customerID 不一致","FrontCheckUtil_2", "ebg-receipt-common"));
            Preconditions.checkArgument(Objects.nonNull(request.getTimestamp()),  ResManager.loadKDString("请求时间戳 为空","FrontCheckUtil_3", "ebg-receipt-common"));
             //这里只是一次基本的filter 处理，所以后续的具体校验参数逻辑，
        }
    }
    public static void checkRequest(EBBaseRequest request){
        Preconditions.checkArgument(Objects.nonNull(request), ResManager.loadKDString("request 对象为 null","FrontCheckUtil_0", "ebg-receipt-common"));
        if(request!=null){
            String cusID = request.getCustomerID();
            Preconditions.checkArgument(!StringUtils.isBlank(cusID), ResManager.loadKDString("customerID 为空","FrontCheckUtil_1", "ebg-receipt-common"));
            Preconditions.checkArgument(Objects.nonNull(request.getTimestamp()),  ResManager.loadKDString("请求时间戳 为空","FrontCheckUtil_3", "ebg-receipt-common"));
            //这里只是一次基本的filter 处理，所以后续的具体校验参数逻辑，
        }
    }

    /**
     * IP 允许或者阻止
     * @param ip 输入IP，当前访问IP
     * @param allowIPStrings  允许的IP, 可以多行输入
     * @param blockIPStrings  阻止的IP, 可以多行输入
     * @return true 允许访问
     */
    public static boolean checkIPAllow(String ip, String allowIPStrings, String blockIPStrings ){

        boolean allow = true,block=false;

        // A null allow list places no restriction, so allow stays true; a null block list leaves
        // block false.
        if(!Objects.isNull(allowIPStrings)) {
            allow = match(ip,allowIPStrings);
        }

        if(!Objects.isNull(blockIPStrings)){
            block = match(ip,blockIPStrings);
        }

        // Blocking wins: an IP listed in both lists is refused.
        return allow && !block;
    }

    private static String[] getIP(String ipStrings){
        Preconditions.checkArgument(Objects.nonNull(ipStrings), ResManager.loadKDString("ipStrings 对象为 null","FrontCheckUtil_4", "ebg-receipt-common"));
        if(ipStrings != null){
            // 按行拆分IP
            String[] strings = ipStrings.trim().split("\\s*\\n\\s*");
            return strings;
        }else
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("ipStrings 对象为 null","FrontCheckUtil_4", "ebg-receipt-common"));

    }

    public static boolean match(String ip, String ipStrings){
        return match(ip,getIP(ipStrings));
    }

    /**
     * 简单的IP 检查
     */
    public static boolean match(String ip, String[] ipLists){
        // Exact, case-sensitive comparison with no ranges or wildcards; the loop stops at the
        // first equal entry, and an empty array yields false.
        boolean flag = false;
        String key = null;
        for (int i = 0; i < ipLists.length; i++) {
            key = ipLists[i];
            if(ip.equals(key)) {
                flag = true;
                break;
            }
        }
        return flag;
    }
}
