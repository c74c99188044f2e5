/*
 * Keeps the app's local ObjectBox data: login records, Bluetooth sign records per bike, cached car
 * state, one alert list per bike and day, and the app config. The init block opens one Box per
 * entity type and builds three sub-managers from the same store. Each public method runs its own
 * query-then-put against those boxes. Login lookups also store the matched row in the
 * companion-level currentLogin, so every instance reads the same current user. Alert lookups
 * delete a bike's rows from other days before reading today's rows.
 */
package com.zalsator.blueshark.bsconfig.db.dao

import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.db.bean.DbAlertBean
import com.zalsator.blueshark.bsconfig.db.bean.DbAlertBean_
import com.zalsator.blueshark.bsconfig.db.bean.DbAppBean
import com.zalsator.blueshark.bsconfig.db.bean.DbBleBean
import com.zalsator.blueshark.bsconfig.db.bean.DbBleBean_
import com.zalsator.blueshark.bsconfig.db.bean.DbCarInfoBean
import com.zalsator.blueshark.bsconfig.db.bean.DbCarInfoBean_
import com.zalsator.blueshark.bsconfig.db.bean.DbUserLoginStatusBean
import com.zalsator.blueshark.bsconfig.db.bean.DbUserLoginStatusBean_
import com.zalsator.blueshark.mvp.module.bean.BsAlertBean
import com.zalsator.blueshark.mvp.module.bean.BsBleSignBean
import com.zalsator.blueshark.mvp.module.bean.BsGetBindInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.BattInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.BikeStatusBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarLoctionBean
import com.veltanix.demo.basis.trust.TrustTools
import com.veltanix.demo.basis.trust.utils.FileLogger

import io.objectbox.Box
import io.objectbox.BoxStore

class DbManager(private val boxStore: BoxStore) {
    private  val tag=DbManager::class.java.canonicalName
    private var bleDbManager: BleDbManager? = null
    private var carInfoDbManager: CarInfoDbManager? = null
    private var alertDbManager: AlertDbManager? = null
    private var userLoginBox : Box<DbUserLoginStatusBean>?=null
    private var bleBox:Box<DbBleBean>?=null
    private var carInfoBox:Box<DbCarInfoBean>?=null
    private var alertBox:Box<DbAlertBean>?=null
    private var appBox:Box<DbAppBean>?=null



    fun saveLoginStatus(phone: String,
                        loginstatus: Boolean,
                        isBindCar: Boolean,
                        token: String? = null,
                        bikeList: BsGetCarInfoBean.DataBean? = null,
                        userId: Int = 0,
                        userBean: BsGetUserInfoBean.DataBean.UserBean? = null) {
        // The query returns every row with this phone. The loop updates each of them in place, not
        // only the first.
        var loginList = userLoginBox!!.query().equal(DbUserLoginStatusBean_.userPhone, phone).build().find()

        if (loginList.isNotEmpty()) {
            loginList.forEach {
                it.userIsBindCar = isBindCar
                it.userLoginStatus = loginstatus
                it.userPhone = phone
                // A null token, bikeList or userBean, or a userId of 0, keeps the value already
                // stored. A call that passes only the two flags therefore leaves the saved token
                // and bike list as they were.
                if (token != null) {
                    it.userToken=token
                }
                if (bikeList != null) {
                    it.userBikeList = bikeList
                }
                if (userId != 0)
                    it.userId = userId
                if (userBean != null) {
                    it.userBean = userBean
                }
                userLoginBox!!.put(it)
            }
        } else {
            val loginStatusBean = DbUserLoginStatusBean().apply {
                userPhone = phone
                userLoginStatus = loginstatus
                userIsBindCar = isBindCar
                if (token != null) {
                    userToken = token
                }
                if (bikeList != null) {
                    userBikeList = bikeList
                }
                if (userId != 0)
                    this.userId = userId
                if (userBean != null) {
                    this.userBean = userBean
                }
            }

            // currentLogin is assigned only on this insert path. The update path above leaves it
            // as it was.
            currentLogin = loginStatusBean
            userLoginBox!!.put(loginStatusBean)
        }
    }

