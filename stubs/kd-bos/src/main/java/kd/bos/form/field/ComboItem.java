package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for an item of a combo box at run time. */
public class ComboItem {
    private LocaleString caption;
    private String value;

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return caption + "=" + value;
    }
}
