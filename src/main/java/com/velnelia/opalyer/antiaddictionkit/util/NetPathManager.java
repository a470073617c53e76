/*
 * Holds the relative API paths that HttpUtil.post and get append to the environment-dependent base
 * URL.
 */
package com.velnelia.opalyer.antiaddictionkit.util;

public interface NetPathManager {


    static final String PATH_REGISTER = "v1/independent/user/registerUser";

    static final String PATH_GET_RANDOM_USER = "v1/independent/user/getLoginNameRandom";

    static final String PATH_LOGIN = "v1/independent/user/login";

    static final String PATH_GET_HOLIDAY = "v1/independent/user/getTodayIsHoliday";
    
}
