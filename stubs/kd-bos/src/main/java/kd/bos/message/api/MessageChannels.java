package kd.bos.message.api;

/** Stand-in for Cosmic's message channels. */
public class MessageChannels {
    public static final String EMAIL = "email";
}
