/*
 * Holds one message: an ID string, usually one of the result-name constants below, an object
 * payload, an optional text and an optional int limit type. The three constructors fill
 * successively more of these fields.
 */
package main.opalyer.business;

public class MessageCenter
{
    public static final String login = "loginResult"; // 获取标签消息
    public static final String register = "registerResult"; // 获取标签消息
    public static final String forgetPassword = "forgetPasswordResult"; // 获取标签消息
    public static final String getCode = "getCodeResult"; // 获取标签消息
    public static final String realName = "realNameResult"; // 获取标签消息
    public static final String realInfo = "realInfoResult"; // 获取标签消息
    public static final String createOrder = "createOrder"; // 获取标签消息
    public static final String sendTimeGame = "sendTimeGameResult"; // 获取标签消息
    public static final String realNamePrompt = "realNamePrompt"; // 获取标签消息
    public static final String payLimit = "payLimitResult"; // 获取标签消息
    public static final String antiAddiction = "antiAddictionResult"; // 获取标签消息
    public static final String qihooUserInfoMSG = "QihooUserInfoMSG"; // 获取标签消息
    public static final String report = "report"; // 获取标签消息
    public static final String orderId = "ORDERID"; // 获取标签消息
    public String messageId = null;//消息中心用来标记消息的ID
    public Object obj = null;//消息中心用来标记消息参数
    public String msg = null;//消息中心用来传递消息参数
    public int limitType;//实名认证、防沉迷等

    /**
     * Leaves msg null and limitType at 0, so receivers must handle both defaults when this form is
     * used.
     */
    public MessageCenter(String messageId, Object obj)
    {
        this.messageId = messageId;
        this.obj = obj;
    }

    /**
     * Adds the text payload, but limitType still stays at 0.
     */
    public MessageCenter(String messageId, Object obj, String msg)
    {
        this.messageId = messageId;
        this.obj = obj;
        this.msg = msg;
    }

    /**
     * Only this form sets limitType, the field that tells the real-name and anti-addiction cases
     * apart.
     */
    public MessageCenter(String messageId, Object obj, String msg, int limitType)
    {
        this.messageId = messageId;
        this.obj = obj;
        this.msg = msg;
        this.limitType = limitType;
    }
}
