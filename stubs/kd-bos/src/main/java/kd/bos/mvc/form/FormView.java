package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;

/**
 * Stand-in for Cosmic's form view: the page of one open form as the server keeps it. It holds the plug-ins, the model,
 * the page cache and the controls (built from the form's metadata: control key to control class), fires the events that
 * arise inside the view, runs the host's part of an operation, and records what the user is shown.
 */
public class FormView implements IFormView {
    private final FormShowParameter parameter;
    private final Map<String, Class<? extends Control>> controlTypes;
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final FormDataModel model = new FormDataModel(this);
    private final Map<String, String> cache = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }
    };
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Set<String> hidden = new LinkedHashSet<>();
    private final List<String> shown = new ArrayList<>();
    private MainEntityType entityType;
    private FormShowParameter lastShown;

    public FormView(FormShowParameter parameter, Map<String, Class<? extends Control>> controlTypes) {
        this.parameter = parameter;
        this.controlTypes = controlTypes;
    }

    public void addPlugin(IFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    /** Fires an event on each plug-in of that type, in order. */
    public <T> void fire(Class<T> type, Consumer<T> event) {
        for (IFormPlugin plugin : plugins) {
            if (type.isInstance(plugin)) {
                event.accept(type.cast(plugin));
            }
        }
    }

    /** Opens the form: its metadata, entity type and listeners, then new data bound to the page. */
    public void open(MainEntityType type) {
        fire(IFormPlugin.class, p -> p.loadCustomControlMetas(new LoadCustomControlMetasArgs(this)));
        GetEntityTypeEventArgs args = new GetEntityTypeEventArgs(type);
        fire(IFormPlugin.class, p -> p.getEntityType(args));
        entityType = args.getNewEntityType() == null ? type : args.getNewEntityType();
        fire(IFormPlugin.class, p -> p.registerListener(new EventObject(this)));
        createNewData();
        fire(IFormPlugin.class, p -> p.beforeBindData(new EventObject(this)));
    }

    private void createNewData() {
        model.createNewData(entityType);
        fire(IFormPlugin.class, p -> p.createNewData(new BizDataEventArgs(this)));
        fire(IFormPlugin.class, p -> p.afterCreateNewData(new EventObject(this)));
    }

    /** The user closes the form. */
    public void close() {
        fire(IFormPlugin.class, p -> p.beforeClosed(new BeforeClosedEvent(this)));
        show("closed");
    }

    void propertyChanged(String key) {
        IDataEntityProperty property = () -> key;
        for (IDataEntityProperty registered : entityType.getProperties().values()) {
            if (registered.getName().equalsIgnoreCase(key)) {
                property = registered;
            }
        }
        PropertyChangedArgs args = new PropertyChangedArgs(property);
        fire(IFormPlugin.class, p -> p.propertyChanged(args));
    }

    @Override
    public FormDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IFormView getParentView() {
        // Always null in this stub, as if no form had opened this one; in the platform a view
        // opened from another form returns that parent view.
        return null;
    }

    @Override
    public <T> T getService(Class<T> type) {
        // Only the page cache is served; any other service type gives null in this stub, whereas
        // the platform view supplies further services.
        return type.isInstance(pageCache) ? type.cast(pageCache) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            fire(IFormPlugin.class, p -> p.onGetControl(args));
            control = args.getControl();
            if (control == null && controlTypes.containsKey(key)) {
                try {
                    control = controlTypes.get(key).newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                control.setKey(key);
            }
            if (control != null) {
                control.setView(this);
                controls.put(key, control);
            }
        }
        return (T) control;
    }

    public Map<String, Control> getControls() {
        return controls;
    }

    @Override
    public void createControlIndex(List<Control> items) {
        for (Control item : items) {
            item.setView(this);
            controls.put(item.getKey(), item);
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            if (visible) {
                hidden.remove(key);
            } else {
                hidden.add(key);
            }
        }
    }

    public Set<String> getHidden() {
        return hidden;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        lastShown = parameter;
        show("form: " + parameter);
    }

    /** The form this view opened last. */
    public FormShowParameter getLastShown() {
        return lastShown;
    }

    @Override
    public void showTipNotification(String message) {
        show("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        show("success: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        show("error: " + message);
    }

    /** Runs an operation: the plug-ins may cancel it before the host does its part. */
    @Override
    public void invokeOperation(String operateKey) {
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate(operateKey), getSelectedRows());
        fire(IFormPlugin.class, p -> p.beforeDoOperation(args));
        if (args.isCancel()) {
            show("cancelled: " + operateKey);
            return;
        }
        operate(operateKey);
        show("operation: " + operateKey);
    }

    /** The host's part of an operation; a form's refresh creates its data anew. Other operations do nothing here. */
    protected void operate(String operateKey) {
        if ("refresh".equals(operateKey)) {
            createNewData();
        }
    }

    public ListSelectedRowCollection getSelectedRows() {
        return new ListSelectedRowCollection();
    }

    @Override
    public void returnDataToParent(Object data) {
        show("returned: " + data);
    }

    protected void show(String line) {
        shown.add(line);
    }

    /** What the user was shown, in order: messages, forms opened, operations run or cancelled, data returned. */
    public List<String> getShown() {
        return shown;
    }
}
