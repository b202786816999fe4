package cn.sylatec.sso.v2.model;

/**
 * 补全手机号后的登录结果。
 */
public class SSOCompleteBean extends SSOUserBean {
}
