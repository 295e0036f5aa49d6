/*
 * Plays the form platform's part for one scenario file (see README.md): it puts the scenario's
 * rows, locks and user into the platform stand-in, opens the form with the named plugin in the
 * platform's event order, runs the actions and prints what the view shows.
 */
package kd.wtc.wtbs.example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class FormRunner {

    /**
     * Takes the scenario file's path as the only argument and prints the shown map as indented
     * JSON, so args[0] must be present and readable.
     */
    public static void main(String[] args) throws Exception {
        JSONObject scenario = JSON.parseObject(Files.readString(Path.of(args[0])));
        System.out.println(JSON.toJSONString(run(scenario), SerializerFeature.PrettyFormat));
    }

    /**
     * 按场景打开表单并执行动作，返回视图所示。
     */
    public static Map<String, Object> run(JSONObject scenario) throws Exception {
        // A missing "user" key reads as 0 through fastjson's getLongValue, so the run then acts as
        // user 0.
        RequestContext.get().setCurrUserId(scenario.getLongValue("user"));
        // Rows and locks live in static maps shared by every run in the JVM. Clearing them first
        // keeps one scenario from seeing data saved or locked by the previous one, which matters
        // when the tests call run many times.
        HRBaseServiceHelper.ROWS.clear();
        DataMutex.LOCKS.clear();
        // Each key under "rows" names an entity and holds an array of rows. Every row starts from
        // that entity's defaults and goes through save, so a row without an id gets the next free
        // one.
        object(scenario, "rows").forEach((entity, list) -> ((JSONArray) list).forEach(row ->
                save(entity, toObject(EntityMetadataCache.getDataEntityType(entity), (JSONObject) row))));
        // Lock holders arrive as JSON numbers, usually Integer, and are stored as long user ids.
        object(scenario, "locks").forEach((key, user) -> DataMutex.LOCKS.put(key, ((Number) user).longValue()));

        String formId = scenario.getString("formId");
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setAppId(scenario.getString("appId"));
        // The status text must match an enum constant exactly, such as EDIT; a missing or unknown
        // value makes valueOf throw before the form opens.
        parameter.setBillStatus(BillOperationStatus.valueOf(scenario.getString("status")));
        // Custom params go through toValue, so a number such as 200 arrives as Long and a nested
        // object arrives as a row.
        object(scenario, "params").forEach((key, value) -> parameter.setCustomParam(key, toValue(value)));
        // The bill starts from the form entity's defaults, overlaid by "values". With no "values"
        // key it keeps only the defaults.
        DynamicObject bill = toObject(EntityMetadataCache.getDataEntityType(formId), scenario.getJSONObject("values"));
        IFormView view = new IFormView(parameter, new IDataModel(bill));
        view.setStatus(parameter.getBillStatus());
        // The plugin class needs a public no-argument constructor and must extend
        // AbstractFormPlugin; otherwise reflection or the cast throws.
        AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(scenario.getString("plugin"))
                .getConstructor().newInstance();
        plugin.setView(view);

        // One event object, sourced from the view, is shared by every lifecycle call below.
        EventObject event = new EventObject(view);
        // Lifecycle order: preOpenForm gets the show parameter first, then listeners are
        // registered. Exactly one of the new-data or load-data hooks runs, depending on the
        // status, and binding comes last.
        plugin.preOpenForm(new PreOpenFormEventArgs(parameter));
        plugin.registerListener(event);
        if (parameter.getBillStatus() == BillOperationStatus.ADDNEW) {
            plugin.afterCreateNewData(event);
        } else {
            plugin.afterLoadData(event);
        }
        plugin.beforeBindData(event);
        plugin.afterBindData(event);

        // Names of operations whose beforeDoOperation set cancel. These are neither saved nor
        // followed by afterDoOperation.
        List<String> cancelled = new ArrayList<>();
        Map<String, Object> f7 = new LinkedHashMap<>();
        // Actions run in order. An object opens an F7 list, "bind" repeats the two bind hooks,
        // "close" fires beforeClosed, and any other string is treated as an operation key. The
        // "actions" array must be present.
        for (Object action : scenario.getJSONArray("actions")) {
            if (action instanceof JSONObject) {
                // 打开 F7 选择列表，entity 为所选基础资料
                JSONObject open = (JSONObject) action;
                // Firing the control's before-select event lets the plugin's listener add filters
                // and custom params to it.
                BeforeF7SelectEvent f7Event = view.<BasedataEdit>getControl(open.getString("f7")).fireBeforeF7Select();
                Map<String, Object> shown = new LinkedHashMap<>();
                shown.put("filters", f7Event.getCustomQFilters().stream().map(String::valueOf).collect(Collectors.toList()));
                shown.put("params", f7Event.getFormShowParameter().getCustomParams());
                // The rows offered are the ids of the named entity's saved rows that pass the
                // plugin's filters. For example, filters on person 100 that exclude boid 5 leave
                // 11, 12 and 21 in the applytype scenario.
                shown.put("rows", Arrays.stream(new HRBaseServiceHelper(open.getString("entity")).query("id",
                        f7Event.getCustomQFilters().toArray(new QFilter[0]))).map(DynamicObject::getPkValue)
                        .collect(Collectors.toList()));
                f7.put(open.getString("f7"), shown);
            } else if ("bind".equals(action)) {
                plugin.beforeBindData(event);
                plugin.afterBindData(event);
            } else if ("close".equals(action)) {
                plugin.beforeClosed(new BeforeClosedEvent(view));
            } else {
                BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate((String) action));
                plugin.beforeDoOperation(args);
                if (args.isCancel()) {
                    cancelled.add((String) action);
                    continue;
                }
                // An operation that is not cancelled saves the bill itself under the form id, so a
                // new bill with id 0 gets id 1 on its first save into an empty list.
                // afterDoOperation then sees a successful result.
                save(formId, bill);
                plugin.afterDoOperation(new AfterDoOperationEventArgs(new OperationResult(true)));
            }
        }

        // A LinkedHashMap keeps these keys, and so the printed JSON, in a fixed order.
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("values", toPlain(bill));
        shown.put("status", view.status);
        shown.put("checkRightAppId", parameter.getCheckRightAppId());
        shown.put("notifications", view.notifications);
        shown.put("visible", view.visible);
        shown.put("enable", view.enable);
        shown.put("controlMetadata", view.controlMetadata);
        shown.put("pageCache", view.pageCache);
        shown.put("f7", f7);
        shown.put("cancelled", cancelled);
        // Null when nothing was ever saved under the form id.
        shown.put("saved", toPlain(HRBaseServiceHelper.ROWS.get(formId)));
        shown.put("locks", DataMutex.LOCKS);
        return shown;
    }

    /**
     * A missing section reads as an empty object, so the forEach loops above simply do nothing.
     */
    private static JSONObject object(JSONObject scenario, String key) {
        JSONObject object = scenario.getJSONObject(key);
        return object == null ? new JSONObject() : object;
    }

    /** 存入实体数据：同 id 的行被替换，id 为 0 时取下一个 id */
    private static void save(String entity, DynamicObject row) {
        List<DynamicObject> list = HRBaseServiceHelper.ROWS.computeIfAbsent(entity, key -> new ArrayList<>());
        // Example: with stored ids 3 and 7 a new row gets 8, and an empty list gives 1. The id is
        // written into the row itself, so the caller's object sees it.
        if (row.getLong("id") == 0) {
            row.set("id", list.stream().mapToLong(other -> other.getLong("id")).max().orElse(0) + 1);
        }
        // Removing first and then appending means a replaced row moves to the end of the list.
        list.removeIf(other -> other.getLong("id") == row.getLong("id"));
        list.add(row);
    }

    /** 场景中的对象为数据行，其中的对象为引用的行 */
    private static DynamicObject toObject(DynamicObjectType type, JSONObject json) {
        // A null type, used for referenced rows, gives an object holding only id 0. Each JSON key
        // is set after the defaults and so overrides them.
        DynamicObject object = new DynamicObject(type);
        if (json != null) {
            json.forEach((key, value) -> object.set(key, toValue(value)));
        }
        return object;
    }

    private static Object toValue(Object value) {
        // Objects become rows and arrays become lists, recursively. Integer is widened to Long,
        // the type ids use, while other values such as strings, booleans and larger numbers pass
        // through.
        if (value instanceof JSONObject) {
            return toObject(null, (JSONObject) value);
        } else if (value instanceof JSONArray) {
            return ((JSONArray) value).stream().map(FormRunner::toValue).collect(Collectors.toList());
        }
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }

    private static Object toPlain(Object value) {
        // Rows become ordered maps and lists are converted element by element, recursing into
        // nested rows, so the result prints as plain JSON. Anything else is returned unchanged.
        if (value instanceof DynamicObject) {
            Map<String, Object> plain = new LinkedHashMap<>();
            ((DynamicObject) value).values().forEach((key, field) -> plain.put(key, toPlain(field)));
            return plain;
        } else if (value instanceof List) {
            return ((List<?>) value).stream().map(FormRunner::toPlain).collect(Collectors.toList());
        }
        return value;
    }
}
