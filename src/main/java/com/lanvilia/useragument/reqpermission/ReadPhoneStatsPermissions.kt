/*
 * Keeps only the permissions that are still missing and requests those through a RequestFragment
 * added to the activity, then gives the listener one result code. The listener is copied into the
 * fragment when the request starts, so setListener must come first; a later call doesn't reach a
 * request already under way.
 */
package com.lanvilia.useragument.reqpermission

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.pm.PackageManager

/**
 * Asks for permissions and answers PASS_STATS when all are granted, NO_PASS_STATS when one is
 * refused, NO_PASS_NEVER_STATS when one is refused for good (the system no longer asks).
 * The request goes through a fragment with no view, added to the asking activity.
 */
class ReadPhoneStatsPermissions(private val context: Context) {

    private var listener: PermissionListener? = null

    fun setListener(listener: PermissionListener) {
        this.listener = listener
    }

    fun reqPermissions(vararg permissions: String) {
        // Permissions already granted are left out: asking for two when one is held requests only
        // the other.
        val missing = permissions.filter { context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            listener?.result(PASS_STATS)
            return
        }
        // Without an activity there is no fragment manager to host the request, so the answer is
        // NO_PASS_STATS at once.
        if (context !is Activity) {
            listener?.result(NO_PASS_STATS)
            return
        }
        val fragment = RequestFragment()
        fragment.listener = listener
        context.fragmentManager.beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss()
        // Runs the add now, so the fragment is attached before requestPermissions, which throws on
        // a detached fragment.
        context.fragmentManager.executePendingTransactions()
        fragment.requestPermissions(missing.toTypedArray(), REQUEST_CODE)
    }

    interface PermissionListener {
        fun result(code: Int)
    }

    class RequestFragment : Fragment() {
        var listener: PermissionListener? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            // getOrNull counts a permission that has no matching grant result as refused.
            val refused = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
            val code = when {
                refused.isEmpty() -> PASS_STATS
                // A refused permission whose rationale flag is false, as after the user chose not
                // to be asked again, makes the whole answer NO_PASS_NEVER_STATS, even if the
                // others were only refused.
                refused.any { !shouldShowRequestPermissionRationale(it) } -> NO_PASS_NEVER_STATS
                else -> NO_PASS_STATS
            }
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            listener?.result(code)
        }

        companion object {
            const val TAG = "ReadPhoneStatsPermissions"
        }
    }

    companion object {
        const val PASS_STATS = 1
        const val NO_PASS_STATS = 2
        const val NO_PASS_NEVER_STATS = 3
        private const val REQUEST_CODE = 0x5A
    }
}
