package kd.ebg.egf.common.constant;

/** Stand-in for EBG's input types of a configuration field. */
public enum ConfigInputType {
    TEXT("text"), PASSWORD("password"), INTEGER("integer"), SELECT("select"), DATE("date"), TEXTAREA("textarea");

    private final String inputType;

    ConfigInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getInputType() {
        return inputType;
    }
}
