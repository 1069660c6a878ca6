package kd.bos.metadata.form;

/** Stand-in for the margin of a control's style. */
public class Margin {
    private String left;
    private String right;

    public void setLeft(String left) {
        this.left = left;
    }

    public void setRight(String right) {
        this.right = right;
    }
}
