// Stands in for ObjectBox's EntityInfo (io.objectbox 2.9.1, whose JVM native exists for x86_64 only, none for
// Arm64 Linux): what the generated Entity_ classes tell the in-memory store about an entity.
package io.objectbox;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public interface EntityInfo<T> {
    Class<T> getEntityClass();

    String getEntityName();

    int getEntityId();

    String getDbName();

    Property<T>[] getAllProperties();

    Property<T> getIdProperty();

    IdGetter<T> getIdGetter();

    CursorFactory<T> getCursorFactory();
}
