/*
 * Writes DbAlertBean entities into the store through an ObjectBox cursor. put reads each field and
 * turns the nested alert bean into a string with the entity's converter. It then sends everything
 * to the native cursor in one call that both starts and completes the write, and stores the
 * returned row id on the entity. Property ids come from DbAlertBean_, and the nested Factory lets
 * the store build this cursor for a transaction.
 */
package com.zalsator.blueshark.bsconfig.db.bean;

import com.zalsator.blueshark.mvp.module.bean.BsAlertBean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class DbAlertBeanCursor extends Cursor<DbAlertBean> {

    private static final DbAlertBean_.DbAlertBeanIdGetter ID_GETTER = DbAlertBean_.__ID_GETTER;

    /**
     * Cached property ids that tag each value in the native call; columns are addressed by these
     * ids, not by field order, so day uses id 4 though it is the third property.
     */
    private static final int __ID_bikeId = DbAlertBean_.bikeId.id;
    private static final int __ID_day = DbAlertBean_.day.id;
    private static final int __ID_isRead = DbAlertBean_.isRead.id;
    private static final int __ID_alerBean = DbAlertBean_.alerBean.id;

    /**
     * One converter per cursor, reused for every put.
     */
    private final DbAlertBean.DbBsAlertBean alerBeanConverter = new DbAlertBean.DbBsAlertBean();

    public DbAlertBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DbAlertBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DbAlertBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Note: a put operation that inserts a new entity results in an updated ID property.
     * This method returns the new ID (rowId).
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public final long put(DbAlertBean entity) {
        String day = entity.getDay();
        // A null string is sent under property id 0 so that slot carries no value; a non-null day
        // is sent under its real id.
        int __id2 = day != null ? __ID_day : 0;
        BsAlertBean alerBean = entity.getAlerBean();
        int __id7 = alerBean != null ? __ID_alerBean : 0;
        // The converter runs only for a non-null alert bean, so it never receives null and a null
        // bean is stored as no value.
        String alerBeanData = __id7 != 0 ? alerBeanConverter.convertToDatabaseValue(alerBean) : null;

        // One call flagged both FIRST and COMPLETE writes the whole entity. bikeId and isRead (as
        // 1 or 0) go in numeric slots, the two null pairs are unused string and byte slots, and
        // the trailing zero pairs fill unused numeric slots.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id2,
                day, __id7, alerBeanData, 0, null, 0, null, __ID_bikeId, entity.getBikeId(),
                __ID_isRead, entity.isRead() ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0);

        // Stores the returned id on the object so it holds the row id it was written under.
        entity.setId(__assignedId);

        return __assignedId;
    }


    @Internal
    static final class Factory implements CursorFactory<DbAlertBean> {
        @Override
        public Cursor<DbAlertBean> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new DbAlertBeanCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

}
