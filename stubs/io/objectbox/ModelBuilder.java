// Stands in for ObjectBox's ModelBuilder (io.objectbox 2.9.1, whose JVM native exists for x86_64 only, none
// for Arm64 Linux). The model it builds names each entity and property with its id, one "Entity:id" or
// "Entity.property:id" line each; BoxStore checks the registered entities against it. Uids, last ids, types
// and flags describe the native store's files, which an in-memory store does not have: they are taken, not kept.
package io.objectbox;

import java.nio.charset.StandardCharsets;

public class ModelBuilder {
    private final StringBuilder model = new StringBuilder();

    public void lastEntityId(int id, long uid) {
    }

    public void lastIndexId(int id, long uid) {
    }

    public void lastRelationId(int id, long uid) {
    }

    public EntityBuilder entity(String name) {
        return new EntityBuilder(name);
    }

    public byte[] build() {
        return model.toString().getBytes(StandardCharsets.UTF_8);
    }

    public class EntityBuilder {
        private final String name;

        EntityBuilder(String name) {
            this.name = name;
        }

        public EntityBuilder id(int id, long uid) {
            model.append(name).append(':').append(id).append('\n');
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            return this;
        }

        public void flags(int flags) {
        }

        public PropertyBuilder property(String name, int type) {
            return new PropertyBuilder(this.name + "." + name);
        }

        public void entityDone() {
        }
    }

    public class PropertyBuilder {
        private final String name;

        PropertyBuilder(String name) {
            this.name = name;
        }

        public PropertyBuilder id(int id, long uid) {
            model.append(name).append(':').append(id).append('\n');
            return this;
        }

        public void flags(int flags) {
        }
    }
}
