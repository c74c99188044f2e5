/*
 * Runs a file-transfer screen that pushes the upgrade packages listed in the launching intent to a
 * socket server through UpgradeClient and shows per-file progress. initViews reads and checks the
 * IP, port and JSON file list, then startTransfer launches a coroutine that calls sendFiles and
 * finishSend in turn and switches the screen to success or failure. sendFiles reports progress
 * through updateProgress, which posts to the UI thread. Leaving goes through onBackPressed or the
 * failure popup; both set backPressed, onBeforeFinish moves the client into closingClient, and
 * onStop then exits upgrade mode if needed and disconnects on a background thread.
 */
package com.zalsator.blueshark.ui.home.user.cars

import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fennovo.libsharkwifiupgrade.ProgressListener
import com.fennovo.libsharkwifiupgrade.UpgradeClient
import com.fennovo.libsharkwifiupgrade.Utils
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.ToastUtil
import com.zalsator.blueshark.bsconfig.tool.config.GPPopup
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.writeLogd
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.bsconfig.tool.view.progress.CornerProgressBar
import com.zalsator.rxdownload.bean.TransferVersionBean
import com.zalsator.wifilib.WifiConnector
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView
import java.io.File
import java.net.SocketException
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import razerdp.basepopup.BasePopupWindow

/**
 * Description：升级相关
 */
