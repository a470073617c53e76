package com.velnelia.opalyer.antiaddictionkit.dialog

import android.content.Context
import com.hhcoco.wangliang.mylibrary.R
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil

/**
 * Tells an under-18 user the play-time rule: inside the permitted hour the user plays on,
 * outside it the game ends.
 */
class PlayLimitTipDialog(context: Context) : BaseDialog(context) {
    fun build(): BaseDialog {
        setCancelable(false)
        return if (DateUtil.isMinorPlayTime()) {
            tip(R.string.play_limit_title, R.string.play_limit_tip, R.string.enter_game) {
                CgAntiAddiction.getInstance().callback.continuePlay()
            }
        } else {
            tip(R.string.play_limit_title, R.string.play_limit_tip, R.string.exit_game) {
                CgAntiAddiction.getInstance().callback.exit()
            }
        }
    }
}
