/*
 * register() clears the static completion counts and resets plainPage, so each new server starts
 * fresh; every report with a user raises that user's count, which completions(user) reads, but
 * only the first report gets success and an alert. An empty u still yields a page, with a default
 * name.
 */
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the invite center: the invite page of the user (param u), its keywords marked (or,
 * when plainPage is set, as plain text), and the "invite completed" report, kept per user; only a
 * signed-in user's first report is welcomed, and a report without a user is not a success.
 */
public class InviteStandIn {

    private static final String API = "/invitecenter/api/";

    private static final String REWARD = "一个月免费激活";

    private static final Map<String, Integer> completions = new HashMap<>();

    /** Whether the invite page is sent as plain text, with no keywords to replace. */
    public static volatile boolean plainPage;

    public static void register(StandInServer server) {
        synchronized (completions) {
            completions.clear();
        }
        plainPage = false;
        server.route("GET", API + "prepare", call -> {
            String user = call.param("u").isEmpty() ? "同学" : call.param("u");
            Map<String, Object> model = new HashMap<>();
            model.put("inviteUrl", "http://" + call.request.getHeader("Host") + "/invitecenter/invite?u=" + call.param("u"));
            if (plainPage) {
                // a page with nothing to mark comes without a replace list
                model.put("user_info", user + "，邀请好友一起备考");
                model.put("invite_info", "好友通过你的链接登录后，你们都能获得" + REWARD);
            } else {
                model.put("user_info", "#name#，邀请好友一起备考");
                model.put("invite_info", "好友通过你的链接登录后，你们都能获得#reward#");
                model.put("replace", Arrays.asList(keyword("#name#", user), keyword("#reward#", REWARD)));
            }
            model.put("share_title", "一起来刷考研题");
            model.put("share_desc", "考研题库：真题、模拟卷随时练");
            return StandInServer.json(model);
        });
        server.route("GET", API + "complete", call -> {
            Map<String, Object> result = new HashMap<>();
            if (call.param("u").isEmpty()) {
                result.put("success", false);
                return StandInServer.json(result);
            }
            synchronized (completions) {
                Integer count = completions.get(call.param("u"));
                completions.put(call.param("u"), count == null ? 1 : count + 1);
                result.put("success", count == null);
            }
            if (Boolean.TRUE.equals(result.get("success"))) {
                result.put("alert", "邀请已完成，欢迎加入");
            }
            return StandInServer.json(result);
        });
    }

    /** A keyword of the page and its value, shown marked. */
    private static Map<String, Object> keyword(String name, String value) {
        Map<String, Object> item = new HashMap<>();
        item.put("name", name);
        item.put("value", value);
        item.put("isHighLight", true);
        return item;
    }

    /** How many times the user reported the invite completed. */
    public static int completions(String user) {
        synchronized (completions) {
            Integer count = completions.get(user);
            return count == null ? 0 : count;
        }
    }
}
