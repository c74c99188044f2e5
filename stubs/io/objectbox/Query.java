// Stands in for ObjectBox's Query (io.objectbox 2.9.1): its JVM native exists for x86_64 only, none for Arm64
// Linux, so a query runs its conditions over the in-memory Box's rows.
package io.objectbox;

import java.util.List;
import java.util.function.Predicate;

public class Query<T> {
    private final Box<T> box;
    private final Predicate<T> where;

    Query(Box<T> box, Predicate<T> where) {
        this.box = box;
        this.where = where;
    }

    /**
     * Copies of the matching rows, in id order.
     */
    public List<T> find() {
        return box.find(where);
    }

    /**
     * Removes the matching rows and returns how many.
     */
    public long remove() {
        return box.remove(where);
    }
}
