package cosmic.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.receipt.common.utils.ReflectUtil;
import kd.ebg.receipt.mservice.boot.ReceiptServiceStarter;

/**
 * Stand-in for the Cosmic host. It reads its settings (host.properties, each overridable with -D), sets the
 * request context of the configured tenant, starts the receipt service (and the Cosmic OpenAPI stand-in on
 * host.openapi.port, unless another host process serves it), and runs one command:
 * <ul>
 * <li>{@code load FILE.json}: writes entity rows {"entity": [{"field": value}]}, as Cosmic's forms would save them.
 * A reference is written {"refEntity": "number"}; a row with an id replaces the row of that id.</li>
 * <li>{@code job CLASS [key=value...]}: runs a schedule task as the scheduler would, and waits for its pooled work.</li>
 * <li>{@code service BIZNAME REQUEST.json}: calls the EBServiceMethod of that business name as the EBG gateway would,
 * waits for the pooled work it started, and prints the response as JSON.</li>
 * <li>{@code show ENTITY}: prints the stored rows.</li>
 * </ul>
 */
public class Launcher {
    private static boolean openApiStarted;

    public static void main(String[] args) {
        System.exit(run(System.out, args));
    }

    public static int run(PrintStream out, String... args) {
        if (args.length == 0) {
            out.println("usage: load FILE.json | job CLASS [key=value...] | service BIZNAME REQUEST.json | show ENTITY | form PLUGIN ACTION [key=value...]");
            return 2;
        }
        try {
            start();
            switch (args[0]) {
                case "load":
                    load(out, args[1]);
                    break;
                case "job":
                    job(out, args);
                    break;
                case "service":
                    service(out, args[1], args[2]);
                    break;
                case "show":
                    show(out, args[1]);
                    break;
                case "form":
                    FormDriver.run(out, args);
                    break;
                default:
                    out.println("unknown command: " + args[0]);
                    return 2;
            }
            return 0;
        } catch (Exception e) {
            out.println("error: " + e);
            e.printStackTrace(out);
            return 1;
        }
    }

