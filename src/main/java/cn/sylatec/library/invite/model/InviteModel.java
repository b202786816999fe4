/*
 * Holds an invite page's texts, the invite link, and the share title and description, plus
 * ReplaceItem entries made of a name, a value and a highlight flag.
 */
package cn.sylatec.library.invite.model;

import java.util.List;

/**
 * 邀请页内容：文案中的关键字按 replace 替换。
 */
public class InviteModel {

    public String inviteUrl;
    public String user_info;
    public String invite_info;
    public String share_title;
    public String share_desc;
    public List<ReplaceItem> replace;

    public static class ReplaceItem {
        public String name;
        public String value;
        public boolean isHighLight;
    }
}
