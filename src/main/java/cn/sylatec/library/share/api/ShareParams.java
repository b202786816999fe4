/*
 * Mutable bag of share content passed to an IShare. The type is required at construction, and
 * every other field starts as null.
 */
package cn.sylatec.library.share.api;

/**
 * 分享内容。type 1:文字 2:图片 3:链接
 */
public class ShareParams {

    private int type;
    private String title;
    private String text;
    private String imageUrl;
    /**
     * A local file. QQShare, SinaWBShare and WechatShare all use it in preference to imageUrl
     * whenever it is not empty.
     */
    private String imagePath;
    /**
     * WechatShare sends this as a web page only when type is 3, and SinaWBShare appends it to the
     * text when it is not empty.
     */
    private String url;

    public ShareParams(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
