// Stands in for ObjectBox's Property (io.objectbox 2.9.1, whose JVM native exists for x86_64 only, none for
// Arm64 Linux): a property's model id, and its name, which the in-memory queries read as the entity's field.
package io.objectbox;

import io.objectbox.converter.PropertyConverter;

public class Property<T> {
    public final int id;
    public final String name;

    public Property(EntityInfo<T> entity, int ordinal, int id, Class<?> type, String name) {
        this.id = id;
        this.name = name;
    }

    public Property(EntityInfo<T> entity, int ordinal, int id, Class<?> type, String name, boolean isId,
                    String dbName) {
        this(entity, ordinal, id, type, name);
    }

    /**
     * A property stored through a converter: the in-memory store keeps the entity object itself, so the
     * converter and the custom type are not needed here.
     */
    public Property(EntityInfo<T> entity, int ordinal, int id, Class<?> type, String name, boolean isId,
                    String dbName, Class<? extends PropertyConverter> converterClass, Class<?> customType) {
        this(entity, ordinal, id, type, name);
    }
}
