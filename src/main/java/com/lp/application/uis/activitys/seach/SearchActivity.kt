/*
 * Search screen that shows saved search history and server-supplied hot search terms, and launches
 * a product search. business() gets the SearchViewModel, builds the views and listeners, then
 * starts loading hot terms. onResume reloads history from SpUtils each time the screen returns to
 * the front. The keyboard search action, a tapped history row and a tapped hot tag all go through
 * goNext. goNext stores the term in history before opening ShopTransferActivity.
 */
package com.lp.application.uis.activitys.seach

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.lp.application.R
import com.lp.application.adapters.SearchHistoryAdapter
import com.lp.application.base.MyBaseActivity
import com.lp.application.bean.HotSearchBean
import com.lp.application.uis.activitys.shop.ShopTransferActivity
import com.lp.application.utils.DeviceUtils
import com.lp.application.utils.MyScreenUtils
import com.lp.application.utils.SpUtils
import com.lp.application.utils.ToastUtils
import com.lp.application.views.FlexViewGroup
import com.lp.application.vm.SearchViewModel
import java.util.ArrayList

class SearchActivity : MyBaseActivity() {
    private var searchViewModel: SearchViewModel? = null
    private var serHistoryAdapter:SearchHistoryAdapter? = null
    override fun business() {
        searchViewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
        initUi()
        getDatas()
    }

    override fun onResume() {
        super.onResume()
        getHistoryList()
    }
    /**
     * Replaces the adapter's rows with the stored list. The ?. means that before initUi creates
     * the adapter, only the clear button's visibility changes.
     */
    private fun  getHistoryList(){
        val searchHistory = SpUtils.getSearchHistory()
        serHistoryAdapter?.addList(searchHistory, true)
        // INVISIBLE rather than GONE keeps the clear button's space in the layout when history is
        // empty.
        findViewById<TextView>(R.id.tv_clean_history).visibility= if (searchHistory.size==0) View.INVISIBLE else View.VISIBLE
    }

    private fun initUi() {
        //点击取消
        findViewById<TextView>(R.id.tv_cancel_search).setOnClickListener { onBackPressed() }
        //搜索框完成
        findViewById<EditText>(R.id.et_seach).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val input =findViewById<EditText>(R.id.et_seach).text.toString().trim()
                // A blank query shows a toast and returns true, so the action is consumed without
                // navigating or closing the keyboard.
                if (input.trim().length==0) {
                    ToastUtils.showShort("请输入搜索内容")
                    return@setOnEditorActionListener true
                }
                goNext(input)
                //关闭键盘
                DeviceUtils.hideKeyBoard(this@SearchActivity,findViewById<EditText>(R.id.et_seach))
            }
            // Returns true for every editor action, not only IME_ACTION_SEARCH, so the default
            // handling never runs.
            true
        }
        //历史记录列表
        serHistoryAdapter = SearchHistoryAdapter(this, ArrayList())
        findViewById<RecyclerView>(R.id.recy_serach_history).adapter = serHistoryAdapter
        // A tapped history row searches again and, through insertHistoryList, moves that term to
        // the end of the stored list.
        serHistoryAdapter?.listener = (object : SearchHistoryAdapter.OnClickHistoryListener{
            override fun onClick(content: String) {
                goNext(content)
            }

        })
        //清空历史搜索
        val textView = findViewById<TextView>(R.id.tv_clean_history)
        // Clears both the persisted history and the adapter's rows.
        textView.setOnClickListener {
            SpUtils.cleanSearchHistory()
            serHistoryAdapter?.clean()
        }
    }

    private fun getDatas() {
        // Observes with this activity as lifecycle owner. A code of 1 with null data draws
        // nothing, and any other code shows the server message.
        searchViewModel?.getHot()?.observe(this, Observer {
            if (it.code == 1) {
                it.data?.let { list ->
                    initHotView(list)
                }
            } else {
                ToastUtils.showShort(it.msg)
            }
        })
    }

    private fun initHotView(lists: ArrayList<HotSearchBean>) {
        // The same LayoutParams instance is assigned to every tag. The margins are reset to
        // identical values on each pass.
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        for (item in lists) {
            val tv = TextView(this)
            params.setMargins(
                MyScreenUtils.dp2px(0f),
                MyScreenUtils.dp2px(15f),
                MyScreenUtils.dp2px(6f),
                MyScreenUtils.dp2px(0f)
            )
            tv.layoutParams = params
            tv.text = item.search
            tv.background =
                ContextCompat.getDrawable(this, R.drawable.shape_gray2)
            tv.setPadding(
                MyScreenUtils.dp2px(18f),
                MyScreenUtils.dp2px(6.5f),
                MyScreenUtils.dp2px(18f),
                MyScreenUtils.dp2px(6f)
            )
            tv.setTextColor(ContextCompat.getColor(this, R.color.color2E2))
            tv.textSize = 10f
            tv.setOnClickListener { goNext(item.search) }
            // Tags are only appended and never removed, so each emission of the hot list adds
            // another set of tags.
            findViewById<FlexViewGroup>(R.id.flexVg).addView(tv)
        }
    }

    /**
     * Public entry point shared by all three search sources. The term is saved before the next
     * screen starts.
     */
    fun goNext(input: String) {
        insertHistoryList(input)
        val intent = Intent(this, ShopTransferActivity::class.java)
        intent.putExtra("state", "0")
        intent.putExtra("search",input)
        startActivity(intent)
        overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
    }
    /**
     * Most recent search is kept last, at most 15 entries, with no duplicates by exact string
     * match. Example: [a, b, c] plus b gives [a, c, b]. A full list of 15 plus a new x drops index
     * 0 and appends x, staying at 15.
     */
    private  fun insertHistoryList(input:String){
        val searchHistory = SpUtils.getSearchHistory()
        // 检查新的搜索内容是否已存在于列表中
        val indexOfExistingItem = searchHistory.indexOf(input)
        if (indexOfExistingItem != -1) {
            // 新的搜索内容已存在于列表中，将其移到列表末尾
            searchHistory.removeAt(indexOfExistingItem)
            searchHistory.add(input)
        } else {
            // 新的搜索内容不存在于列表中，将其添加到列表末尾
            if (searchHistory.size >= 15) {
                searchHistory.removeAt(0) // 保留最近的15个搜索项
            }
            searchHistory.add( input)
        }
        // The updated list is written back through SpUtils. The next getHistoryList, run in
        // onResume, shows the change.
        SpUtils.saveSearchHistory(searchHistory)
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }
}
