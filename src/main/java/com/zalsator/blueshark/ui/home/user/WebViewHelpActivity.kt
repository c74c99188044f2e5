/*
 * Hosts a help-center page in a WebView built in code and offers three contact routes: an online
 * chat through a customer-service SDK, a phone call, and an e-mail notice. initData2 creates the
 * WebView, adds it to the layout container, configures it and loads the URL picked by
 * isInternational(), then reveals the matching help group and registers the clicks that
 * baseResultOnClick dispatches. The WebView's history is shared by the title back button, the
 * system back key and unmatched clicks, all through goBack. Phone numbers pass through the
 * CALL_PHONE-annotated cnMethread before a delayed confirmation dialog can start an ACTION_CALL
 * intent, and onBeforeFinish detaches and destroys the WebView.
 */
package com.zalsator.blueshark.ui.home.user

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.dn.tim.lib_permission.annotation.Permission
import com.dn.tim.lib_permission.annotation.PermissionCanceled
import com.dn.tim.lib_permission.annotation.PermissionDenied
import com.moor.imkf.requesturl.RequestUrl
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getGPPopup
import com.zalsator.blueshark.bsconfig.tool.config.isInternational
import com.zalsator.blueshark.bsconfig.tool.config.showToSystemPerssionDialog
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView
import com.veltanix.demo.basis.trust.TrustTools
import com.veltanix.demo.basis.trust.utils.FileLogger


@Route(path = "/activity/WebViewHelpActivity")
class WebViewHelpActivity : TrustMVPActivtiy<BaseView, ProxyHolder<BaseView>>(), BaseView {
    /**
     * Fallback heading, set in initData2 and shown by onReceivedTitle when the page reports a null
     * title.
     */
    private var title: String? = null

    /**
     * Created in initData2 rather than inflated, so it is null before then and every use goes
     * through a safe call.
     */
    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    private fun WebView.configWebView(url: String?) {
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT                       //实现webView缓存
            //支持缩放，默认为true。
            setSupportZoom(true)
            //是否使用其内置的缩放机制，要求setSupportZoom(boolean)设为true，这是前提
            builtInZoomControls = true
            //默认true。 它确定WebView是否应该使用辅助的，增强的UI控件来进行缩放
            displayZoomControls = false
            //此设置配置页面尺寸，在加载页面的时候
            useWideViewPort = true
            //此设置组合WebVew和屏幕大小的屏幕概述模式
            loadWithOverviewMode = true
            databaseEnabled = true
            allowFileAccess = true                          //启用webView访问文件数据
            setAppCacheEnabled(true)                     //实现webView缓存，这个是obsolete，可以查看cacheMode替代
        }

