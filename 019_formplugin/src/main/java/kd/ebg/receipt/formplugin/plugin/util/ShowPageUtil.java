/*
 * Opens platform pages from a form view by filling in a show parameter and passing it to
 * IFormView.showForm. Each page kind (list, form, base data) has short overloads that fill in
 * defaults and pass down to one full overload that does the work. Custom parameters are attached
 * only when the map is non-empty, so null and an empty map behave the same. Pages open as a main
 * new tab, except through the full base-data overload, where the caller picks the show type.
 */
package kd.ebg.receipt.formplugin.plugin.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;

import org.springframework.util.CollectionUtils;

/**
 * @Description: 相关页面打开跳转
 */
public class ShowPageUtil {

    /**
     * 显示列表
     *
     * @param entityKey 主实体
     */
    public static void showListPage(String entityKey, IFormView view) {
        // The empty map is skipped just like null in the full overload, so this ends up with no
        // custom parameters and the "bos_list" form.
        showListPage(entityKey, new HashMap<>(), view);
    }

    /**
     * 显示列表
     *
     * @param customParams 自定义参数
     */
    public static void showListPage(String entityKey, Map<String, Object> customParams, IFormView view) {
        // "bos_list" is the list form used when the caller gives no form id.
        showListPage(entityKey, "bos_list", customParams, view);
    }

    /**
     * 显示列表
     *
     * @param entityKey 主实体
     * @param formId    FormId
     */
    public static void showListPage(String entityKey, String formId, IFormView view) {
        // Passing null leaves the custom parameters unset.
        showListPage(entityKey, formId, null, view);
    }

    /**
     * 显示列表
     *
     * @param entityKey    主实体
     * @param formId       FormId
     * @param customParams 自定义参数
     */
    public static void showListPage(String entityKey, String formId, Map<String, Object> customParams, IFormView view) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId(formId);
        // The form id picks the list page to open, while the bill form id names the entity whose
        // records it lists.
        showParameter.setBillFormId(entityKey);
        // CollectionUtils.isEmpty is true for both null and an empty map, so neither one
        // overwrites the parameter's own custom params.
        if (!CollectionUtils.isEmpty(customParams)) {
            showParameter.setCustomParams(customParams);
        }
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(showParameter);
    }

    /**
     * 显示表单页面
     *
     * @param entityKey 主实体
     */
    public static void showFormPage(String entityKey, IFormView view) {
        showFormPage(entityKey, null, view);
    }

    /**
     * 显示表单页面
     *
     * @param entityKey    主实体
     * @param customParams 自定义参数
     */
    public static void showFormPage(String entityKey, Map<String, Object> customParams, IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(entityKey);
        if (!CollectionUtils.isEmpty(customParams)) {
            showParameter.setCustomParams(customParams);
        }
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Form pages always open in edit status.
        showParameter.setStatus(OperationStatus.EDIT);
        view.showForm(showParameter);
    }



    /**
     * 打开基础资料页面
     */
    public static void showBaseFormPage(String entityKey, IFormView view) {
        // No parameters, no close callback and the main new tab, which is the same tab style the
        // other helpers use.
        showBaseFormPage(entityKey, null, view, null, ShowType.MainNewTabPage);
    }

    /**
     * 打开基础资料页面，传入插件时注册关闭回调
     */
    public static void showBaseFormPage(String entityKey, Map<String, Object> customParams, IFormView view, IFormPlugin plugin, ShowType showType) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(entityKey);
        if (!CollectionUtils.isEmpty(customParams)) {
            showParameter.setCustomParams(customParams);
        }
        showParameter.getOpenStyle().setShowType(showType);
        showParameter.setStatus(OperationStatus.EDIT);
        // A close callback is registered only when a plugin is given, with the action id "test"
        // that the plugin's close handling receives.
        if (plugin != null) {
            showParameter.setCloseCallBack(new CloseCallBack(plugin, "test"));
        }
        view.showForm(showParameter);
    }


}
