package kd.bos.servicehelper.workflow;

import kd.bos.workflow.engine.msg.info.MessageInfo;

/** Stand-in for Cosmic's message center: it prints the message it was asked to send. */
public class MessageCenterServiceHelper {
    public static void sendMessage(MessageInfo message) {
        System.out.println("[message center] " + message.getNotifyType() + " to " + message.getParams()
                + ": " + message.getMessageTitle() + " / " + message.getMessageContent());
    }
}
