/*
 * startTimer posts check to the main looper for one minute later. check posts itself again each
 * minute until it finds a minor outside the permitted hour; it then shows the tip and stops
 * posting.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.os.Handler
import android.os.Looper
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil

/**
 * While the game runs, checks once a minute whether an under-18 user's permitted hour is over,
 * and then shows PlayLimitTipDialog.
 */
object TimerUtil {
    private const val MINUTE = 60 * 1000L
    private var handler: Handler? = null

    private val check = object : Runnable {
        override fun run() {
            // With no live activity the check ends without posting again, so the timer stays
            // stopped until startTimer is called.
            val activity = CgAntiAddiction.getInstance().activityWeakReference?.get() ?: return
            val user = SharePreferenceUtil.getUserInfo(activity)
            if (user != null && user.age < 18 && !DateUtil.isMinorPlayTime()) {
                PlayLimitTipDialog(activity).build().show()
            } else {
                handler?.postDelayed(this, MINUTE)
            }
        }
    }

    fun startTimer() {
        // Removes a check left pending by an earlier start, so two chains never run at once.
        handler?.removeCallbacks(check)
        handler = Handler(Looper.getMainLooper()).apply { postDelayed(check, MINUTE) }
    }
}
