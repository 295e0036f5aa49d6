/*
 * Passes map creation through to Guava's ImmutableMap, so results cannot be changed, and null keys
 * or values throw NullPointerException.
 */
package kd.wtc.wtbs.common.util.third.collect;

/**
 * 不可变 Map，转交 Guava。
 */
public class ImmutableMap {

    public static <K, V> com.google.common.collect.ImmutableMap<K, V> of(K k1, V v1) {
        return com.google.common.collect.ImmutableMap.of(k1, v1);
    }

    public static <K, V> com.google.common.collect.ImmutableMap<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4) {
        // The four pairs keep their order; a repeated key throws IllegalArgumentException.
        return com.google.common.collect.ImmutableMap.of(k1, v1, k2, v2, k3, v3, k4, v4);
    }
}
