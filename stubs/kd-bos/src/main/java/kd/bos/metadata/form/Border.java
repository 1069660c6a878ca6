package kd.bos.metadata.form;

/** Stand-in for the border of a control's style. */
public class Border {
    private String top;

    public void setTop(String top) {
        this.top = top;
    }
}
