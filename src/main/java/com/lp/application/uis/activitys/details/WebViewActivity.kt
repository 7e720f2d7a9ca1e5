/*
 * Shows server content or web pages on one screen, choosing what to show from the "from" extra of
 * the launching intent. business() reads the "id" and "from" extras, gets the WebViewModel, sets
 * up the WebView, and then calls initView(). initView() sets the toolbar title and picks one
 * loader. Loaders either load an address directly or observe LiveData from the view model; they
 * render the data only when the response code is 1 and the data is not null. A progress bar
 * follows page loading, and onDestroy clears and destroys the WebView.
 */
package com.lp.application.uis.activitys.details

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.lp.application.R
import com.lp.application.base.MyBaseActivity
import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.RichTextBean
import com.lp.application.utils.ToastUtils
import com.lp.application.vm.WebViewModel

//webview公用页面
class WebViewActivity : MyBaseActivity() {
    /**
     * Stays null until business() assigns it; loaders use safe calls, so nothing is requested
     * while it is null.
     */
    private var webViewModel: WebViewModel? = null
    /**
     * Holds the "id" extra: a record id for the article and case loaders, but the address itself
     * for the "service" case.
     */
    private var id_2: String = ""
    private var from: String = ""
    override fun business() {
        try {
            // The !! throws when either extra is missing, and the catch below then finishes the
            // activity, so both extras are required.
            id_2 = intent.getStringExtra("id")!!
            from = intent.getStringExtra("from")!!
            webViewModel = ViewModelProvider(this).get(WebViewModel::class.java)
            // Runs before initView so the clients and settings are in place before any loader
            // starts a page load.
            initWebView()
            initView()
        } catch (e: Exception) {
            finish()
        }

    }

    private fun initWebView() {
        val webSettings = findViewById<WebView>(R.id.webview).settings
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        findViewById<WebView>(R.id.webview).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The reported progress goes from 0 to 100 and is copied straight into the bar.
                findViewById<ProgressBar>(R.id.pb).progress = newProgress
            }
        }


        findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                val pb: ProgressBar = findViewById(R.id.pb)
                // The bar is shown when each page starts and hidden again in onPageFinished, so it
                // is visible only while a page loads.
                pb.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val pb: ProgressBar = findViewById(R.id.pb)
                pb.visibility = View.GONE
            }
        }
    }

    private fun initView() {
        findViewById<FrameLayout>(R.id.iv_toolbar_back).setOnClickListener {
            onBackPressed()
        }

        // A "from" value that matches no branch leaves the title unset and the WebView empty.
        when (from) {
            "success" -> {
                findViewById<TextView>(R.id.tv_toolbar_title).text = "成交案例"
                getSuccessDetails()
            }
            "article" -> {
                findViewById<TextView>(R.id.tv_toolbar_title).text = "百科详情"
                getArticleDeatils()
            }
            "privacy" -> {
                findViewById<TextView>(R.id.tv_toolbar_title).text = "隐私政策"
                loadPrivacy()
            }
            "about" -> {
                findViewById<TextView>(R.id.tv_toolbar_title).text = "关于我们"
                getAbout()
            }
            "agreement" -> {
                findViewById<TextView>(R.id.tv_toolbar_title).text = "用户协议"
                getAgreement()
            }
            "service" -> {
                findViewById<TextView>(R.id.tv_toolbar_title).text = "在线客服"
                getService()
            }
        }
    }

    private fun getAgreement() {
        webViewModel?.getAgreement()?.observe(this,
            Observer<ApiBaseResponse<RichTextBean>> {
                // Only code 1 counts as success; any other code shows the server message as a
                // toast. A success with null data shows nothing.
                if (it.code != 1) {
                    ToastUtils.showShort(it.msg)
                } else{
                    if (it.data != null){
                        // The content is an HTML string rendered as UTF-8 with no base URL, rather
                        // than a page fetched from an address.
                        findViewById<WebView>(R.id.webview).loadDataWithBaseURL(
                            null,
                            it.data!!.content,
                            "text/html",
                            "UTF-8",
                            null
                        )
                    }
                }
            })
    }

    private fun getArticleDeatils() {
        webViewModel?.getArticleDetails(id_2)?.observe(this,
            Observer<ApiBaseResponse<RichTextBean>> {
                if (it.code != 1) {
                    ToastUtils.showShort(it.msg)
                } else {
                    if (it.data != null) {
                        findViewById<WebView>(R.id.webview).loadDataWithBaseURL(
                            null,
                            it.data!!.content,
                            "text/html",
                            "UTF-8",
                            null
                        )
                    }
                }

            })
    }

    private fun getSuccessDetails() {
        // Here the response data is a URL string rather than rich text, so it goes to loadUrl
        // instead of loadDataWithBaseURL.
        webViewModel?.getSuccessDetails(id_2)?.observe(this,
            Observer<ApiBaseResponse<String>> {
                if (it.code != 1) {
                    ToastUtils.showShort(it.msg)
                } else {
                    if (it.data != null) {
                        println("成功详情--->${it.data}")
                        findViewById<WebView>(R.id.webview).loadUrl(it.data!!)
                    }
                }

            })
    }

    private fun getService() {
        // No request goes through the view model; the "id" extra is loaded as the address.
        findViewById<WebView>(R.id.webview).loadUrl(id_2)

    }

    private fun getAbout() {
        webViewModel?.getAbout()?.observe(this,
            Observer<ApiBaseResponse<String>> {
                println("关于我们--->$" + it.data + "--->" + it.msg + "--->" + it.code)
                if (it.code != 1) {
                    ToastUtils.showShort(it.msg)
                } else {
                    if (it.data != null) {
                        findViewById<WebView>(R.id.webview).loadUrl("${it.data}?app=ios")
                    }
                }
            })
    }

    private fun loadPrivacy() {
        // Loads a page packaged in the app's assets folder, so it needs no network.
        findViewById<WebView>(R.id.webview).loadUrl("file:///android_asset/privacy.html")

    }


    override fun getLayoutId(): Int {
        return R.layout.activity_webview
    }

    override fun onDestroy() {
        // History is cleared and the WebView destroyed before super.onDestroy, while the view is
        // still reachable through findViewById.
        findViewById<WebView>(R.id.webview)?.clearHistory()
        findViewById<WebView>(R.id.webview)?.destroy()
        super.onDestroy()
    }



}
