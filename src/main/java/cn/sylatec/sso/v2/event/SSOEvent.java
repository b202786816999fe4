/*
 * Carries an int type for its subscribers; 1 means signed in.
 */
package cn.sylatec.sso.v2.event;

/**
 * Sticky event for the app: type 1 means a user has signed in.
 */
public class SSOEvent {
  public int type;

  public SSOEvent(int type) {
    this.type = type;
  }
}
