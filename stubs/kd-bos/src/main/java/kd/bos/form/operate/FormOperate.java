package kd.bos.form.operate;

/** Stand-in for an operation of a form, known by its key. */
public class FormOperate {
    private final String operateKey;

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
