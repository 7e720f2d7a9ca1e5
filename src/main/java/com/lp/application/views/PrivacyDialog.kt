/*
 * A consent dialog built on DialogFragment. onCreateView inflates the layout, onViewCreated wires
 * the clickable policy links, the checkbox and the buttons, and onActivityCreated sets the window
 * to 80% of the screen width with a transparent background. Every outcome is passed to
 * PrivacyListener, and none of these handlers calls dismiss, so closing the dialog is left to the
 * listener. Agree only fires while the checkbox is checked, and the back key is intercepted.
 */
package com.lp.application.views

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.lp.application.R
import com.lp.application.utils.MyScreenUtils

class PrivacyDialog : DialogFragment() {
    var listener: PrivacyListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery adds the returned view itself.
        return LayoutInflater.from(context).inflate(R.layout.dialog_privacy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sizing runs here, after the dialog window exists. On a 1080px-wide screen, the width
        // becomes 864px.
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params: WindowManager.LayoutParams = dialog!!.window!!.getAttributes()
            params.width = (MyScreenUtils.getScreenWidth(context!!) * 0.8).toInt()
            dialog!!.window!!.setAttributes(params)
        }

    }

    private fun initView() {
        val spanStr =
            SpannableStringBuilder("\t\t\t\t欢迎来到示例,感谢你对示例网的信任和支持!为了提供给您更优质和个性化的服务,我们会使用您的位置,头像等信息,具体内容请您详细阅读《示例隐私政策》点击同意即表示你已阅读并同意全部条款")
        // 68 and 76 are fixed character indexes into the literal above, so any edit to that text
        // changes which characters become clickable. updateDrawState recolors the link and removes
        // its underline.
        spanStr.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    listener?.onGoPrivacy()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.parseColor("#73A5FB")
                    ds.isUnderlineText = false
                }
            }, 68, 76, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanStr.setSpan(
            BackgroundColorSpan(Color.parseColor("#FFFFFF")),
            68,
            76,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // A ClickableSpan receives taps only if the TextView uses LinkMovementMethod.
        requireView().findViewById<TextView>(R.id.tvContent)
            .setMovementMethod(LinkMovementMethod.getInstance())
        requireView().findViewById<TextView>(R.id.tvContent).setText(spanStr)


        val spanStr2 = SpannableStringBuilder("我已认真阅读并同意《示例隐私政策》")
        // Here the span covers characters 9 to 17 of the second literal. Like the first, these
        // offsets must be kept in step with the text.
        spanStr2.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    listener?.onGoPrivacy()

                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.parseColor("#73A5FB")
                    ds.isUnderlineText = false
                }
            }, 9, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanStr2.setSpan(
            BackgroundColorSpan(Color.parseColor("#FFFFFF")),
            9,
            17,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        requireView().findViewById<TextView>(R.id.tvContent2)
            .setMovementMethod(LinkMovementMethod.getInstance())
        requireView().findViewById<TextView>(R.id.tvContent2).setText(spanStr2)

        // The checkbox state is copied into the button's selected state, which only affects how
        // the button looks; it stays clickable either way.
        requireView().findViewById<CheckBox>(R.id.cb)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                requireView().findViewById<Button>(R.id.btn_agree_privacy).setSelected(isChecked)
            }

        requireView().findViewById<Button>(R.id.btn_agree_privacy).setOnClickListener {
            // The checkbox is read again at click time, so tapping the button while it is
            // unchecked does nothing.
            val isAgree = requireView().findViewById<CheckBox>(R.id.cb)!!.isChecked
            if (isAgree) {
                listener?.onAgree()
            }
        }


        requireView().findViewById<TextView>(R.id.tv_not_argee).setOnClickListener {
            listener?.onNotAgree()
        }


        // Returning true for KEYCODE_BACK stops the dialog from closing on back. onKeyBack runs
        // for every back key event, so it can fire for both the down and the up event of a single
        // press.
        dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    listener?.onKeyBack()
                    return true
                }
                return false
            }
        })
    }


    /**
     * The dialog only reports user choices through these callbacks, and the host decides what
     * happens next.
     */
    interface PrivacyListener {
        fun onAgree()
        fun onGoPrivacy()
        fun onNotAgree()
        fun onKeyBack()
    }
}
