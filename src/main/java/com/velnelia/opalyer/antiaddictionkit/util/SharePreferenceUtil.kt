package com.velnelia.opalyer.antiaddictionkit.util

import android.content.Context
import android.content.SharedPreferences
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult

/**
 * The kit's saved state: whether the app was launched before, the users who logged in (the last
 * one is the current user) and the server environment.
 */
object SharePreferenceUtil {
    private fun prefs(context: Context): SharedPreferences =
            context.getSharedPreferences("cg_anti_addiction", Context.MODE_PRIVATE)

    fun isFirstIn(context: Context): Boolean = prefs(context).getBoolean("is_first_in", true)

    fun updateIsFirstIn(context: Context) {
        prefs(context).edit().putBoolean("is_first_in", false).apply()
    }

    fun getUserInfo(context: Context): LoginResult? {
        val uid = prefs(context).getString("current_uid", null) ?: return null
        return CgGsonUtil.fromJson(prefs(context).getString("user_$uid", null), LoginResult::class.java)
    }

    fun updateUserInfo(context: Context, uid: String, json: String) {
        prefs(context).edit().putString("user_$uid", json).putString("current_uid", uid).apply()
    }

    fun saveEnv(context: Context?, env: String) {
        context?.let { prefs(it).edit().putString("env", env).apply() }
    }

    fun getEnv(context: Context?): String = context?.let { prefs(it).getString("env", "") } ?: ""
}
