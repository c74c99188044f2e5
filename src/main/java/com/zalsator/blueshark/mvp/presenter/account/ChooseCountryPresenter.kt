/*
 * Looks up the server endpoints for a chosen country and stores them in the app config.
 * chooseCountry shows a wait dialog and, if the network is up, fetches the country config with
 * OkHttp inside an RxJava Observable. The reply is delivered on the Android main thread, where
 * parseCountry maps the country to its api, ws and web addresses, saves them and reports
 * onRegisterStatus(true) to the RegisterStatusView. With no network, or when the request or
 * parsing fails, the dialog is hidden and an error is shown.
 */
package com.zalsator.blueshark.mvp.presenter.account

import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.getAppConfig
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.isNetworkAvailable
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.HttpModule
import com.zalsator.blueshark.mvp.register.RegisterStatusView
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.utils.FileLogger
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class ChooseCountryPresenter : ProxyHolder<RegisterStatusView>() {
    private val tag = ChooseCountryPresenter::class.java.canonicalName!!
    private var model:HttpModule = BsHttpModel()
    /**
     * map must be non-null and hold a String under "country"; otherwise the !! or the cast throws
     * before any request is made.
     */
    fun chooseCountry(map:HashMap<String,Any>?){
        getProxy().showWaitDialog(null,true,null)
        if(isNetworkAvailable()){
            var country = map!!.get("country") as String
            var countryConfig = Observable.create(object : ObservableOnSubscribe<String>{
                override fun subscribe(emitter: ObservableEmitter<String>) {
                     // A new client is built for each subscription, with 10 second connect and
                     // read timeouts.
                     val okHttpClient = OkHttpClient.Builder()
                            .connectTimeout(10L, TimeUnit.SECONDS)
                            .readTimeout(10L, TimeUnit.SECONDS)
                            .build()
                    val request = Request.Builder().get().url(BsConstants.COUNTRY_CONFIG_URL).build()
                    val call = okHttpClient.newCall(request)
                    var body:String? = null
                    // enqueue runs the request on OkHttp's own dispatcher threads, so
                    // subscribeOn(Schedulers.io()) covers only building the call; both callbacks
                    // below emit from OkHttp's thread.
                    call.enqueue(object: Callback {
                        override fun onResponse(call: Call, response: Response) {
                             body = response.body()?.string()
                             // At most one value is emitted and onComplete is never called, so
                             // each chooseCountry call ends in a single onNext or onError.
                             emitter.onNext(body!!)
                        }
                         override fun onFailure(call: Call, e: IOException) {
                              FileLogger.logDebugTagged(tag,"onFailure:$e")
                             emitter.onError(e)
                         }
                     })

                }

            })
            // observeOn moves onNext and onError onto the main thread, so parseCountry, the config
            // writes and the view calls all run there.
            countryConfig.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Any>{
                        override fun onComplete() {

                        }

                        override fun onSubscribe(d: Disposable) {
                            }

                        override fun onNext(t: Any) {
                          // A reply that is no country config, or lacks the chosen country or
                          // its server, fails as onError does.
                          try { parseCountry(t as String) } catch (e: JSONException) { onError(e) }
                        }
                        // Resolves the chosen country to its server entry and stores that entry's endpoints.
                        fun parseCountry(str:String){
                            // Two lookups are made. "country" maps the chosen country to a server
                            // key, and "server" maps that key to its api, ws and web values. For
                            // example,
                            // {"country":{"X":"s1"},"server":{"s1":{"api":..,"ws":..,"web":..}}}
                            // with country "X" uses s1. A missing key throws JSONException,
                            // which onNext reports.
                            var json = JSONObject(str)
                            var countryJson = json.getString("country")
                            var key = JSONObject(countryJson).getString(country)
                            // An empty server key stops here: nothing is stored, no status is
                            // reported and the wait dialog stays up.
                            if(key!=null&&key!=""){
                                var serverJson = json.getString("server")
                                var serverEntry = JSONObject(serverJson).getString(key)
                                var api = JSONObject(serverEntry).getString("api")
                                var ws = JSONObject(serverEntry).getString("ws")
                                var web = JSONObject(serverEntry).getString("web")
                                // The three endpoints are stored first and the country is then
                                // marked as chosen, before true is reported to the view; this
                                // success path does not hide the wait dialog.
                                getAppConfig().setIp(api,ws,web)
                                getAppConfig().setNoChooseCounry()
                                getProxy().onRegisterStatus(true)
                            }
                        }
                        // Both request failures from onFailure and JSON errors passed on by onNext
                        // end here, and the text shown is the throwable's toString, with the class
                        // name included.
                        override fun onError(e: Throwable) {
                            getProxy().hideWaitDialog()
                            getProxy().showError(e.toString())
                        }

                    })
        }else{
            // With no network no request is made; the dialog opened above is closed and the
            // localized HTTP error text is shown.
            getProxy().hideWaitDialog()
            getProxy().showError(getBsString(R.string.http_error_tx))
        }

    }

}
