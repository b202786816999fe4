/*
 * Empty marker; on receiving it, the login screen reports success and closes.
 */
package cn.sylatec.sso.v2.event;

public class WechatBindEvent {
}
