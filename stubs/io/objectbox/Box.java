// Stands in for ObjectBox's Box (io.objectbox 2.9.1): its JVM native exists for x86_64 only, none for Arm64
// Linux. Rows are kept in memory by id, as copies of the entities (through Gson) so that callers cannot change
// a stored row unseen; put runs the generated cursor, which assigns a new entity its id and writes it back.
package io.objectbox;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Predicate;

public class Box<T> {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final BoxStore store;
    private final EntityInfo<T> info;
    private final TreeMap<Long, T> rows = new TreeMap<>();
    private long lastId;

    Box(BoxStore store, EntityInfo<T> info) {
        this.store = store;
        this.info = info;
    }

    synchronized long nextId() {
        return ++lastId;
    }

    private T copy(T entity) {
        return GSON.fromJson(GSON.toJson(entity), info.getEntityClass());
    }

    Class<T> getEntityClass() {
        return info.getEntityClass();
    }

    /**
     * Copies of the rows that match, in id order.
     */
    synchronized List<T> find(Predicate<T> where) {
        List<T> found = new ArrayList<>();
        for (T row : rows.values()) {
            if (where.test(row)) {
                found.add(copy(row));
            }
        }
        return found;
    }

    synchronized long remove(Predicate<T> where) {
        int before = rows.size();
        rows.values().removeIf(where);
        return before - rows.size();
    }

    public synchronized long put(T entity) {
        long id = info.getCursorFactory().createCursor(null, 0, store).put(entity);
        rows.put(id, copy(entity));
        return id;
    }

    public List<T> getAll() {
        return find(row -> true);
    }

    public synchronized boolean remove(long id) {
        return rows.remove(id) != null;
    }

    public synchronized void remove(Collection<T> entities) {
        for (T entity : entities) {
            rows.remove(info.getIdGetter().getId(entity));
        }
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }
}
