/* Stand-in of the form platform: the rows of one entity, held in memory by the host. */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    /** 实体编码 -> 数据行 */
    public static final Map<String, List<DynamicObject>> ROWS = new HashMap<>();
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** 满足全部条件的行；字段不做裁剪 */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return ROWS.getOrDefault(entityName, new ArrayList<>()).stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .toArray(DynamicObject[]::new);
    }
}