    fun saveUserLogin(bean:DbUserLoginStatusBean) {
        // currentLogin is set before the put, so the in-memory current record is this bean whether
        // or not the box exists.
        currentLogin = bean
        userLoginBox?.put(bean)
    }

    fun findLoginByPhone(phone: String): DbUserLoginStatusBean? {
        var loginList = userLoginBox!!.query().equal(DbUserLoginStatusBean_.userPhone, phone).build().find()

        // The argument is tried as a phone number first and then as an email, so callers can pass
        // either one. For example, an email that matches no userPhone falls through to the
        // userEmail query. In both cases the first match becomes currentLogin.
        return if (loginList.isEmpty()) {
            loginList = userLoginBox!!.query().equal(DbUserLoginStatusBean_.userEmail, phone).build().find()
            if (loginList.isEmpty()) null else{
                currentLogin = loginList[0]
                currentLogin
            }
        } else {

            currentLogin = loginList[0]

            if (currentLogin == null){
                loginList = userLoginBox!!.query().equal(DbUserLoginStatusBean_.userEmail, phone).build().find()
                if (loginList.isEmpty()) null else{
                    currentLogin = loginList[0]
                    currentLogin
                }
            }else{
                currentLogin
            }

        }
    }


    fun findLoginByUserId(id: Int): DbUserLoginStatusBean? {
        // userId is compared as a long property, hence toLong(). When several rows share an id,
        // the count is logged and only the first is returned.
        val loginList = userLoginBox!!.query().equal(DbUserLoginStatusBean_.userId, id.toLong()).build().find()

        return if (loginList.isEmpty()) {
            null
        } else {
            FileLogger.logDebugTagged(tag, "查询userid :$id ||| loginList.size:${loginList.size}")
            currentLogin = loginList[0]
            currentLogin
        }
    }

    fun findLoginByEmail(email:String): DbUserLoginStatusBean? {
        val loginList = userLoginBox!!.query().equal(DbUserLoginStatusBean_.userEmail, email).build().find()

        return if (loginList.isEmpty()) {
            null
        } else {
            FileLogger.logDebugTagged(tag, "email :$email ||| loginList.size:${loginList.size}")
            currentLogin = loginList[0]
            currentLogin
        }
    }

    fun deleteLoginByUserId(id: Int): Boolean {
        // Every row with this id is removed. The method returns true even when nothing matched.
        val loginList = userLoginBox!!.query().equal(DbUserLoginStatusBean_.userId, id.toLong()).build().find()
        userLoginBox!!.remove(loginList)
        return true
    }

    // ===== DEMO MODE =====

    fun findDemoLogin(): DbUserLoginStatusBean? {
        // Only the first row flagged isDemo is used, matching how saveDemoUser reuses that row.
        val list = userLoginBox!!.query().equal(DbUserLoginStatusBean_.isDemo, true).build().find()
        return if (list.isEmpty()) null else list[0]
    }

    fun saveDemoUser(bean: BsGetUserInfoBean) {
        // The existing demo row is reused, or a new one is built when there is none, so dbBean is
        // null only when userLoginBox is null.
        var dbBean = userLoginBox?.query()?.equal(DbUserLoginStatusBean_.isDemo, true)?.build()?.find()
                ?.let { if (it.isEmpty()) DbUserLoginStatusBean() else it[0] }
        val userBean = bean.data?.user
        dbBean?.userBean = userBean
        dbBean?.userName = userBean?.nick_name ?: ""
        dbBean?.userPhone = userBean?.phone_num
        dbBean?.isDemo = true
        // A missing user id is stored as -1. The token is always the demo constant, not one from
        // the response.
        dbBean?.userId = userBean?.user_id ?: -1
        dbBean?.userToken = BsConstants.demoUserToken
        dbBean?.let { userLoginBox!!.put(it) }
    }

