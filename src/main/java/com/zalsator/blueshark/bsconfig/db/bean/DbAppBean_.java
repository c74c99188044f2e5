/*
 * Describes DbAppBean to the store: entity name, model id, id property, every property with its
 * type, the id getter and the cursor factory. All values are static and set at class load in
 * declaration order. The EntityInfo methods return them unchanged, and DbAppBeanCursor takes each
 * property's id from here when writing. A map and a list are kept in the store as strings, using
 * the converter classes declared in DbAppBean.
 */
package com.zalsator.blueshark.bsconfig.db.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;
import java.util.Map;

public final class DbAppBean_ implements EntityInfo<DbAppBean> {

    public static final String __DB_NAME = "DbAppBean";

    /**
     * Returned by getEntityId; DbAlertBean_ uses 5.
     */
    public static final int __ENTITY_ID = 6;

    public static final String __ENTITY_NAME = "DbAppBean";

    public static final Class<DbAppBean> __ENTITY_CLASS = DbAppBean.class;

    /**
     * Shared factory returned by getCursorFactory; it builds a DbAppBeanCursor for each
     * transaction handle it is given.
     */
    public static final CursorFactory<DbAppBean> __CURSOR_FACTORY = new DbAppBeanCursor.Factory();

    @Internal
    static final DbAppBeanIdGetter __ID_GETTER = new DbAppBeanIdGetter();

    /**
     * Every Property below takes this instance, so it is declared ahead of them; static fields are
     * set in source order.
     */
    public final static DbAppBean_ __INSTANCE = new DbAppBean_();


    /**
     * In each Property the first number is the ordinal, its place in __ALL_PROPERTIES, and the
     * second is the property id the cursor writes under. The two often differ, so code must use
     * .id rather than a position.
     */
    public final static Property<DbAppBean> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<DbAppBean> appPrivacyPolicy = new Property<>(__INSTANCE, 1, 2, boolean.class, "appPrivacyPolicy");

    public final static Property<DbAppBean> loginType = new Property<>(__INSTANCE, 2, 3, int.class, "loginType");

    public final static Property<DbAppBean> threeLoginType = new Property<>(__INSTANCE, 3, 4, int.class, "threeLoginType");

    public final static Property<DbAppBean> isDebug = new Property<>(__INSTANCE, 4, 5, boolean.class, "isDebug");

    public final static Property<DbAppBean> isDevFirstInit = new Property<>(__INSTANCE, 5, 6, boolean.class, "isDevFirstInit");

    public final static Property<DbAppBean> deviceId = new Property<>(__INSTANCE, 6, 7, String.class, "deviceId");

    /**
     * Ordinal 7 but id 9. No property uses id 8 or 13, so ids cannot be computed from positions.
     */
    public final static Property<DbAppBean> isShowPermission = new Property<>(__INSTANCE, 7, 9, boolean.class, "isShowPermission");

    public final static Property<DbAppBean> threeUserIc = new Property<>(__INSTANCE, 8, 10, String.class, "threeUserIc");

    public final static Property<DbAppBean> threeUserId = new Property<>(__INSTANCE, 9, 11, String.class, "threeUserId");

    public final static Property<DbAppBean> threeOpenId = new Property<>(__INSTANCE, 10, 12, String.class, "threeOpenId");

    /**
     * Ordinal 11 with id 20, sitting between ids 12 and 14 in declaration order.
     */
    public final static Property<DbAppBean> saveLoginUser = new Property<>(__INSTANCE, 11, 20, String.class, "saveLoginUser");

    public final static Property<DbAppBean> isChooseCountry = new Property<>(__INSTANCE, 12, 14, boolean.class, "isChooseCountry");

    public final static Property<DbAppBean> httpIp = new Property<>(__INSTANCE, 13, 15, String.class, "httpIp");

    public final static Property<DbAppBean> webSocketIp = new Property<>(__INSTANCE, 14, 16, String.class, "webSocketIp");

    public final static Property<DbAppBean> html = new Property<>(__INSTANCE, 15, 17, String.class, "html");

    public final static Property<DbAppBean> countryCode = new Property<>(__INSTANCE, 16, 18, String.class, "countryCode");

    public final static Property<DbAppBean> country = new Property<>(__INSTANCE, 17, 19, String.class, "country");

    public final static Property<DbAppBean> isOTAAutoDownload = new Property<>(__INSTANCE, 18, 21, boolean.class, "isOTAAutoDownload");

    /**
     * The declared type is String because the map is kept as converted text; the extra arguments
     * name the converter and the Map type it restores.
     */
    public final static Property<DbAppBean> vehicleActivateUnconfirmedMap = new Property<>(__INSTANCE, 19, 22, String.class, "vehicleActivateUnconfirmedMap", false, "vehicleActivateUnconfirmedMap", DbAppBean.VehicleActivateBean.class,Map.class);

    public final static Property<DbAppBean> agreementVersion = new Property<>(__INSTANCE, 20, 24, String.class, "agreementVersion");

    public final static Property<DbAppBean> isShakeAlertHidden = new Property<>(__INSTANCE, 21, 25, boolean.class, "isShakeAlertHidden");

    /**
     * Last by ordinal (22) but id 23, below agreementVersion's 24 and isShakeAlertHidden's 25. The
     * converter turns the List to and from a string.
     */
    public final static Property<DbAppBean> searchHistoryListCache = new Property<>(__INSTANCE, 22, 23, String.class, "searchHistoryListCache", false, "searchHistoryListCache", DbAppBean.SearchHistoryBean.class,List.class);

    /**
     * Listed in ordinal order, 0 through 22, so each entry's index equals the first number in its
     * Property.
     */
    @SuppressWarnings("unchecked")
    public final static Property<DbAppBean>[] __ALL_PROPERTIES = new Property[]{
            id,
            appPrivacyPolicy,
            loginType,
            threeLoginType,
            isDebug,
            isDevFirstInit,
            deviceId,
            isShowPermission,
            threeUserIc,
            threeUserId,
            threeOpenId,
            saveLoginUser,
            isChooseCountry,
            httpIp,
            webSocketIp,
            html,
            countryCode,
            country,
            isOTAAutoDownload,
            vehicleActivateUnconfirmedMap,
            agreementVersion,
            isShakeAlertHidden,
            searchHistoryListCache
    };

    /**
     * Returned by getIdProperty; the same object as id, the only property flagged as the id.
     */
    public final static Property<DbAppBean> __ID_PROPERTY = id;


    @Internal
    static final class DbAppBeanIdGetter implements IdGetter<DbAppBean> {
        @Override
        public long getId(DbAppBean object) {
            // Read by DbAppBeanCursor.getId through ID_GETTER.
            return object.getId();
        }
    }


    @Override
    public Class<DbAppBean> getEntityClass() {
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
    public Property<DbAppBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DbAppBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DbAppBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DbAppBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

}
