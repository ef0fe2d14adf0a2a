package moliao;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the moliao app's own server (the endpoints of network.ApiService): a JDK HTTP server
 * on 127.0.0.1 with its state in memory. Every answer is {"status", "msg", "data"} as BaseEntity
 * reads it; status 200 is success, any other a refusal with its message. The SMS gateway is a
 * device: each code sent is written to this server's log instead.
 */
public class BackendServer {

    /**
     * An account. Open ids are those of its WeChat and QQ accounts, or null.
     */
    public static class User {
        public final String phone;
        public String password;
        public String nickname;
        public String wxOpenId;
        public String qqOpenId;

        User(String phone, String password, String nickname) {
            this.phone = phone;
            this.password = password;
            this.nickname = nickname;
        }
    }

    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private static final int SMS_LOGIN = 1;
    private static final int SMS_RESET = 2;
    private static final int SMS_CHANGE = 6;

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final List<String> log = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    /** "type:phone" to the code last sent. */
    private final Map<String, String> codes = new HashMap<>();

    /**
     * Serves on the port of the app's base URL (R.string.aml_base_url) until stop().
     */
    public BackendServer(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        http.createContext(uri.getPath(), exchange -> answer(exchange, uri.getPath()));
        http.start();
        log("listening on " + baseUrl);
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized User addUser(String phone, String password, String nickname) {
        User user = new User(phone, password, nickname);
        users.put(phone, user);
        log("account " + phone + " (" + nickname + ")");
        return user;
    }

    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    private synchronized void log(String line) {
        log.add(line);
        System.out.println("[moliao server] " + line);
    }

    private synchronized void answer(HttpExchange exchange, String base) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(base.length());
        Map<String, Object> body = new LinkedHashMap<>();
        try {
            Map<String, String> p = params(exchange);
            User user = sessions.get(exchange.getRequestHeaders().getFirst("token"));
            body.put("data", route(path, p, user));
            body.put("status", 200);
            body.put("msg", "");
        } catch (Refusal refusal) {
            body.put("status", refusal.status);
            body.put("msg", refusal.getMessage());
        }
        log(exchange.getRequestMethod() + " " + path + " -> " + body.get("status") + " " + body.get("msg"));
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String path, Map<String, String> p, User user) throws Refusal {
        switch (path) {
            case "home/config":
                Map<String, Object> config = new LinkedHashMap<>();
                config.put("msgOverdue", 300);
                config.put("customerServers", "10000");
                config.put("second", 30);
                return config;
            case "sms/send":
                return sendCode(p.get("phone"), Integer.parseInt(p.get("type")));
            case "login/code":
                checkCode(SMS_LOGIN, p.get("phone"), p.get("code"));
                return login(users.get(p.get("phone")));
            case "login/password":
                User account = users.get(p.get("phone"));
                if (account == null || !account.password.equals(p.get("password"))) {
                    throw new Refusal(400, "手机号或密码错误");
                }
                return login(account);
            case "login/open":
                String openId = p.get("openId");
                for (User u : users.values()) {
                    if (openId.equals("wx".equals(p.get("platform")) ? u.wxOpenId : u.qqOpenId)) {
                        return login(u);
                    }
                }
                return login(null);
            case "password/reset":
                return setPassword(SMS_RESET, users.get(p.get("phone")), p);
            case "password/change":
                if (user == null || !user.phone.equals(p.get("phone"))) {
                    throw new Refusal(401, "请先登录");
                }
                return setPassword(SMS_CHANGE, user, p);
            case "user/info":
                if (user == null) {
                    throw new Refusal(401, "请先登录");
                }
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("nickname", user.nickname);
                info.put("mobile", user.phone);
                info.put("bindMobile", true);
                return info;
            default:
                throw new Refusal(404, "未知接口 " + path);
        }
    }

    private Object sendCode(String phone, int type) throws Refusal {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Refusal(400, "手机号格式错误");
        }
        if (type != SMS_LOGIN && !users.containsKey(phone)) {
            throw new Refusal(400, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(type + ":" + phone, code);
        log("SMS to " + phone + " (type " + type + "): code " + code);
        return null;
    }

    /**
     * A right code is used up; a wrong one leaves the code sent for another try.
     */
    private void checkCode(int type, String phone, String code) throws Refusal {
        String sent = codes.get(type + ":" + phone);
        if (sent == null || !sent.equals(code)) {
            throw new Refusal(400, "验证码错误");
        }
        codes.remove(type + ":" + phone);
    }

    /**
     * A new session of the account; a login with no account yet answers "firstLogin".
     */
    private Object login(User user) throws Refusal {
        if (user == null) {
            throw new Refusal(400, "firstLogin");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        return data;
    }

    private Object setPassword(int type, User user, Map<String, String> p) throws Refusal {
        checkCode(type, p.get("phone"), p.get("code"));
        if (user == null) {
            throw new Refusal(400, "该手机号未注册");
        }
        String password = p.get("password");
        if (password == null || password.length() < 6) {
            throw new Refusal(400, "密码不能少于6位");
        }
        user.password = password;
        return login(user);
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form;
        try (InputStream in = exchange.getRequestBody()) {
            form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
