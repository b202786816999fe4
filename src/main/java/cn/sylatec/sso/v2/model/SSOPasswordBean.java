/*
 * Base reply plus the account's username, phone and email fields.
 */
package cn.sylatec.sso.v2.model;

/**
 * 找回密码：email 不为空表示重置邮件已发出，否则验证码已发到 phone。
 */
public class SSOPasswordBean extends SSOBaseBean {
    public String username;
    public String phone;
    public String email;
}
