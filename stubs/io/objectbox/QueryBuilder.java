// Stands in for ObjectBox's QueryBuilder (io.objectbox 2.9.1): its JVM native exists for x86_64 only, none for
// Arm64 Linux. Each condition compares the entity's field named by the Property with the value; conditions
// chained on one builder must all hold.
package io.objectbox;

import java.lang.reflect.Field;
import java.util.Objects;
import java.util.function.Predicate;

public class QueryBuilder<T> {
    private final Box<T> box;
    private Predicate<T> where = row -> true;

    QueryBuilder(Box<T> box) {
        this.box = box;
    }

    public QueryBuilder<T> equal(Property<T> property, long value) {
        return and(property, field -> field != null && ((Number) field).longValue() == value);
    }

    public QueryBuilder<T> equal(Property<T> property, boolean value) {
        return and(property, field -> Boolean.valueOf(value).equals(field));
    }

    public QueryBuilder<T> equal(Property<T> property, String value) {
        return and(property, field -> Objects.equals(field, value));
    }

    public QueryBuilder<T> notEqual(Property<T> property, String value) {
        return and(property, field -> !Objects.equals(field, value));
    }

    public Query<T> build() {
        return new Query<>(box, where);
    }

    private QueryBuilder<T> and(Property<T> property, Predicate<Object> test) {
        Field field;
        try {
            field = box.getEntityClass().getDeclaredField(property.name);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
        field.setAccessible(true);
        Predicate<T> before = where;
        where = row -> before.test(row) && test.test(valueOf(field, row));
        return this;
    }

    private static Object valueOf(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
