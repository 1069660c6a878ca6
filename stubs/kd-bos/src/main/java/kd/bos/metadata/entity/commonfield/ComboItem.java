package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for the designer metadata of an item of a combo field. */
public class ComboItem {
    private int seq;
    private LocaleString caption;
    private String value;

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return caption + "=" + value;
    }
}
