// Stands in for ObjectBox's BoxStoreBuilder (io.objectbox 2.9.1): its JVM native exists for x86_64 only, none
// for Arm64 Linux, so there build() gives an in-memory BoxStore (elsewhere the build takes the served package).
package io.objectbox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BoxStoreBuilder {
    private final byte[] model;
    private final List<EntityInfo<?>> entities = new ArrayList<>();

    public BoxStoreBuilder(byte[] model) {
        this.model = model;
    }

    public void entity(EntityInfo<?> entityInfo) {
        entities.add(entityInfo);
    }

    /**
     * The in-memory store keeps no files, so it needs no context.
     */
    public BoxStoreBuilder androidContext(Object context) {
        return this;
    }

    /**
     * Nor does it take a directory.
     */
    public BoxStoreBuilder directory(File directory) {
        return this;
    }

    public BoxStore build() {
        return new BoxStore(model, entities);
    }
}
