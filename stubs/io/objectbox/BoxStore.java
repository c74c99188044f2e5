// Stands in for ObjectBox's BoxStore (io.objectbox 2.9.1): its JVM native exists for x86_64 only, none for
// Arm64 Linux, so the store keeps its rows in memory, one Box per registered entity, for as long as the store
// lives; a new store starts empty.
package io.objectbox;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BoxStore implements Closeable {
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();

    /**
     * Each registered entity and each of its properties must be in the model with the same id.
     */
    BoxStore(byte[] model, List<EntityInfo<?>> entities) {
        Set<String> names = new HashSet<>(Arrays.asList(new String(model, StandardCharsets.UTF_8).split("\n")));
        for (EntityInfo<?> info : entities) {
            inModel(names, info.getEntityName() + ":" + info.getEntityId());
            for (Property<?> property : info.getAllProperties()) {
                inModel(names, info.getEntityName() + "." + property.name + ":" + property.id);
            }
            boxes.put(info.getEntityClass(), new Box<>(this, info));
        }
    }

    private static void inModel(Set<String> names, String name) {
        if (!names.contains(name)) {
            throw new IllegalStateException(name + " is not in the model");
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Box<T> boxFor(Class<T> entityClass) {
        return (Box<T>) boxes.get(entityClass);
    }

    /**
     * Drops the rows: a closed store keeps no data.
     */
    @Override
    public void close() {
        boxes.clear();
    }
}
