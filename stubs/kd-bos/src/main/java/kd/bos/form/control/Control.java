package kd.bos.form.control;

import kd.bos.form.IFormView;

/** Stand-in for a control of a Cosmic form, known by its key. */
public class Control {
    private String key;
    private IFormView view;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
