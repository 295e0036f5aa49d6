/* Stand-in of the form platform: a data entity: values by key, starting with its type's defaults; a referenced row is a DynamicObject under its field key. */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        // 主键为 Long，新建时为 0
        values.put("id", 0L);
        if (type != null) {
            values.putAll(type.getDefaults());
        }
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value instanceof DynamicObject ? ((DynamicObject) value).getLong("id")
                : value == null ? 0L : Long.parseLong(String.valueOf(value));
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /** 全部取值，供宿主打印 */
    public Map<String, Object> values() {
        return values;
    }
}
