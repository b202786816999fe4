/*
 * Carries the login screen's outcome code; 1 means logged in.
 */
package cn.sylatec.sso.v2.event;

public class ActivityResultEvent {
  public int code;

  public ActivityResultEvent(int code) {
    this.code = code;
  }
}
