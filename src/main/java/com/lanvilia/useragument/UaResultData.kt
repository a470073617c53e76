/*
 * The result handed to the agreement listener: a code from 0 to 4 naming the user's action, plus
 * the tapped link when the code is 4.
 */
package com.lanvilia.useragument

class UaResultData(var code: Int) {
    companion object {
        val FIRST_STATS_0 = 0
        var UA_AGRSS_1 = 1
            private set
        var UA_PER_AGRSS_2 = 2
            private set
        var UA_AGRSS_PER_DIS_3 = 3
            private set
        var UA_JUMP_URL_4 = 4
            private set
    }
    var linkData : LinkData? = null
}
