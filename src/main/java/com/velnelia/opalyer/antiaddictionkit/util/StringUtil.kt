package com.velnelia.opalyer.antiaddictionkit.util

object StringUtil {
    private val PASSWORD = Regex("^[A-Za-z0-9].{3,15}$")

    /**
     * 4 to 16 characters, the first a letter or a digit.
     */
    fun checkPassword(password: String): Boolean = PASSWORD.matches(password)
}
