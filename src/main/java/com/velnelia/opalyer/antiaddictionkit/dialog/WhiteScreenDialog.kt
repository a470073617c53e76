package com.velnelia.opalyer.antiaddictionkit.dialog

import android.content.Context
import android.graphics.Color
import android.view.View

/**
 * A white screen over the game while the kit gives up on the network.
 */
class WhiteScreenDialog(context: Context) : BaseDialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen) {
    init {
        setContentView(View(context).apply { setBackgroundColor(Color.WHITE) })
        setCancelable(false)
    }

    fun showProgress() {
        if (!isShowing) show()
    }
}
