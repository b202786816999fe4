/*
 * Pairs an integer result code with a message string.
 */
package cn.sylatec.sso.v2.event;

public class UplinkSuccessEvent {
  public int code;
  public String message;

  public UplinkSuccessEvent(int code, String message) {
    this.code = code;
    this.message = message;
  }
}
