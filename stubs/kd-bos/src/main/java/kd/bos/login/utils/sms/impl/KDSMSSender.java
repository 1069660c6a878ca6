package kd.bos.login.utils.sms.impl;

/** Stand-in for Cosmic's SMS sender: it prints the message it was asked to send. */
public class KDSMSSender {
    public boolean sendMessage(String mobile, String content, String signature) {
        // Nothing is sent here and the result is always true, whereas Cosmic's sender sends the
        // text as an SMS.
        System.out.println("[sms] to " + mobile + " (" + signature + "): " + content);
        return true;
    }
}
