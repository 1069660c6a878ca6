/*
 * Sends a receipt-monitoring alert to each configured receiver by SMS or by email and saves one
 * alert record per receiver. sendAlertMsgToUser picks the channel and receiver list from
 * ReceiptSystemProperties, calls sendAlertMobileMsgToUser or sendAlertEmailMsgToUser for each
 * address, and writes the outcome through AlertMessageRepository. Both send methods throw a
 * ReceiptException on an empty address. The per-receiver catch turns that exception, or any other
 * send failure, into a saved record rather than stopping the loop, so later receivers are still
 * tried.
 */
package kd.ebg.receipt.business.receipt.utils;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.login.utils.sms.impl.KDSMSSender;
import kd.bos.message.api.MessageChannels;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.util.StringUtils;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptExceptionUtil;
import kd.ebg.receipt.common.model.repository.monitor.AlertMessageRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class MessageToUserUtil {

    /**
     * Shared by all three methods to log the outcome of each send.
     */
    EBGLogger logger = EBGLogger.getInstance().getLogger(MessageToUserUtil.class);

    /**
     * The repository is fetched from the Spring context on every call, so the utility works
     * without being a managed bean. messageSource is stored in every record, and the value "4"
     * also switches the email title.
     */
    public void sendAlertMsgToUser(ReceiptSystemProperties receiptSystemProperties, String errorMsg, String messageSource) {

        AlertMessageRepository alertMessageRepository = SpringContextUtil.getBean(AlertMessageRepository.class);

        // The SMS label is the default alert type and is replaced by the email label in the
        // non-mobile branch.
        String alertType = ResManager.loadKDString("手机短信", "MessageToUserUtil_0", "ebg-receipt-business", new Object[0]);
        String recUser = receiptSystemProperties.getReceiptMobile();
        boolean result = false;
        String title = ResManager.loadKDString("回单下载连接监控预警", "MessageToUserUtil_1", "ebg-receipt-business", new Object[0]);
        if (Objects.equals(messageSource, "4")) {
            title = ResManager.loadKDString("回单缺失报表预警", "MessageToUserUtil_2", "ebg-receipt-business", new Object[0]);
        }
        // Only an alert way of exactly "mobile" uses the mobile list; any other value takes the
        // email list.
        String[] arrays = null;
        if (Objects.equals(receiptSystemProperties.getReceiptAlertWay(), "mobile")) {
            // 拆分手机号
            arrays = receiptSystemProperties.getReceiptMobile().split("\\;");
        } else {
            alertType = ResManager.loadKDString("邮件", "MessageToUserUtil_3", "ebg-receipt-business", new Object[0]);
            arrays = receiptSystemProperties.getReceiptEmail().split("\\;");
        }
        // A trailing separator adds no receiver, because split drops trailing empty strings:
        // "a;b;" gives two receivers. An inner gap such as "a;;b" yields an empty entry whose send
        // throws, so that entry is saved through the catch branch.
        for (String receiver : arrays) {
            try {
                if (Objects.equals(receiptSystemProperties.getReceiptAlertWay(), "mobile")) {

                    result = sendAlertMobileMsgToUser(errorMsg, receiver);
                }
                if (Objects.equals(receiptSystemProperties.getReceiptAlertWay(), "email")) {

                    result = sendAlertEmailMsgToUser(receiver, errorMsg, title);
                }
                // The record holds errorMsg in the prefixed format together with the send result
                // as the text "true" or "false".
                alertMessageRepository.save(messageSource, alertType,
                        recUser, new Date(),
                        String.format(ResManager.loadKDString("【示例平台】%s", "MessageToUserUtil_4", "ebg-receipt-business", new Object[0]), errorMsg), String.valueOf(result));

            } catch (Exception e) {
                //1.保存在后台的消息中
                alertMessageRepository.save(messageSource, alertType,
                        recUser, new Date(),
                        String.format(ResManager.loadKDString("【示例平台】%1$s %2$s", "MessageToUserUtil_11", "ebg-receipt-business", new Object[0]), errorMsg, ReceiptExceptionUtil.formatException(e, 100)), String.valueOf(result));
            }
        }

    }

    /**
     * Returns whatever KDSMSSender.sendMessage reports, so a false result from the SMS sender is
     * passed back without being raised as an exception.
     */
    public boolean sendAlertMobileMsgToUser(String errorMsg, String mobile) {
        if (StringUtils.isEmpty(mobile)) {
            logger.info(ResManager.loadKDString("预警消息发送完成,发送结果：{}", "MessageToUserUtil_5", "ebg-receipt-business", new Object[0]), ResManager.loadKDString("手机号为空", "MessageToUserUtil_6", "ebg-receipt-business", new Object[0]));
            throw new ReceiptException(ResManager.loadKDString("预警手机号为空", "MessageToUserUtil_7", "ebg-receipt-business", new Object[0]));
        }
        KDSMSSender sender = new KDSMSSender();
        boolean result = sender.sendMessage(mobile,
                errorMsg, ResManager.loadKDString("示例平台", "MessageToUserUtil_8", "ebg-receipt-business", new Object[0]));

        logger.info(ResManager.loadKDString("预警消息发送完成,发送结果：{}", "MessageToUserUtil_5", "ebg-receipt-business",new Object[0]), result);
        return result;
    }

    /**
     * Returns true once the message has been handed to MessageCenterServiceHelper.sendMessage. A
     * failure is only visible if that call throws.
     */
    public boolean sendAlertEmailMsgToUser(String email, String errorMsg, String title) {
        if (StringUtils.isEmpty(email)) {
            logger.info(ResManager.loadKDString("预警消息发送完成,发送结果：false 收件人邮箱地址为空", "MessageToUserUtil_12", "ebg-receipt-business", new Object[0]));
            throw new ReceiptException(ResManager.loadKDString("预警手机号为空", "MessageToUserUtil_7", "ebg-receipt-business", new Object[0]));
        }

        MessageInfo message = new MessageInfo();
        ILocaleString msg = new LocaleString();
        msg.setLocaleValue_zh_CN(title);
        ILocaleString data = new LocaleString();
        data.setLocaleValue_zh_CN(errorMsg);
        ILocaleString cr = new LocaleString();
        // The tag uses setLocaleValue, while the title and content use the zh_CN setter directly.
        cr.setLocaleValue(ResManager.loadKDString("预警", "MessageToUserUtil_10", "ebg-receipt-business", new Object[0]));
        message.setMessageTitle(msg);
        message.setMessageContent(data);
        message.setMessageTag(cr);
        // The sender is the current request's user, so this needs a RequestContext whose user id
        // parses as a long. Otherwise parseLong throws NumberFormatException.
        message.setSenderId(Long.parseLong(RequestContext.get().getUserId()));
        message.setType("message");
        message.setEntityNumber("bos_wf_greentree");
        String operation = "submit";
        message.setOperation(operation);
        message.setTplScene("success");
        //通知方式 email邮件
        StringBuilder notifyType = new StringBuilder();
        // The channel string ends with a comma, e.g. EMAIL followed by ",", which lets further
        // channels be appended in the same form.
        notifyType.append(MessageChannels.EMAIL).append(",");
        message.setNotifyType(notifyType.toString());
        //邮箱
        List<String> emails = new ArrayList<>(16);
        emails.add(email);
        Map<String, Object> p = Maps.newHashMapWithExpectedSize(16);
        // The recipient is passed as a one-element list under the "email" key of the message
        // parameters.
        p.put("email", emails);
        message.setParams(p);
        // 发送
        MessageCenterServiceHelper.sendMessage(message);
        return true;
    }

}
