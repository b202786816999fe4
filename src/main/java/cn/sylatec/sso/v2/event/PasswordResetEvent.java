/*
 * Carries an account and password so the login screen can sign in again automatically.
 */
package cn.sylatec.sso.v2.event;

/**
 * 返回给登录页面，用以自动登录
 */
public class PasswordResetEvent {
  public final String account;
  public final String password;

  public PasswordResetEvent(String account, String password) {
    this.account = account;
    this.password = password;
  }
}
