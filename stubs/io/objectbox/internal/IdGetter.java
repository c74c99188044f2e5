// Stands in for ObjectBox's IdGetter (io.objectbox 2.9.1, whose JVM native exists for x86_64 only, none for
// Arm64 Linux): reads an entity's id for the in-memory store.
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T entity);
}
