package cosmic.host;

import java.io.InputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.ebg.receipt.common.utils.ReflectUtil;

/**
 * Part of the Cosmic host stand-in, the host's side of a form: opens the form or list of a plug-in of 019 as Cosmic
 * does when the user opens it, fires the events of the user's actions, and prints what the view then shows.
 * <p>
 * {@code form PLUGIN[,PLUGIN...] ACTION[+ACTION...] [key=value...]}
 * <ul>
 * <li>PLUGIN: the simple class name of a plug-in; the form's metadata (forms.properties) is that of the first.</li>
 * <li>key=value: {@code param.K=V} a custom parameter of the opened form (digits give a Long); {@code select=A,B}
 * the rows the user selected (list: id or number; entry: index); {@code focus=NUMBER} the focused tree node; any other
 * key is a field the user types after opening, in order (yyyy-MM-dd gives a date).</li>
 * <li>ACTION: {@code open}; {@code click:KEY} a toolbar item or button (its operation, then the item click);
 * {@code f7:FIELD[=NUMBER]} the selection list of a base-data field, picking NUMBER; {@code filter:FIELD} the selection
 * list of a filter column; {@code return:N1,N2} closes the form opened last, returning those rows of its list to the
 * plug-in that asked to be called back; {@code event:KEY} a custom event; {@code close} the user closes the form.</li>
 * </ul>
 */
public class FormDriver {
    private static final String ROOT = "全部";

    static void run(PrintStream out, String[] args) throws Exception {
        Properties meta = new Properties();
        try (InputStream in = FormDriver.class.getResourceAsStream("/forms.properties")) {
            meta.load(in);
        }
        String[] plugins = args[1].split(",");
        Map<String, String> options = new LinkedHashMap<>();
        for (int i = 3; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            options.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        FormView view = view(meta, plugins[0], options);
        for (String name : plugins) {
            view.addPlugin(plugin(name));
        }
        List<String> selected = options.containsKey("select") ? Arrays.asList(options.remove("select").split(",")) : new ArrayList<>();
        List<FilterColumn> filters = new ArrayList<>();
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            if (listView.getTreeModel() != null) {
                focus(listView, meta.getProperty(plugins[0] + ".tree"), options.remove("focus"));
            }
            for (String field : meta.getProperty(plugins[0] + ".filters", "").split(",")) {
                if (!field.isEmpty()) {
                    filters.add(filterColumn(meta, field));
                }
            }
            listView.open(filters);
            listView.select(selected);
        } else {
            view.open(new MainEntityType(view.getFormShowParameter().getFormId()));
            if (!selected.isEmpty()) {
                EntryGrid grid = view.getControl("entryentity");
                grid.selectRows(selected.stream().mapToInt(Integer::parseInt).toArray());
            }
        }
        options.forEach((key, value) -> {
            if (!key.startsWith("param.")) {
                view.getModel().setValue(key, value.matches("\\d{4}-\\d{2}-\\d{2}") ? date(value) : value);
            }
        });
        for (String action : args[2].split("\\+")) {
            act(out, meta, view, action);
        }
        ThreadPools.awaitIdle();
        print(out, view, filters);
    }

    /** The view of the plug-in's form or list, with the controls of the metadata, opened with the custom parameters. */
    private static FormView view(Properties meta, String plugin, Map<String, String> options) throws ClassNotFoundException {
        Map<String, Class<? extends Control>> controls = new HashMap<>();
        for (String key : meta.stringPropertyNames()) {
            if (key.startsWith("control.")) {
                controls.put(key.substring(8), Class.forName(meta.getProperty(key)).asSubclass(Control.class));
            }
        }
        String list = meta.getProperty(plugin + ".list");
        FormShowParameter parameter = list == null ? new FormShowParameter() : new ListShowParameter();
        parameter.setFormId(list == null ? meta.getProperty(plugin + ".form", plugin) : "bos_list");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        options.forEach((key, value) -> {
            if (key.startsWith("param.")) {
                parameter.setCustomParam(key.substring(6), value.matches("\\d+") ? (Object) Long.valueOf(value) : value);
            }
        });
        if (list == null) {
            return new FormView(parameter, controls);
        }
        ((ListShowParameter) parameter).setBillFormId(list);
        return new ListView((ListShowParameter) parameter, controls, meta.getProperty(plugin + ".tree"));
    }

    private static IFormPlugin plugin(String name) throws ReflectiveOperationException {
        for (Class<?> type : ReflectUtil.getSubTypesOf(IFormPlugin.class, "kd.ebg.receipt.formplugin")) {
            if (type.getSimpleName().equals(name)) {
                return (IFormPlugin) type.newInstance();
            }
        }
        throw new IllegalArgumentException("no plug-in " + name);
    }

    /** The focused node of the group tree: the root, or the group of that number. */
    private static void focus(ListView view, String groupEntity, String number) {
        TreeView tree = view.getControl("treeview");
        Map<String, Object> node = new HashMap<>();
        node.put("text", ROOT);
        if (number != null) {
            DynamicObject group = BusinessDataServiceHelper.loadSingle(groupEntity, "id, name", new QFilter("number", "=", number).toArray());
            node.put("id", group.getPkValue());
            node.put("text", group.getString("name"));
        }
        tree.getTreeState().setFocusNode(node);
    }

