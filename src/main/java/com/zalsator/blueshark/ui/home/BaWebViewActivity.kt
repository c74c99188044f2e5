/*
 * Shows a web page inside the app, with a title bar, a progress bar and back handling. initData2
 * reads the URL, title and source code from the launching Intent, builds the WebView in code and
 * hands it to setupWebView, which sets its options and clients and starts the load. While the page
 * loads, the client callbacks update the progress bar and the title text. The title-bar back
 * button and the system back key both go through goBack, which walks the WebView history before
 * finishing. onBeforeFinish detaches and destroys the WebView.
 */
package com.zalsator.blueshark.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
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
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView
import com.veltanix.demo.basis.trust.utils.FileLogger
import com.zalsator.blueshark.bsconfig.tool.config.REQUEST_CODE_BIND_VEHICLE_SEARCH
import com.zalsator.blueshark.bsconfig.tool.config.RESULT_CODE_BIND_VEHICLE_SEARCH

/**
 * Registered with ARouter under this path, so callers open it by route and pass the URL, title and
 * source as Intent extras.
 */
@Route(path = "/activity/BaWebViewActivity")
class  BaWebViewActivity: TrustMVPActivtiy<BaseView, ProxyHolder<BaseView>>(), BaseView {
    /**
     * Only assigned in initData2, so onBeforeFinish checks isInitialized before touching it.
     */
    private lateinit var webView: WebView
    /**
     * Holds the title from the Intent, which stays the fallback when a page reports no title of
     * its own.
     */
    var pageTitle: String? = null
        private set
    private val tag="BaWebViewActivity"
    private var canGoBack = true
    /**
     * Stays -1 when the launcher passes no source, and -1 never selects a result in goBack.
     */
    private var sourceCode =  -1
    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun showWaitDialog(text: String?, visibleCancel: Boolean, tag: String?) {
    }

    override fun hideWaitDialog() {
    }

    override fun showMessage(message: String?) {
    }

    override fun showToast(message: String) {
    }

    override fun showError(errormsg: String) {
    }

    override fun createPresenter(): ProxyHolder<BaseView> {
        return BaWebViewPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ba_web_view
    }

    override fun initViews() {

    }

    override fun initData2(savedInstanceState: Bundle?) {
        val pageUrl = intent.getStringExtra(BsConstants.webViewUrl)
        pageTitle = intent.getStringExtra(BsConstants.webViewTitle)
        sourceCode = intent.getIntExtra(BsConstants.webViewSource,-1)
        // Shows the caller's title at once, before any page has loaded; onReceivedTitle later
        // replaces it.
        findViewById<TextView>(R.id.title_tx).text=pageTitle
        // The WebView is built with this activity, whose window its popups (select lists, JavaScript
        // dialogs) need, and is added to linearWebContent in code rather than declared in the layout.
        webView = WebView(this)
        webView.setBackgroundColor(getColor(R.color.color_111117))
        webView.overScrollMode = WebView.OVER_SCROLL_NEVER
        webView.isHorizontalScrollBarEnabled = true
        findViewById<LinearLayout>(R.id.linearWebContent).addView(webView)
        setupWebView(webView, pageUrl)
        baseSetOnClick(findViewById<View>(R.id.title_back_btn))
    }

