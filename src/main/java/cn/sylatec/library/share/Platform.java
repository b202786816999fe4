/*
 * Names the four share targets that share results are reported for.
 */
package cn.sylatec.library.share;

/**
 * 分享平台，随结果回调给 DxyShareListener。
 */
public enum Platform {
    WECHAT, WECHAT_MOMENTS, QQ, SINA_WEIBO
}