    /** A quick filter column of a base-data field ("field.name"): its items are the base data's rows. */
    private static FilterColumn filterColumn(Properties meta, String fieldName) {
        CommonFilterColumn column = new CommonFilterColumn(fieldName);
        for (DynamicObject row : BusinessDataServiceHelper.load(ref(meta, fieldName), "id, name", null)) {
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(row.getString("name")));
            item.setValue(row.getString("id"));
            column.getComboItems().add(item);
        }
        return column;
    }

    private static String ref(Properties meta, String fieldName) {
        return meta.getProperty("ref." + fieldName.split("\\.")[0]);
    }

    private static void act(PrintStream out, Properties meta, FormView view, String action) {
        String[] verb = action.split(":", 2);
        switch (verb[0]) {
            case "open":
                break;
            case "click":
                Toolbar toolbar = view.getControl("tbmain");
                if (toolbar == null) {
                    toolbar = new Toolbar();
                    toolbar.setView(view);
                }
                toolbar.itemClick(verb[1]);
                break;
            case "f7":
                String[] field = verb[1].split("=", 2);
                ListShowParameter f7 = new ListShowParameter();
                f7.setFormId("bos_listf7");
                f7.setBillFormId(ref(meta, field[0]));
                BasedataEdit edit = view.getControl(field[0]);
                edit.fireBeforeF7Select(new BeforeF7SelectEvent(edit, () -> field[0], f7));
                DynamicObject[] offered = new ListView(f7, new HashMap<>(), null).getRows();
                out.println("f7: " + field[0] + " " + numbers(offered));
                for (DynamicObject row : offered) {
                    if (field.length > 1 && field[1].equals(row.getString("number"))) {
                        view.getModel().setValue(field[0], row);
                    }
                }
                break;
            case "filter":
                BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(verb[1]);
                view.fire(AbstractListPlugin.class, p -> p.filterContainerBeforeF7Select(event));
                out.println("f7: " + verb[1] + " " + numbers(BusinessDataServiceHelper.load(ref(meta, verb[1]), "*", event.getQfilters().toArray(new QFilter[0]))));
                break;
            case "return":
                ListShowParameter child = (ListShowParameter) view.getLastShown();
                ListView childView = new ListView(child, new HashMap<>(), null);
                childView.select(Arrays.asList(verb[1].split(",")));
                CloseCallBack callBack = child.getCloseCallBack();
                callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(childView, callBack.getActionId(), childView.getSelectedRows()));
                break;
            case "event":
                view.fire(IFormPlugin.class, p -> p.customEvent(new CustomEventArgs(view, verb[1])));
                break;
            case "close":
                view.close();
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }

    private static List<String> numbers(DynamicObject[] rows) {
        List<String> numbers = new ArrayList<>();
        for (DynamicObject row : rows) {
            numbers.add(row.getString("number"));
        }
        return numbers;
    }

    private static Date date(String value) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(value);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(value, e);
        }
    }

    /** What the view shows: messages and forms opened, then the list's tree, filters and rows, or the form's fields. */
    private static void print(PrintStream out, FormView view, List<FilterColumn> filters) {
        view.getShown().forEach(out::println);
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            if (listView.getTreeModel() != null) {
                out.println("tree: " + numbers(listView.getTreeModel().getNodes()));
            }
            for (FilterColumn column : filters) {
                out.println("filter: " + column.getFieldName() + " " + ((CommonFilterColumn) column).getComboItems());
            }
            for (DynamicObject row : listView.getRows()) {
                out.println("row: " + json(row));
            }
            return;
        }
        Set<String> fields = new LinkedHashSet<>();
        view.getControls().forEach((key, control) -> {
            if (control instanceof TextEdit || control instanceof BasedataEdit) {
                fields.add(key);
            }
        });
        fields.addAll(view.getModel().getDataEntity().values().keySet());
        for (String field : fields) {
            out.println("field: " + field + "=" + text(view.getModel().getValue(field)) + (view.getHidden().contains(field) ? " (hidden)" : ""));
        }
        view.getModel().getEntries().forEach((entry, rows) -> rows.forEach(row -> out.println("entry: " + entry + " " + json(row))));
        for (Control control : view.getControls().values()) {
            if (control instanceof HistogramChart && ((HistogramChart) control).getShown() != null) {
                out.println("chart: " + ((HistogramChart) control).getShown());
            }
        }
    }

    /** A row as JSON, with each reference given by the number of the row it refers to. */
    static String json(DynamicObject row) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String key : row.values().keySet()) {
            values.put(key, row.refEntities().containsKey(key) ? row.getString(key + ".number") : text(row.get(key)));
        }
        return JSON.toJSONString(values, SerializerFeature.WriteDateUseDateFormat);
    }

    private static Object text(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getString("number") : value;
    }
}
