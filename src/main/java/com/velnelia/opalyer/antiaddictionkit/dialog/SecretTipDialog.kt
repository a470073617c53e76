/*
 * Builds the privacy tip through BaseDialog.tip; its button only closes the dialog.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.content.Context
import com.hhcoco.wangliang.mylibrary.R

class SecretTipDialog(context: Context) : BaseDialog(context) {
    fun build(): BaseDialog = tip(R.string.privacy_title, R.string.privacy_policy, R.string.got_it) {}
}