    fun saveDemoCarInfo(bean: BsGetCarInfoBean) {
        // find()[0] throws IndexOutOfBoundsException when no demo row exists, so saveDemoUser must
        // have run first.
        val loginBean = userLoginBox!!.query().equal(DbUserLoginStatusBean_.isDemo, true).build().find()[0]
        loginBean.userBikeList = bean.data
        userLoginBox!!.put(loginBean)
    }

    companion object {
        /**
         * This lives in the companion, so every DbManager instance shares it. Only code inside the
         * class can assign it.
         */
        var currentLogin: DbUserLoginStatusBean? = null
            private set
    }


    fun findLoggedInUser(): DbUserLoginStatusBean? {
        // The first row with userLoginStatus true wins. The return inside forEach leaves the whole
        // function, because forEach is inline.
        val loginList = userLoginBox!!.getAll()

        if (loginList.isEmpty()) {
            return null
        } else
            loginList.forEach {
                if (it.userLoginStatus) {
                    currentLogin = it
                    return currentLogin
                }
            }
        return null
    }

    fun clearLoginStatus() {
        // Each row goes through saveUserLogin, so afterwards currentLogin is the last row
        // processed, now marked logged out.
        userLoginBox?.getAll()?.forEach {
            it.userLoginStatus = false
            saveUserLogin(it)
        }
    }

    /**
     * 最后一个非演示账号
     */
    fun findLastRealLogin(): DbUserLoginStatusBean? {
        val loginList = userLoginBox!!.getAll()
        if (loginList.isEmpty()) {
            return null
        }
        // The scan runs from the end of getAll() backwards, so the last non-demo row in that order
        // is returned. If only demo rows exist, the result is null.
        for (i in loginList.size - 1 downTo 0) {
            if (!loginList[i].isDemo) {
                return loginList[i]
            }
        }
        return null
    }


    fun saveBindInfo(bindInfoBean: BsGetBindInfoBean.DataBean.BindInfoBean?){

        val btsign=bindInfoBean?.btsign
        // A missing sign or MAC is queried as an empty string. The matched rows are then
        // overwritten with the new sign fields.
        var bleBeans=bleBox?.query()?.equal(DbBleBean_.mac, btsign?.bt_mac?:"")?.build()?.find()
        if (bleBeans.isNullOrEmpty()) {
            val bleBean = DbBleBean()
            // When btsign is null nothing is written. This check also makes the later
            // bindInfoBean!! succeed, since btsign came from bindInfoBean.
            if (btsign != null) {
                bleBean.mac = btsign.bt_mac?:""
                bleBean.did = btsign.did?:""
                bleBean.salt = btsign.salt?:""
                bleBean.sign = btsign.sign?:""
                bleBean.validation = btsign.validation?:""
                bleBean.bikeId=bindInfoBean!!.bike_info?.bike_id?:0
                bleBean.bleId=bindInfoBean.bike_info?.bleId
                bleBox?.put(bleBean)
            }

        }else{

            bleBeans.forEach{
                if (btsign != null) {
                    it.mac = btsign.bt_mac?:""
                    it.did = btsign.did?:""
                    it.salt = btsign.salt?:""
                    it.sign = btsign.sign?:""
                    it.validation = btsign.validation?:""
                    it.bikeId=bindInfoBean!!.bike_info?.bike_id?:0
                    it.bleId=bindInfoBean.bike_info?.bleId
                    bleBox?.put(it)
                }
            }

        }
    }

    fun deleteBleByBikeId(bikeId:Int){
        // Only the first row with this bikeId is removed, even when the query matched several.
        var bleBeans=bleBox!!.query().equal(DbBleBean_.bikeId, bikeId.toLong()).build().find()
        if (bleBeans.isNullOrEmpty()) {
            return
        }else{
            bleBox!!.remove(bleBeans[0].id)
        }
    }