    /**
     * Receives clicks on the title-bar back button, which initData2 registers through
     * baseSetOnClick.
     */
    override fun baseResultOnClick(v:View) {
       goBack()
    }
    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView(webView: WebView, url: String?) {
        // JavaScript 启用
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true

        // 缓存配置
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT

        // 启用缩放
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false // 隐藏内置缩放控件，使用手势缩放

        // 加载优化
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true

         // 启用数据库
        webView.settings.databaseEnabled = true

        // 允许文件访问
        webView.settings.allowFileAccess = true

        // 启用应用缓存
        webView.settings.setAppCacheEnabled(true)

        // WebViewClient：处理加载事件和错误
        webView.webViewClient = object : WebViewClient() {
            // Loads each navigated URL in this same WebView and returns true, so links never leave
            // for an outside browser.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                // 拦截内部链接在 WebView 中打开
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                FileLogger.logDebugTagged("FragmentShopping","onPageFinished $url");
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                FileLogger.logDebugTagged("FragmentShopping","onReceivedError");
                // 处理网页加载错误
                super.onReceivedError(view, request, error)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                FileLogger.logDebugTagged("FragmentShopping","onPageStarted  $url");
                super.onPageStarted(view, url, favicon)
            }

            // Names the certificate error for the log and then cancels, so a page with any
            // certificate error does not load; a null error logs as unknown.
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // 记录证书错误类型
                val errorTypeString = when (error?.primaryError) {
                    SslError.SSL_EXPIRED -> {
                        "SSL_EXPIRED"
                    }
                    SslError.SSL_IDMISMATCH -> {
                        "SSL_IDMISMATCH"
                    }
                    SslError.SSL_DATE_INVALID -> {
                        "SSL_DATE_INVALID"
                    }
                    SslError.SSL_INVALID -> {
                        "SSL_INVALID"
                    }
                    SslError.SSL_UNTRUSTED -> {
                        "SSL_UNTRUSTED"
                    }
                    SslError.SSL_NOTYETVALID -> {
                        "SSL_NOTYETVALID"
                    }
                    else -> {
                        "SslError unknown"
                    }
                }

                Log.d(tag , "onReceivedSslError: $errorTypeString")
                handler?.cancel()
            }
        }

        // WebChromeClient：处理进度和标题
        webView.webChromeClient = object : WebChromeClient() {
            // At 100 the bar is hidden; any lower value shows it again if hidden and sets it, so a
            // new load after a finished one brings the bar back, for example 40 makes it visible
            // at 40.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // 加载进度
                if (newProgress == 100) {
                    findViewById<ProgressBar>(R.id.bsWebProgress).visibility = View.GONE
                } else {
                    if (findViewById<ProgressBar>(R.id.bsWebProgress).visibility == View.GONE) {
                        findViewById<ProgressBar>(R.id.bsWebProgress).visibility = View.VISIBLE
                    }
                    findViewById<ProgressBar>(R.id.bsWebProgress).progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                // 接收页面标题
                super.onReceivedTitle(view, title)
                // A null title keeps the Intent title, so the bar never goes blank from a missing
                // page title.
                findViewById<TextView>(R.id.title_tx)?.text = title?:pageTitle
            }
        }
        webView.loadUrl(url)
    }

    override fun onBackPressed() {
        goBack()
    }

    /**
     * Steps back through the page history first; the activity finishes only once there is nowhere
     * left to go back to.
     */
    private fun goBack() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            // A result is set only when the activity was opened with the bind-vehicle-search
            // request code; any other source, such as the default -1, finishes without setting
            // one.
            var r :Int? = null
            if(sourceCode == REQUEST_CODE_BIND_VEHICLE_SEARCH){
                r = RESULT_CODE_BIND_VEHICLE_SEARCH
            }
            r?.let {
                setResult(it)
            }
            finish()
        }
    }
    /**
     * Goes back one page on back-key release when history exists, and returns false so the key
     * event is not reported as consumed.
     */
    private val keyListener = View.OnKeyListener { v, keyCode, event ->
        if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK&& webView.canGoBack()) {
            canGoBack = webView.canGoBack()
            FileLogger.logDebugTagged(tag,"返回一次")
            webView.goBack()
        }
        false
    }

    /**
     * Detaches the WebView from its parent before stopping and destroying it, so the layout never
     * holds a destroyed view.
     */
    override fun onBeforeFinish() {
        if (!this::webView.isInitialized) return

        val parent: ViewParent? = webView.parent

        if (parent != null) {
            (parent as ViewGroup).removeView(webView)
        }

        // Stops loading and turns off JavaScript before clearing history and views, so no script
        // or load runs while the WebView is torn down.
        webView.stopLoading()
        webView.settings?.javaScriptEnabled = false
        webView.clearHistory()
        webView.clearView()
        webView.removeAllViews()
        webView.destroy()
    }
   }
