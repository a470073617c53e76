/*
 * Shows an agreement dialog that greets the user with the app name, renders the protocol text with
 * colored clickable links, and reports the user's choice to the listener as a UaResultData.
 * Tapping a link reports code 4 with that LinkData. Cancel reports code 0 and then dismisses.
 * Confirm dismisses, requests the permissions in array, and maps the permission result to code 2,
 * 1 or 3. The layout is chosen by orientation, and in landscape the window fills the screen
 * without padding.
 */
package com.lanvilia.useragument

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanvilia.useragument.UaResultData.Companion.FIRST_STATS_0
import com.lanvilia.useragument.UaResultData.Companion.UA_AGRSS_1
import com.lanvilia.useragument.UaResultData.Companion.UA_AGRSS_PER_DIS_3
import com.lanvilia.useragument.UaResultData.Companion.UA_JUMP_URL_4
import com.lanvilia.useragument.UaResultData.Companion.UA_PER_AGRSS_2
import com.lanvilia.useragument.reqpermission.ReadPhoneStatsPermissions

@SuppressLint("SetTextI18n")
class MxUserArgumentPop(context: Context, appName: String, linkdata: MutableList<LinkData>, protocolContent: String, listener: MxUAListener, array: Array<String>) : Dialog(context) {

    var mainLl : View? = null
    var uaPopTitleTv : TextView? = null
    var uaPopTv : TextView? = null
    var uaPopSureBt : TextView? = null
    var uaPopCancelTv : TextView? = null

    init {
        // The layout is chosen once, when the dialog is built, from the orientation at that
        // moment.
        mainLl = layoutInflater.inflate(if (isLand(context)) R.layout.user_argument_pop_layout_land else R.layout.user_argument_pop_layout, null)
        mainLl?.let { view ->
            setContentView(view)
            window?.setBackgroundDrawableResource(R.drawable.ua_xml_concer_white_5dp)
            uaPopTitleTv = mainLl?.findViewById(R.id.ua_pop_title_tv)
            // appName is appended with no separator, so any spacing has to come from the welcome
            // string resource.
            uaPopTitleTv?.text = mainLl?.context?.getString(R.string.welcome) + appName
            uaPopTv = mainLl?.findViewById(R.id.ua_pop_tv)
            val style = SpannableStringBuilder(protocolContent)
            // Example: with content "Read Terms and Privacy" and linkString "Privacy", start is 15
            // and the span covers 15 to 22. Only the first occurrence is linked, because indexOf
            // searches from 0.
            linkdata.forEach {link ->
                val start = link.linkString?.let { protocolContent.indexOf(it, 0) }
                // Only links whose text occurs in the content get a clickable span
                if (start != null && start >= 0) {
                    // The span's jump reports code 4 with the whole LinkData instead of the url
                    // argument, so the listener decides how to open it.
                    style.setSpan(MyClickText(link, object : MyClickText.linkJumpListener{
                        override fun jump(url: String?) {
                            val result = UaResultData(UA_JUMP_URL_4)
                            result.linkData  = link
                            listener.callBack(result)
                        }
                    }), start, start + link.linkString!!.length, SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            uaPopTv?.text = style
            // Without LinkMovementMethod the spans would still be drawn, but taps would not reach
            // MyClickText.onClick.
            uaPopTv?.movementMethod = LinkMovementMethod.getInstance()
            uaPopSureBt = mainLl?.findViewById(R.id.ua_pop_sure_bt)
            uaPopSureBt?.setOnClickListener {
                // The dialog is dismissed before the permission request starts, so the permission
                // result arrives after the dialog is gone.
                dismiss()
                val rsPermission = ReadPhoneStatsPermissions(context!!)
                rsPermission.setListener(object : ReadPhoneStatsPermissions.PermissionListener{
                    override fun result(code: Int) {
                        // PASS_STATS gives code 2, NO_PASS_STATS gives code 1 and
                        // NO_PASS_NEVER_STATS gives code 3. Any other code sends no callback at
                        // all.
                        if (code == ReadPhoneStatsPermissions.PASS_STATS) {
                            listener.callBack(UaResultData(UA_PER_AGRSS_2))
                        } else if (code == ReadPhoneStatsPermissions.NO_PASS_STATS) {
                            listener.callBack(UaResultData(UA_AGRSS_1))
                        }else if (code == ReadPhoneStatsPermissions.NO_PASS_NEVER_STATS) {
                            listener.callBack(UaResultData(UA_AGRSS_PER_DIS_3))
                        }
                    }

                })
                // The array is spread into varargs, and its entries are the permissions that get
                // requested.
                rsPermission.reqPermissions(*array)
            }
            uaPopCancelTv = mainLl?.findViewById(R.id.ua_pop_cancel_tv)
            uaPopCancelTv?.setOnClickListener {
                // Cancel reports code 0 before dismissing and requests no permissions.
                listener.callBack(UaResultData(FIRST_STATS_0))
                dismiss()
            }
            // Together these two calls stop back presses and outside taps from closing the dialog,
            // so closing is left to the buttons.
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            if (isLand(context)) {
                // The attributes are read, set to MATCH_PARENT and written back, and the decor
                // padding is cleared so the landscape layout reaches the screen edges.
                val attributes = window?.attributes
                attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
                attributes?.height = ViewGroup.LayoutParams.MATCH_PARENT
                window?.decorView?.setPadding(0,0,0,0)
                window?.attributes = attributes
            }
        }
    }
    /**
     * Returns true only for landscape. Portrait and any other orientation value give false.
     */
    fun isLand(context: Context): Boolean {
        val mConfiguration = context.resources.configuration //获取设置的配置信息
        val ori = mConfiguration.orientation //获取屏幕方向
        return when (ori) {
            Configuration.ORIENTATION_LANDSCAPE -> true
            Configuration.ORIENTATION_PORTRAIT -> false
            else -> false
        }
    }
}
