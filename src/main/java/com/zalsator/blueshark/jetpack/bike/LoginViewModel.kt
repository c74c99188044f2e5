/*
 * Ties the screen's login and vehicle state to UserModel. Setting a user id, a third-party login
 * result or a vehicle unit puts a value into a private MutableLiveData, and a switchMap on that
 * value starts the matching UserModel call, whose LiveData the observers see. All three
 * third-party logins report through one shared callback into the login result source. getUserToken
 * runs a server sync and counts each one that succeeds in bikeSyncCount.
 */
package com.zalsator.blueshark.jetpack.bike

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.example.modelsbasislibrary.threelogin.ThreeLoginInterface
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.db.bean.DbUserLoginStatusBean
import com.zalsator.blueshark.bsconfig.tool.config.HttpListener
import com.zalsator.blueshark.bsconfig.tool.config.getUserData
import com.zalsator.blueshark.bsconfig.tool.config.isDemoStatus
import com.veltanix.demo.basis.trust.utils.FileLogger
import com.zalsator.blueshark.jetpack.module.UserModel
import com.veltanix.demo.basis.base.getLoginService
import java.util.concurrent.atomic.AtomicInteger

/**
 * 用户
 * 车辆
 *
 */
class LoginViewModel : ViewModel() {


    private val userIdData = MutableLiveData<String>()
    private val bikeUnitData = MutableLiveData<UserViewModuleBean>()
    private val threeLoginService = getLoginService()


    data class UserViewModuleBean(
        val uid: Int,
        val unit: Int? = null
    )

    /**
     * switchMap drops the previous source whenever the id changes, so only the newest id's user
     * reaches observers, and nothing loads until the LiveData is observed.
     */
    val userLiveData: LiveData<DbUserLoginStatusBean?> =
        Transformations.switchMap(userIdData) { UserModel.loadUser(it) }
    /**
     * Reloads on every id change, including null, although the id value itself is not passed on.
     */
    val loginStatusLiveData: LiveData<Boolean> =
        Transformations.switchMap(userIdData) { UserModel.loadLoginStatus() }
    private val threeLoginResultData = MutableLiveData<ThreeLoginBean>()
    val threeLoginResult: LiveData<ThreeLoginBean> =
        Transformations.switchMap(threeLoginResultData) {
            // Every result, success or failure, goes through UserModel.saveUser before observers
            // see it.
            UserModel.saveUser(it)
        }


    fun setUserId(userId: String? = null) {
        userIdData.value = userId
    }

    /** Stops following the stored record of [userId]: the user data fall back to the logged-in user, as setUserId() loads. */
    fun removeUserLoginObserver(userId: Int) {
        // The stored id is a string, so userId 42 matches only the value "42"; any other id leaves
        // the observed user unchanged.
        if (userIdData.value == userId.toString()) setUserId()
    }



    data class ThreeLoginBean(
        var isOk: Boolean = false,
        var partner: String? = null,
        var data: HashMap<String, String>? = null,
        var error: String? = null
    )

    private val loginCallback = object : ThreeLoginInterface.LoginCallback {
        override fun onSuccess(partner: String, data: MutableMap<String, String>) {
            // This uses setValue, so the login SDK must call back on the main thread.
            threeLoginResultData.value = ThreeLoginBean(true, partner, data as HashMap<String, String>, null)
        }
        override fun onFailure(error: String) {
            threeLoginResultData.value = ThreeLoginBean(false, null, null, error)
        }
    }

    fun loginQq(activity: Activity) {
        // When getLoginService() gives null, none of the three login calls does anything and no
        // result is posted.
        threeLoginService?.authorizeThird(activity, loginCallback)
    }

    fun loginSina(activity: Activity) {
        threeLoginService?.authorizeSecond(activity, loginCallback)
    }

    fun loginWeixin(activity: Activity){
        threeLoginService?.authorize(activity, loginCallback)
    }


    // 切换公英制
    val bikeUnitLiveData: LiveData<Int> = Transformations.switchMap(bikeUnitData){
        UserModel.updateMileType(it?.uid, it?.unit)
    }

    fun updateBikeUnit(bikeId: Int, unit: Int){
        bikeUnitData.value = UserViewModuleBean(bikeId, unit)

    }
    fun updateBikeId(bikeId: Int){
        // The unit stays null, and updateMileType receives it that way.
        bikeUnitData.value = UserViewModuleBean(bikeId)
    }

    /** Counts the finished syncs of the user's vehicle data with the server; observers redraw from it. */
    val bikeSyncCount = MutableLiveData<Int>(0)
    /**
     * The counter is atomic so counts stay distinct if callbacks overlap, and postValue lets the
     * result be delivered from any thread.
     */
    private val bikeSyncCounter = AtomicInteger(0)

    /**
     * Fetches the logged-in user's data and vehicles again (a guest's demo ones stay) with the stored token ([key] names the
     * request in the log) and counts the sync in [bikeSyncCount] once it is stored.
     */
    fun getUserToken(key: String) {
        // In demo mode, or with no logged-in id (0 or below), no request is made and the count
        // stays as it was.
        if (isDemoStatus() || BsConstants.userId <= 0) return
        FileLogger.logDebugTagged(key, "user ${BsConstants.userId}")
        getUserData(BsConstants.userId, object : HttpListener {
            override fun onResultListener(isSuccess: Boolean, msg: String?, error: String?, status: Int?) {
                // Failed syncs are not counted; for example, after two successful syncs observers
                // see 2.
                if (isSuccess) bikeSyncCount.postValue(bikeSyncCounter.incrementAndGet())
            }
        })
    }
}
