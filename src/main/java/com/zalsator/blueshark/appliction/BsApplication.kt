/*
 * Sets up app-wide state in onCreate: user check, BLE manager, static references, the ObjectBox
 * store with its DbManager, third-party SDKs, a binding to BsServer, user config, view models and
 * a global RxJava error handler. Binding is asynchronous: once connected, the connection callback
 * stores the BsServer and publishes its ServerController in the companion, where code such as the
 * lifecycle tracker reads it, so it stays null until then. onTerminate unbinds the service and
 * releases helpers. The companion also holds MAC string helpers.
 */
package com.zalsator.blueshark.appliction

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.multidex.MultiDex
import com.zalsator.blueshark.DbStoreFactory
import com.zalsator.blueshark.appliction.server.BsServer
import com.zalsator.blueshark.appliction.server.ServerController
import com.zalsator.blueshark.bsconfig.ble.BleManager
import com.zalsator.blueshark.bsconfig.db.dao.DbManager
import com.zalsator.blueshark.bsconfig.tool.AppContextHolder
import com.zalsator.blueshark.bsconfig.tool.config.Authentication
import com.zalsator.blueshark.bsconfig.tool.config.checkUser
import com.zalsator.blueshark.bsconfig.tool.config.dataAnalyCenter
import com.zalsator.blueshark.bsconfig.tool.config.getChooseBidPos
import com.zalsator.blueshark.bsconfig.tool.view.dialog.WaitDialogManager
import com.zalsator.blueshark.jetpack.ViewModelHolder
import com.veltanix.demo.basis.base.TrustApplication
import io.objectbox.BoxStore
import io.reactivex.plugins.RxJavaPlugins

class BsApplication : TrustApplication() {



    private var tag: String = BsApplication::class.java.simpleName
    private var server: BsServer? = null
    var serviceBound = false
    private val serviceConnection = BsServiceConnection()

    override fun onCreate() {
        super.onCreate()

        // Runs before instance and appContext are assigned, so at this point getInstance and
        // getAppContext still return null.
        checkUser()

        BleManager.getInstance()

        instance = this
        toolManager = AppContextHolder.getInstance(TrustApplication.context)
        appContext = this
        // Assigns the lateinit boxStore; reading BsApplication.boxStore before this step throws
        // UninitializedPropertyAccessException.
        initObjectBox()

        InitThirdParty.getOrCreate(this).initOnCreate()

        bindBsService()

        initUserConfig()

        initJetpack()

        // RxJavaPlugins.setErrorHandler throws IllegalStateException once the plugins are locked
        // down; that case is caught and printed so startup continues.
        try {
            RxJavaPlugins.setErrorHandler(ErrorConsumer)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initObjectBox() {
        boxStore = DbStoreFactory.createStore()
            .androidContext(this)
            .build()
        dbHelper = DbManager(boxStore)
    }


    /**
     * When not yet connected, this asks for a new bind but returns the current value, which is
     * still null, because the server only arrives later through onServiceConnected.
     */
    fun getServer(): BsServer? {
        if (server == null) {
            bindBsService()
        }
        return server
    }

    private fun bindBsService() {
        // BIND_AUTO_CREATE creates the service if it is not running; every call reuses the same
        // serviceConnection object.
        bindService(Intent(this, BsServer::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun unbindBsService() {
        unbindService(serviceConnection)
    }

    override fun onTerminate() {
        super.onTerminate()
        unbindBsService()
        dataAnalyCenter().release()
        WaitDialogManager().release()
        ViewModelHolder.clearObservers()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    fun fetchServerController(): ServerController? {
        return serverController
    }


    private inner class BsServiceConnection : ServiceConnection {

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Only a ServerBinder is accepted; any other binder leaves server and serverController
            // unchanged.
            if (service != null && service is BsServer.ServerBinder) {
                server = service.getService()
                setServerController(server?.getServerController())
            }
        }

        /**
         * A disconnect leaves server and serverController as they were.
         */
        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    private fun initUserConfig() {
        getChooseBidPos(true)

    }

    private fun initJetpack(){
        ViewModelHolder.init(this)
    }

    companion object {



        @SuppressLint("StaticFieldLeak")
        private lateinit var toolManager: AppContextHolder

        @SuppressLint("StaticFieldLeak")
        private var instance: BsApplication? = null


        private var serverController: ServerController? = null

        private var appContext: Context? = null

        @SuppressLint("StaticFieldLeak")
        private var dbHelper: DbManager? = null

        /**
         * Read once, when the companion is initialised, from Authentication.authentication.
         */
        private val authentication: Authentication = Authentication.authentication

        lateinit var boxStore: BoxStore

        fun getAppContext(): Context? {
            return appContext
        }

        fun getDbHelper(): DbManager? {
            return dbHelper
        }

        fun setServerController(ser: ServerController?) {
            serverController = ser
        }

        fun getServerController(): ServerController? {
            return serverController
        }

        fun getInstance() = instance

        fun getAuthentication() = authentication

        /**
         * 转换mac地址，每两位用:隔开
         */
        fun formatMac(mac:String):String{
            // Puts a colon after every two characters and then drops the last character;
            // "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF:" and then "AA:BB:CC:DD:EE:FF". For an odd
            // length such as "ABC" the result is "AB:", and an empty string gives substring(0,
            // -1), which throws.
            return Regex("(.{2})").replace(mac, "$1:").run {
                this.substring(0,this.length-1)
            }
        }
        /**
         * 去掉mac地址中的：
         */
        fun stripColons(mac:String):String{
            // Reverses formatMac for even-length input: "AA:BB:CC" becomes "AABBCC".
            return mac.replace(":","")
        }

    }
}
