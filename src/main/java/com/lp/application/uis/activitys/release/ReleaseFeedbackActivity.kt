/*
 * Gives feedback on one release. It reads a ShopInforBean, a state and an id from the intent and
 * shows the release's image, title, address, rent, area and shop-type chips. Earlier feedback
 * comes from ReleaseViewModel.getFeedback and fills a MyStepLayout, which reports its measured
 * height back through setHeight. Submitting sends the trimmed note, state, id and the
 * radio-selected shop_status through setFeedback. On success it clears the input and fetches the
 * list again, so the new entry appears.
 */
package com.lp.application.uis.activitys.release

import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lp.application.R
import com.lp.application.base.MyBaseActivity
import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.FeedBackBean
import com.lp.application.bean.ShopInforBean
import com.lp.application.utils.AndroidBug5497Workaround
import com.lp.application.utils.MyScreenUtils
import com.lp.application.utils.ToastUtils
import com.lp.application.views.MyStepLayout
import com.lp.application.vm.ReleaseViewModel
import java.util.ArrayList
import java.util.HashMap

class ReleaseFeedbackActivity : MyBaseActivity(), MyStepLayout.OnMeasureListener {
    /**
     * Stays null when the intent extras can't be read. getOldFeddback, mInitUi and submit all
     * check it before use.
     */
    private var bean: ShopInforBean? = null
    private var releaseViewModel:ReleaseViewModel?=null
    /**
     * beanState and beanId are sent as "state" and "cid" on submit. They are also the arguments
     * for getFeedback.
     */
    private var beanState = ""
    private var beanId =""
    /**
     * Holds "0" until the radio group changes it. rb1, rb2 and rb3 map to "0", "1" and "2".
     */
    private var shop_status ="0"
    /**
     * New LayoutParams drop any earlier margins, so the 12dp sides and 15dp top are set again each
     * time. The width stays MATCH_PARENT and the height is the one MyStepLayout reports.
     */
    override fun setHeight(height: Int) {

        findViewById<MyStepLayout>(R.id.stepView).layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams
                .MATCH_PARENT, height
        )
            .apply {
                this.setMargins(MyScreenUtils.dp2px(12f),MyScreenUtils.dp2px(15f),MyScreenUtils.dp2px(12f),0)
            }
    }
    override fun business() {
        // A missing or wrong extra throws from the cast or from !!. The activity then finishes and
        // shows a toast, but the rest of business still runs.
        try {
            bean = intent.getSerializableExtra("bean") as ShopInforBean
            beanState = intent.getStringExtra("state")!!
            beanId = intent.getStringExtra("id")!!
        }catch (e:Exception){
            finish()
            ToastUtils.showShort("程序异常")
        }
        releaseViewModel = ViewModelProvider(this).get(ReleaseViewModel::class.java)
        mInitUi()

        getOldFeddback()
    }

    private fun getOldFeddback() {
        if (bean!=null&&releaseViewModel!=null){
            // Each call asks the ViewModel for a new LiveData and observes it with this activity's
            // lifecycle.
            val feedback = releaseViewModel?.getFeedback(beanState, beanId)
            feedback?.observe(this,object:Observer<ApiBaseResponse<ArrayList<FeedBackBean>>>{
                override fun onChanged(t: ApiBaseResponse<ArrayList<FeedBackBean>>) {
                   // Only code 1 with non-null data changes the view. An empty list hides the step
                   // view, and a non-empty one is shown and handed to it.
                   if (t.code==1&&t.data!=null){
                       if (t.data!!.size==0){
                          findViewById<MyStepLayout>(R.id.stepView).visibility = View.GONE
                       }else{
                           findViewById<MyStepLayout>(R.id.stepView).visibility = View.VISIBLE
                           findViewById<MyStepLayout>(R.id.stepView).setDataSource(t.data!!)
                       }
                   }
                }
            })
        }
    }

    private fun mInitUi() {
        // The listener is set here, before any data arrives, so the step view's measure callback
        // can reach setHeight.
        findViewById<MyStepLayout>(R.id.stepView).listener = this
        AndroidBug5497Workaround.assistActivity(this)
        findViewById<FrameLayout>(R.id.iv_toolbar_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_toolbar_title).text = "反馈"
        //填充数据
        bean?.let {
            var options = RequestOptions()
                .transform(CenterCrop(), RoundedCorners(10))
            // For state "2" the picture is the avatar_url. Every other state uses the img.
            if (beanState=="2"){//求租
                Glide.with(this).load(it.avatar_url).apply(options).into(findViewById<ImageView>(
                    R.id.iv_feedback_release))
            }else{
                Glide.with(this).load(it.img).apply(options).into(findViewById<ImageView>(
                    R.id.iv_feedback_release))
            }
            findViewById<TextView>(R.id.tv_feedback_release_title).text = it.title
            findViewById<TextView>(R.id.tv_feedback_release_address).text = it.path_name
            //处理面积
            findViewById<TextView>(R.id.tv_feedback_release_desc).text = Html.fromHtml(
                "${it.rent_text}&#160;&#160;<font color='#A7A8AE'>${it.square_text}<font>"
            )
            //处理业态
            val layoutParams = LinearLayout
                .LayoutParams(
                    LinearLayout
                        .LayoutParams.WRAP_CONTENT,
                    LinearLayout
                        .LayoutParams.WRAP_CONTENT
                ).apply {
                this.marginEnd = MyScreenUtils.dp2px(4f)
            }
            // Each non-empty entry becomes a small chip appended to the row. A null shop_type adds
            // nothing.
            it.shop_type?.forEach { text ->
                    if (text.length > 0) {
                        val typeBusness = TextView(this)
                        typeBusness.text = text
                        typeBusness.layoutParams = layoutParams
                        typeBusness.gravity = Gravity.CENTER
                        typeBusness.textSize = 6F
                        typeBusness.setTextColor(resources.getColor(R.color.color9A9))
                        typeBusness.setBackgroundColor(resources.getColor(R.color.colorF5F))
                        typeBusness.setPadding(
                            MyScreenUtils.dp2px(5f),
                            MyScreenUtils.dp2px(2.5f),
                            MyScreenUtils.dp2px(5f),
                            MyScreenUtils.dp2px(2.5f)
                        )
                        findViewById<LinearLayout>(R.id.ll_feedback_shop_type).addView(typeBusness)
                    }

                }

        }
        findViewById<EditText>(R.id.et_release_feedback).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Shows the current length against 200. Clearing the text after a successful
                // submit runs this again and resets the counter.
                findViewById<TextView>(R.id.tv_input_count).text = "${s?.length}/200"
            }
        })

        findViewById<RadioGroup>(R.id.rg).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId){
                R.id.rb1->{
                    shop_status = "0"
                }
                R.id.rb2->{
                    shop_status = "1"
                }
                R.id.rb3->{
                    shop_status = "2"
                }
            }
        }
        findViewById<TextView>(R.id.tv_submit_feedback).setOnClickListener {
            submit()
        }
    }

    private fun submit() {
       // Trimming means input made only of spaces counts as empty and is refused.
       val text =  findViewById<EditText>(R.id.et_release_feedback).text.toString().trim();//去除空格
        if (text.isEmpty()){
            ToastUtils.showLong("请输入您的意见")
        }else{
            if (bean!=null){
                // The request carries four fields: cid, state, note and shop_status.
                var  pamrams = HashMap<String,String>()
                pamrams.set("cid",beanId)
                pamrams.set("state",beanState)
                pamrams.set("note",text)
                pamrams.set("shop_status",shop_status)
                releaseViewModel?.let {
                    var data= it.setFeedback(pamrams)
                    data?.observe(this,object :Observer<ApiBaseResponse<String>>{
                        override fun onChanged(t: ApiBaseResponse<String>) {
                            // Code 1 is success. The server's msg is shown in both cases, but only
                            // success clears the input and reloads the feedback list.
                            if (t.code==1){
                                ToastUtils.showShort(t.msg)
                                findViewById<EditText>(R.id.et_release_feedback).setText("")
                                getOldFeddback()
                            }else{
                                ToastUtils.showShort(t.msg)
                            }
                        }
                    })
                }
            }else{
                // Reached only when the intent's bean could not be read, so no request is sent.
                ToastUtils.showShort("反馈失败")
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_release_feedback
}