@Route(path = "/activity/TransferFileActivity")
class TransferFileActivity : TrustMVPActivtiy<BaseView, ProxyHolder<BaseView>>(),
    BaseView {
    /**需要的文件集合*/
    private var fileList: ArrayList<TransferVersionBean> = ArrayList()

    /**socket监听端口*/
    private var socketPort: String? = null

    /**socket服务器IP*/
    private var socketIp: String? = null

    /**wifi客户端*/
    private var socketClient: UpgradeClient? = null
    /**退出时待关闭的客户端*/
    private var closingClient: UpgradeClient? = null
    /**更新说明*/
    private var updateContent = ""
    //传输完成跳转首页
    private var transferFinished = false
    //----------------传输文件----------------------
    /**正在使用的异步任务Job*/
    private var mUseJob: Job? = Job()
    /**发送进度-成功个数*/
    private var sentCount = 0
    /**返回事件点击*/
    private var backPressed = false
    /**是否传输成功*/
    private var transferSuccess = false
    /**获取类名*/
    private val tag = TransferFileActivity::class.java.simpleName

    override fun initData2(savedInstanceState: Bundle?) {
        //标题
        findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.transferring)
        //标题返回键
        findViewById<ImageView>(R.id.title_back_btn).visibility = View.GONE
        //点击事件
        setOnClick(findViewById<TextView>(R.id.tvTransferCancel))

        //--------------------------socket耗时任务--------------------
        val policy:StrictMode.ThreadPolicy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        // With a permit-all thread policy, StrictMode does not flag disk or network calls made on
        // the main thread while this screen is open.
        StrictMode.setThreadPolicy(policy)

    }

    override fun initViews() {
        socketIp = intent.getStringExtra("otaUpgradeSocketIp")
        socketPort = intent.getStringExtra("otaUpgradeSocketPort")
        // A missing extra becomes an empty string, so Gson is only called when there is text to
        // parse and fileList otherwise stays the empty list it was created with.
        val jsonList = intent.getStringExtra("otaUpgradeFileList") ?: ""
        if (jsonList.isNotEmpty()) {
            val gson = Gson()
            // An anonymous TypeToken subclass keeps the generic ArrayList<TransferVersionBean>
            // type, so Gson builds beans rather than maps.
            val typeToken = object : TypeToken<ArrayList<TransferVersionBean>>() {}.type
            fileList = gson.fromJson(jsonList, typeToken)
        }
        updateContent = intent.getStringExtra("otaUpgradeUpdateContent") ?: ""

        // The transfer needs all three values, so any one missing shows a toast and closes the
        // screen without connecting.
        if (socketIp.isNullOrEmpty() || socketPort.isNullOrEmpty() || fileList.isNullOrEmpty()) {
            ToastUtil.getInstance()
                .showToast(getBsString(R.string.transfer_file_data_exception))
            //数据异常，提示并退出
            finish()
            return
        }

        if (updateContent.isEmpty()) {
            findViewById<TextView>(R.id.tvTransferUpdateContent).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvTransferUpdateContent).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTransferUpdateContent).text = updateContent
        }
        // Runs only after the checks above have passed, so startTransfer can assume a non-empty
        // fileList.
        startTransfer()
    }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.tvTransferCancel -> onBackPressed()
        }
    }

    /**
     * 构建socket链接
     */
    private fun startTransfer() {
        socketClient = UpgradeClient()
        //---------------------------------传输文件为最新版本的升级包---------------------------------
        if (socketIp.isNullOrEmpty() || null == socketPort || socketPort!!.length != 4) {
            ToastUtil.getInstance()
                .showToast(getBsString(R.string.transfer_file_path_error))
            return
        }
        // The scope has mUseJob as its parent and no dispatcher, so the blocking socket work runs
        // on a background thread rather than the UI thread. Cancelling mUseJob in cancelJob stops
        // the loop in sendFiles before its next file.
        CoroutineScope(mUseJob!!).launch {
            val flag = sendFiles { fileName, progress ->
                updateProgress(fileName, progress)
            }
            if (flag) {
                // Gives a short pause after the last file before the exit command is sent in
                // finishSend.
                delay(300)
                if (finishSend()) {
                    showSuccess()
                } else {
                    showFailure()
                }
            } else {
                showFailure()
            }
            cancelJob()
        }
    }

    private fun cancelJob() {
        // Only an active job is cancelled and cleared. The transfer coroutine calls this on itself
        // as its final step, so nothing runs after it.
        mUseJob?.let {
            if (it.isActive) {
                it.cancel()
                mUseJob = null
            }
        }
    }

    /**
     * 使用协程传输文件
     */
    private suspend fun sendFiles(
        reportProgress: (String?, Int) -> Unit
    ): Boolean = suspendCoroutine { continuation ->
        try {
            val client = socketClient
            // Iterates over a copy, so clearing fileList in onBeforeFinish does not disturb the
            // loop. The count check in finishSend still uses the live list.
            val files = ArrayList(fileList)
            // A port that is not numeric makes toInt throw, and the catch below turns that into a
            // false result.
            client?.setAddress(socketIp, socketPort?.toInt() ?: 1234)
            writeLogd(tag, "client send start result:" + client?.enterUpgradeMode())
            for (index in files.indices) {
                // Cancellation is checked only between files, so a file already being sent runs to
                // the end of its upgrade call.
                if (continuation.context[Job]?.isActive == false) {
                    continuation.resume(false)
                    return@suspendCoroutine
                }
                val versionBean = files[index]
                // A bean with no path is skipped without being counted, so finishSend will later
                // report failure.
                val filePath = versionBean.filePath ?: continue
                val md5 = versionBean.md5
                // A missing file or an empty md5 ends the whole transfer at once with false. A
                // file that is sent but returns a result other than true is only left uncounted,
                // and the loop moves on.
                if (File(filePath).exists() && !md5.isNullOrEmpty()) {
                    val result = client?.upgrade(
                        0,
                        File(filePath), object : ProgressListener {
                            override fun onProgress(file: File?, progress: Int) {
                                Log.d(tag, "transfer progress:$progress")
                                // The progress callback is passed the bean's name, not the File,
                                // so the label shows the package name.
                                reportProgress.invoke(versionBean.name, progress)
                            }
                        }, md5
                    )
                    Utils.log("client send file index: $index result: $result")
                    Log.d(tag, "result:$result")
                    if (result == true) {
                        sentCount++
                    }
                } else {
                    Log.d(tag, "文件(${versionBean.filePath})不存在，请重新下载后再试")
                    continuation.resume(false)
                    return@suspendCoroutine
                }

            }
            continuation.resume(true)
        } catch (e: Exception) {
            e.printStackTrace()
            continuation.resume(false)
        }
    }

    /**
     * 更新进度+状态
     */
    private fun updateProgress(name: String?, progress: Int) {
        // This is called from the transfer thread, so every view change is posted to the UI
        // thread.
        runOnUiThread {
            findViewById<TextView>(R.id.tvTransferFileName).visibility =
                if (name.isNullOrEmpty()) View.GONE else View.VISIBLE
            // A progress of 0 hides both the percentage text and the bar, so they appear with the
            // first positive callback.
            findViewById<TextView>(R.id.tvTransferFileProgress).visibility =
                if (progress > 0) View.VISIBLE else View.GONE
            findViewById<CornerProgressBar>(R.id.progressTransfer).visibility =
                if (progress > 0) View.VISIBLE else View.GONE

            findViewById<TextView>(R.id.tvTransferFileName).text =
                java.lang.String.format(
                    Locale.CHINA,
                    getString(R.string.transfer_file_title),
                    name
                )
            findViewById<TextView>(R.id.tvTransferFileProgress).text =
                java.lang.String.format(
                    Locale.CHINA,
                    getString(R.string.transfer_file_progress),
                    "$progress"+"%"
                )
            findViewById<CornerProgressBar>(R.id.progressTransfer).setProgress(progress)
        }
    }

    /**
     * 完成指令
     */
    private suspend fun finishSend(): Boolean = suspendCoroutine { continuation ->
        try {
            writeLogd(tag, "socket success send file count :$sentCount/${fileList.size}")
            // The transfer counts as successful only if every listed file was sent. For example,
            // with 3 files and 2 sent, the exit command is not sent here, and the result is false.
            if (sentCount == fileList.size) {
                writeLogd(tag, "client send end result:" + socketClient?.exitUpgradeMode())
                // Once this is true, onStop skips its own exit command, because it has already
                // been sent here.
                transferSuccess = true
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Resuming in finally means an exception from exitUpgradeMode still completes the
            // call, with whatever transferSuccess holds at that point.
            continuation.resume(transferSuccess)
        }
    }

    /**
     * 成功状态
     */
    private fun showSuccess() {
        runOnUiThread {
            // This flag turns the relabelled cancel button into a way back to the main home screen
            // in onBackPressed.
            transferFinished = true
            findViewById<TextView>(R.id.title_tx).text =
                getBsString(R.string.transfer_success)
            findViewById<TextView>(R.id.tvTransferFileName).visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.tvTransferFileName).text =
                getBsString(R.string.transfer_file_success)
            findViewById<TextView>(R.id.tvTransferFileProgress).text =
                getBsString(R.string.transfer_file_success_tip)
            findViewById<CornerProgressBar>(R.id.progressTransfer).visibility =
                View.GONE

            findViewById<TextView>(R.id.tvTransferCancel).text =
                getBsString(R.string.transfer_file_back_home)
            findViewById<TextView>(R.id.tvTransferCancel).background = ContextCompat.getDrawable(this,R.drawable.blue_236bed_9_bg)
        }
    }

    /**
     * 失败状态
     */
    private fun showFailure() {
        runOnUiThread {
            // No popup is shown if the activity is already finishing.
            if (!isFinishing) {
                GPPopup.show(
                    content = getBsString(R.string.transfer_file_failed),
                    negativeText = getBsString(R.string.i_understand),callback = object : DialogHelper.DialogCallbacks.PopupClickListener {
                        override fun onClickListener(view: BasePopupWindow) {
                            if (!isFinishing) {
                                //取消wifi链接
                                runOnUiThread {
                                    showWaitDialog(cancelable = true)
                                    // Setting backPressed before finish lets onStop exit upgrade
                                    // mode and close the socket client.
                                    backPressed = true
                                    WifiConnector.getInstance().disconnect {
                                        showBsToast("wifi disconnect: $it")
                                        hideWaitDialog()
                                        // The screen closes only if the Wi-Fi disconnect succeeds.
                                        // Otherwise a toast is shown and the user stays on this
                                        // screen.
                                        if (it) {
                                            finish()
                                        } else {
                                            showBsToast("Wifi disconnected failed")
                                        }
                                    }
                                }
                            }

                        }
                    })
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_transfer_file
    }

    override fun createPresenter(): ProxyHolder<BaseView> {
        return object : ProxyHolder<BaseView>() {

        }
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
    }

    override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {

    }

    override fun hideWaitDialog() {

    }

    override fun showError(msg: String) {
    }

    override fun showToast(msg: String) {
    }

    override fun showMessage(msg: String?) {
    }

    /**
     * This is reached through the cancel button, because the hardware back key is consumed in
     * dispatchKeyEvent.
     */
    override fun onBackPressed() {
        //点击返回
        backPressed = true
        // Only after a successful transfer does leaving also open the main home screen and drop
        // the Wi-Fi link. Otherwise the screen simply finishes.
        if (transferFinished) {
            //成功后返回首页
            ArouterManager.navigateToMainHome(true)
            //取消wifi链接
            WifiConnector.getInstance().disconnect {
                showBsToast("wifi disconnect: $it")
            }
        }
        finish()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        //屏蔽点击返回按钮
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes every back key event, both down and up, so the system back
            // action never reaches onBackPressed.
            true
        } else super.dispatchKeyEvent(event)
    }

    override fun onStop() {
        super.onStop()
        if (backPressed) {
            // If onBeforeFinish has already run, socketClient is null and the client saved in
            // closingClient is used instead.
            val client = socketClient ?: closingClient
            // The exit and disconnect calls run on a new thread, so the socket work happens off
            // the UI thread.
            thread {
                try {
                    // Exit upgrade mode is sent only when the transfer did not succeed, because
                    // finishSend already sent it on success.
                    if (!transferSuccess) {
                        writeLogd(tag, "client send end result:" + client?.exitUpgradeMode())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Runs in finally, so the client is disconnected even if exitUpgradeMode
                    // throws.
                    writeLogd(tag, "mSocketClient socket close: " + client?.disconnect())
                }
            }
        }
    }

    override fun onBeforeFinish() {
        // Cancels the transfer job so the sendFiles loop stops at its next file check.
        cancelJob()
        if (!fileList.isNullOrEmpty()) {
            fileList.clear()
        }
        // The client is kept in closingClient rather than dropped, so onStop can still exit
        // upgrade mode and disconnect it after socketClient is cleared.
        closingClient = socketClient
        socketClient = null
    }
}
