/* Stand-in of the form platform: an entity type, its field keys with their defaults. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;

public class DynamicObjectType {

    private final Map<String, Object> defaults;

    public DynamicObjectType(Map<String, Object> defaults) {
        this.defaults = defaults;
    }

    public Map<String, Object> getDefaults() {
        return defaults;
    }
}
