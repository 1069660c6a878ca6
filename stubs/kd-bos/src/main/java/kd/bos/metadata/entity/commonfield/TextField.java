package kd.bos.metadata.entity.commonfield;

/** Stand-in for the designer metadata of a text field. */
public class TextField extends Field {

    public void setPassword(boolean password) {
        props.put("password", password);
    }

    public void setEncrypt(boolean encrypt) {
        props.put("encrypt", encrypt);
    }

    public void setMaxLength(int maxLength) {
        props.put("maxLength", maxLength);
    }
}
