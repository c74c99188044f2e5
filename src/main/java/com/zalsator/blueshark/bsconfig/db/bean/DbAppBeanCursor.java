/*
 * Writes DbAppBean entities into the store through an ObjectBox cursor. put spreads the fields
 * over five native calls. Three carry four strings each, one carries the last string with six
 * numeric values, and a final one adds three more flags and completes the write. A map field and a
 * list field go through converters into strings first. The returned row id is set back on the
 * entity. Property ids come from DbAppBean_, and Factory builds this cursor for a transaction.
 */
package com.zalsator.blueshark.bsconfig.db.bean;

import com.example.modelsbasislibrary.map.SearchPoiItem;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import java.util.List;
import java.util.Map;

public final class DbAppBeanCursor extends Cursor<DbAppBean> {

    private static final DbAppBean_.DbAppBeanIdGetter ID_GETTER = DbAppBean_.__ID_GETTER;

    /**
     * Cached property ids that tag each value; they do not follow field order, for example
     * saveLoginUser is 20 while isChooseCountry is 14.
     */
    private static final int __ID_appPrivacyPolicy = DbAppBean_.appPrivacyPolicy.id;
    private static final int __ID_loginType = DbAppBean_.loginType.id;
    private static final int __ID_threeLoginType = DbAppBean_.threeLoginType.id;
    private static final int __ID_isDebug = DbAppBean_.isDebug.id;
    private static final int __ID_isDevFirstInit = DbAppBean_.isDevFirstInit.id;
    private static final int __ID_deviceId = DbAppBean_.deviceId.id;
    private static final int __ID_isShowPermission = DbAppBean_.isShowPermission.id;
    private static final int __ID_threeUserIc = DbAppBean_.threeUserIc.id;
    private static final int __ID_threeUserId = DbAppBean_.threeUserId.id;
    private static final int __ID_threeOpenId = DbAppBean_.threeOpenId.id;
    private static final int __ID_saveLoginUser = DbAppBean_.saveLoginUser.id;
    private static final int __ID_isChooseCountry = DbAppBean_.isChooseCountry.id;
    private static final int __ID_httpIp = DbAppBean_.httpIp.id;
    private static final int __ID_webSocketIp = DbAppBean_.webSocketIp.id;
    private static final int __ID_html = DbAppBean_.html.id;
    private static final int __ID_countryCode = DbAppBean_.countryCode.id;
    private static final int __ID_country = DbAppBean_.country.id;
    private static final int __ID_isOTAAutoDownload = DbAppBean_.isOTAAutoDownload.id;
    private static final int __ID_vehicleActivateUnconfirmedMap = DbAppBean_.vehicleActivateUnconfirmedMap.id;
    private static final int __ID_agreementVersion = DbAppBean_.agreementVersion.id;
    private static final int __ID_isShakeAlertHidden = DbAppBean_.isShakeAlertHidden.id;
    private static final int __ID_searchHistoryListCache = DbAppBean_.searchHistoryListCache.id;

    /**
     * Converters for the map field and the list field; each is called only when its field is
     * non-null.
     */
    private final DbAppBean.VehicleActivateBean vehicleActivateUnconfirmedMapConverter = new DbAppBean.VehicleActivateBean();
    private final DbAppBean.SearchHistoryBean searchHistoryListCacheConverter = new DbAppBean.SearchHistoryBean();

