/*
 * Static metadata ObjectBox uses for TestBean: the entity name and id, the property list, an id
 * getter and the cursor factory, each returned by the EntityInfo getters. The ordinals and ids
 * here must agree with the TestBean entry in DbStoreFactory's model, which is entity 4 with
 * property ids 1 and 2.
 */
package com.zalsator.blueshark;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "TestBean".
 */
public final class TestBean_ implements EntityInfo<TestBean> {

    /**
     * Declared before the Property fields, which take it as their owner; static fields initialize
     * in textual order, so moving it below them would hand them null.
     */
    public static final TestBean_ __INSTANCE = new TestBean_();

    /**
     * The arguments are owner, ordinal 0, property id 1, Java type, name, an id-property flag and
     * the database name.
     */
    public static final Property<TestBean> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * The database side holds a String, converted by TestBean.Test from the bean's
     * TestBean.TestData; this is ordinal 1 and property id 2.
     */
    public static final Property<TestBean> test = new Property<>(__INSTANCE, 1, 2, String.class, "test", false, "test", TestBean.Test.class, TestBean.TestData.class);

    @SuppressWarnings("unchecked")
    public static final Property<TestBean>[] __ALL_PROPERTIES = new Property[]{
            id,
            test
    };

    public static final Property<TestBean> __ID_PROPERTY = id;

    public static final String __DB_NAME = "TestBean";

    public static final int __ENTITY_ID = 4;
    public static final String __ENTITY_NAME = "TestBean";

    public static final Class<TestBean> __ENTITY_CLASS = TestBean.class;

    public static final io.objectbox.internal.CursorFactory<TestBean> __CURSOR_FACTORY = new TestBeanCursor.TestBeanCursorFactory();
    @io.objectbox.annotation.apihint.Internal
    static final TestBeanIdGetter __ID_GETTER = new TestBeanIdGetter();

    @Override
    public Class<TestBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<TestBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<TestBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<TestBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.internal.CursorFactory<TestBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @io.objectbox.annotation.apihint.Internal
    static final class TestBeanIdGetter implements IdGetter<TestBean> {
        @Override
        public long getId(TestBean entity) {
            return entity.getId();
        }
    }
}
