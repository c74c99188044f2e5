// Stands in for ObjectBox's CursorFactory (io.objectbox 2.9.1, whose JVM native exists for x86_64 only, none
// for Arm64 Linux): makes the generated cursor that the in-memory Box runs on each put.
package io.objectbox.internal;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public interface CursorFactory<T> {
    Cursor<T> createCursor(Transaction tx, long cursor, BoxStore boxStore);
}
