/*
 * Writes DbBleBean entities into the store in two native cursor calls. The first starts the put
 * with four strings. The second adds two more strings and the numeric and boolean fields,
 * completes the put and returns the row id, which is set back on the entity. Booleans are sent as
 * 1 or 0, and a null string is sent under property id 0 so it is left unset. Property ids come
 * from DbBleBean_, and Factory builds this cursor for a transaction.
 */
package com.zalsator.blueshark.bsconfig.db.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class DbBleBeanCursor extends Cursor<DbBleBean> {

    private static final DbBleBean_.DbBleBeanIdGetter ID_GETTER = DbBleBean_.__ID_GETTER;

    /**
     * Cached ids that tag each value in the put calls; a value sent under id 0 instead is not
     * written.
     */
    private static final int __ID_mac = DbBleBean_.mac.id;
    private static final int __ID_salt = DbBleBean_.salt.id;
    private static final int __ID_did = DbBleBean_.did.id;
    private static final int __ID_sign = DbBleBean_.sign.id;
    private static final int __ID_validation = DbBleBean_.validation.id;
    private static final int __ID_bikeId = DbBleBean_.bikeId.id;
    private static final int __ID_userId = DbBleBean_.userId.id;
    private static final int __ID_bleId = DbBleBean_.bleId.id;
    private static final int __ID_isConnction = DbBleBean_.isConnction.id;
    private static final int __ID_electironic = DbBleBean_.electironic.id;
    private static final int __ID_cushionInduction = DbBleBean_.cushionInduction.id;
    private static final int __ID_motorTone = DbBleBean_.motorTone.id;

    public DbBleBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DbBleBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DbBleBean entity) {
        return ID_GETTER.getId(entity);
    }
    @SuppressWarnings("ConstantConditions")
    @Override
    public final long put(DbBleBean entity) {
        String mac = entity.getMac();
        int __id3 = mac != null ? __ID_mac : 0;
        String salt = entity.getSalt();
        int __id4 = salt != null ? __ID_salt : 0;
        String did = entity.getDid();
        int __id5 = did != null ? __ID_did : 0;
        String sign = entity.getSign();
        int __id6 = sign != null ? __ID_sign : 0;

        // First batch: id 0 and only PUT_FLAG_FIRST, so the put stays open for the next call.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id3, mac, __id4, salt, __id5, did, __id6, sign);
        String validation = entity.getValidation();
        int __id8 = validation != null ? __ID_validation : 0;
        String bleId = entity.getBleId();
        int __id10 = bleId != null ? __ID_bleId : 0;
        // Completing call with the entity's id and PUT_FLAG_COMPLETE. The two null pairs are an
        // unused string slot and the unused byte slot. bikeId, userId and the four booleans fill
        // the six numeric slots, and the trailing zeros fill the unused float and double slots.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __id8, validation, __id10, bleId, 0, null, 0, null,
                __ID_bikeId, entity.getBikeId(), __ID_userId, entity.getUserId(),
                __ID_isConnction, entity.isConnction()?1:0,
                __ID_electironic, entity.getElectironic()?1:0,
                __ID_cushionInduction, entity.getCushionInduction()?1:0,
                __ID_motorTone, entity.getMotorTone()?1:0,
                0, 0, 0, 0);


        // Stores the returned id on the object so it holds the row id it was written under.
        entity.setId(__assignedId);

        return __assignedId;
    }
    @Internal
    static final class Factory implements CursorFactory<DbBleBean> {
        @Override
        public Cursor<DbBleBean> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new DbBleBeanCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

}
