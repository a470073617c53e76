package main.opalyer.rbrs.utils;

/**
 * The game server's addresses, and the folder of the game's files (set at the app's start).
 * The three pay paths come from the server's configuration (SplashModel.getCfgInfo).
 */
public class OrgConfigPath {
    public static String PathBase = "";

    public static final String HOST = "https://api.game.example:8443/";

    public static String orgBaseUrl = HOST + "config";
    public static String pathGenerate = "";
    public static String pathNotify = "";
    public static String pathNotify2 = "";
    public static String pathQueryOrder = HOST + "order/query";

    public static String login = HOST + "user/login";
    public static String getCaptcha = HOST + "user/captcha";
    public static String register = HOST + "user/register";
    public static String forgetPassword = HOST + "user/forget";

    public static String realNamePrompt = HOST + "realname/prompt";
    public static String setRealName = HOST + "realname/set";
    public static String getRealNameInfo = HOST + "realname/info";

    public static String senRunTimeGame = HOST + "play/time";
    public static String getPreventionTime = HOST + "play/rules";
    public static String getPayLimit = HOST + "pay/limit";
    public static String sendPayMoney = HOST + "pay/money";
    public static String report = HOST + "report";
}
