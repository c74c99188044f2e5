package com.zalsator.blueshark.bsconfig.tool.config

import android.app.Activity
import com.veltanix.demo.basis.base.BaseFragment
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.updateapp.ApkUpdater
import com.veltanix.demo.basis.updateapp.Progress
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.bsconfig.tool.view.dialog.TrustBasePopuwindow
import com.zalsator.blueshark.bsconfig.tool.view.dialog.UpdateDialogBinder
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.jetpack.ViewModelHolder
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsAppVersionInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.zalsator.blueshark.bsconfig.db.bean.DbUserLoginStatusBean
import com.zalsator.blueshark.ui.main.FragmentMyCar
import java.io.File
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

/** The home screen's vehicle panel while it is alive, else null. */
val fragmentMyCar: FragmentMyCar?
    get() = BaseFragment.getFragmentMap()[FragmentMyCar::class.java.canonicalName] as FragmentMyCar?

/** The version the update popup offers, kept for the download its "update" button starts. */
private var offeredVersion: BsAppVersionInfoBean.DataBean? = null

/** True when [offered] ("1.2.10") is a later version than [current] ("1.2.9"), compared number by number. */
fun isNewerVersion(offered: String?, current: String?): Boolean {
    val a = offered?.split(".")?.map { it.trim().toIntOrNull() ?: 0 } ?: return false
    val b = current?.split(".")?.map { it.trim().toIntOrNull() ?: 0 } ?: emptyList()
    for (i in 0 until maxOf(a.size, b.size)) {
        val x = a.getOrElse(i) { 0 }
        val y = b.getOrElse(i) { 0 }
        if (x != y) return x > y
    }
    return false
}

/**
 * Offers the server's app version when it is newer than the installed one: its number, release
 * notes, "update" and "later". [callbacks] hears the button (true: later) with the popup.
 */
fun appVersionUpdate(activity: Activity, bean: BsAppVersionInfoBean, callbacks: DialogHelper.DialogCallbacks) {
    val info = bean.data ?: return
    val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
    if (!isNewerVersion(info.version, installed)) return
    offeredVersion = info
    val popup: Ref.ObjectRef<BasePopupWindow?> = Ref.ObjectRef()
    popup.element = TrustBasePopuwindow.createPopup(activity, R.layout.popupwindow_update_version,
        UpdateDialogBinder(getBsString(R.string.app_update_title, info.version), info.content,
            getBsString(R.string.app_update_btn), popup, object : DialogHelper.DialogCallbacks.ConfirmClickListener {
                override fun onClickListener(isBtn1: Boolean) {
                    callbacks.onClickListener(isBtn1, popup.element!!)
                }
            }, getBsString(R.string.app_update_later)))
    // A forced update cannot be put off with the back key.
    popup.element!!.setBackPressEnable(info.force == 0)
    popup.element!!.showPopupWindow()
}

/** Downloads the offered version's package and hands it to the system installer; [popup] is closed. */
fun downLoad(activity: Activity, popup: BasePopupWindow) {
    popup.dismiss()
    val url = offeredVersion?.url ?: return
    showBsToast(getBsString(R.string.app_update_downloading))
    ApkUpdater(activity, url, object : Progress {
        override fun errorDownLoad(t: Exception) {
            showBsToast(getBsString(R.string.app_update_failed))
        }

        override fun loadingDownLoad(maxLength: Int, progress: Int) {}

        override fun loadingSuccess(file: File) {
            ApkUpdater.installApk(activity, file)
        }
    }).startDownload()
}

/**
 * A guest sees the demo user and its vehicles: both are fetched with the demo token and stored as
 * the demo row, then the home's views reload the user. A failure is shown as the server put it.
 */
fun loadDemoUser() {
    BsHttpModel().getCarInfo(hashMapOf("isUseDemoToken" to true), object : ResultCallback<BsGetCarInfoBean> {
        override fun resultData(bean: BsGetCarInfoBean?, pos: Int?) {
            ViewModelHolder.mUserViewModel.setUserId(BsConstants.userId.toString())
        }

        override fun resultError(msg: String) {
            showBsToast(msg)
        }
    })
}

/** The user the home shows: the logged-in one, or for a guest the demo one. */
fun homeUser(user: DbUserLoginStatusBean?): DbUserLoginStatusBean? =
    user ?: if (isDemoStatus()) authentication.findDemoUser() else null
