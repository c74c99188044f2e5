/*
 * Builds the ObjectBox store builder for the app's persisted entities. buildModelBytes serializes
 * a schema model of six entities with their ids, uids, property types and flags. createStore
 * passes those bytes to a BoxStoreBuilder and registers each entity's generated info class.
 * ObjectBox matches entities and properties to existing data by these id and uid pairs, so the
 * numbers here must stay consistent with the registered info classes and with what is already
 * stored. The returned builder is not built yet; the caller configures and builds it.
 */
package com.zalsator.blueshark;

import com.zalsator.blueshark.bsconfig.db.bean.DbAlertBean_;
import com.zalsator.blueshark.bsconfig.db.bean.DbAppBean_;
import com.zalsator.blueshark.bsconfig.db.bean.DbBleBean_;
import com.zalsator.blueshark.bsconfig.db.bean.DbCarInfoBean_;
import com.zalsator.blueshark.bsconfig.db.bean.DbUserLoginStatusBean_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * Creates a BoxStoreBuilder for the model below with all entities registered.
 */
public class DbStoreFactory {

    public static BoxStoreBuilder createStore() {
        // The model bytes go in first, and each info class registered below must match a model
        // entity by name and id; for example TestBean_ reports entity id 4, the id given to
        // TestBean below.
        BoxStoreBuilder store = new BoxStoreBuilder(buildModelBytes());
        store.entity(DbAlertBean_.__INSTANCE);
        store.entity(DbAppBean_.__INSTANCE);
        store.entity(DbBleBean_.__INSTANCE);
        store.entity(DbCarInfoBean_.__INSTANCE);
        store.entity(DbUserLoginStatusBean_.__INSTANCE);
        store.entity(TestBean_.__INSTANCE);
        return store;
    }

    /**
     * Builds the serialized model: entity and property ids, uids, types and flags.
     */
    private static byte[] buildModelBytes() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last entity id is the highest entity id in use, 6 for DbAppBean, so a new entity
        // would continue at 7 with its own new uid.
        modelBuilder.lastEntityId(6, 4959363595577311489L);
        // No indexes or relations are declared in this model, so both last ids are left at zero.
        modelBuilder.lastIndexId(0, 0);
        modelBuilder.lastRelationId(0, 0);
        ModelBuilder.EntityBuilder entityBuilder;
        entityBuilder = modelBuilder.entity("DbAlertBean");
        // lastPropertyId is the highest property id this entity has used, here 5 for isRead, so a
        // new property would take 6.
        entityBuilder.id(5, 7257281462839108089L).lastPropertyId(5, 6753763191729689309L);

        entityBuilder.flags(1);
        // Type codes are 1 boolean, 5 int, 6 long and 9 string. Flags 1 marks the id property,
        // and flags 4 marks a not-null primitive.
        entityBuilder.property("id", 6).id(1, 1546180416930560963L).flags(1);

        entityBuilder.property("bikeId", 5).id(2, 1196392578007779023L).flags(4);

        // Property ids need not follow declaration order; day is 4 while alerBean, declared later,
        // is 3. The id and uid pair, not the position, identifies each property.
        entityBuilder.property("day", 9).id(4, 67095666053780375L);

        entityBuilder.property("isRead", 1).id(5, 6753763191729689309L).flags(4);

        entityBuilder.property("alerBean", 9).id(3, 1791976821420828616L);

