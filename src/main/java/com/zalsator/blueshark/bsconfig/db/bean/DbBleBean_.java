/*
 * Describes the DbBleBean entity to ObjectBox. Static Property objects give each stored field its
 * ordinal, property id, Java type and name. The EntityInfo getters hand these, the id getter and
 * the cursor factory to the library. Static fields are set up in declaration order, so the shared
 * __INSTANCE exists before any Property that points back to it, and the property array is filled
 * only after every Property is built.
 */
package com.zalsator.blueshark.bsconfig.db.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class DbBleBean_ implements EntityInfo<DbBleBean> {

    // Leave the initializer null as it will be set just below
    public static final Property<DbBleBean>[] __ALL_PROPERTIES;
    public static final String __DB_NAME = "DbBleBean";
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "DbBleBean";
    public static final Class<DbBleBean> __ENTITY_CLASS = DbBleBean.class;
    public static final CursorFactory<DbBleBean> __CURSOR_FACTORY = new DbBleBeanCursor.Factory();

    @Internal
    static final DbBleBeanIdGetter __ID_GETTER = new DbBleBeanIdGetter();
    /**
     * This must stay above the Property fields below, because each of them passes __INSTANCE to
     * its constructor; declared later, it would still be null at that point.
     */
    public final static DbBleBean_ __INSTANCE = new DbBleBean_();
    /**
     * The arguments are owner, ordinal, property id, type and name, then an id flag and a database
     * name; only this property uses the form with the flag. Ordinals run from 0 to 12 and each
     * property id is one higher, so mac is ordinal 1 and id 2.
     */
    public final static Property<DbBleBean> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<DbBleBean> mac = new Property<>(__INSTANCE, 1, 2, String.class, "mac");
    public final static Property<DbBleBean> salt = new Property<>(__INSTANCE, 2, 3, String.class, "salt");
    public final static Property<DbBleBean> did = new Property<>(__INSTANCE, 3, 4, String.class, "did");
    public final static Property<DbBleBean> sign = new Property<>(__INSTANCE, 4, 5, String.class, "sign");
    public final static Property<DbBleBean> validation = new Property<>(__INSTANCE, 5, 6, String.class, "validation");
    public final static Property<DbBleBean> bikeId = new Property<>(__INSTANCE, 6, 7, int.class, "bikeId");
    public final static Property<DbBleBean> userId = new Property<>(__INSTANCE, 7, 8, int.class, "userId");
    public final static Property<DbBleBean> bleId = new Property<>(__INSTANCE, 8, 9, String.class, "bleId");
    public final static Property<DbBleBean> isConnction = new Property<>(__INSTANCE, 9, 10, boolean.class, "isConnction");
    public final static Property<DbBleBean> electironic = new Property<>(__INSTANCE, 10, 11, boolean.class, "electironic");
    public final static Property<DbBleBean> cushionInduction = new Property<>(__INSTANCE, 11, 12, boolean.class, "cushionInduction");
    public final static Property<DbBleBean> motorTone = new Property<>(__INSTANCE, 12, 13, boolean.class, "motorTone");
    public final static Property<DbBleBean> __ID_PROPERTY = id;

    static {
        // This block runs after the field initializers above, so every entry is an already
        // constructed Property, and the array order matches ordinals 0 to 12.
        __ALL_PROPERTIES = new Property[]{
                id,
                mac,
                salt,
                did,
                sign,
                validation,
                bikeId,
                userId,
                bleId,
                isConnction,
                electironic,
                cushionInduction,
                motorTone
        };
    }

    @Override
    public Class<DbBleBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return "DbBleBean";
    }

    /**
     * This returns the literal 1, which matches __ENTITY_ID; getEntityName and getDbName likewise
     * repeat the name string instead of reading the constants.
     */
    @Override
    public int getEntityId() {
        return 1;
    }

    @Override
    public Property<DbBleBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DbBleBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DbBleBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DbBleBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "DbBleBean";
    }

    @Internal
    static final class DbBleBeanIdGetter implements IdGetter<DbBleBean> {
        @Override
        public long getId(DbBleBean object) {
            return object.getId();
        }
    }

}
