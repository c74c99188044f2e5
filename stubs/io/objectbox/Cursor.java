// Stands in for ObjectBox's Cursor (io.objectbox 2.9.1): its JVM native exists for x86_64 only, none for Arm64
// Linux. The generated cursors still run on each put, but only to have the entity's id assigned and written
// back: the collect calls take their values, and the completing one returns the entity's own id, or the box's
// next id (1, 2, ...) for a new entity (id 0). The in-memory Box keeps the entity itself.
package io.objectbox;

public abstract class Cursor<T> {
    protected static final int PUT_FLAG_FIRST = 1;
    protected static final int PUT_FLAG_COMPLETE = 2;

    protected final long cursor;
    private final EntityInfo<T> entityInfo;
    private final BoxStore boxStore;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.cursor = cursor;
        this.entityInfo = entityInfo;
        this.boxStore = boxStore;
    }

    public abstract long getId(T entity);

    public abstract long put(T entity);

    private long rowId(long id, int flags) {
        if ((flags & PUT_FLAG_COMPLETE) == 0) {
            return 0;
        }
        return id != 0 ? id : boxStore.boxFor(entityInfo.getEntityClass()).nextId();
    }

    /**
     * Up to 4 strings.
     */
    protected long collect400000(long cursor, long id, int flags, int id1, String value1, int id2, String value2,
                                 int id3, String value3, int id4, String value4) {
        return rowId(id, flags);
    }

    /**
     * Up to 4 longs.
     */
    protected long collect004000(long cursor, long id, int flags, int id1, long value1, int id2, long value2,
                                 int id3, long value3, int id4, long value4) {
        return rowId(id, flags);
    }

    /**
     * Up to 3 strings, 1 byte array, 3 longs, 3 ints, 1 float and 1 double.
     */
    protected long collect313311(long cursor, long id, int flags,
                                 int idStr1, String str1, int idStr2, String str2, int idStr3, String str3,
                                 int idBytes, byte[] bytes,
                                 int idLong1, long long1, int idLong2, long long2, int idLong3, long long3,
                                 int idInt1, int int1, int idInt2, int int2, int idInt3, int int3,
                                 int idFloat, float float1, int idDouble, double double1) {
        return rowId(id, flags);
    }
}
