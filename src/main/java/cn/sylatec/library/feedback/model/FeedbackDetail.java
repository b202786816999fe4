/*
 * Carries a feedback session reply: a success flag, a message, the session id and the list of
 * messages that FeedbackAdapter displays.
 */
package cn.sylatec.library.feedback.model;

import java.util.List;

/**
 * 反馈会话：消息列表。
 */
public class FeedbackDetail {

    private boolean success;
    private String message;
    private long sessionId;
    /**
     * No default is set, so this stays null unless it is filled in.
     */
    private List<DataBean> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public long getSessionId() {
        return sessionId;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 一条消息。from 1:用户 2:客服；type 1:文字 2:图片（content 为图片地址）
     */
    public static class DataBean {

        /**
         * FeedbackAdapter compares this with 1 to put a message on the user side.
         */
        private int from;
        private String content;
        /**
         * FeedbackAdapter treats 2 as a picture and any other value as text.
         */
        private int type;
        /**
         * Raw time text, formatted for display by FeedbackUtils.formatTime.
         */
        private String time;

        public int getFrom() {
            return from;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