    fun saveBleSign(bikeid:Int,bsBindBean: BsBleSignBean){
        // Both btsign and its MAC must be non-null or this throws. The MAC is passed through
        // formatMac before it is used as the lookup key, so stored keys and queried keys have the
        // same format.
        var btsign=bsBindBean.data?.btsign!!
        btsign?.bt_mac=BsApplication.formatMac(btsign?.bt_mac!!)
        var bleBeans=bleBox!!.query().equal(DbBleBean_.mac, btsign?.bt_mac).build().find()
        if (bleBeans.isNullOrEmpty()) {
            val bleBean = DbBleBean()

            // Every sign field must be non-null here; any null one throws before the row is put.
            bleBean.mac = btsign.bt_mac!!
            bleBean.did = btsign.did!!
            bleBean.salt = btsign.salt!!
            bleBean.sign = btsign.sign!!
            bleBean.validation = btsign.validation!!
            bleBean.bikeId=bikeid
            // the vehicle advertises under its MAC: the key it is found under when scanning
            bleBean.bleId=btsign.bt_mac
            bleBox!!.put(bleBean)

        }else{

            bleBeans.forEach{
                it.mac = btsign.bt_mac!!
                it.did = btsign.did!!
                it.salt = btsign.salt!!
                it.sign = btsign.sign!!
                it.validation = btsign.validation!!
                it.bikeId=bikeid
                it.bleId=btsign.bt_mac
                bleBox!!.put(it)

            }
        }
    }

    fun findLastBle(): DbBleBean?{
        // Returns the last element of getAll(), or null when the box is empty.
        var bleBeans:MutableList<DbBleBean> =  bleBox!!.getAll()
        return if(bleBeans.isNullOrEmpty()){
            null
         }else{
            bleBeans[bleBeans.size-1]
        }
    }

    fun findBleByBikeId(id: Int): DbBleBean? {
        // When several rows share a bikeId, the last match is returned, unlike
        // findCarInfoByBikeId, which takes the first.
        val bleList = bleBox!!.query().equal(DbBleBean_.bikeId, id.toLong()).build().find()
         return if(bleList.isNullOrEmpty()){
            null
        }else{
            bleList[bleList.size-1]
        }
    }

    fun saveUserInfo(bean: BsGetUserInfoBean) {
        // This looks up the row for BsConstants.userPhone through the application-level helper
        // rather than this instance's boxes. When no row is found, an empty record is created and
        // filled in.
        val boxStore = BsApplication.getDbHelper()
        currentLogin= boxStore?.findLoginByPhone(BsConstants.userPhone ?: "")
        if(currentLogin==null){
            currentLogin=DbUserLoginStatusBean()
        }
        // Missing nick and real names are stored as empty strings. The whole response object is
        // also kept as userInfoData.
        currentLogin?.userNickName=bean.data?.user?.nick_name?:""
        currentLogin?.userName=bean.data?.user?.real_name?:""
        currentLogin?.userBean =bean.data?.user
        currentLogin?.userData=bean.data?.data_permission
        currentLogin?.userInfoData=bean
        currentLogin?.let { BsApplication.getDbHelper()?.saveUserLogin(it) }
    }




    /**
     * carinfos
     * 车辆状态
     */

    fun findCarInfoByBikeId(id: Int): DbCarInfoBean? {
        // The first row for the bike is returned, and the other lookups build on it.
        val carInfoList=carInfoBox!!.query().equal(DbCarInfoBean_.bikeId, id.toLong()).build().find()

        return if(carInfoList.isNullOrEmpty()){
            null
        }else{
            carInfoList[0]
        }

    }
    /**
     * 静默防御状态
     */
    fun isQuietDefence(bikeId:Int):Boolean{
        // Returns false when there is no car record or any link in the chain is null.
        return findCarInfoByBikeId(bikeId)?.bikeInfo?.security?.custom?.isQuietDefence ?: false
    }


    fun refreshCarInfo(bikeId:Int,isSetTime:Boolean){
        findCarInfoByBikeId(bikeId)
    }

