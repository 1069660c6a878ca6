package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

/** Stand-in for the designer metadata of a button. */
public class ButtonAp extends ControlAp {

    /**
     * Only the operation key reaches the Button; width and follow-theme are kept in props only.
     */
    public void setWidth(LocaleString width) {
        props.put("width", width);
    }

    public void setFollowTheme(boolean followTheme) {
        props.put("followTheme", followTheme);
    }

    public void setOperationKey(String operationKey) {
        props.put("operationKey", operationKey);
    }

    @Override
    protected Control newControl() {
        Button button = new Button();
        button.setOperationKey((String) props.get("operationKey"));
        return button;
    }
}
