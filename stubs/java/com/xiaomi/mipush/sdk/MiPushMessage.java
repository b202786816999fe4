package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Map;

/**
 * Stand-in for the Xiaomi push SDK's MiPushMessage (the SDK is not served): one pushed message.
 */
public class MiPushMessage implements Serializable {

    /**
     * The SDK's message also has a message id, topic and alias, absent here.
     */
    private final String title;
    private final String description;
    private final String content;
    private final Map<String, String> extra;

    public MiPushMessage(String title, String description, String content, Map<String, String> extra) {
        this.title = title;
        this.description = description;
        this.content = content;
        this.extra = extra;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{title=" + title + ", description=" + description + ", extra=" + extra + "}";
    }
}
