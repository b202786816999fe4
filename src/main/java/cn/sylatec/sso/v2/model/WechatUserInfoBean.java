package cn.sylatec.sso.v2.model;

/**
 * 微信用户信息接口的回复；模块未读取其中字段。
 */
public class WechatUserInfoBean {
}
