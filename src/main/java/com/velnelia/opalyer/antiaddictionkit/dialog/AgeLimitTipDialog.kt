/*
 * Builds the age-limit tip through BaseDialog.tip; its button only closes the dialog.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.content.Context
import com.hhcoco.wangliang.mylibrary.R

class AgeLimitTipDialog(context: Context) : BaseDialog(context) {
    fun build(): BaseDialog = tip(R.string.age_limit_title, R.string.age_limit_tip, R.string.got_it) {}
}
