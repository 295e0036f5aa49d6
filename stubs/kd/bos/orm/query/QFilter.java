/*
 * Stand-in of the form platform: a condition evaluated on rows in memory. and / or join from left
 * to right, a joined condition counting as one: A.and(B).and(C.or(D)) is A and B and (C or D).
 * A dotted path reads through a referenced row, which compares by its id; values compare as text.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<String> joins = new ArrayList<>();
    private final List<QFilter> nested = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        return join("and", filter);
    }

    public QFilter or(QFilter filter) {
        return join("or", filter);
    }

    private QFilter join(String join, QFilter filter) {
        joins.add(join);
        nested.add(filter);
        return this;
    }

    /** 该行是否满足条件 */
    public boolean test(DynamicObject row) {
        boolean result = compare(read(row));
        for (int i = 0; i < nested.size(); i++) {
            boolean next = nested.get(i).test(row);
            result = "and".equals(joins.get(i)) ? result && next : result || next;
        }
        return result;
    }

    private Object read(DynamicObject row) {
        Object current = row;
        for (String part : property.split("\\.")) {
            current = current instanceof DynamicObject ? ((DynamicObject) current).get(part) : null;
        }
        return current;
    }

    private boolean compare(Object actual) {
        String key = key(actual);
        // Only =, !=, in and not in are handled in this stub, on values compared as text, and any
        // other compare throws; the platform's QFilter also takes others such as > and like and is
        // run as part of a database query.
        switch (cp) {
            case "=":
                return Objects.equals(key, key(value));
            case "!=":
                return !Objects.equals(key, key(value));
            case "in":
                return keys().contains(key);
            case "not in":
                return !keys().contains(key);
            default:
                throw new IllegalArgumentException("unsupported compare: " + cp);
        }
    }

    private List<String> keys() {
        return ((Collection<?>) value).stream().map(QFilter::key).collect(Collectors.toList());
    }

    private static String key(Object value) {
        Object plain = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        return plain == null ? null : String.valueOf(plain);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        for (int i = 0; i < nested.size(); i++) {
            QFilter next = nested.get(i);
            text.append(' ').append(joins.get(i)).append(next.nested.isEmpty() ? " " + next : " (" + next + ")");
        }
        return text.toString();
    }
}
