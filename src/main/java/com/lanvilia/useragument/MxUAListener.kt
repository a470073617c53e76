package com.lanvilia.useragument

/**
 * Hears the agreement dialog's outcome; the codes are UaResultData's.
 */
interface MxUAListener {
    fun callBack(data: UaResultData)
}