        // Each entity is closed with entityDone before the next modelBuilder.entity call starts a
        // new one.
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("DbAppBean");
        // Ids 8, 13 and 26 belong to no property below, although lastPropertyId is 26, so a new
        // DbAppBean property must start at 27 and not fill those gaps.
        entityBuilder.id(6, 4959363595577311489L).lastPropertyId(26, 7847731321373999470L);

        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 7063711291175762618L).flags(1);

        entityBuilder.property("appPrivacyPolicy", 1).id(2, 5486513712236601937L).flags(4);

        entityBuilder.property("loginType", 5).id(3, 6454382896323388906L).flags(4);

        entityBuilder.property("threeLoginType", 5).id(4, 9214287752669063141L).flags(4);

        entityBuilder.property("isDebug", 1).id(5, 8828768122278907242L).flags(4);

        entityBuilder.property("isDevFirstInit", 1).id(6, 7799015433403834236L).flags(4);

        entityBuilder.property("deviceId", 9).id(7, 6946494750169597644L);

        entityBuilder.property("isShowPermission", 1).id(9, 3548478789992632892L).flags(4);

        entityBuilder.property("threeUserIc", 9).id(10, 4893778618687829651L);

        entityBuilder.property("threeUserId", 9).id(11, 5509368230705178544L);

        entityBuilder.property("threeOpenId", 9).id(12, 1617246128533596476L);

        entityBuilder.property("saveLoginUser", 9).id(20, 7972146264702063128L);

        entityBuilder.property("isChooseCountry", 1).id(14, 258964895107723015L).flags(4);

        entityBuilder.property("httpIp", 9).id(15, 2419140740135070548L);

        entityBuilder.property("webSocketIp", 9).id(16, 7887818198848073853L);

        entityBuilder.property("html", 9).id(17, 1215352227639584122L);

        entityBuilder.property("countryCode", 9).id(18, 7718803701443190637L);

        entityBuilder.property("country", 9).id(19, 3673051740522680645L);

        entityBuilder.property("isOTAAutoDownload", 1).id(21, 7917038970986646088L).flags(4);

        entityBuilder.property("vehicleActivateUnconfirmedMap", 9).id(22, 7852967345198286567L);

        entityBuilder.property("agreementVersion", 9).id(24, 7731022859425395883L);

        entityBuilder.property("isShakeAlertHidden", 1).id(25, 8360174715008756684L).flags(4);

        entityBuilder.property("searchHistoryListCache", 9).id(23, 1632493437345846383L);

        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("DbBleBean");
        // DbBleBean has entity id 1 although it is declared third; entity ids are independent of
        // the order of declaration here.
        entityBuilder.id(1, 4216685148117269087L).lastPropertyId(13, 7155123297576931305L);

        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 1872427046158207570L).flags(1);

        entityBuilder.property("mac", 9).id(2, 6860983131557093746L);

        entityBuilder.property("salt", 9).id(3, 2306751194484952233L);

        entityBuilder.property("did", 9).id(4, 1911170303626503776L);

        entityBuilder.property("sign", 9).id(5, 5944018948255515766L);

        entityBuilder.property("validation", 9).id(6, 3098663421076131905L);

        entityBuilder.property("bikeId", 5).id(7, 4603711936721387276L).flags(4);

        entityBuilder.property("userId", 5).id(8, 2395475040218627521L).flags(4);

        entityBuilder.property("bleId", 9).id(9, 6222517846227185568L);

        entityBuilder.property("isConnction", 1).id(10, 4817024679367427209L).flags(4);

        entityBuilder.property("electironic", 1).id(11, 6466749110859943062L).flags(4);

        entityBuilder.property("cushionInduction", 1).id(12, 4592926189055553586L).flags(4);

        entityBuilder.property("motorTone", 1).id(13, 7155123297576931305L).flags(4);

        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("DbCarInfoBean");
        // userMapType is declared third but has id 7, the value lastPropertyId records, so the
        // next property here would be 8.
        entityBuilder.id(2, 7496407899949897307L).lastPropertyId(7, 6176625971581484582L);

        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 1248659030781959967L).flags(1);

        entityBuilder.property("bikeId", 5).id(2, 5224808733208118643L).flags(4);

        entityBuilder.property("userMapType", 5).id(7, 6176625971581484582L).flags(4);

        entityBuilder.property("bikeLoctionInfo", 9).id(3, 3790062830754468131L);

        entityBuilder.property("bikeBattertInfo", 9).id(4, 2798793804451497681L);

        entityBuilder.property("bikeInfo", 9).id(5, 7948218534709742156L);

        entityBuilder.property("bikeStatus", 9).id(6, 8385736619697125252L);

        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("DbUserLoginStatusBean");
        // Ids 13, 19, 20 and 21 belong to no property below, while lastPropertyId is 21, so the
        // next new property of this entity would be 22.
        entityBuilder.id(3, 7977274518797239353L).lastPropertyId(21, 6557614743639690824L);

        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 5794600158055655085L).flags(1);

        entityBuilder.property("userPhone", 9).id(2, 797027024350163410L);

        entityBuilder.property("userLoginStatus", 1).id(3, 8355210780323225878L).flags(4);

        entityBuilder.property("userIsBindCar", 1).id(4, 3949443735706694814L).flags(4);

        entityBuilder.property("userNickName", 9).id(5, 1149504715928892037L);

        entityBuilder.property("userName", 9).id(6, 4944384137456728993L);

        entityBuilder.property("userSalt", 9).id(7, 305968951983069960L);

        entityBuilder.property("userToken", 9).id(8, 6914599040421977397L);

        // bidPos is the only int property in the model given flags 2 rather than 4.
        entityBuilder.property("bidPos", 5).id(14, 1423606055767583600L).flags(2);

        entityBuilder.property("isDemo", 1).id(15, 4531646595393261850L).flags(4);

        entityBuilder.property("userEmail", 9).id(18, 4428245812315553385L);

        entityBuilder.property("userBikeList", 9).id(9, 241113304123523772L);

        entityBuilder.property("userId", 5).id(10, 5411004158085832693L).flags(4);

        entityBuilder.property("userCheckInNum", 5).id(11, 274732071793157689L).flags(4);

        entityBuilder.property("userBean", 9).id(12, 4157527096500916923L);

        entityBuilder.property("userData", 9).id(16, 8355286744720779401L);

        entityBuilder.property("userInfoData", 9).id(17, 2533326214666042272L);

        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("TestBean");
        // TestBean is entity 4, and its property ids 1 and 2 are the ids TestBean_ declares for id
        // and test.
        entityBuilder.id(4, 4447429827371849050L).lastPropertyId(2, 2566358759879181900L);

        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 4846215659269711238L).flags(1);

        entityBuilder.property("test", 9).id(2, 2566358759879181900L);

        entityBuilder.entityDone();
        // Serializes everything declared above; this byte array is what createStore hands to
        // BoxStoreBuilder.
        return modelBuilder.build();
    }
}
