/*
 * Describes DbCarInfoBean to ObjectBox: its name, entity id, the factory for the cursors that read
 * and write its rows, how to read an object's id, and one Property per stored field. The static
 * Property constants also name those fields in queries. The four socket-state fields are declared
 * as String columns, each with the converter class that maps them to their bean types through
 * DbJsonConverter.
 */
package com.zalsator.blueshark.bsconfig.db.bean;

import com.zalsator.blueshark.mvp.module.bean.socketbean.BattInfoBean;
import com.zalsator.blueshark.mvp.module.bean.socketbean.BikeStatusBean;
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean;
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarLoctionBean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Entity metadata for DbCarInfoBean; ids and order follow its model in DbStoreFactory (entity
 * id 2).
 */
public final class DbCarInfoBean_ implements EntityInfo<DbCarInfoBean> {

    public static final String __DB_NAME = "DbCarInfoBean";

    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "DbCarInfoBean";

    public static final Class<DbCarInfoBean> __ENTITY_CLASS = DbCarInfoBean.class;

    /**
     * Builds the cursors ObjectBox uses to write an object's fields into a row and to read a row
     * back into an object.
     */
    public static final CursorFactory<DbCarInfoBean> __CURSOR_FACTORY = new DbCarInfoBeanCursor.Factory();

    @Internal
    static final DbCarInfoBeanIdGetter __ID_GETTER = new DbCarInfoBeanIdGetter();

    /**
     * Must stay above the Property fields, which are built with it.
     */
    public final static DbCarInfoBean_ __INSTANCE = new DbCarInfoBean_();

    /**
     * Arguments are the entity, the position in __ALL_PROPERTIES, the model's property id, the
     * Java type and the name; true marks the id property.
     */
    public final static Property<DbCarInfoBean> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<DbCarInfoBean> bikeId = new Property<>(__INSTANCE, 1, 2, int.class, "bikeId");

    /**
     * Position 2 but property id 7: the position follows the order of __ALL_PROPERTIES, while the
     * id comes from the model and identifies the stored column.
     */
    public final static Property<DbCarInfoBean> userMapType = new Property<>(__INSTANCE, 2, 7, int.class, "userMapType");

    /**
     * Stored type is String; the last two arguments give the converter class and the bean type it
     * produces, so a value goes CarLoctionBean to JSON text on write and back on read.
     */
    public final static Property<DbCarInfoBean> bikeLoctionInfo = new Property<>(__INSTANCE, 3, 3, String.class, "bikeLoctionInfo", false, "bikeLoctionInfo", DbCarInfoBean.DbLoctionBean.class, CarLoctionBean.class);

    public final static Property<DbCarInfoBean> bikeBattertInfo = new Property<>(__INSTANCE, 4, 4, String.class, "bikeBattertInfo", false, "bikeBattertInfo", DbCarInfoBean.DbBattertBean.class, BattInfoBean.class);

    public final static Property<DbCarInfoBean> bikeInfo = new Property<>(__INSTANCE, 5, 5, String.class, "bikeInfo", false, "bikeInfo", DbCarInfoBean.DbCarInfosBean.class, CarInfoBean.class);

    public final static Property<DbCarInfoBean> bikeStatus = new Property<>(__INSTANCE, 6, 6, String.class, "bikeStatus", false, "bikeStatus", DbCarInfoBean.DbBikeStatusBean.class, BikeStatusBean.class);

    /**
     * Each Property's position argument equals its index here, from id at 0 to bikeStatus at 6.
     */
    @SuppressWarnings("unchecked")
    public final static Property<DbCarInfoBean>[] __ALL_PROPERTIES = new Property[]{
            id,
            bikeId,
            userMapType,
            bikeLoctionInfo,
            bikeBattertInfo,
            bikeInfo,
            bikeStatus
    };

    /**
     * The same Property as id, handed out by getIdProperty.
     */
    public final static Property<DbCarInfoBean> __ID_PROPERTY = id;

    @Internal
    static final class DbCarInfoBeanIdGetter implements IdGetter<DbCarInfoBean> {
        @Override
        public long getId(DbCarInfoBean object) {
            return object.getId();
        }
    }

    @Override
    public Class<DbCarInfoBean> getEntityClass() {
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
    public Property<DbCarInfoBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DbCarInfoBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DbCarInfoBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DbCarInfoBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }
}
