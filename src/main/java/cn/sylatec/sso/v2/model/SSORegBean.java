/*
 * Base reply plus token, username and phone fields.
 */
package cn.sylatec.sso.v2.model;

/**
 * 手机注册第三步的结果：新账号已登录。
 */
public class SSORegBean extends SSOBaseBean {
    public String token;
    public String username;
    public String phone;
}
