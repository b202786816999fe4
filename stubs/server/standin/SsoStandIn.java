package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Stand-in for the sign-in service behind the sso (/auth/...) and auth (/api/...) APIs: keeps
 * accounts in memory and answers login (demanding a captcha while {@link #captchaRequired} is
 * set), captcha, phone registration, password reset by SMS or e-mail, the uplink-SMS check,
 * phone completion, the WeChat check, register and bind, and the doctor-account calls. The SMS
 * codes it "sends" and the last captcha are kept readable instead of being delivered.
 */
public class SsoStandIn {

    public static class Account {
        public String username, email, phone, password, token, openId, tempToken, appuid;
    }

    /** Number that users text for the uplink-SMS check. */
    public static final String UPLINK_NUMBER = "1069000000";

    public final List<Account> accounts = new ArrayList<>();
    /** Last SMS code sent to each phone. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public boolean captchaRequired;
    /** Whether login replies tell in their captcha_api_pre_need header if a captcha is demanded. */
    public boolean captchaHeader = true;
    public String lastCaptcha;

    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> regKeys = new HashMap<>();
    private final Set<String> verifiedPhones = new HashSet<>();
    private final Set<String> uplinkReceived = new HashSet<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    private final Random random = new Random();

    public static SsoStandIn register(StandInServer server) {
        SsoStandIn s = new SsoStandIn();
        server.route("GET", "/api/captcha", s::captcha);
        server.route("GET", "/auth/common/captcha", s::captcha);
        server.route("POST", "/api/login/v2", s::login);
        server.route("POST", "/api/reg2/phone/s1", s::regSendCode);
        server.route("POST", "/api/reg2/phone/s2", s::regVerifyCode);
        server.route("PUT", "/api/reg2/phone/s3", s::regSetPassword);
        server.route("GET", "/api/reg/usms", c -> ok("message", UPLINK_NUMBER));
        server.route("POST", "/api/sms/isReceivedCode", s::uplinkCheck);
        server.route("POST", "/api/getpasswd", s::passwordInfo);
        server.route("POST", "/api/getpasswd/sms", s::passwordSms);
        server.route("POST", "/api/getpasswd/reset", s::passwordReset);
        server.route("POST", "/api/complete/phone/s1", s::completeSendCode);
        server.route("POST", "/api/complete/phone/s2", s::completePhone);
        server.route("GET", "/api/oauth2/wechat/check", c -> ok("exists", s.find(c.param("openId"), true) != null));
        server.route("POST", "/api/oauth2/wechat/register", s::wechatRegister);
        server.route("POST", "/api/oauth2/wechat/bind", s::wechatBind);
        server.route("GET", "/auth/login/dxy_app", s::doctor);
        server.route("POST", "/auth/nickname/add", s::doctor);
        server.route("POST", "/auth/app/login", s::doctor);
        return s;
    }

    public synchronized Account addAccount(String username, String email, String phone, String password) {
        Account a = new Account();
        a.username = username;
        a.email = email;
        a.phone = phone;
        a.password = password;
        a.token = randomText(24);
        accounts.add(a);
        return a;
    }

    /** The user's text to {@link #UPLINK_NUMBER} has arrived from this phone. */
    public synchronized void receiveUplinkSms(String phone) {
        uplinkReceived.add(phone);
    }

    /** By user name, phone or e-mail; or by WeChat openId. */
    synchronized Account find(String key, boolean byOpenId) {
        for (Account a : accounts) {
            // An empty key never matches, so a blank u or openId finds no account.
            if (!key.isEmpty() && (byOpenId ? key.equals(a.openId)
                    : key.equals(a.username) || key.equals(a.phone) || key.equals(a.email))) {
                return a;
            }
        }
        return null;
    }

    private synchronized Account findByToken(String token) {
        for (Account a : accounts) {
            if (token.equals(a.token)) {
                return a;
            }
        }
        return null;
    }

    private synchronized MockResponse captcha(StandInServer.Call c) throws Exception {
        String session = session(c);
        MockResponse response = new MockResponse().setHeader("Content-Type", "image/png");
        // Without an SSOSESSION cookie, a new session is handed out by Set-Cookie. session() only
        // reads a Cookie header that starts with SSOSESSION=, so a header with other cookies first
        // counts as no session.
        if (session == null) {
            session = randomText(16);
            response.setHeader("Set-Cookie", "SSOSESSION=" + session + "; Path=/");
        }
        lastCaptcha = randomText(4);
        captchas.put(session, lastCaptcha);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The picture is a blank 120 by 48 PNG. Tests read the code from lastCaptcha.
        ImageIO.write(new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        return response.setBody(new Buffer().write(png.toByteArray()));
    }

    /** While captchas are demanded, the request must carry the code of its session's captcha. */
    private boolean captchaPassed(StandInServer.Call c) throws UnsupportedEncodingException {
        String vcode = c.request.getHeader("vcode");
        // remove makes each captcha good for one check only, even while captchas are not demanded
        // and even when the code is wrong.
        String code = captchas.remove(String.valueOf(session(c)));
        return !captchaRequired
                || code != null && vcode != null && code.equalsIgnoreCase(URLDecoder.decode(vcode, "UTF-8"));
    }

    private static String session(StandInServer.Call c) {
        String cookie = c.request.getHeader("Cookie");
        return cookie != null && cookie.startsWith("SSOSESSION=") ? cookie.substring("SSOSESSION=".length()) : null;
    }

    private synchronized MockResponse login(StandInServer.Call c) throws UnsupportedEncodingException {
        MockResponse response;
        Account a = find(c.param("u"), false);
        // The captcha is checked before the password, so a wrong captcha gives 1012 even for a
        // valid account.
        if (!captchaPassed(c)) {
            response = fail(1012, "请输入正确的图形验证码");
        } else if (a == null || !a.password.equals(c.param("p"))) {
            response = fail(1001, "用户名或密码错误");
        } else {
            response = userReply(a);
        }
        return captchaHeader ? response.setHeader("captcha_api_pre_need", String.valueOf(captchaRequired)) : response;
    }

    /** An account without a phone gets a temp token instead, to complete its phone first. */
    private MockResponse userReply(Account a) {
        if (a.phone == null || a.phone.isEmpty()) {
            a.tempToken = randomText(24);
            return ok("username", a.username, "email", a.email, "tempToken", a.tempToken);
        }
        return ok("token", a.token, "username", a.username, "email", a.email, "phone", a.phone);
    }

    private synchronized MockResponse regSendCode(StandInServer.Call c) throws UnsupportedEncodingException {
        String phone = c.param("phone");
        if (!captchaPassed(c)) {
            return fail(1012, "请输入正确的图形验证码");
        } else if (find(phone, false) != null) {
            return fail(1003, "该手机号已注册");
        }
        sendSms(phone);
        String key = randomText(16);
        regKeys.put(phone, key);
        return ok("message", key);
    }

    private synchronized MockResponse regVerifyCode(StandInServer.Call c) {
        String phone = c.param("phone");
        // Registration runs s1, then s2 or uplinkCheck, then s3. s1 gives the key; s2 checks that
        // key and the SMS code; uplinkCheck instead needs the uplink text and the s1 key; s3 needs
        // the verified phone and the same key.
        if (!c.param("key").equals(regKeys.get(phone)) || !c.param("code").equals(smsCodes.get(phone))) {
            return fail(1004, "验证码错误");
        }
        verifiedPhones.add(phone);
        return ok();
    }

    private synchronized MockResponse uplinkCheck(StandInServer.Call c) {
        String phone = c.param("mobile");
        if (!uplinkReceived.contains(phone) || !regKeys.containsKey(phone)) {
            return fail(1005, "尚未收到短信");
        }
        verifiedPhones.add(phone);
        return ok("message", regKeys.get(phone));
    }

    private synchronized MockResponse regSetPassword(StandInServer.Call c) {
        String phone = c.param("phone");
        if (!verifiedPhones.contains(phone) || !c.param("key").equals(regKeys.get(phone))) {
            return fail(1004, "请先验证手机号");
        }
        verifiedPhones.remove(phone);
        regKeys.remove(phone);
        // The phone number becomes the user name.
        Account a = addAccount(phone, null, phone, c.param("password"));
        return ok("token", a.token, "username", a.username, "phone", a.phone);
    }

    private synchronized MockResponse passwordInfo(StandInServer.Call c) {
        String account = c.param("account");
        Account a = find(account, false);
        if (a == null) {
            return fail(1006, "账号不存在");
        } else if (account.equals(a.email)) {
            // 重置邮件：只回复地址，不模拟邮件内容
            return ok("email", a.email);
        } else if (a.phone == null) {
            return fail(1007, "账号未绑定手机");
        }
        sendSms(a.phone);
        return ok("username", a.username, "phone", a.phone);
    }

    private synchronized MockResponse passwordSms(StandInServer.Call c) {
        Account a = find(c.param("username"), false);
        // An account without a phone looks up a null key, finds no code and fails.
        if (a == null || !c.param("code").equals(smsCodes.get(a.phone))) {
            return fail(1004, "验证码错误");
        }
        String token = randomText(16);
        resetTokens.put(a.username, token);
        return ok("token", token);
    }

    private synchronized MockResponse passwordReset(StandInServer.Call c) {
        Account a = find(c.param("username"), false);
        // The reset token is removed once used, so a second reset with it fails with 1004.
        if (a == null || !c.param("token").equals(resetTokens.get(a.username))) {
            return fail(1004, "验证已过期，请重新找回密码");
        } else if (!c.param("passwd").equals(c.param("repasswd"))) {
            return fail(1008, "两次输入的密码不一致");
        }
        resetTokens.remove(a.username);
        a.password = c.param("passwd");
        return ok();
    }

    private synchronized MockResponse completeSendCode(StandInServer.Call c) {
        Account a = find(c.param("username"), false);
        if (a == null || !c.param("tempToken").equals(a.tempToken)) {
            return fail(1009, "登录已过期");
        } else if (find(c.param("phone"), false) != null) {
            return fail(1003, "该手机号已注册");
        }
        sendSms(c.param("phone"));
        return ok();
    }

    private synchronized MockResponse completePhone(StandInServer.Call c) {
        Account a = find(c.param("username"), false);
        if (a == null || !c.param("tempToken").equals(a.tempToken)) {
            return fail(1009, "登录已过期");
        } else if (!c.param("code").equals(smsCodes.get(c.param("phone")))) {
            return fail(1004, "验证码错误");
        }
        a.phone = c.param("phone");
        a.tempToken = null;
        return userReply(a);
    }

    /** Logs in the account linked to this WeChat user, or makes one. */
    private synchronized MockResponse wechatRegister(StandInServer.Call c) {
        String openId = c.param("openId");
        if (openId.isEmpty()) {
            return fail(1010, "微信授权无效");
        }
        Account a = find(openId, true);
        if (a == null) {
            a = addAccount("wx_" + randomText(8), null, null, randomText(16));
            a.openId = openId;
        }
        return userReply(a);
    }

    private synchronized MockResponse wechatBind(StandInServer.Call c) {
        Account a = findByToken(String.valueOf(c.request.getHeader("DXY-AUTH-TOKEN")));
        if (a == null || c.param("openId").isEmpty()) {
            return fail(1009, "登录已过期");
        }
        a.openId = c.param("openId");
        return ok();
    }

    /**
     * login/dxy_app finds the account by its token (ticket); nickname/add gives it an app user id;
     * app/login looks it up by user name (uid).
     */
    private synchronized MockResponse doctor(StandInServer.Call c) {
        Account a = c.path.endsWith("dxy_app") ? findByToken(c.param("ticket"))
                : find(c.param(c.path.endsWith("add") ? "unique_id" : "uid"), false);
        List<Map<String, Object>> items = new ArrayList<>();
        if (a != null) {
            if (c.path.endsWith("add") && a.appuid == null) {
                // appuid comes from the list position: the third account added gets app3.
                a.appuid = "app" + (accounts.indexOf(a) + 1);
            }
            items.add(fields("appuid", a.appuid, "unique_id", a.username,
                    "timestamp", System.currentTimeMillis() / 1000, "auth_type", 1, "secret", randomText(16)));
        }
        return StandInServer.json(Collections.singletonMap("data", Collections.singletonMap("items", items)));
    }

    private void sendSms(String phone) {
        // Six digits, 100000 to 999999. A new code replaces the phone's earlier one.
        smsCodes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
    }

    private String randomText(int length) {
        // The alphabet leaves out i, l, o, 0 and 1.
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static Map<String, Object> fields(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static MockResponse ok(Object... keysAndValues) {
        Map<String, Object> map = fields(keysAndValues);
        map.put("success", true);
        return StandInServer.json(map);
    }

    private static MockResponse fail(int error, String message) {
        return StandInServer.json(fields("success", false, "error", error, "message", message));
    }
}
