/*
 * Registers the screens of the "activity" group: each loadInto call puts one ACTIVITY RouteMeta
 * per key into the map it is given, 55 keys in all, so a path such as "/activity/MainHomeActivity"
 * resolves to a concrete Activity class. Most keys match the class they open. Several are aliases
 * that open a differently named class, and two classes are reachable under two keys. Only the
 * "/activity/LoginActivity" entry is computed, by reading the build flag when loadInto runs. Every
 * other entry is fixed, so the map comes out the same on each call apart from that one class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zalsator.blueshark.bsconfig.tool.config.BsResourceConfigKt;
import com.zalsator.blueshark.ui.FindBsActivity;
import com.zalsator.blueshark.ui.SosServiceActivity;
import com.zalsator.blueshark.ui.battery.BatteryActivity;
import com.zalsator.blueshark.ui.bindBike.RelatedActivity;
import com.zalsator.blueshark.ui.bindcar.BindVehicleActivity;
import com.zalsator.blueshark.ui.history.RideTrackActivity;
import com.zalsator.blueshark.ui.home.BaWebViewActivity;
import com.zalsator.blueshark.ui.home.user.GeneralSettingsActivity;
import com.zalsator.blueshark.ui.home.user.WebViewHelpActivity;
import com.zalsator.blueshark.ui.home.user.cars.BikeUpdateVersionActivity;
import com.zalsator.blueshark.ui.home.user.cars.CarInfoActivity;
import com.zalsator.blueshark.ui.home.user.cars.CarsEditActivity;
import com.zalsator.blueshark.ui.home.user.cars.IntelligentServiceActivity;
import com.zalsator.blueshark.ui.home.user.cars.IntelligentVehicleSystemActivity;
import com.zalsator.blueshark.ui.home.user.cars.TransferFileActivity;
import com.zalsator.blueshark.ui.home.user.cars.TransferPrepareActivity;
import com.zalsator.blueshark.ui.home.user.cars.VehicleDeleteActivity;
import com.zalsator.blueshark.ui.home.user.cars.common.CommonPrepareActivity;
import com.zalsator.blueshark.ui.home.user.cars.common.CommonUpdateActivity;
import com.zalsator.blueshark.ui.home.user.checkininfo.UserCheckinInfoActivity;
import com.zalsator.blueshark.ui.loging.ChooseCountryActivity;
import com.zalsator.blueshark.ui.loging.LoginInternationalActivity;
import com.zalsator.blueshark.ui.loging.LoginVCodeActivity;
import com.zalsator.blueshark.ui.loging.ReSetPwdActivity;
import com.zalsator.blueshark.ui.loging.RegisterActivity;
import com.zalsator.blueshark.ui.loging.SetPwdActivity;
import com.zalsator.blueshark.ui.loging.StartUpActivity;
import com.zalsator.blueshark.ui.loging.VCodeActivity;
import com.zalsator.blueshark.ui.loging.cn.LoginCnActivity;
import com.zalsator.blueshark.ui.loging.cn.ReSetPwdPhoneCnActivity;
import com.zalsator.blueshark.ui.loging.cn.ThreeBindCnActivity;
import com.zalsator.blueshark.ui.loging.cn.ThreeLoginActivity;
import com.zalsator.blueshark.ui.loging.en.ReSetPwdPhoneActivity;
import com.zalsator.blueshark.ui.main.MainHomeActivity;
import com.zalsator.blueshark.ui.map.RbAccountActivity;
import com.zalsator.blueshark.ui.map.RbBatteryInfoActivity;
import com.zalsator.blueshark.ui.map.RbOrderInfoActivity;
import com.zalsator.blueshark.ui.map.RbOrderListActivity;
import com.zalsator.blueshark.ui.map.ReplaceBatteryMapActivity;
import com.zalsator.blueshark.ui.map.SendPositionActivity;
import com.zalsator.blueshark.ui.map.UsualAddressActivity;
import com.zalsator.blueshark.ui.securitysettings.AlertActivity;
import com.zalsator.blueshark.ui.settings.BikePrivacyActivity;
import com.zalsator.blueshark.ui.settings.ChangeBikeConfigActivity;
import com.zalsator.blueshark.ui.settings.EnTimeZoneActivity;
import com.zalsator.blueshark.ui.settings.EnUnitActivity;
import com.zalsator.blueshark.ui.settings.SendVCodeActivity;
import com.zalsator.blueshark.ui.settings.account.ChangeAccountPhoneOrEmailActivity;
import com.zalsator.blueshark.ui.settings.cn.AccountNumberBindAndAuthorityActivity;
import com.zalsator.blueshark.ui.settings.cn.CNChangeAccountPhoneOrEmailActivity;
import com.zalsator.blueshark.ui.settings.cn.CnSafetyActivity;
import com.zalsator.blueshark.ui.settings.en.EnSafetyActivity;

import java.util.Map;

/**
 * Holds no state of its own, since all routing data goes into the caller's map. Running loadInto
 * twice on the same map rewrites each key with a freshly built RouteMeta, and keys from other
 * groups already in the map stay untouched.
 */
