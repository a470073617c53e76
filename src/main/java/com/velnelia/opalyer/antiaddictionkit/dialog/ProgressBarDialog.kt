/*
 * A spinner on a transparent window that can't be cancelled. showProgress and dismissProgress
 * check isShowing first, so repeated calls add the dialog to BaseDialog's list only once and never
 * dismiss a closed dialog.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/**
 * Shown while a request is under way.
 */
class ProgressBarDialog(context: Context) : BaseDialog(context) {
    init {
        setContentView(ProgressBar(context))
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun showProgress() {
        if (!isShowing) show()
    }

    fun dismissProgress() {
        if (isShowing) dismiss()
    }
}
