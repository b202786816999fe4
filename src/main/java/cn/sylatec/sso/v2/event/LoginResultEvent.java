/*
 * Reports a WeChat binding outcome: 0 for success, 1 otherwise.
 */
package cn.sylatec.sso.v2.event;

public class LoginResultEvent {
  public int code;
  public LoginResultEvent(int code) {
    this.code = code;
  }
}