public class ARouter$$Group$$activity implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Every entry has the same tail. null means no typed parameter map. -1 and Integer.MIN_VALUE
    // are the route's default priority and extra flags. The stored path is the all-lowercase form
    // of the key, so "/activity/AboutCarActivity" keeps "/activity/aboutcaractivity" in its
    // RouteMeta. Map.put replaces an existing key, so a new line reusing a key silently drops the
    // earlier target.
    // "AboutCarActivity" is the vehicle's information page, CarInfoActivity.
    atlas.put("/activity/AboutCarActivity", RouteMeta.build(RouteType.ACTIVITY, CarInfoActivity.class, "/activity/aboutcaractivity", "activity", null, -1, Integer.MIN_VALUE));
    // Classes from cn packages, like this one and CnSafetyActivity, are registered with no build
    // check, so their keys resolve in every build. Only the LoginActivity key switches on the
    // build.
    atlas.put("/activity/AccountNumberBindAndAuthorityActivity", RouteMeta.build(RouteType.ACTIVITY, AccountNumberBindAndAuthorityActivity.class, "/activity/accountnumberbindandauthorityactivity", "activity", null, -1, Integer.MIN_VALUE));
    // AlertActivity lives in the securitysettings package, but the key uses only the simple class
    // name, so the package never shows in the route path.
    atlas.put("/activity/AlertActivity", RouteMeta.build(RouteType.ACTIVITY, AlertActivity.class, "/activity/alertactivity", "activity", null, -1, Integer.MIN_VALUE));
    // BaWebViewActivity and WebViewHelpActivity, the last entry, are two separate routes to two
    // separate classes, and neither key is an alias of the other.
    atlas.put("/activity/BaWebViewActivity", RouteMeta.build(RouteType.ACTIVITY, BaWebViewActivity.class, "/activity/bawebviewactivity", "activity", null, -1, Integer.MIN_VALUE));
    // BatteryActivity from ui.battery is a different class from RbBatteryInfoActivity in ui.map,
    // which has its own key further down.
    atlas.put("/activity/BatteryActivity", RouteMeta.build(RouteType.ACTIVITY, BatteryActivity.class, "/activity/batteryactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/BikePrivacyActivity", RouteMeta.build(RouteType.ACTIVITY, BikePrivacyActivity.class, "/activity/bikeprivacyactivity", "activity", null, -1, Integer.MIN_VALUE));
    // Alias: the key "BikeUpdateActivity" opens BikeUpdateVersionActivity, so code that wants that
    // class must use this key, not the one on the next line.
    atlas.put("/activity/BikeUpdateActivity", RouteMeta.build(RouteType.ACTIVITY, BikeUpdateVersionActivity.class, "/activity/bikeupdateactivity", "activity", null, -1, Integer.MIN_VALUE));
    // The key "BikeUpdateVersionActivity" does not open that class; it opens CommonUpdateActivity
    // from cars.common. Swapping or renaming either of these two keys changes which screen
    // existing callers reach.
    atlas.put("/activity/BikeUpdateVersionActivity", RouteMeta.build(RouteType.ACTIVITY, CommonUpdateActivity.class, "/activity/bikeupdateversionactivity", "activity", null, -1, Integer.MIN_VALUE));
    // The key says BindBike and opens the bind screen, BindVehicleActivity, which also has its own
    // key on the next line.
    atlas.put("/activity/BindBikeActivity", RouteMeta.build(RouteType.ACTIVITY, BindVehicleActivity.class, "/activity/bindbikeactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/BindVehicleActivity", RouteMeta.build(RouteType.ACTIVITY, BindVehicleActivity.class, "/activity/bindvehicleactivity", "activity", null, -1, Integer.MIN_VALUE));
    // Keys are kept in character-code order, so "CNChange..." sorts ahead of "CarInfo..." because
    // uppercase N comes before lowercase a. The order does not affect lookup, since each key is
    // put only once.
    atlas.put("/activity/CNChangeAccountPhoneOrEmailActivity", RouteMeta.build(RouteType.ACTIVITY, CNChangeAccountPhoneOrEmailActivity.class, "/activity/cnchangeaccountphoneoremailactivity", "activity", null, -1, Integer.MIN_VALUE));
    // CarInfoActivity has two entries, this key and "/activity/AboutCarActivity" at the top. Both
    // hold the same class, but each RouteMeta stores its own lowercased path.
    atlas.put("/activity/CarInfoActivity", RouteMeta.build(RouteType.ACTIVITY, CarInfoActivity.class, "/activity/carinfoactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/CarsEditActivity", RouteMeta.build(RouteType.ACTIVITY, CarsEditActivity.class, "/activity/carseditactivity", "activity", null, -1, Integer.MIN_VALUE));
    // ChangeAccountPhoneOrEmailActivity from settings.account and
    // CNChangeAccountPhoneOrEmailActivity from settings.cn have keys that differ only in the
    // capitalised CN prefix, and each key opens its own class.
    atlas.put("/activity/ChangeAccountPhoneOrEmailActivity", RouteMeta.build(RouteType.ACTIVITY, ChangeAccountPhoneOrEmailActivity.class, "/activity/changeaccountphoneoremailactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/ChangeBikeConfigActivity", RouteMeta.build(RouteType.ACTIVITY, ChangeBikeConfigActivity.class, "/activity/changebikeconfigactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/ChooseCountryActivity", RouteMeta.build(RouteType.ACTIVITY, ChooseCountryActivity.class, "/activity/choosecountryactivity", "activity", null, -1, Integer.MIN_VALUE));
    // CnSafetyActivity here and EnSafetyActivity two lines down are both registered in every
    // build. Choosing between them is left to whoever builds the path, unlike the LoginActivity
    // key.
    atlas.put("/activity/CnSafetyActivity", RouteMeta.build(RouteType.ACTIVITY, CnSafetyActivity.class, "/activity/cnsafetyactivity", "activity", null, -1, Integer.MIN_VALUE));
    // CommonPrepareActivity has a key under its own name, while CommonUpdateActivity from the same
    // package is reached only through the "BikeUpdateVersionActivity" key above.
    atlas.put("/activity/CommonPrepareActivity", RouteMeta.build(RouteType.ACTIVITY, CommonPrepareActivity.class, "/activity/commonprepareactivity", "activity", null, -1, Integer.MIN_VALUE));
    // EnSafetyActivity, EnTimeZoneActivity and EnUnitActivity all come from the settings packages
    // and, like the Cn screens, carry no build condition.
    atlas.put("/activity/EnSafetyActivity", RouteMeta.build(RouteType.ACTIVITY, EnSafetyActivity.class, "/activity/ensafetyactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/EnTimeZoneActivity", RouteMeta.build(RouteType.ACTIVITY, EnTimeZoneActivity.class, "/activity/entimezoneactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/EnUnitActivity", RouteMeta.build(RouteType.ACTIVITY, EnUnitActivity.class, "/activity/enunitactivity", "activity", null, -1, Integer.MIN_VALUE));
    // FindBsActivity and SosServiceActivity, the latter under the "SosActivity" key, are the only
    // entries whose classes sit directly in the ui package.
    atlas.put("/activity/FindBsActivity", RouteMeta.build(RouteType.ACTIVITY, FindBsActivity.class, "/activity/findbsactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/GeneralSettingsActivity", RouteMeta.build(RouteType.ACTIVITY, GeneralSettingsActivity.class, "/activity/generalsettingsactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/IntelligentServiceActivity", RouteMeta.build(RouteType.ACTIVITY, IntelligentServiceActivity.class, "/activity/intelligentserviceactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/IntelligentVehicleSystemActivity", RouteMeta.build(RouteType.ACTIVITY, IntelligentVehicleSystemActivity.class, "/activity/intelligentvehiclesystemactivity", "activity", null, -1, Integer.MIN_VALUE));
    // "/activity/LoginActivity" opens the build's login screen, the one navigateToLogin picks:
    // LoginInternationalActivity in the international build, LoginCnActivity in the CN build.
    atlas.put("/activity/LoginActivity", RouteMeta.build(RouteType.ACTIVITY, BsResourceConfigKt.isInternational() ? LoginInternationalActivity.class : LoginCnActivity.class, "/activity/loginactivity", "activity", null, -1, Integer.MIN_VALUE));
    // LoginCnActivity here and LoginInternationalActivity on the next line also have direct keys.
    // Those keys bypass the flag and open the named class in either build.
    atlas.put("/activity/LoginCnActivity", RouteMeta.build(RouteType.ACTIVITY, LoginCnActivity.class, "/activity/logincnactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/LoginInternationalActivity", RouteMeta.build(RouteType.ACTIVITY, LoginInternationalActivity.class, "/activity/logininternationalactivity", "activity", null, -1, Integer.MIN_VALUE));
    // LoginVCodeActivity, VCodeActivity (both in loging) and SendVCodeActivity (in settings) are
    // three separate classes under three separate keys, and none of the keys is an alias.
    atlas.put("/activity/LoginVCodeActivity", RouteMeta.build(RouteType.ACTIVITY, LoginVCodeActivity.class, "/activity/loginvcodeactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/MainHomeActivity", RouteMeta.build(RouteType.ACTIVITY, MainHomeActivity.class, "/activity/mainhomeactivity", "activity", null, -1, Integer.MIN_VALUE));
    // The four Rb keys, along with ReplaceBatteryMapActivity, SendPositionActivity and
    // UsualAddressActivity, all open classes from the ui.map package, each under a key matching
    // its class name.
    atlas.put("/activity/RbAccountActivity", RouteMeta.build(RouteType.ACTIVITY, RbAccountActivity.class, "/activity/rbaccountactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/RbBatteryInfoActivity", RouteMeta.build(RouteType.ACTIVITY, RbBatteryInfoActivity.class, "/activity/rbbatteryinfoactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/RbOrderInfoActivity", RouteMeta.build(RouteType.ACTIVITY, RbOrderInfoActivity.class, "/activity/rborderinfoactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/RbOrderListActivity", RouteMeta.build(RouteType.ACTIVITY, RbOrderListActivity.class, "/activity/rborderlistactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/ReSetPwdActivity", RouteMeta.build(RouteType.ACTIVITY, ReSetPwdActivity.class, "/activity/resetpwdactivity", "activity", null, -1, Integer.MIN_VALUE));
    // ReSetPwdPhoneCnActivity comes from loging.cn and its key matches the class name. Its
    // loging.en counterpart is reached only through the aliased key on the next line.
    atlas.put("/activity/ReSetPwdPhoneCnActivity", RouteMeta.build(RouteType.ACTIVITY, ReSetPwdPhoneCnActivity.class, "/activity/resetpwdphonecnactivity", "activity", null, -1, Integer.MIN_VALUE));
    // Alias: the key "ReSetPwdUserActivity" opens ReSetPwdPhoneActivity from loging.en. That class
    // has no key under its own name, so this is its only route.
    atlas.put("/activity/ReSetPwdUserActivity", RouteMeta.build(RouteType.ACTIVITY, ReSetPwdPhoneActivity.class, "/activity/resetpwduseractivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/RegisterActivity", RouteMeta.build(RouteType.ACTIVITY, RegisterActivity.class, "/activity/registeractivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/RelatedActivity", RouteMeta.build(RouteType.ACTIVITY, RelatedActivity.class, "/activity/relatedactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/ReplaceBatteryMapActivity", RouteMeta.build(RouteType.ACTIVITY, ReplaceBatteryMapActivity.class, "/activity/replacebatterymapactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/RideTrackActivity", RouteMeta.build(RouteType.ACTIVITY, RideTrackActivity.class, "/activity/ridetrackactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/SendPositionActivity", RouteMeta.build(RouteType.ACTIVITY, SendPositionActivity.class, "/activity/sendpositionactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/SendVCodeActivity", RouteMeta.build(RouteType.ACTIVITY, SendVCodeActivity.class, "/activity/sendvcodeactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/SetPwdActivity", RouteMeta.build(RouteType.ACTIVITY, SetPwdActivity.class, "/activity/setpwdactivity", "activity", null, -1, Integer.MIN_VALUE));
    // Alias: the key "SosActivity" opens SosServiceActivity, which has no key under its own name.
    atlas.put("/activity/SosActivity", RouteMeta.build(RouteType.ACTIVITY, SosServiceActivity.class, "/activity/sosactivity", "activity", null, -1, Integer.MIN_VALUE));
    // StartUpActivity is registered like any other route, and nothing in this map marks it as a
    // starting screen.
    atlas.put("/activity/StartUpActivity", RouteMeta.build(RouteType.ACTIVITY, StartUpActivity.class, "/activity/startupactivity", "activity", null, -1, Integer.MIN_VALUE));
    // ThreeBindCnActivity keeps key and class names equal, while the next key adds a "Cn" that its
    // class ThreeLoginActivity lacks.
    atlas.put("/activity/ThreeBindCnActivity", RouteMeta.build(RouteType.ACTIVITY, ThreeBindCnActivity.class, "/activity/threebindcnactivity", "activity", null, -1, Integer.MIN_VALUE));
    // Alias: callers reach ThreeLoginActivity only through "/activity/ThreeLoginCnActivity"; a
    // path built from the class name, "/activity/ThreeLoginActivity", has no entry.
    atlas.put("/activity/ThreeLoginCnActivity", RouteMeta.build(RouteType.ACTIVITY, ThreeLoginActivity.class, "/activity/threelogincnactivity", "activity", null, -1, Integer.MIN_VALUE));
    // TransferFileActivity and TransferPrepareActivity both come from the user.cars package, and
    // each has a key matching its class name.
    atlas.put("/activity/TransferFileActivity", RouteMeta.build(RouteType.ACTIVITY, TransferFileActivity.class, "/activity/transferfileactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/TransferPrepareActivity", RouteMeta.build(RouteType.ACTIVITY, TransferPrepareActivity.class, "/activity/transferprepareactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/UserCheckinInfoActivity", RouteMeta.build(RouteType.ACTIVITY, UserCheckinInfoActivity.class, "/activity/usercheckininfoactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/UsualAddressActivity", RouteMeta.build(RouteType.ACTIVITY, UsualAddressActivity.class, "/activity/usualaddressactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/VCodeActivity", RouteMeta.build(RouteType.ACTIVITY, VCodeActivity.class, "/activity/vcodeactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/VehicleDeleteActivity", RouteMeta.build(RouteType.ACTIVITY, VehicleDeleteActivity.class, "/activity/vehicledeleteactivity", "activity", null, -1, Integer.MIN_VALUE));
    // Last entry. A new route keeps the character-code order, so a key starting with X, Y or Z
    // would follow this line, though position has no effect on lookups.
    atlas.put("/activity/WebViewHelpActivity", RouteMeta.build(RouteType.ACTIVITY, WebViewHelpActivity.class, "/activity/webviewhelpactivity", "activity", null, -1, Integer.MIN_VALUE));
  }
}
