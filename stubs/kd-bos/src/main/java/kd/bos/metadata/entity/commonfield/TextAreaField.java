package kd.bos.metadata.entity.commonfield;

/** Stand-in for the designer metadata of a multi-line text field. */
public class TextAreaField extends Field {

    public void setMaxLength(int maxLength) {
        props.put("maxLength", maxLength);
    }
}
