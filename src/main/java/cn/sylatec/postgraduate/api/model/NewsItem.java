/*
 * Holds one news or push entry; each News parser fills a different subset of these fields, and the
 * rest keep their defaults.
 */
package cn.sylatec.postgraduate.api.model;

import java.io.Serializable;

public class NewsItem implements Serializable {

    private static final long serialVersionUID = -3281699298309160180L;

    public int id;
    public long newsId;
    public String topicId;
    public int cateId;
    public int tag;
    public String cateName;
    public String title;
    public String recommend;
    public String description;
    public String thumb;
    public String time;
    public int pushType;
    public boolean isRead;//是否已读
    public int code_type;
}
