/*
 * Pulls the src value of every img tag out of an HTML string, in document order, with one
 * precompiled case-insensitive pattern.
 */
package cn.sylatec.postgraduate.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML 工具
 */
public class HtmlUtils {

    /**
     * Group 1 is the quoted value, cut at the first quote of either kind, so src="a'b" yields a.
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    /**
     * 文章中所有图片的地址，按出现次序
     */
    public static List<String> getImageUrls(String html) {
        List<String> urls = new ArrayList<>();
        // A null string gives an empty list, never null.
        if (html != null) {
            Matcher matcher = IMG_SRC.matcher(html);
            while (matcher.find()) {
                urls.add(matcher.group(1));
            }
        }
        return urls;
    }
}
