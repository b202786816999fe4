/*
 * Holds the login token as a mutable value with a plain getter and setter.
 */
package cn.sylatec.library.feedback.model;

/**
 * 登录凭证：token 作为 DXY-AUTH-TOKEN 头发送。
 */
public class FBLoginProof {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
