/*
 * Describes the DbAlertBean entity to the store: its name, model id, id property, the full list of
 * its properties, how to read an entity's id and which factory makes its cursor. All values are
 * static and set once at class load in declaration order, and the EntityInfo methods return them
 * unchanged. DbAlertBeanCursor takes each property's id from the Property fields here when it
 * writes.
 */
package com.zalsator.blueshark.bsconfig.db.bean;

import com.zalsator.blueshark.mvp.module.bean.BsAlertBean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class DbAlertBean_ implements EntityInfo<DbAlertBean> {

    public static final String __DB_NAME = "DbAlertBean";

    /**
     * Returned by getEntityId; DbAppBean_ uses 6.
     */
    public static final int __ENTITY_ID = 5;

    public static final String __ENTITY_NAME = "DbAlertBean";

    public static final Class<DbAlertBean> __ENTITY_CLASS = DbAlertBean.class;

    public static final CursorFactory<DbAlertBean> __CURSOR_FACTORY = new DbAlertBeanCursor.Factory();

    @Internal
    static final DbAlertBeanIdGetter __ID_GETTER = new DbAlertBeanIdGetter();

    /**
     * Every Property below is bound to this instance, so it has to be declared ahead of them;
     * static fields are set in source order.
     */
    public final static DbAlertBean_ __INSTANCE = new DbAlertBean_();


    /**
     * After the instance come the ordinal and then the property id the cursor writes under; the
     * trailing true marks this as the id property.
     */
    public final static Property<DbAlertBean> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<DbAlertBean> bikeId = new Property<>(__INSTANCE, 1, 2, int.class, "bikeId");

    public final static Property<DbAlertBean> day = new Property<>(__INSTANCE, 2, 4, String.class, "day");

    public final static Property<DbAlertBean> isRead = new Property<>(__INSTANCE, 3, 5, boolean.class, "isRead");

    /**
     * Kept in the store as a String, with DbBsAlertBean converting to and from BsAlertBean. Its id
     * is 3, below day's 4 and isRead's 5, even though it is the last property by ordinal.
     */
    public final static Property<DbAlertBean> alerBean = new Property<>(__INSTANCE, 4, 3, String.class, "alerBean", false, "alerBean", DbAlertBean.DbBsAlertBean.class,BsAlertBean.class);

    /**
     * Listed in ordinal order, 0 through 4, so each entry's index equals the first number in its
     * Property.
     */
    @SuppressWarnings("unchecked")
    public final static Property<DbAlertBean>[] __ALL_PROPERTIES = new Property[]{
            id,
            bikeId,
            day,
            isRead,
            alerBean
    };

    public final static Property<DbAlertBean> __ID_PROPERTY = id;


    @Internal
    static final class DbAlertBeanIdGetter implements IdGetter<DbAlertBean> {
        @Override
        public long getId(DbAlertBean object) {
            // Read by DbAlertBeanCursor.getId through ID_GETTER.
            return object.getId();
        }
    }


    @Override
    public Class<DbAlertBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Property<DbAlertBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DbAlertBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DbAlertBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DbAlertBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

}
