/*
 * Each post lands in the conversation found by session(), which numbers a new u|mc pair from 1 and
 * gives it an empty message list, so detail before any post still returns an empty list. A
 * multipart body is split by readMultipart, which copies its text parts into the call's params
 * before type and content are read; the file part is stored, and its index becomes the pic id.
 */
package standin;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import okio.ByteString;

/**
 * Stand-in for the feedback server: one conversation per user and device (params u and mc), kept
 * in memory with the pictures sent; a picture comes back as a URL on this server.
 */
public class FeedbackStandIn {

    private static final String API = "/feedbackcenter/api/";

    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Long, List<Map<String, Object>>> messages = new HashMap<>();
    private final List<byte[]> pictures = new ArrayList<>();

    public static void register(StandInServer server) {
        final FeedbackStandIn feedback = new FeedbackStandIn();
        server.route("POST", API + "feedback", feedback::post);
        server.route("GET", API + "feedback/detail", feedback::detail);
        server.route("GET", API + "pic", call -> feedback.picture(Integer.parseInt(call.param("id"))));
    }

    private synchronized MockResponse post(StandInServer.Call call) throws IOException {
        String type = call.request.getHeader("Content-Type");
        byte[] picture = type != null && type.startsWith("multipart/") ? readMultipart(call, type) : null;
        Map<String, Object> message = new HashMap<>();
        message.put("from", 1);
        message.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        if (picture != null) {
            pictures.add(picture);
            message.put("type", 2);
            message.put("content", "http://" + call.request.getHeader("Host") + API + "pic?id=" + (pictures.size() - 1));
        } else {
            message.put("type", Integer.parseInt(call.param("type")));
            message.put("content", call.param("content"));
        }
        long sessionId = session(call);
        messages.get(sessionId).add(message);
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("sessionId", sessionId);
        result.put("content", message.get("content"));
        result.put("infoType", message.get("type"));
        result.put("time", message.get("time"));
        return StandInServer.json(result);
    }

    private synchronized MockResponse detail(StandInServer.Call call) {
        long sessionId = session(call);
        Map<String, Object> detail = new HashMap<>();
        detail.put("success", true);
        detail.put("sessionId", sessionId);
        detail.put("data", messages.get(sessionId));
        return StandInServer.json(detail);
    }

    private synchronized MockResponse picture(int id) {
        return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(pictures.get(id)));
    }

    private long session(StandInServer.Call call) {
        String key = call.param("u") + "|" + call.param("mc");
        Long sessionId = sessions.get(key);
        if (sessionId == null) {
            sessionId = (long) sessions.size() + 1;
            sessions.put(key, sessionId);
            messages.put(sessionId, new ArrayList<Map<String, Object>>());
        }
        return sessionId;
    }

    /** Puts the text parts into the call's params; returns the part sent as a file. */
    private static byte[] readMultipart(StandInServer.Call call, String type) throws IOException {
        ByteString delimiter = ByteString.encodeUtf8("\r\n--" + type.substring(type.indexOf("boundary=") + 9));
        Buffer body = new Buffer().writeUtf8("\r\n").write(call.request.getBody().readByteString());
        byte[] file = null;
        body.skip(delimiter.size());
        while (!body.readUtf8(2).equals("--")) {
            String headers = body.readUtf8(body.indexOf(ByteString.encodeUtf8("\r\n\r\n")));
            body.skip(4);
            ByteString content = body.readByteString(body.indexOf(delimiter));
            body.skip(delimiter.size());
            if (headers.contains("filename=")) {
                file = content.toByteArray();
            } else {
                int name = headers.indexOf("name=\"") + 6;
                call.params.put(headers.substring(name, headers.indexOf('"', name)), content.utf8());
            }
        }
        return file;
    }
}
