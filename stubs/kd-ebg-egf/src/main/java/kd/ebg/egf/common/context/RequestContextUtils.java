package kd.ebg.egf.common.context;

/** Stand-in for EBG's access to the current bank login's parameters. */
public class RequestContextUtils {
    public static String getBankParameterValue(String bankConfigId) {
        EBContext context = EBContext.getContext();
        if (context.getParameter() == null) {
            EBContext.initParameter();
        }
        return context.getParameter().getBankParameter(bankConfigId);
    }

    public static String getCharset() {
        return getBankParameterValue("charset");
    }
}
