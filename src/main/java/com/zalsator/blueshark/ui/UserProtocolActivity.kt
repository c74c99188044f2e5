/*
 * Shows either the privacy policy or the service agreement page in a WebView that is built at
 * runtime. initData2 reads the "type" extra and sets the title from it. It then creates and
 * configures the WebView, attaches its clients, and loads a URL made from the type and the build's
 * language. Back presses step through the WebView history before the activity finishes, and
 * onBeforeFinish tears down the WebView held in the webView field. The presenter is an empty
 * ProxyHolder subclass, and the BaseView display methods do nothing.
 */
package com.zalsator.blueshark.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.getBsColor
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.isInternational
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView
import com.veltanix.demo.basis.trust.utils.FileLogger

class UserProtocolActivity : TrustMVPActivtiy<BaseView, ProxyHolder<BaseView>>(),
    BaseView {

    companion object Launcher{
        /**
         * 启动
         * @param context Context 上下文对象
         * @param url String 链接
         */
        fun start(context:Context,url:String){
            val intent = Intent(context , UserProtocolActivity::class.java)
            // NEW_TASK is needed when context is not an Activity, such as an application or
            // service context, because startActivity fails from those without it.
            intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(BsConstants.URL_KEY,url)
            context.startActivity(intent)
        }
    }

    /**
     * After initData2 runs, this holds one of the two protocol constants; a missing or unknown
     * extra is replaced by the service agreement value.
     */
    private var protocolType:String?=null
    private var webView: WebView?=null
    private val TAG = UserProtocolActivity::class.java.simpleName

    /**
     * Any click routed here acts like the back key, so the page goes back in its history before
     * the screen closes.
     */
    override fun baseResultOnClick(v: View) {
          onBackPressed()
    }

    /**
     * The WebView is detached from its parent first, then stopped, its JavaScript turned off and
     * its history, view and children cleared; destroy comes last because the WebView must not be
     * used after it.
     */
    override fun onBeforeFinish() {
       webView?.run {
          val parent= this.parent
           if (parent!=null){
              (parent as ViewGroup).removeView(this)
           }
           stopLoading()
           settings?.run {
             javaScriptEnabled=false
           }
           clearHistory()
           clearView()
           removeAllViews()

           destroy()
       }
    }

    override fun onBackPressed() {
        when{
             // Goes back while the WebView has history; otherwise, and also while webView is still
             // null, the activity finishes.
             webView!=null && webView?.canGoBack() == true->{
                 webView?.goBack()
             }else -> {
             this@UserProtocolActivity.finish()
            }
        }
    }

    override fun showError(msg: String) {

    }

    override fun showToast(msg: String) {

    }

    override fun getLayoutId(): Int {
         return R.layout.activity_user_protocol
    }

    override fun showWaitDialog(message: String?, cancelable: Boolean, cancelListener: String?) {

    }

    override fun showMessage(msg: String?) {

    }

    override fun hideWaitDialog() {

    }
    @SuppressLint("SetJavaScriptEnabled")
    override fun initData2(bundle: Bundle?) {
        protocolType = this@UserProtocolActivity.intent.getStringExtra("type")

        val url: String
        // The page language: "en" in the international build, else "cn".
        var lan=if(isInternational()){
            "en"
        }else{
            "cn"
        }


        // Every value except the privacy policy type gives the service agreement, including a
        // missing extra. For example, a null type shows the service agreement title and sets
        // protocolType to that constant, which then goes into the URL.
        findViewById<TextView>(R.id.title_tx).text=when(protocolType==BsConstants.PROTOCOL_PRIVACY_POLICY){
              true->{
                  protocolType=BsConstants.PROTOCOL_PRIVACY_POLICY
                  getBsString(R.string.bsp_policy_title)
              } else ->{
                  protocolType=BsConstants.PROTOCOL_SERVICE_AGREEMENT
                  getBsString(R.string.bsu_service_agreement_title)
              }
        }

        // The WebView is built in code and added into user_protocol_linear_layout, so this
        // instance is the one that onBeforeFinish later detaches and destroys.
        webView= WebView(this)
        webView?.run {
            setBackgroundColor(getBsColor(R.color.color_111117))
            overScrollMode = View.OVER_SCROLL_NEVER
            setHorizontalScrollBarEnabled(true)
            getScrollIndicators()
            this@UserProtocolActivity.findViewById<LinearLayout>(R.id.user_protocol_linear_layout).addView(this)
        }

        //WebView加载web资源
        val setting=webView?.settings

        if(setting!=null){
            // JavaScript and DOM storage are on for the page's scripts. A wide view port with
            // overview mode fits the page to the screen, and zoom works by gesture with the
            // on-screen controls hidden.
            setting.run {
                javaScriptEnabled=true
                domStorageEnabled = true
                setSupportZoom(true)
                builtInZoomControls=true
                displayZoomControls=false
                useWideViewPort=true
                loadWithOverviewMode=true
                databaseEnabled=true
                allowFileAccess=true
                setAppCacheEnabled(true)
            }
        }

         // With base B and type T this gives "B/T/?lan=en" (international) or "B/T/?lan=cn".
         url = "${BsConstants.PROTOCOL_BASE_URL}/${protocolType}/?lan=$lan"

        webView?.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {

                // This when only picks the log message; every SSL error ends in cancel below, so
                // the page is not loaded.
                when(error?.primaryError){
                    SslError.SSL_DATE_INVALID->{
                        Log.d(TAG,"onReceivedSslError: SSL_DATE_INVALID")
                    }
                    SslError.SSL_EXPIRED->{
                        Log.d(TAG,"onReceivedSslError: SSL_EXPIRED")
                    }
                    SslError.SSL_IDMISMATCH->{
                        Log.d(TAG,"onReceivedSslError: SSL_IDMISMATCH")
                    }
                    SslError.SSL_INVALID->{
                        Log.d(TAG,"onReceivedSslError: SSL_INVALID")
                    }
                    SslError.SSL_NOTYETVALID->{
                        Log.d(TAG,"onReceivedSslError: SSL_NOTYETVALID")
                    }
                    SslError.SSL_UNTRUSTED->{
                        Log.d(TAG,"onReceivedSslError: SSL_UNTRUSTED")
                    }
                    else->{
                        Log.d(TAG ,"onReceivedSslError: SslError unknown")
                    }
                }
                handler?.cancel()

            }
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returning false keeps each link navigation inside this WebView.
                return false
            }
        }

        webView?.webChromeClient = object : WebChromeClient() {
                // Once the page reports its own title, it overwrites the title chosen from
                // protocolType.
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    findViewById<TextView>(R.id.title_tx).text=title
                }

                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    // At 100 the bar is hidden. Below 100 it is shown again if it was hidden and
                    // set to that value, so 40 shows the bar at 40.
                    if (newProgress == 100) {
                        findViewById<ProgressBar>(R.id.bsWebProgress).visibility = View.GONE //加载完网页进度条消失
                    } else {
                        if (findViewById<ProgressBar>(R.id.bsWebProgress).visibility == View.GONE) {
                            findViewById<ProgressBar>(R.id.bsWebProgress).visibility = View.VISIBLE //开始加载时候显示进度条
                        }
                        findViewById<ProgressBar>(R.id.bsWebProgress).progress = newProgress
                        //更新进度条

                    }
                    super.onProgressChanged(view, newProgress)
                }
            }

            // loadUrl runs only after both clients are set, so the first load already gets the SSL
            // and progress handling.
            baseSetOnClick(findViewById<ImageView>(R.id.title_back_btn))
            webView?.loadUrl(url)

            FileLogger.logDebugTagged(TAG, url)
    }

    override fun initViews() {

    }

    class UserProtocolActivityPresenter: ProxyHolder<BaseView>()

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun createPresenter(): ProxyHolder<BaseView> {
        return UserProtocolActivityPresenter()
    }
}
