/*
 * Reply fields shared by the SSO reply beans that extend this class.
 */
package cn.sylatec.sso.v2.model;

/**
 * 认证接口的通用回复：成功时 message 可能带数据（如注册的 key、上行短信号码）。
 */
public class SSOBaseBean {
    public boolean success;
    public String message;
    public int error;
}
