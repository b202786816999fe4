/*
 * Base reply plus one boolean, read from the JSON field exists.
 */
package cn.sylatec.sso.v2.model;

/**
 * exists: 该微信号已关联账号。
 */
public class SSOWechatCheckBean extends SSOBaseBean {
    public boolean exists;
}
