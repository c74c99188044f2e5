/*
 * Presenter for the vehicle-binding screen that sends its results to a BindVehicleView through
 * proxy. Bind status, car info and bind info go out as HTTP requests through a BindInfoModule, and
 * each result is handed to the matching proxy method. Checking the device status and the bind
 * countdown are Rx jobs that share the one disposable field. Each of those two calls
 * disposeRequests first, so starting one cancels whichever of the two is running.
 */
package com.zalsator.blueshark.mvp.presenter.bind

import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.bleReadDeviceStatus
import com.zalsator.blueshark.mvp.module.bean.BsGetBindInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsUpdateBindStatusBean
import com.zalsator.blueshark.mvp.module.bean.BsUpdateCarInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.mvp.module.bind.BindInfoApi
import com.zalsator.blueshark.mvp.module.bind.BindInfoModule
import com.zalsator.blueshark.mvp.contract.bind.BindVehicleView
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.TrustTools
import com.veltanix.demo.basis.trust.utils.FileLogger
import com.veltanix.demo.basis.trust.utils.TrustAppUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class BindPresenterImpl : ProxyHolder<BindVehicleView>(), BindPresenter {


    /**
     * Log tag for the status messages written in handleStatus.
     */
    private val tag = BindPresenterImpl::class.java.canonicalName
    /**
     * Assigned once at construction and never reassigned, so it is never null in this class.
     */
    private val model: BindInfoApi? = BindInfoModule()
    /**
     * Holds the subscription of the latest status check or countdown, whichever started last;
     * neither method sets it back to null.
     */
    private var disposable: Disposable? = null


    /**
     * 检测设备新状态
     */
    fun checkDeviceStatus() {
        // Cancels a running status read or countdown, so a new check never races an older one.
        disposeRequests()
        val context = TrustAppUtils.getContext()
        // Captured by the observer below and reset by each call to handleStatus; it stays null on
        // the bound path.
        var msg:String? = null
        // The status is read on Schedulers.io() and handled on the main thread, because
        // handleStatus updates the view.
        Observable.create(DeviceStatusSource)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        // Stored so that disposeRequests, or a later checkDeviceStatus or
                        // startCountdown, can cancel this read.
                        disposable = d
                    }

                    override fun onNext(value: Any) {
                        // DeviceStatusSource only emits Int values, so this cast holds for
                        // anything it produces.
                        handleStatus(value as Int)
                    }

                    override fun onError(e: Throwable) {
                        // A failed read is mapped to -1, the same code the source emits when it
                        // gets no status, so both show the same message.
                        handleStatus(-1)
                    }

                    override fun onComplete() {

                    }

                    // Only BIND_STATUS_BOUND yields isOk = true, and it leaves msg null. Unbound
                    // and waiting share one message. For example, a status of 7 that matches no
                    // constant sends false with "unkonw 7".
                    private fun handleStatus(status: Int?) {
                        var isOk = false
                        when {
                            status == BsConstants.BIND_STATUS_UNBOUND-> {msg = context.getString(R.string.bind_tx)}
                            status == BsConstants.BIND_STATUS_WAITING-> {msg = context.getString(R.string.bind_tx)}
                            status == BsConstants.BIND_STATUS_BINDING-> {msg = context.getString(R.string.bind_ing_tx)}
                            status == BsConstants.BIND_STATUS_BOUND-> isOk = true
                            status == -1-> msg = "Abnormal reading device status"
                            else -> msg = "unkonw "+status
                        }
                        FileLogger.logDebugTagged(tag, "t:$status | msg : $msg")
                        proxy.resultDeviceStatus(isOk, msg)
                    }


                })
    }

    /**
     * 绑定车辆API
     *
     * @param map
     */
    fun updateBindStatus(map: HashMap<String, Any>?) {
        // Both callbacks hide the wait dialog; on error the message is shown first.
        model!!.updateBindStatus(map, object : ResultCallback<BsUpdateBindStatusBean> {
            override fun resultError(msg: String) {
                proxy.showError(msg)
                proxy.hideWaitDialog()
            }

            override fun resultData(data: BsUpdateBindStatusBean?, mark: Int?) {
                handleResult(data, mark)

            }

            fun handleResult(data: BsUpdateBindStatusBean?, type: Int?) {
                proxy.hideWaitDialog()
                proxy.resultUpdateBindStatus(data)
            }
        })
    }


    /**
     * 车辆信息API
     *
     * @param map
     */
    override fun requestUpdateCarInfo(map: HashMap<String, Any>?, bean: CarInfoBean?) {
        // The bean argument is not used. On success the wait dialog is left as it is and only the
        // result is passed on, while the error path hides the dialog.
        model?.updateCarInfo(map, object : ResultCallback<BsUpdateCarInfoBean> {
            override fun resultError(msg: String) {
                proxy.showError(msg)
                proxy.hideWaitDialog()
            }

            override fun resultData(data: BsUpdateCarInfoBean?, mark: Int?) {
                handleResult(data, mark)

            }

            fun handleResult(data: BsUpdateCarInfoBean?, type: Int?) {
                proxy.resultUpdateCarInfo(data)
            }
        })
    }


    /**
     * API获取绑定信息
     *
     * @param map
     */
    fun requestBindInfo(map: HashMap<String, Any>?) {
        // Unlike the other requests, the error path here hides the dialog before it shows the
        // message.
        model?.getBindInfo(map, object : ResultCallback<BsGetBindInfoBean> {
            override fun resultError(msg: String) {
                proxy.hideWaitDialog()
                proxy.showError(msg)
            }

            override fun resultData(data: BsGetBindInfoBean?, mark: Int?) {
                handleResult(data, mark)
            }

            fun handleResult(data: BsGetBindInfoBean?, type: Int?) {
                proxy.hideWaitDialog()
                proxy.resultBindInfo(data)


            }
        })
    }

    /**
     * 绑定倒计时
     */
    fun startCountdown() {
        disposeRequests()
        val trustTools = TrustTools<Any>()
        // Passes 120 to setCountdown. The returned disposable replaces the field, so
        // disposeRequests can stop the countdown before proxy.countdownFinished fires.
        disposable = trustTools.setCountdown(120, object : TrustTools.CountdownCallback {
            override fun onFinish() {
                proxy.countdownFinished()
            }


        })
    }

    /**
     * Disposing an already disposed Rx Disposable does nothing, so repeated calls are harmless
     * even though the field is kept.
     */
    fun disposeRequests() {
        if (disposable != null) {
            disposable!!.dispose()
        }
    }

    /**
     * Emits exactly one value per subscription and never calls onComplete, so the subscription
     * only ends through dispose or an error.
     */
    object DeviceStatusSource : ObservableOnSubscribe<Int> {
        override fun subscribe(emitter: ObservableEmitter<Int>) {
            val status = bleReadDeviceStatus()
            if (status != null) {
                emitter.onNext(status)
            } else {
                // A null reading is turned into -1 so the observer always receives an Int.
                emitter.onNext(-1)
            }
        }

    }


}
