/*
 * Holds the analytics event-name strings that callers pass to ActiveCodeHelper.logEvent. Each one
 * is a public static field that is not final, so any code could reassign it at runtime.
 */
package cn.sylatec.postgraduate.analytics;

public class ActiveStatistics {
    public static String activeManagerTap = "event_more_activeManager_tap";

    public static String getInvitedTap = "event_more_getinvited_tap";
    public static String getInvitedDetailsTap = "event_more_getinvited_details_tap";
    public static String getInvitedCodeTap = "event_more_getinvited_code_tap";
    public static String getInvitedCodeCopyTap = "event_more_getinvited_code_copy_tap";

    /**
     * There is one event name per share channel. The string value is what the analytics reports
     * group by, so renaming a field is harmless, but editing a value starts a new event under a
     * different name.
     */
    public static String getInvitedWechatFriendsTap = "event_more_getinvited_wechatfriends_tap";
    public static String getInvitedWechatMomentsTap = "event_more_getinvited_wechatmoments_tap";
    public static String getInvitedQqTap = "event_more_getinvited_QQ_tap";
    public static String getInvitedWeiboTap = "event_more_getinvited_weibo_tap";
    public static String getInvitedSmsTap = "event_more_getinvited_sms_tap";
    public static String getInvitedCopyTap = "event_more_getinvited_copy_tap";

    /**
     * These two tap events are separate names, so their counts are reported apart.
     */
    public static String inviteeGoProTap = "event_more_inviteeGoPro_tap";
    public static String inviteeGoProConfirmTap = "event_more_inviteeGoPro_confirm_tap";

}
