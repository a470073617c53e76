package com.velnelia.opalyer.antiaddictionkit.util

import android.os.SystemClock
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The user server's date and time, and whether today is a holiday: the play-time rule for minors
 * is judged by them.
 */
object DateUtil {
    private var serverDate: Date? = null
    private var answeredAt = 0L
    var isHoliday = false
        private set

    fun getServiceDate() {
        HttpUtil.get(NetPathManager.PATH_GET_HOLIDAY, "", object : TypeToken<BaseResult<JsonObject>>() {}.type,
                object : NetCallback<BaseResult<JsonObject>> {
                    override fun onStart() {}

                    override fun onNext(result: BaseResult<JsonObject>) {
                        val data = result.data
                        if (result.isOk && data != null) {
                            serverDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(data.get("serverTime").asString)
                            answeredAt = SystemClock.elapsedRealtime()
                            isHoliday = data.get("holiday").asBoolean
                        }
                    }

                    override fun onError(exception: Exception) {}
                })
    }

    /**
     * Now by the server's clock; by the device's until the server has answered.
     */
    fun now(): Calendar {
        val calendar = Calendar.getInstance()
        serverDate?.let { calendar.time = Date(it.time + SystemClock.elapsedRealtime() - answeredAt) }
        return calendar
    }

    /**
     * Minors may play only from 20:00 to 21:00 on Fridays, Saturdays, Sundays and holidays.
     */
    fun isMinorPlayTime(): Boolean {
        val now = now()
        val day = now.get(Calendar.DAY_OF_WEEK)
        val playDay = isHoliday || day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY
        return playDay && now.get(Calendar.HOUR_OF_DAY) == 20
    }
}