    public DbAppBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DbAppBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DbAppBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Note: a put operation that inserts a new entity results in an updated ID property.
     * This method returns the new ID (rowId).
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public final long put(DbAppBean entity) {
        // Properties are written in several batches; the last call completes the put and returns the id.
        String deviceId = entity.getDeviceId();
        // As in every batch below, a null string is sent under id 0 so nothing is written for it.
        int __id6 = deviceId != null ? __ID_deviceId : 0;
        String threeUserIc = entity.getThreeUserIc();
        int __id9 = threeUserIc != null ? __ID_threeUserIc : 0;
        String threeUserId = entity.getThreeUserId();
        int __id10 = threeUserId != null ? __ID_threeUserId : 0;
        String threeOpenId = entity.getThreeOpenId();
        int __id11 = threeOpenId != null ? __ID_threeOpenId : 0;

        // The first batch carries PUT_FLAG_FIRST and id 0; the entity's id is passed only on the
        // completing call.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id6, deviceId, __id9, threeUserIc, __id10, threeUserId, __id11, threeOpenId);
        String saveLoginUser = entity.getSaveLoginUser();
        int __id20 = saveLoginUser != null ? __ID_saveLoginUser : 0;
        String httpIp = entity.getHttpIp();
        int __id15 = httpIp != null ? __ID_httpIp : 0;
        String webSocketIp = entity.getWebSocketIp();
        int __id16 = webSocketIp != null ? __ID_webSocketIp : 0;
        String html = entity.getHtml();
        int __id17 = html != null ? __ID_html : 0;
        // Flag 0 marks a middle batch that neither starts nor finishes the put. Batches group
        // values by slot type, not by id, so id 20 is sent here ahead of 15, 16 and 17.
        collect400000(cursor, 0, 0,
                __id20, saveLoginUser, __id15, httpIp, __id16, webSocketIp, __id17, html);
        String countryCode = entity.getCountryCode();
        int __id18 = countryCode != null ? __ID_countryCode : 0;
        String country = entity.getCountry();
        int __id19 = country != null ? __ID_country : 0;
        Map<String, Boolean> vehicleActivateUnconfirmedMap = entity.getVehicleActivateUnconfirmedMap();
        int __id22 = vehicleActivateUnconfirmedMap != null ? __ID_vehicleActivateUnconfirmedMap : 0;
        String agreementVersion = entity.getAgreementVersion();
        int __id24 = agreementVersion != null ? __ID_agreementVersion : 0;
        // Converted only after the null check, so the converter never sees null and a null map is
        // stored as no value.
        String vehicleActivateUnconfirmedMapData = __id22 != 0 ? vehicleActivateUnconfirmedMapConverter.convertToDatabaseValue(vehicleActivateUnconfirmedMap) : null;

        // Third string batch; the converted map travels as an ordinary string under its own
        // property id.
        collect400000(cursor, 0, 0,
                __id18,
                countryCode, __id19, country, __id22, vehicleActivateUnconfirmedMapData, __id24, agreementVersion);
        List<SearchPoiItem> searchHistoryListCache = entity.getSearchHistoryListCache();
        int __id23 = searchHistoryListCache != null ? __ID_searchHistoryListCache : 0;
        // An empty list still goes through the converter, since only null is skipped.
        String searchHistoryListCacheData = __id23 != 0 ? searchHistoryListCacheConverter.convertToDatabaseValue(searchHistoryListCache) : null;
        // Middle batch that mixes the last string with numeric values. loginType and
        // threeLoginType are sent as numbers and the four booleans as 1 or 0. The two extra null
        // pairs are unused string slots, the third is the unused byte slot, and the trailing zeros
        // fill the unused numeric slots.
        collect313311(cursor, 0, 0,
                __id23, searchHistoryListCacheData, 0, null, 0, null, 0, null, __ID_loginType, entity.getLoginType(), __ID_threeLoginType, entity.getThreeLoginType(),
                __ID_appPrivacyPolicy, entity.getAppPrivacyPolicy() ? 1 : 0, __ID_isDebug, entity.isDebug() ? 1 : 0,
                __ID_isDevFirstInit, entity.isDevFirstInit() ? 1 : 0, __ID_isShowPermission, entity.isShowPermission() ? 1 : 0,
                0, 0, 0, 0);
        // The completing call carries the entity's id and PUT_FLAG_COMPLETE and returns the id the
        // row was stored under. The three remaining flags go in as 1 or 0, and the last 0, 0 pair
        // is an empty slot.
        long __assignedId = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __ID_isChooseCountry, entity.isChooseCountry() ? 1 : 0,
                __ID_isOTAAutoDownload, entity.isOTAAutoDownload() ? 1 : 0,
                __ID_isShakeAlertHidden, entity.isShakeAlertHidden() ? 1 : 0,
                0, 0);
        // Stores the returned id on the object so it holds the row id it was written under.
        entity.setId(__assignedId);

        return __assignedId;
    }
    @Internal
    static final class Factory implements CursorFactory<DbAppBean> {
        @Override
        public Cursor<DbAppBean> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            // Called by the store with the transaction and native cursor handle; each call makes a
            // new cursor.
            return new DbAppBeanCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }


}
