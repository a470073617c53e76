/*
 * A clickable span that draws in the link's own color with no underline and, on tap, passes the
 * link's url to an optional listener. A null listener makes taps do nothing.
 */
package com.lanvilia.useragument

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class MyClickText (private val linkData: LinkData, private val listener: linkJumpListener?) : ClickableSpan(){
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = linkData.color
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        listener?.jump(linkData.url)
    }

    interface linkJumpListener{
        fun jump(url : String?)
    }
}
