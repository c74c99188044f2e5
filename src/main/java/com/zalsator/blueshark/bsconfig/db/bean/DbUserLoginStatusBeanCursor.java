/*
 * Stores a DbUserLoginStatusBean through ObjectBox. put gathers the plain strings, the four
 * converted nested response beans and the numeric and boolean fields, then passes them to the
 * native cursor in three collect calls. These calls must run in this order: the first opens the
 * write and the last completes it and returns the key, which is set on the entity. Converter
 * instances live on the cursor, and the Factory builds a new cursor for each createCursor call.
 */
package com.zalsator.blueshark.bsconfig.db.bean;

import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean;
import com.zalsator.blueshark.mvp.module.bean.BsGetUserInfoBean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class DbUserLoginStatusBeanCursor extends Cursor<DbUserLoginStatusBean> {
    private static final DbUserLoginStatusBean_.DbUserLoginStatusBeanIdGetter ID_GETTER = DbUserLoginStatusBean_.__ID_GETTER;

    /**
     * Each converter is held for the cursor's lifetime and is used only in put; userBikeList,
     * userBean, userData and userInfoData are the fields that go through them.
     */
    private final DbUserLoginStatusBean.dbCarBean userBikeListConverter = new DbUserLoginStatusBean.dbCarBean();

    private final DbUserLoginStatusBean.dbUserBean userBeanConverter = new DbUserLoginStatusBean.dbUserBean();

    private final DbUserLoginStatusBean.dbPermissonBean userDataConverter = new DbUserLoginStatusBean.dbPermissonBean();

    private final DbUserLoginStatusBean.dbUserBikeDataBean userInfoDataConverter = new DbUserLoginStatusBean.dbUserBikeDataBean();

    /**
     * Property ids are read once from the metadata class; they are the per-field keys sent to the
     * native cursor.
     */
    private final static int __ID_userPhone = DbUserLoginStatusBean_.userPhone.id;
    private final static int __ID_userLoginStatus = DbUserLoginStatusBean_.userLoginStatus.id;
    private final static int __ID_userIsBindCar = DbUserLoginStatusBean_.userIsBindCar.id;
    private final static int __ID_userNickName = DbUserLoginStatusBean_.userNickName.id;
    private final static int __ID_userName = DbUserLoginStatusBean_.userName.id;
    private final static int __ID_userSalt = DbUserLoginStatusBean_.userSalt.id;
    private final static int __ID_userToken = DbUserLoginStatusBean_.userToken.id;
    private final static int __ID_bidPos = DbUserLoginStatusBean_.bidPos.id;
    private final static int __ID_isDemo = DbUserLoginStatusBean_.isDemo.id;
    private final static int __ID_userEmail = DbUserLoginStatusBean_.userEmail.id;
    private final static int __ID_userBikeList = DbUserLoginStatusBean_.userBikeList.id;
    private final static int __ID_userId = DbUserLoginStatusBean_.userId.id;
    private final static int __ID_userCheckInNum = DbUserLoginStatusBean_.userCheckInNum.id;
    private final static int __ID_userBean = DbUserLoginStatusBean_.userBean.id;
    private final static int __ID_userData = DbUserLoginStatusBean_.userData.id;
    private final static int __ID_userInfoData = DbUserLoginStatusBean_.userInfoData.id;

    public DbUserLoginStatusBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DbUserLoginStatusBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DbUserLoginStatusBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(DbUserLoginStatusBean entity) {
        // Each local id is the property id when the value is present and 0 when it is null, so a
        // null string leaves that slot empty instead of writing it.
        String userPhone = entity.getUserPhone();
        int __id1 = userPhone != null ? __ID_userPhone : 0;
        String userNickName = entity.getUserNickName();
        int __id6 = userNickName != null ? __ID_userNickName : 0;
        String userName = entity.getUserName();
        int __id7 = userName != null ? __ID_userName : 0;
        String userSalt = entity.getUserSalt();
        int __id8 = userSalt != null ? __ID_userSalt : 0;

        // Flag 1 starts the write with the first four strings; the key slot is 0 because only the
        // final call sets the key.
        collect400000(cursor, 0, 1,
                __id1, userPhone,
                __id6, userNickName,
                __id7, userName,
                __id8, userSalt);

        String userToken = entity.getUserToken();
        int __id12 = userToken != null ? __ID_userToken : 0;
        String userEmail = entity.getUserEmail();
        int __id15 = userEmail != null ? __ID_userEmail : 0;
        BsGetCarInfoBean.DataBean userBikeList = entity.getUserBikeList();
        int __id16 = userBikeList != null ? __ID_userBikeList : 0;
        BsGetUserInfoBean.DataBean.UserBean userBean = entity.getUserBean();
        int __id18 = userBean != null ? __ID_userBean : 0;

        // Flag 0 marks a middle call: two more strings plus the converted bike list and user bean
        // join the same pending write.
        collect400000(cursor, 0, 0,
                __id12, userToken,
                __id15, userEmail,
                __id16, __id16 != 0 ? userBikeListConverter.convertToDatabaseValue(userBikeList) : null,
                __id18, __id18 != 0 ? userBeanConverter.convertToDatabaseValue(userBean) : null);

        BsGetUserInfoBean.DataBean.DataPermissionBean userData = entity.getUserData();
        int __id19 = userData != null ? __ID_userData : 0;
        BsGetUserInfoBean userInfoData = entity.getUserInfoData();
        int __id20 = userInfoData != null ? __ID_userInfoData : 0;
        // bidPos is a boxed Integer, so null is handled like the strings: it gets id 0 and a
        // placeholder value of 0 that is not stored.
        Integer bidPos = entity.getBidPos();
        int __id9 = bidPos != null ? __ID_bidPos : 0;

        // Flag 2 finishes the write and returns the key; the entity's id is the key argument, so
        // an id of 0 gets a new key. The slots run in this order: two converted values, two unused
        // slots, three long slots for bidPos, userId and userCheckInNum, three int slots holding
        // the booleans as 1 or 0, then unused float and double slots. For example, isDemo true is
        // stored as 1.
        long newId = collect313311(cursor, entity.getId(), 2,
                __id19, __id19 != 0 ? userDataConverter.convertToDatabaseValue(userData) : null,
                __id20, __id20 != 0 ? userInfoDataConverter.convertToDatabaseValue(userInfoData) : null,
                0, null,
                0, null,
                __id9, __id9 != 0 ? bidPos : 0,
                __ID_userId, entity.getUserId(),
                __ID_userCheckInNum, entity.getUserCheckInNum(),
                __ID_userLoginStatus, entity.getUserLoginStatus() ? 1 : 0,
                __ID_userIsBindCar, entity.getUserIsBindCar() ? 1 : 0,
                __ID_isDemo, entity.isDemo() ? 1 : 0,
                0, 0,
                0, 0);
        // Storing the returned key on the entity makes the next put of it update the same record.
        entity.setId(newId);
        return newId;
    }

    @Internal
    static final class Factory implements CursorFactory<DbUserLoginStatusBean> {
        @Override
        public Cursor<DbUserLoginStatusBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DbUserLoginStatusBeanCursor(tx, cursor, boxStore);
        }
    }
}
