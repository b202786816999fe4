/*
 * Carries the failure message of a share. Importing it hides java.lang.Error in the importing
 * file.
 */
package cn.sylatec.library.share.entity;

/**
 * 分享失败的原因。
 */
public class Error {

    public final String message;

    public Error(String message) {
        this.message = message;
    }
}
