package kd.bos.form;

import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/** Stand-in for Cosmic's form view: what the plug-ins ask of the page the user sees. */
public interface IFormView {
    IDataModel getModel();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    <T> T getService(Class<T> type);

    /** The control of that key: from the plug-ins' onGetControl, else from the form's metadata; null if none. */
    <T extends Control> T getControl(String key);

    void createControlIndex(List<Control> controls);

    void setVisible(Boolean visible, String... keys);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void invokeOperation(String operateKey);

    void returnDataToParent(Object data);
}
