/*
 * Describes the DbUserLoginStatusBean entity to ObjectBox: one static Property per persisted
 * field, plus the entity name, entity id, id getter and cursor factory that the EntityInfo getters
 * return. Each Property records its position in __ALL_PROPERTIES, its property id in the model,
 * its Java type and its name. Four properties (userBikeList, userBean, userData, userInfoData) are
 * stored as String columns and pass through converter classes nested in DbUserLoginStatusBean.
 * These converters map between the column and the bean types of the server responses. ObjectBox
 * reads all of this through the interface methods, so each value must agree with the stored model.
 */
package com.zalsator.blueshark.bsconfig.db.bean;

import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean;
import com.zalsator.blueshark.mvp.module.bean.BsGetUserInfoBean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class DbUserLoginStatusBean_ implements EntityInfo<DbUserLoginStatusBean> {

    /**
     * ObjectBox calls this factory to create the cursors that read and write DbUserLoginStatusBean
     * rows.
     */
    public final static CursorFactory<DbUserLoginStatusBean> __CURSOR_FACTORY = new DbUserLoginStatusBeanCursor.Factory();
    /**
     * The id getter lets ObjectBox read an object's id without reflection.
     */
    @Internal
    final static DbUserLoginStatusBeanIdGetter __ID_GETTER = new DbUserLoginStatusBeanIdGetter();
    /**
     * Must be declared before the Property fields, because their initializers pass __INSTANCE and
     * static fields are initialized in textual order, so moving it below them would hand them
     * null.
     */
    public final static DbUserLoginStatusBean_ __INSTANCE = new DbUserLoginStatusBean_();

    /**
     * Ordinal 0 and property id 1. The true flag marks this long as the entity id, which
     * __ID_PROPERTY also points to.
     */
    public final static Property<DbUserLoginStatusBean> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<DbUserLoginStatusBean> userPhone = new Property<>(__INSTANCE, 1, 2, String.class, "userPhone");

    public final static Property<DbUserLoginStatusBean> userLoginStatus = new Property<>(__INSTANCE, 2, 3, boolean.class, "userLoginStatus");

    public final static Property<DbUserLoginStatusBean> userIsBindCar = new Property<>(__INSTANCE, 3, 4, boolean.class, "userIsBindCar");

    public final static Property<DbUserLoginStatusBean> userNickName = new Property<>(__INSTANCE, 4, 5, String.class, "userNickName");

    public final static Property<DbUserLoginStatusBean> userName = new Property<>(__INSTANCE, 5, 6, String.class, "userName");

    public final static Property<DbUserLoginStatusBean> userSalt = new Property<>(__INSTANCE, 6, 7, String.class, "userSalt");

    public final static Property<DbUserLoginStatusBean> userToken = new Property<>(__INSTANCE, 7, 8, String.class, "userToken");

    /**
     * The second number is the model's property id (14), not the ordinal (8). Changing it breaks
     * the match with already stored data. The boxed Integer lets the value be null.
     */
    public final static Property<DbUserLoginStatusBean> bidPos = new Property<>(__INSTANCE, 8, 14, Integer.class, "bidPos");

    public final static Property<DbUserLoginStatusBean> isDemo = new Property<>(__INSTANCE, 9, 15, boolean.class, "isDemo");

    public final static Property<DbUserLoginStatusBean> userEmail = new Property<>(__INSTANCE, 10, 18, String.class, "userEmail");

    /**
     * Stored as a String column. DbUserLoginStatusBean.dbCarBean converts it to and from
     * BsGetCarInfoBean.DataBean.
     */
    public static final Property<DbUserLoginStatusBean> userBikeList = new io.objectbox.Property<>(__INSTANCE, 11, 9, String.class, "userBikeList", false, "userBikeList", DbUserLoginStatusBean.dbCarBean.class, BsGetCarInfoBean.DataBean.class);

    public final static Property<DbUserLoginStatusBean> userId = new Property<>(__INSTANCE, 12, 10, int.class, "userId");

    public final static Property<DbUserLoginStatusBean> userCheckInNum = new Property<>(__INSTANCE, 13, 11, int.class, "userCheckInNum");

    /**
     * The dbUserBean converter maps the String column to BsGetUserInfoBean.DataBean.UserBean.
     */
    public static final Property<DbUserLoginStatusBean> userBean = new io.objectbox.Property<>(__INSTANCE, 14, 12, String.class, "userBean", false, "userBean", DbUserLoginStatusBean.dbUserBean.class, BsGetUserInfoBean.DataBean.UserBean.class);

    public static final Property<DbUserLoginStatusBean> userData = new io.objectbox.Property<>(__INSTANCE, 15, 16, String.class, "userData", false, "userData", DbUserLoginStatusBean.dbPermissonBean.class, BsGetUserInfoBean.DataBean.DataPermissionBean.class);

    /**
     * The whole BsGetUserInfoBean response is kept as one String column through
     * dbUserBikeDataBean.
     */
    public static final Property<DbUserLoginStatusBean> userInfoData = new io.objectbox.Property<>(__INSTANCE, 16, 17, String.class, "userInfoData", false, "userInfoData",DbUserLoginStatusBean.dbUserBikeDataBean.class,BsGetUserInfoBean.class);


    /**
     * Array order must follow the ordinals 0 to 16 given in each Property above.
     */
    @SuppressWarnings("unchecked")
    public final static Property<DbUserLoginStatusBean>[] __ALL_PROPERTIES = new Property[]{
            id,
            userPhone,
            userLoginStatus,
            userIsBindCar,
            userNickName,
            userName,
            userSalt,
            userToken,
            bidPos,
            isDemo,
            userEmail,
            userBikeList,
            userId,
            userCheckInNum,
            userBean,
            userData,
            userInfoData
    };
    public final static Property<DbUserLoginStatusBean> __ID_PROPERTY = id;

    @Override
    public Class<DbUserLoginStatusBean> getEntityClass() {
        // This getter and the ones below return static fields declared further down. They are
        // assigned during class initialization, before any instance method can run.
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
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<DbUserLoginStatusBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DbUserLoginStatusBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DbUserLoginStatusBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DbUserLoginStatusBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    //定义类名称信息
    public final static String __DB_NAME = "DbUserLoginStatusBean";

    public final static Class<DbUserLoginStatusBean> __ENTITY_CLASS = DbUserLoginStatusBean.class;

    public final static String __ENTITY_NAME = "DbUserLoginStatusBean";

    /**
     * Entity id 3 identifies this entity in the ObjectBox model and must stay in step with it.
     */
    public final static int __ENTITY_ID = 3;

    @Internal
    static final class DbUserLoginStatusBeanIdGetter implements IdGetter<DbUserLoginStatusBean> {

        @Override
        public long getId(DbUserLoginStatusBean object) {
            // Delegates to the entity's own id field, which is the value registered as the id
            // property.
            return object.getId();
        }
    }

}
