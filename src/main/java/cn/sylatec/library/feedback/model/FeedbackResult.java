/*
 * Holds the reply to a submitted feedback message: a success flag and server message, the session
 * id, and the accepted content with its infoType and time. All fields are read-only here.
 */
package cn.sylatec.library.feedback.model;

/**
 * 提交反馈的结果：服务端收下的消息。
 */
public class FeedbackResult {

    private boolean success;
    private String message;
    private long sessionId;
    private String content;
    private int infoType;
    private String time;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getContent() {
        return content;
    }

    public int getInfoType() {
        return infoType;
    }

    public String getTime() {
        return time;
    }
}
