/*
 * UsernamePhoneStepFragment hands this token to SSOPwdResetActivity, together with the username
 * and code.
 */
package cn.sylatec.sso.v2.model;

/**
 * 找回密码短信验证通过后，重置密码用的 token。
 */
public class SSOSmsBean extends SSOBaseBean {
    public String token;
}
