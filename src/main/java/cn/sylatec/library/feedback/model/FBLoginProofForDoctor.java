/*
 * Extends the token proof with appuid and appSignKey, which this class exposes through getters
 * only, without setters.
 */
package cn.sylatec.library.feedback.model;

/**
 * 带签名的登录凭证：请求带上 appuid 与 appsign。
 */
public class FBLoginProofForDoctor extends FBLoginProof {

    private String appuid;
    private String appSignKey;

    public String getAppuid() {
        return appuid;
    }

    public String getAppSignKey() {
        return appSignKey;
    }
}
