// Stand-in for the SDK's servers (stubs/): one small HTTP server on loopback, its state kept in
// memory. Sign-in (a guest account per device, refused when refuseSignIn is set) and billing
// (unpaid unless a test sets paid) are plain stand-ins, and so is the SMS that carries a binding
// code: it is printed and kept in sentCodes. The under-age rules, phone binding, certification,
// role and event records and the CDN version answer do the real work.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SdkServer {
    public String packageCode = "27";
    public String cdn = "https://cdn2.game-host.example/";
    /** Daily play time, in seconds, of users who are not certified adults. */
    public int onlineTimeLimit = 5400;
    /** realname_type for uncertified users: "0"/"1" bind a phone ("1" then certify), "2" certify. */
    public String realnameType = "1";
    /** The curfew for minors, in local hours: from curfewStartHour to curfewEndHour (none if equal). */
    public int curfewStartHour = 22;
    public int curfewEndHour = 8;
    public boolean refuseSignIn;
    public boolean paid;

    public final List<Map<String, String>> orders = new ArrayList<>();
    public final List<Map<String, String>> roles = new ArrayList<>();
    public final List<Map<String, String>> events = new ArrayList<>();
    public final Map<String, String> sentCodes = new HashMap<>();
    public final Map<String, User> users = new HashMap<>();
    private final Map<String, String> deviceUsers = new HashMap<>();
    private final Random random = new Random();
    private HttpServer server;

    public static class User {
        public String uid, token, bindKey, bindSecret, phone;
        public boolean certified, adult, online;
        public int todayAlive;
        LocalDate day;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JSONObject answer;
        try {
            answer = answer(exchange.getRequestURI().getPath().substring(1), form);
        } catch (Exception e) {
            answer = null;
        }
        byte[] bytes = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("code", 1).put("msg", msg);
    }

    private static String token() {
        return Long.toHexString(Double.doubleToLongBits(Math.random()));
    }

    private static ZonedDateTime now() {
        return Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault());
    }

    synchronized JSONObject answer(String path, Map<String, String> form) throws Exception {
        if (path.equals("cdn/version.php")) {
            return new JSONObject().put("msg", new JSONObject().put("cdn", cdn));
        }
        switch (path) {
            case "sdk/init":
                return packageCode.equals(form.get("package_code")) ? ok(new JSONObject()) : fail("unknown package " + form.get("package_code"));
            case "user/login":
                if (refuseSignIn) {
                    return fail("sign-in refused");
                }
                String uid = deviceUsers.get(String.valueOf(form.get("device")));
                if (uid == null) {
                    User user = new User();
                    user.uid = uid = String.valueOf(10001 + users.size());
                    user.bindKey = token();
                    user.bindSecret = token();
                    users.put(uid, user);
                    deviceUsers.put(String.valueOf(form.get("device")), uid);
                }
                User user = users.get(uid);
                user.token = token();
                return ok(new JSONObject().put("uid", uid).put("token", user.token)
                        .put("bind_key", user.bindKey).put("bind_secret", user.bindSecret));
            case "pay/order":
                orders.add(form);
                return paid ? ok(new JSONObject().put("order", orders.size())) : fail("unpaid");
            case "role/report":
                roles.add(form);
                return ok(new JSONObject());
            case "event/log":
                events.add(form);
                return ok(new JSONObject());
        }
        User user = users.get(form.get("uid"));
        if (user == null) {
            return fail("unknown user");
        }
        LocalDate today = now().toLocalDate();
        if (!today.equals(user.day)) {
            user.day = today;
            user.todayAlive = 0;
        }
        switch (path) {
            case "user_health/refresh_limit":
                return ok(limits(user));
            case "user_health/alive":
                user.online = true;
                user.todayAlive += Integer.parseInt(form.get("seconds"));
                return ok(new JSONObject().put("today_alive", user.todayAlive));
            case "user_health/finish_alive":
                user.online = false;
                return ok(new JSONObject());
            case "user/certify":
                return certify(user, form.get("name"), form.get("id_number"));
            case "user/send_code":
            case "user/bind_phone":
                if (!user.bindKey.equals(form.get("bind_key")) || !user.bindSecret.equals(form.get("bind_secret"))) {
                    return fail("绑定信息无效");
                }
                String phone = form.get("phone");
                if (path.equals("user/bind_phone")) {
                    if (!form.get("code").equals(sentCodes.get(phone))) {
                        return fail("验证码错误");
                    }
                    sentCodes.remove(phone);
                    user.phone = phone;
                    return ok(new JSONObject());
                }
                if (!phone.matches("1\\d{10}")) {
                    return fail("手机号格式不正确");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                sentCodes.put(phone, code);
                System.out.println("SdkServer: SMS to " + phone + ": your code is " + code);
                return ok(new JSONObject());
        }
        return null;
    }

    /** Certified adults are never limited; everyone else has a daily limit and a curfew. */
    private JSONObject limits(User user) throws Exception {
        JSONObject json = new JSONObject().put("today_alive", user.todayAlive)
                .put("bind_idcard", new JSONObject().put("is_bind", user.certified))
                .put("realname_type", user.certified ? "" : realnameType);
        if (user.certified && user.adult) {
            return json.put("limit", false).put("alive", "false").put("online_time_limit", 0).put("message", "");
        }
        ZonedDateTime now = now();
        int hour = now.getHour();
        boolean curfew = curfewStartHour <= curfewEndHour ? hour >= curfewStartHour && hour < curfewEndHour
                : hour >= curfewStartHour || hour < curfewEndHour;
        String curfewMessage = "每日" + curfewStartHour + "时至次日" + curfewEndHour + "时不能为未成年人提供游戏服务";
        ZonedDateTime nextCurfew = now.toLocalDate().atTime(curfewStartHour, 0).atZone(now.getZone());
        if (!nextCurfew.isAfter(now)) {
            nextCurfew = nextCurfew.plusDays(1);
        }
        return json.put("limit", curfew || user.todayAlive >= onlineTimeLimit).put("alive", "true")
                .put("online_time_limit", onlineTimeLimit)
                .put("message", curfew ? curfewMessage : "您今日的游戏时间已用完，请注意休息")
                .put("login_limit", new JSONObject().put("max", nextCurfew.toEpochSecond()).put("message", curfewMessage));
    }

    /** An 18-character ID number whose birth date (characters 7 to 14) gives adult or minor. */
    private JSONObject certify(User user, String name, String idNumber) throws Exception {
        if (name == null || name.length() < 2) {
            return fail("请输入姓名");
        }
        LocalDate birth;
        try {
            if (!idNumber.matches("\\d{17}[\\dXx]")) {
                throw new IllegalArgumentException();
            }
            birth = LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
        } catch (Exception e) {
            return fail("身份证号码不正确");
        }
        LocalDate today = now().toLocalDate();
        if (birth.isAfter(today)) {
            return fail("身份证号码不正确");
        }
        user.certified = true;
        user.adult = !birth.plusYears(18).isAfter(today);
        return ok(new JSONObject().put("adult", user.adult));
    }
}
