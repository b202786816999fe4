package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Stand-in for the app's own server (ApiService and SyncService under /postgraduate/): keeps
 * each user's records, favourites and error reports, serves news, the start-up picture and the
 * question-bank update scripts from stubs/server/data, answers init as a licence server that
 * never activates, places unpaid orders and refuses every order query and renewal confirmation.
 */
public class AppStandIn {

    static final String BASE = "/postgraduate/";
    static final File DATA = new File("stubs/server/data");

    /** Uploaded records by user: category prefix to the records under it. */
    final Map<String, Map<String, JsonArray>> records = new HashMap<>();
    final Map<String, Set<String>> favorites = new HashMap<>();
    public final List<Map<String, String>> errorReports = new ArrayList<>();
    public final List<String> updateResults = new ArrayList<>();
    public final List<String> deviceTokens = new ArrayList<>();
    public final List<Map<String, String>> paymentCalls = new ArrayList<>();
    private int updatesSent;
    private int orders;

    public static AppStandIn register(StandInServer server) {
        final AppStandIn app = new AppStandIn();
        server.route("POST", BASE + "init", call -> {
            JsonObject init = new JsonObject();
            init.addProperty("active", false);
            init.addProperty("active_message", "您的账号尚未激活，激活后可使用全部题目");
            init.addProperty("active_code", "");
            init.addProperty("active_pay_price", 60);
            init.addProperty("active_update_price", 18);
            init.addProperty("code_device_size", 0);
            return result(true, init, null);
        });
        server.route("POST", BASE + "active_pay", call -> app.order(call, 60));
        server.route("POST", BASE + "active_update", call -> app.order(call, 18));
        server.route("POST", BASE + "sync_question", call -> app.syncQuestions(call));
        server.route("POST", BASE + "sync_question_collect", call -> app.syncCollect(call));
        server.route("POST", BASE + "error_correction", call -> {
            app.errorReports.add(call.params);
            return result(true, null, null);
        });
        server.route("POST", BASE + "device-token", call -> {
            app.deviceTokens.add(call.param("deviceToken"));
            return result(true, null, null);
        });
        server.route("POST", BASE + "check-update", call -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            // updatesLeft compares file names as strings, so with scripts a.sql and b.sql and
            // since a.sql, num is 1.
            reply.addProperty("have_update", app.updatesLeft(call.param("since")) > 0);
            reply.addProperty("num", app.updatesLeft(call.param("since")));
            return StandInServer.json(reply);
        });
        // updateData ignores since and the caller: one counter shared by every device hands out
        // the sorted scripts in turn, each once per server run, so its num can differ from
        // check-update's count.
        server.route("POST", BASE + "update-data", call -> app.updateData());
        server.route("POST", BASE + "push-update-result", call -> {
            app.updateResults.add(call.param("error"));
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            reply.addProperty("message", "已记录");
            return StandInServer.json(reply);
        });
        server.route("GET", BASE + "info", call -> app.news(call));
        server.route("GET", BASE + "app-pic", call -> {
            JsonObject picture = new JsonObject();
            String host = "http://" + call.request.getHeader("Host");
            picture.addProperty("picPath", host + BASE + "startup.png");
            picture.addProperty("picUrl", host + BASE + "news/1");
            JsonArray pictures = new JsonArray();
            pictures.add(picture);
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            // data holds the array as a JSON string, not as a nested array; the news list at the
            // end does the same.
            reply.addProperty("data", pictures.toString());
            return StandInServer.json(reply);
        });
        server.route("GET", BASE + "startup.png", call -> new MockResponse()
                .setHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(Files.readAllBytes(new File(DATA, "startup.png").toPath()))));
        return app;
    }

    static MockResponse result(boolean success, Object data, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", success);
        reply.put("data", data);
        reply.put("message", message);
        reply.put("error", success ? 0 : 1);
        reply.put("timestamp", System.currentTimeMillis());
        return StandInServer.json(new Gson().toJson(reply));
    }

    /** An unpaid Alipay order (the order string PayTask.pay takes) for type 1; a refusal otherwise. */
    private synchronized MockResponse order(StandInServer.Call call, float price) {
        paymentCalls.add(call.params);
        if (!call.param("type").equals("1")) {
            return result(false, null, "支付服务暂不可用");
        }
        String id = "standin-" + (++orders);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("pay_result", false);
        reply.addProperty("order_id", id);
        reply.addProperty("pay_money", price);
        // pay_page carries only out_trade_no and total_fee, and pay_result stays false.
        reply.addProperty("pay_page", "out_trade_no=\"" + id + "\"&total_fee=\"" + price + "\"");
        return StandInServer.json(reply);
    }

    private static String user(StandInServer.Call call) {
        return call.param("u").isEmpty() ? call.param("token") : call.param("u");
    }

    /** load 1 uploads records, 2 gives back those kept, 3 marks them synced and drops them. */
    private synchronized MockResponse syncQuestions(StandInServer.Call call) {
        // Records are kept per u, or per token when u is empty.
        Map<String, JsonArray> kept = records.computeIfAbsent(user(call), k -> new LinkedHashMap<>());
        switch (call.param("load")) {
            case "1":
                // load 1 appends under each cateNo, so uploading the same records twice keeps both
                // copies.
                for (JsonElement category : new JsonParser().parse(call.param("data")).getAsJsonArray()) {
                    String cateNo = category.getAsJsonObject().get("cateNo").getAsString();
                    JsonArray all = kept.computeIfAbsent(cateNo, k -> new JsonArray());
                    all.addAll(category.getAsJsonObject().getAsJsonArray("records"));
                }
                return result(true, new JsonArray(), null);
            case "2":
                JsonArray pulled = new JsonArray();
                for (Map.Entry<String, JsonArray> entry : kept.entrySet()) {
                    JsonObject category = new JsonObject();
                    category.addProperty("cateNo", entry.getKey());
                    category.add("records", entry.getValue());
                    pulled.add(category);
                }
                return result(true, pulled, null);
            case "3":
                // load 3 drops all of the user's categories, not only those pulled.
                kept.clear();
                return result(true, new JsonArray(), null);
            default:
                return result(false, null, "load 参数错误");
        }
    }

    /** Applies the added and removed ids, then gives back all the user's favourites. */
    private synchronized MockResponse syncCollect(StandInServer.Call call) {
        Set<String> kept = favorites.computeIfAbsent(user(call), k -> new LinkedHashSet<>());
        for (String id : call.param("add").split(",")) {
            if (!id.isEmpty()) {
                kept.add(id);
            }
        }
        for (String id : call.param("delete").split(",")) {
            kept.remove(id);
        }
        // Favourites come back as one comma-joined string in the order they were first added.
        return result(true, String.join(",", kept), null);
    }

    private File[] updateScripts() {
        File[] scripts = new File(DATA, "updates").listFiles();
        if (scripts == null) {
            return new File[0];
        }
        java.util.Arrays.sort(scripts);
        return scripts;
    }

    /** The scripts after the one the device last received (named by since). */
    synchronized int updatesLeft(String since) {
        int left = 0;
        for (File script : updateScripts()) {
            left += script.getName().compareTo(since) > 0 ? 1 : 0;
        }
        return left;
    }

    private synchronized MockResponse updateData() throws IOException {
        File[] scripts = updateScripts();
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        if (updatesSent < scripts.length) {
            File script = scripts[updatesSent++];
            reply.addProperty("num", scripts.length - updatesSent);
            reply.addProperty("last_update_time", script.getName());
            reply.addProperty("data", new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));
        } else {
            reply.addProperty("num", 0);
        }
        return StandInServer.json(reply);
    }

    /** A page of the news list, or one article when infoId is given. */
    private MockResponse news(StandInServer.Call call) throws IOException {
        JsonArray all = new JsonParser().parse(new String(Files.readAllBytes(new File(DATA, "news.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray();
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        if (!call.param("infoId").isEmpty()) {
            for (JsonElement item : all) {
                JsonObject news = item.getAsJsonObject();
                if (news.get("id").getAsString().equals(call.param("infoId"))) {
                    reply.add("title", news.get("title"));
                    reply.add("data", news.get("content"));
                    return StandInServer.json(reply);
                }
            }
            return result(false, null, "资讯不存在");
        }
        int page = call.param("page").isEmpty() ? 1 : Integer.parseInt(call.param("page"));
        JsonArray items = new JsonArray();
        // Ten items a page: page 2 covers items 10 to 19. A page past the end gives an empty list
        // while count still gives the total.
        for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) {
            JsonObject item = all.get(i).getAsJsonObject().deepCopy();
            item.remove("content");
            items.add(item);
        }
        reply.addProperty("count", all.size());
        reply.addProperty("data", items.toString());
        return StandInServer.json(reply);
    }
}
