package kd.bos.metadata.form;

/** Stand-in for the style of a control. */
public class Style {
    private Border border;
    private Margin margin;

    public void setBorder(Border border) {
        this.border = border;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }
}