        webViewClient = object : WebViewClient() {

            // Loading the URL here and returning true keeps every link inside this WebView instead
            // of letting the system pick another app.
            override fun shouldOverrideUrlLoading(webview: WebView, url: String?): Boolean {
                webview.loadUrl(url)
                return true
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Only logs; the super call keeps the default error handling.
                FileLogger.logDebugTagged("FragmentShopping", "onReceivedError")
                super.onReceivedError(view, request, error)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                FileLogger.logDebugTagged("FragmentShopping", "onPageStarted  $url")
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                FileLogger.logDebugTagged("FragmentShopping", "onPageFinished $url")
                super.onPageFinished(view, url)
            }


            // Logs the error type and cancels the request
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // A null error has a null primaryError and falls to the else branch, so the log
                // still gets a label.
                val errorTypeString = when (error?.primaryError) {
                    SslError.SSL_NOTYETVALID      -> "SSL_NOTYETVALID"

                    SslError.SSL_EXPIRED          -> "SSL_EXPIRED"

                    SslError.SSL_IDMISMATCH       -> "SSL_IDMISMATCH"

                    SslError.SSL_DATE_INVALID     -> "SSL_DATE_INVALID"

                    SslError.SSL_UNTRUSTED        -> "SSL_UNTRUSTED"

                    SslError.SSL_INVALID          -> "SSL_INVALID"

                    else                          -> "SslError unknown"
                }
                Log.d("WebViewHelpActivity", "onReceivedSslError: $errorTypeString")
                // Cancelling stops the load of the resource whose certificate failed; a null
                // handler leaves nothing to cancel.
                handler?.cancel()
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Looked up on every callback. At 30 the bar is shown if a previous load hid it
                // and set to 30; at 100 it is hidden, so the next navigation shows it again from
                // its first update.
                val bsWebProgress = findViewById<ProgressBar>(R.id.bsWebProgress)
                if (newProgress == 100) {
                    bsWebProgress.visibility = View.GONE
                } else {
                    if (bsWebProgress.visibility == View.GONE)
                        bsWebProgress.visibility = View.VISIBLE
                    bsWebProgress.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                findViewById<TextView>(R.id.title_tx)?.run {
                    // The page title wins; a null one falls back to the help-center string, and a
                    // layout without title_tx is skipped by the safe call.
                    text = title ?: this@WebViewHelpActivity.title
                }
            }
        }
        // Runs last so both clients are installed before the first callback.
        loadUrl(url)
    }

    @Permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    private fun initSdk() {
        val kfSdk = com.m7.imkfsdk.KfStartHelper(this)
        // The request base is set before initSdkChat so it is already in place when the chat
        // starts.
        RequestUrl.setRequestBasic(RequestUrl.ALIYUN_REQUEST)
        kfSdk.initSdkChat("YOUR_ACCESS_ID", "Guest", "10010")
    }

    // Shows the e-mail notice (international) or a call confirmation after a short delay
    private fun showContactDialog(phoneNum: String) {
        // Waits 50 ms before building the dialog.
        TrustTools<Any>().setCountdown(50L,
            object : TrustTools.CountdownCallback {
                override fun onFinish() {

                    // Both vars are assigned in each branch of the if that yields titleRes:
                    // international gets the e-mail title, message and confirm button; otherwise
                    // the call title, a message formatted with the number, and a call button.
                    var confirmRes: Int
                    var dialogMsg: String
                    val titleRes: Int = if (isInternational()) {
                        dialogMsg = getBsString(R.string.service_email_msg)
                        confirmRes = R.string.confirm
                        R.string.service_email
                    } else {
                        dialogMsg = getBsString(R.string.is_call_phone, phoneNum)
                        confirmRes = R.string.call
                        R.string.call_phone
                    }
                    getGPPopup().showConfirmDialog(getString(titleRes), dialogMsg,
                        getString(R.string.cancel),
                        getString(confirmRes),
                        object : DialogHelper.DialogCallbacks.DialogClickListener {
                            // Dials only when not international and isBtn1 is false; in
                            // international mode no button does anything more here.
                            override fun onClickListener(isBtn1: Boolean) {
                                if (!isInternational() && !isBtn1) {
                                    dialPhone(phoneNum)
                                }
                            }
                        })
                }

            })
    }

    // Runs once CALL_PHONE has been granted
    @Permission(Manifest.permission.CALL_PHONE)
    private fun cnMethread(data: String) {
        // Reached only from the phone list, so a call confirmation always goes through this
        // annotated method first.
        showContactDialog(data)
    }


    /**
     * ACTION_CALL places the call directly and needs CALL_PHONE at runtime; for "123" the data is
     * "tel:123".
     */
    fun dialPhone(phoneNum: String) {
        val dialIntent = Intent(Intent.ACTION_CALL)
        dialIntent.data = Uri.parse("tel:$phoneNum")
        startActivity(dialIntent)
    }

    override fun initData2(savedInstanceState: Bundle?) {
        title = getBsString(R.string.help_center_tx)
        webView = WebView(application).apply {
            setBackgroundColor(getColor(R.color.color_111117))
            overScrollMode = View.OVER_SCROLL_NEVER
            isHorizontalScrollBarEnabled = true
        }
        // Attached before configWebView so the page loads into a view already in the hierarchy.
        findViewById<LinearLayout>(R.id.linearWebContent).addView(webView)
        // The same isInternational() check picks both the URL and the visible help group below.
        webView?.configWebView(if (isInternational()) BsConstants.HELP_URL_INTERNATIONAL else BsConstants.HELP_URL_CN)
        if (isInternational()) {
            findViewById<View>(R.id.groupEnHelpCenter).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.groupCnHelpCenter).visibility = View.VISIBLE
        }
        // These are the four views matched by id in baseResultOnClick.
        setOnClickListeners(
            findViewById(R.id.title_back_btn),
            findViewById(R.id.viewHelpServiceOnline),
            findViewById(R.id.viewHelpServicePhone),
            findViewById(R.id.viewHelpCenterEmail)
        )
    }


    @Throws(NoSuchMethodException::class)
    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.viewHelpCenterEmail   -> {
                // Passes no number; only the non-international message and dialPhone use one.
                showContactDialog("")
            }
            R.id.viewHelpServiceOnline -> {
                initSdk()
            }
            R.id.viewHelpServicePhone  -> {
                // Picking an entry routes through cnMethread so its permission annotation applies
                // before the dialog.
                getGPPopup().showListDialog(arrayListOf("000-00000000"),
                    object : DialogHelper.ListDialogCallbacks.ItemSelectedCallback {
                        override fun onItemSelected(data: String) {
                            cnMethread(data)
                        }
                    },
                    getString(R.string.please_call_phone_title_tx), currentActivity)
            }
            R.id.title_back_btn        -> {
                goBack()
            }
            else                       -> {
                // Any other id navigates back as well.
                goBack()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_help_web_view

    /**
     * Anonymous presenter with no overrides; none of this activity's logic uses it.
     */
    override fun createPresenter(): ProxyHolder<BaseView> = object : ProxyHolder<BaseView>() {}

    override fun onBackPressed() {
        goBack()
    }


    /**
     * Pops WebView history first: after following two links, two presses step back through them
     * and a third finishes the activity.
     */
    private fun goBack() {
        if (webView!=null && webView!!.canGoBack()) {
            webView?.goBack()
        } else {
            finish()
        }
    }

    override fun initViews() {

    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * The WebView is removed from its parent before it is stopped, cleared and destroyed, so
     * destroy is called on a detached view.
     */
    override fun onBeforeFinish() {
        val parent = webView?.parent
        if (parent != null) {
            // The smart cast lets removeView be called on the parent.
            parent as ViewGroup
            parent.removeView(webView)
        }
        webView?.stopLoading()
        val settings = webView?.settings
        settings?.setJavaScriptEnabled(false)
        webView?.clearHistory()
        webView?.removeAllViews()
        webView?.destroy()
    }

    @PermissionCanceled
    private fun cancecl() {

    }

    @PermissionDenied
    private fun denied() {
        // The !! throws if currentActivity is null.
        showToSystemPerssionDialog(currentActivity!!)
    }

    /**
     * The BaseView callbacks below are empty, so presenter messages, toasts and errors are not
     * shown by this screen.
     */
    override fun showWaitDialog(msg: String?, cancelable: Boolean, extra: String?) {

    }

    override fun showMessage(msg: String?) {

    }

    override fun hideWaitDialog() {

    }

    override fun showToast(msg: String) {
    }

    override fun showError(msg: String) {
    }
}