    fun saveBikeInfo(bikeId:Int,obj:Any){
        // A missing record is created holding only bikeId. For example, a CarLoctionBean for bike
        // 7 with no stored row creates a row with bikeId 7 that holds only the location. An obj of
        // any other type still puts the row with no field changed.
        var carInfo=findCarInfoByBikeId(bikeId)
        if(carInfo==null) {
            carInfo= DbCarInfoBean().apply {
                this.bikeId=bikeId
            }
        }
        when(obj){
            is BattInfoBean->{
                carInfo?.bikeBattertInfo=obj
            }
            is CarLoctionBean->{
                carInfo?.bikeLoctionInfo=obj
            }
            is CarInfoBean->{
                FileLogger.logDebugTagged(tag,"添加bike Info bikeId:$bikeId")
                carInfo?.bikeInfo=obj
            }
            is BikeStatusBean->{
                carInfo?.bikeStatus=obj
            }
            is BikeStatusBean->{
                carInfo?.bikeStatus=obj
            }
        }
        FileLogger.logDebugTagged(tag,"添加bike  bikeId:$bikeId :${carInfo?.bikeInfo?.bike_name}  :${carInfo?.bikeInfo?.status}")
        carInfoBox?.put(carInfo)
    }

    /**
     * set alert data
     * 设置数据
     */

    fun saveAlerts(day:String,alerts: BsAlertBean):Boolean{
        var alertList=alerts.data?.list
        FileLogger.logDebug("TAG_LIST：set bean ")
        if(!alertList.isNullOrEmpty()){
            // The first alert decides the bike and the day for the whole batch; an empty list
            // saves nothing.
            val bikeId=alertList[0].bid
            val ts=alertList[0].ts     //timestamp
            val alerBeans=findAlertsByDay(bikeId,day)
            val dbAlertBean= if(alerBeans.isNullOrEmpty()){
                DbAlertBean()
            }else{
                alerBeans[0]
            }
            // oldlist[0] is taken as the newest stored alert. Incoming items with ts at or above
            // it and a different uuid are prepended. For example, with a stored head of ts 100 and
            // uuid A, the input [120 B, 100 A, 90 C] adds only B: A is the same alert and C is
            // older.
            var oldAlertlist=dbAlertBean.alerBean
            FileLogger.logDebugTagged(tag,"TAG_LIST------")
            if(oldAlertlist!=null) {
                var oldlist=oldAlertlist.data.list
                var newlist=alerts.data.list

                if(oldlist.size>0){
                    var listnews= mutableListOf<BsAlertBean.DataBean.ListBean>()
                    var latest_ts=oldlist[0]

                    newlist.forEach {
                        if(it.ts>=latest_ts.ts) {
                            if(it.uuid!=latest_ts.uuid) {
                                FileLogger.logDebugTagged(tag, "TAG_LIST-add new list-----")
                                listnews.add(it)
                            }
                        }
                    }
                    if(!listnews.isNullOrEmpty()){
                        FileLogger.logDebugTagged(tag,"TAG_LIST--new list is ok----")
                        // addAll at index 0 keeps the new items ahead of the old ones, in their
                        // incoming order. isRead becomes false so the batch shows as unread.
                        dbAlertBean.alerBean!!.data.list.addAll(0,listnews)
                        dbAlertBean.isRead =false
                    }else{

                        // When nothing new arrived, the stored list is kept and the day is marked
                        // read.
                        dbAlertBean.isRead =true
                        FileLogger.logDebugTagged(tag,"TAG_LIST--new list is null----")
                    }
                }else{
                    FileLogger.logDebugTagged(tag,"TAG_LIST-new list------")
                    dbAlertBean.alerBean= alerts
                }
            }else{
                FileLogger.logDebugTagged(tag,"TAG_LIST-new list-----")
                dbAlertBean.alerBean= alerts

            }

            FileLogger.logDebugTagged(tag,"TAG_LIST-end- is read----"+dbAlertBean.isRead)
            // The stored day comes from the first alert's ts, converted from seconds to
            // milliseconds, not from the day argument.
            dbAlertBean.day=TrustTools.getTime(ts*1000L)
            dbAlertBean.bikeId= bikeId
            alertBox?.put(dbAlertBean)
        }
        // Returns whether the alert box exists. That is true even when an empty list saved
        // nothing.
        return alertBox!=null
    }

