/*
 * Passed to updateFromUser. AppRun.signIn builds one by hand with token, username and phone.
 */
package cn.sylatec.sso.v2.model;

/**
 * 登录结果；tempToken 不为空表示账号还需补全手机号。
 */
public class SSOUserBean extends SSOBaseBean {
    public String token;
    public String username;
    public String email;
    public String phone;
    public String tempToken;
}
