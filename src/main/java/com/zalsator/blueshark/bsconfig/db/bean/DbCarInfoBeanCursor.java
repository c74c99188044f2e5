/*
 * Writes a DbCarInfoBean into ObjectBox. put turns the four nested socket beans into database
 * values through converter instances, then sends them to the native cursor in two collect calls
 * together with the two numeric fields. It copies the resulting key back onto the entity. The
 * Factory lets the library build this cursor for a transaction.
 */
package com.zalsator.blueshark.bsconfig.db.bean;

import com.zalsator.blueshark.mvp.module.bean.socketbean.BattInfoBean;
import com.zalsator.blueshark.mvp.module.bean.socketbean.BikeStatusBean;
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean;
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarLoctionBean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class DbCarInfoBeanCursor extends Cursor<DbCarInfoBean> {
    private static final DbCarInfoBean_.DbCarInfoBeanIdGetter ID_GETTER = DbCarInfoBean_.__ID_GETTER;

    /**
     * There is one converter per embedded object; each is created with the cursor and reused by
     * every put made through it.
     */
    private final DbCarInfoBean.DbLoctionBean bikeLoctionInfoConverter = new DbCarInfoBean.DbLoctionBean();
    private final DbCarInfoBean.DbBattertBean bikeBattertInfoConverter = new DbCarInfoBean.DbBattertBean();
    private final DbCarInfoBean.DbCarInfosBean bikeInfoConverter = new DbCarInfoBean.DbCarInfosBean();
    private final DbCarInfoBean.DbBikeStatusBean bikeStatusConverter = new DbCarInfoBean.DbBikeStatusBean();

    /**
     * Property ids are cached from the metadata class so that put does not look them up on every
     * call.
     */
    private final static int __ID_bikeId = DbCarInfoBean_.bikeId.id;
    private final static int __ID_userMapType = DbCarInfoBean_.userMapType.id;
    private final static int __ID_bikeLoctionInfo = DbCarInfoBean_.bikeLoctionInfo.id;
    private final static int __ID_bikeBattertInfo = DbCarInfoBean_.bikeBattertInfo.id;
    private final static int __ID_bikeInfo = DbCarInfoBean_.bikeInfo.id;
    private final static int __ID_bikeStatus = DbCarInfoBean_.bikeStatus.id;

    public DbCarInfoBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DbCarInfoBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DbCarInfoBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(DbCarInfoBean entity) {
        CarLoctionBean bikeLoctionInfo = entity.getBikeLoctionInfo();
        // A null object gets id 0 and a null value, which tells the native side to skip that
        // property instead of storing it.
        int __id1 = bikeLoctionInfo != null ? __ID_bikeLoctionInfo : 0;
        BattInfoBean bikeBattertInfo = entity.getBikeBattertInfo();
        int __id2 = bikeBattertInfo != null ? __ID_bikeBattertInfo : 0;
        CarInfoBean bikeInfo = entity.getBikeInfo();
        int __id3 = bikeInfo != null ? __ID_bikeInfo : 0;
        BikeStatusBean bikeStatus = entity.getBikeStatus();
        int __id4 = bikeStatus != null ? __ID_bikeStatus : 0;

        // Flag 1 opens the multi-part write and the four converted values fill its four slots. The
        // key argument is 0 here because only the closing call supplies the key.
        collect400000(cursor, 0, 1,
                __id1, __id1 != 0 ? bikeLoctionInfoConverter.convertToDatabaseValue(bikeLoctionInfo) : null,
                __id2, __id2 != 0 ? bikeBattertInfoConverter.convertToDatabaseValue(bikeBattertInfo) : null,
                __id3, __id3 != 0 ? bikeInfoConverter.convertToDatabaseValue(bikeInfo) : null,
                __id4, __id4 != 0 ? bikeStatusConverter.convertToDatabaseValue(bikeStatus) : null);

        // Flag 2 completes the write. The entity's current id is passed as the key, and the
        // library returns the stored key, a new one when the id is 0. The last two long slots
        // carry id 0, so they are unused.
        long newId = collect004000(cursor, entity.getId(), 2,
                __ID_bikeId, entity.getBikeId(),
                __ID_userMapType, entity.getUserMapType(),
                0, 0,
                0, 0);
        // Writing the key back means a later put of the same object updates the stored record
        // instead of adding a new one.
        entity.setId(newId);
        return newId;
    }

    @Internal
    static final class Factory implements CursorFactory<DbCarInfoBean> {
        @Override
        public Cursor<DbCarInfoBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DbCarInfoBeanCursor(tx, cursor, boxStore);
        }
    }
}