    fun findAlertTimestamp(bikeId:Int,day:String,isRead:Boolean=false):Int?{
        var alertBeans =findAlertsByDay(bikeId,day)
        // findAlertsByDay returns only today's rows. A day string other than today's therefore
        // fails the check below and yields null.
        if(alertBeans.isNullOrEmpty()){
            return null
        }else if(alertBeans[0].day!=day){
            return null
        }else{
            // The head of the stored list holds the newest timestamp, because saveAlerts prepends
            // new alerts.
            val alerList = alertBeans[0].alerBean!!.data.list
            return if(alerList.isNotEmpty()){
                alerList[0].ts
            }else{
                null
            }
        }
    }

    fun markAlertRead(bikeId:Int,day:String,isRead:Boolean):DbAlertBean?{
        FileLogger.logDebug( "TAG_LIST"+" isRead:$isRead")
        var alertBeans =findAlertsByDay(bikeId,day)
        if(alertBeans.isNullOrEmpty()){
            return null
        }else if(alertBeans[0].day!=day || alertBeans[0].isRead!=isRead){
            return null
        }else{
            var aletBean=alertBeans[0]
            FileLogger.logDebug( "TAG_LIST"+" alerBean.isRead:${aletBean.isRead}")
            alertBox?.put(aletBean)
            return aletBean
        }
    }

    private fun findAlertsByDay(bikeId:Int,day:String):MutableList<DbAlertBean>?{
        // -1 is treated as "no bike" and skips both the cleanup and the lookup.
        if(bikeId==-1)return null
        // Every call first deletes this bike's rows whose day differs from today's. Any lookup
        // therefore also prunes older days before today's rows are read.
        alertBox?.query()
            ?.equal(DbAlertBean_.bikeId,bikeId.toLong())
            ?.notEqual(DbAlertBean_.day, TrustTools.getTime(System.currentTimeMillis()))
            ?.build()
            ?.remove()
        // The day parameter is not part of this query; today's day string is used instead.
        return alertBox?.query()?.equal(DbAlertBean_.bikeId,bikeId.toLong())?.equal(DbAlertBean_.day, TrustTools.getTime(System.currentTimeMillis()))?.build()?.find()
    }

    /**
     * 地图切换
     */
    fun getCarMapType(bikeId:Int):Int{
        val carInfoBean=findCarInfoByBikeId(bikeId)
        // Falls back to the default map type when there is no car record or the record has no map
        // type.
        return carInfoBean?.userMapType?: BsConstants.defaultMapType
    }

    /**
     * 应用配置
     */
    fun getOrCreateAppConfig(): DbAppBean {
        // With no appBox, configs is null and a fresh, unstored DbAppBean is returned on each
        // call. An empty box gets a new row stored, so later calls return that same row.
        var configs = appBox?.getAll()
        val config = if (configs == null) {
            DbAppBean().also { appBox?.put(it) }
        } else if(configs.isNullOrEmpty()) {
            val configBean=DbAppBean()
            appBox?.put(configBean)
            configBean
        }else{
            configs[0]
        }
        return config
    }

    fun saveAppConfig(configBean: DbAppBean){
        appBox?.put(configBean)
    }

    /**
     * This block comes after the null property initializers and runs after them. Every box and
     * sub-manager is therefore non-null once construction finishes, which the !! uses elsewhere
     * rely on.
     */
    init {
        bleDbManager=BleDbManager(boxStore)
        carInfoDbManager=CarInfoDbManager(boxStore)
        alertDbManager=AlertDbManager(boxStore)
        userLoginBox = boxStore.boxFor(DbUserLoginStatusBean::class.java)
        bleBox=boxStore.boxFor(DbBleBean::class.java)
        carInfoBox=boxStore.boxFor(DbCarInfoBean::class.java)
        alertBox=boxStore.boxFor(DbAlertBean::class.java)
        appBox = boxStore.boxFor(DbAppBean::class.java)
    }

    /**
     * These throw only if init did not run; on any constructed instance they return the managers
     * built there.
     */
    fun getBleDbManager()=bleDbManager!!
    fun getCarInfoDbManager()= carInfoDbManager!!
    fun getAlertDbManager()= alertDbManager!!
}
