/* Stand-in of the form platform: edit locks, one holder per entity and id. */
package kd.bos.mutex;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataMutex {

    /** 实体编码/主键 -> 持锁用户 */
    public static final Map<String, Long> LOCKS = new LinkedHashMap<>();

    /** 申请锁，返回持锁用户：他人已持有时仍是他人 */
    public static long require(String entity, Object id, long userId) {
        return LOCKS.computeIfAbsent(entity + "/" + id, key -> userId);
    }

    /** 只释放该用户持有的锁 */
    public static void release(String entity, Object id, long userId) {
        LOCKS.remove(entity + "/" + id, userId);
    }
}