    /** Applies the settings, sets the tenant's request context, and starts the service (once per process). */
    public static synchronized void start() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = Launcher.class.getResourceAsStream("/host.properties")) {
            settings.load(in);
        }
        for (String key : settings.stringPropertyNames()) {
            if (System.getProperty(key) == null) {
                System.setProperty(key, settings.getProperty(key));
            }
        }
        RequestContext context = new RequestContext();
        context.setTenantId(System.getProperty("host.tenant"));
        context.setAccountId(System.getProperty("host.account"));
        context.setUserId(System.getProperty("host.user"));
        RequestContext.set(context);
        if (!openApiStarted && System.getProperty("host.openapi.port") != null) {
            openApiStarted = OpenApi.start(Integer.parseInt(System.getProperty("host.openapi.port")));
        }
        ReceiptServiceStarter.start();
    }

    static void load(PrintStream out, String file) throws IOException {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Feature.OrderedField);
        for (String entity : data.keySet()) {
            JSONArray rows = data.getJSONArray(entity);
            for (int i = 0; i < rows.size(); i++) {
                JSONObject row = rows.getJSONObject(i);
                DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
                for (Map.Entry<String, Object> field : row.entrySet()) {
                    object.set(field.getKey(), value(field.getValue()));
                }
                SaveServiceHelper.save(new DynamicObject[]{object});
            }
            out.println("loaded " + rows.size() + " " + entity);
        }
    }

    private static Object value(Object value) {
        if (value instanceof JSONObject) {
            Map.Entry<String, Object> ref = ((JSONObject) value).entrySet().iterator().next();
            DynamicObject target = BusinessDataServiceHelper.loadSingle(ref.getKey(), "*",
                    new QFilter[]{new QFilter("number", "=", String.valueOf(ref.getValue()))});
            if (target == null) {
                throw new IllegalArgumentException("no " + ref.getKey() + " numbered " + ref.getValue());
            }
            return target;
        }
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }

    static void job(PrintStream out, String[] args) throws Exception {
        AbstractTask task = (AbstractTask) Class.forName(args[1]).newInstance();
        Map<String, Object> params = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        task.execute(RequestContext.get(), params);
        ThreadPools.awaitIdle();
        out.println("job " + args[1] + " done");
    }

    static void service(PrintStream out, String bizName, String file) throws Exception {
        JSONObject json = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        EBServiceMethod<Object, Object> method = findMethod(bizName, json);
        Class<?> requestType = requestType(method);
        EBRequest request = (EBRequest) json.toJavaObject(requestType);
        String customId = request.getHeader().getCustomId() == null ? RequestContext.get().getTenantId() : request.getHeader().getCustomId();
        EBContext context = EBContext.builder().customID(customId).bizName(method.bizName())
                .subBizName(request.getHeader().getSubBizType()).build();
        String accNo = request.getHeader().getAccNo();
        BankAcnt acnt = accNo == null || accNo.isEmpty() ? null : BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, customId);
        if (acnt != null) {
            context.setBankVersionID(acnt.getBankVersionId());
            context.setBankLoginID(acnt.getBankLoginId());
            context.setBankAcnt(acnt);
        } else {
            context.setBankVersionID(request.getExtData());
        }
        EBContext.setContext(context);
        Object response;
        try {
            response = method.executeClientRequest(request, context);
        } catch (Exception e) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("responseCode", "fail");
            error.put("responseMessage", e.getMessage());
            response = error;
        } finally {
            EBContext.destroy();
        }
        ThreadPools.awaitIdle();
        out.println(JSON.toJSONString(response, SerializerFeature.PrettyFormat, SerializerFeature.WriteDateUseDateFormat));
    }

    /**
     * The method of that business name; where several share it, one whose request declares the request's body fields,
     * and among those the one named after the business name (receipt: ReceiptMethod).
     */
    @SuppressWarnings("unchecked")
    private static EBServiceMethod<Object, Object> findMethod(String bizName, JSONObject json) throws Exception {
        List<EBServiceMethod<Object, Object>> candidates = new ArrayList<>();
        Set<Class<?>> types = ReflectUtil.getSubTypesOf(EBServiceMethod.class);
        for (Class<?> type : types) {
            EBServiceMethod<Object, Object> method = (EBServiceMethod<Object, Object>) type.newInstance();
            if (bizName.equals(method.bizName())) {
                candidates.add(method);
            }
        }
        JSONObject body = json.getJSONObject("body");
        String owner = Character.toUpperCase(bizName.charAt(0)) + bizName.substring(1) + "Method";
        EBServiceMethod<Object, Object> chosen = null;
        for (EBServiceMethod<Object, Object> method : candidates) {
            Class<?> bodyType = requestType(method).getMethod("getBody").getReturnType();
            boolean fits = true;
            for (String key : body == null ? new JSONObject().keySet() : body.keySet()) {
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                boolean found = false;
                for (Method m : bodyType.getMethods()) {
                    found |= m.getName().equals(setter);
                }
                fits &= found;
            }
            if (fits && (chosen == null || owner.equals(method.getClass().getSimpleName()))) {
                chosen = method;
            }
        }
        if (chosen == null) {
            throw new IllegalArgumentException("no service method " + bizName + " takes this request");
        }
        return chosen;
    }

    private static Class<?> requestType(EBServiceMethod<?, ?> method) {
        for (Type type : method.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == EBServiceMethod.class) {
                return (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        throw new IllegalArgumentException(method.getClass() + " is not an EBServiceMethod");
    }

    static void show(PrintStream out, String entity) {
        for (DynamicObject row : BusinessDataServiceHelper.load(entity, "*", null)) {
            out.println(FormDriver.json(row));
        }
    }
}
