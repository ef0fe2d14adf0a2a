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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
        public String phone;
        public String password;
        public String nickname;
        public String wxOpenId;
        public String qqOpenId;
        public long id;
        /** 2: a host, who earns from calls and invitations. */
        public int userType;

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
    /** The last account id handed out; ids stay unique when accounts are deleted. */
    private int accountIds = 100000;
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
        http.createContext("/files/", exchange -> serveFile(exchange, uploads));
        http.createContext("/h5/", exchange -> serveFile(exchange, PAGES));
        http.start();
        this.baseUrl = baseUrl;
        addBanner("邀请好友，一起赚聊币", "/h5/banner_invite.png", "/h5/invite.html");
        log("listening on " + baseUrl);
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized User addUser(String phone, String password, String nickname) {
        User user = new User(phone, password, nickname);
        user.id = ++accountIds;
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
                if (!users.containsKey(p.get("phone"))) {
                    checkedPhones.add(p.get("phone"));
                }
                return login(users.get(p.get("phone")));
            case "login/password":
                User account = users.get(p.get("phone"));
                if (account == null || !p.getOrDefault("password", "").equals(account.password)) {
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
                info.put("bindMobile", user.phone != null);
                info.put("userId", user.id);
                info.put("userType", user.userType);
                info.put("isVip", membership(user).isVip() ? 1 : 0);
                info.put("isNvip", membership(user).isNvip() ? 1 : 0);
                info.putAll(profile(user));
                meInfo(user, info);
                return info;
            // wallet, ledgers, recharge, invitations, levels, rankings, guards, gift bag
            case "wallet":
                return walletInfo(signedIn(user));
            case "wallet/coins":
                User owner = signedIn(user);
                if (p.containsKey("targetId")) {
                    owner = userById(p.get("targetId"));
                    if (owner == null || !invitedBy(owner, user)) {
                        throw new Refusal(403, "只能查看你邀请的好友");
                    }
                }
                return page(records(wallet(owner).coins, p.get("month")), p);
            case "wallet/diamonds":
                return page(records(wallet(signedIn(user)).diamonds, p.get("month")), p);
            case "recharge/packages":
                Map<String, Object> packages = new LinkedHashMap<>();
                packages.put("diamondsBalance", sum(wallet(signedIn(user)).diamonds, 0));
                packages.put("recharge", PACKAGES);
                return packages;
            case "recharge/order":
                return order(signedIn(user), Integer.parseInt(p.get("rechargeId")));
            case "pay/notify":
                return paid(p.get("out_trade_no"), p.get("trade_status"));
            case "invitation":
                return invitation(signedIn(user));
            case "invitation/pupils":
                return page(pupils(signedIn(user), true), p);
            case "invitation/tusuns":
                User pupil = userById(p.get("targetId"));
                if (pupil == null || wallet(pupil).master != signedIn(user)) {
                    throw new Refusal(403, "只能查看你邀请的好友");
                }
                return page(pupils(pupil, false), p);
            case "level":
                return levels(signedIn(user));
            case "ranking":
                signedIn(user);
                return page(ranking(Integer.parseInt(p.get("type")), Integer.parseInt(p.get("period"))), p);
            case "guards":
                signedIn(user);
                return page(guards(target(p)), p);
            case "gifts/bag":
                signedIn(user);
                List<Map<String, Object>> bag = new ArrayList<>();
                for (Map.Entry<String, Integer> gift : wallet(target(p)).bag.entrySet()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("giftName", gift.getKey());
                    row.put("giftNum", gift.getValue());
                    bag.add(row);
                }
                return page(bag, p);
            // profile, voice, album, verification; posts and video matching
            case "user/edit":
                return edit(signedIn(user), p);
            case "user/loves":
                return loves(null);
            case "user/voice":
                return voice(signedIn(user), p);
            case "album":
                return album(signedIn(user));
            case "album/upload":
                return addPictures(signedIn(user), p);
            case "album/delete":
                if (profileOf(signedIn(user)).album.remove(p.get("mediaId")) == null) {
                    throw new Refusal(404, "照片不存在");
                }
                return null;
            case "auth/info":
                Profile auth = profileOf(signedIn(user));
                Map<String, Object> texts = new LinkedHashMap<>();
                texts.put("realPeople", auth.realPeople ? "已完成真人认证" : "完成真人认证可获得20聊币");
                texts.put("realNameDiamonds", auth.realname != null ? "已完成实名认证" : "完成实名认证后可使用视频匹配");
                return texts;
            case "auth/faceid":
                return faceOrder(signedIn(user), p);
            case "auth/person":
                return realPerson(signedIn(user), p);
            case "auth/name":
                signedIn(user);
                throw new Refusal(400, "人脸识别结果无效");
            case "news/release":
                return release(signedIn(user), p);
            case "match/start":
                Profile matcher = profileOf(signedIn(user));
                if (!matcher.realPeople) {
                    throw new Refusal(403, "请先完成真人认证");
                }
                if (matcher.realname == null) {
                    throw new Refusal(506, "请先完成实名认证");
                }
                return match(user);
            case "match/stop":
                matching.remove(signedIn(user));
                return null;
            // calls (the gate before dialling, answer and hang-up reports, encounters, unlocking)
            case "call/request":
                return requestCall(signedIn(user), target(p), Integer.parseInt(p.get("type")));
            case "call/answer":
                return answerCall(signedIn(user), p.get("callerId"), p.get("userId"));
            case "call/hangup":
                return hangUp(signedIn(user), Integer.parseInt(p.get("reason")));
            case "call/video/finished":
                return videoFinished(signedIn(user));
            case "call/encounters":
                return encounters(signedIn(user));
            case "call/unlock":
                return unlock(signedIn(user), target(p));
            // fans and follows, guess-like, search, praises, messages, reports, blacklist
            case "fans":
                return page(fans(signedIn(user), social(signedIn(user)).fans), p);
            case "follows":
                return page(fans(signedIn(user), social(signedIn(user)).follows), p);
            case "follow/toggle":
                return toggleFollow(signedIn(user), other(user, p.get("userId")));
            case "guess/recommend":
                return recommend(signedIn(user));
            case "guess/like":
                return choose(signedIn(user), other(user, p.get("toUserId")), true);
            case "guess/dislike":
                return choose(signedIn(user), other(user, p.get("toUserId")), false);
            case "user/search":
                return search(signedIn(user), p.getOrDefault("keyword", ""));
            case "praise/list":
                return page(social(signedIn(user)).praises, p);
            case "msg/interact":
                return page(social(signedIn(user)).interactions, p);
            case "msg/interact/clear":
                social(signedIn(user)).interactions.clear();
                return null;
            case "msg/system":
                return page(social(signedIn(user)).notices, p);
            case "msg/official":
                signedIn(user);
                return page(officials, p);
            case "msg/read":
                social(signedIn(user)).readAt.put(p.get("targetId"), now());
                return null;
            case "user/report":
                return report(signedIn(user), other(user, p.get("reportUserId")), p);
            case "blacklist/add":
                social(signedIn(user)).blocked.add(other(user, p.get("userId")));
                return null;
            // the "Me" tab, settings and account security
            case "feedback":
                feedbacks.add(signedIn(user).nickname + ": " + p.get("content"));
                return null;
            case "account/unbind":
                if ("1".equals(p.get("type"))) {
                    signedIn(user).wxOpenId = null;
                } else {
                    signedIn(user).qqOpenId = null;
                }
                return null;
            case "account/bind/wx":
            case "account/bind/qq":
                return bindOpenId(signedIn(user), path.endsWith("wx"), p.get("openId"));
            case "account/cancel":
                users.values().remove(signedIn(user));
                sessions.values().removeIf(u -> u == user);
                log("account " + user.phone + " deleted");
                return null;
            case "phone/verify":
                checkCode(SMS_CHANGE_PHONE, signedIn(user).phone, p.get("code"));
                me(user).phoneVerified = true;
                return null;
            case "phone/bind":
                return bindPhone(signedIn(user), p.get("phone"), p.get("code"));
            case "blacklist":
                return page(blocked(signedIn(user)), p);
            case "blacklist/remove":
                social(signedIn(user)).blocked.remove(userById(p.get("blackUserId")));
                return null;
            case "blackhouse":
                signedIn(user);
                return page(blackHouse, p);
            case "push":
                if (p.containsKey("open")) {
                    me(signedIn(user)).openPush = "1".equals(p.get("open"));
                    return null;
                }
                return java.util.Collections.singletonMap("openPush", me(signedIn(user)).openPush);
            case "fee/config":
                return fees(host(user));
            case "fee/price":
                return setPrice(me(host(user)), Integer.parseInt(p.get("type")), Integer.parseInt(p.get("priceConfigId")));
            case "fee/voice":
                me(host(user)).voice = Integer.parseInt(p.get("enabled"));
                return null;
            case "fee/video":
                me(host(user)).video = Integer.parseInt(p.get("enabled"));
                return null;
            // membership, name colour, avatar
            case "vip/packages":
                signedIn(user);
                return java.util.Collections.singletonMap("recharge", VIP_PACKAGES);
            case "user/nickname-color":
                return nicknameColor(signedIn(user), Integer.parseInt(p.get("color")));
            case "user/avatar":
                if (p.get("avatarFile") == null) {
                    throw new Refusal(400, "请选择头像");
                }
                profileOf(signedIn(user)).avatarUrl = fileUrl(p.get("avatarFile"));
                return null;
            case "banners":
                signedIn(user);
                return banners;
            case "register":
                return register(p);
            case "user/detail":
                User shown = userById(p.get("userId"));
                if (shown == null) {
                    throw new Refusal(404, "用户不存在");
                }
                return details(signedIn(user), shown);
            case "visitors":
                return page(fans(signedIn(user), visitors.getOrDefault(user, new LinkedHashSet<>())), p);
            case "guess/likeme":
                return page(fans(signedIn(user), likedMe(user)), p);
            case "news/detail":
                return postDetails(signedIn(user), post(p.get("targetId"), p.get("userStatusId")));
            case "news/like":
                return like(signedIn(user), post(null, p.get("userStatusId")));
            // the IM server of the chat SDK
            case "im/fetch":
                return fetch(signedIn(user));
            case "im/send":
                User recipient = String.valueOf(service.id).equals(p.get("targetId")) ? service : other(user, p.get("targetId"));
                return send(signedIn(user), recipient, p.get("objectName"), p.get("content"));
            default:
                throw new Refusal(404, "未知接口 " + path);
        }
    }

    private Object sendCode(String phone, int type) throws Refusal {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Refusal(400, "手机号格式错误");
        }
        if (type != SMS_LOGIN && type != SMS_NEW_PHONE && !users.containsKey(phone)) {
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
            form = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), in.readAllBytes(), params);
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

    // wallet, ledgers, recharge, invitations, levels, rankings, guards, gift bag

    /**
     * A coin or diamond record, at "yyyy-MM-dd HH:mm:ss". Coin types: 1 gift income, 2 call income,
     * 3 share of invitees' income; diamond types: 1 recharge, 2 spending (a negative amount).
     */
    public static class Record {
        final String createTime;
        final String content;
        final long amount;
        final int type;

        public Record(String createTime, String content, long amount, int type) {
            this.createTime = createTime;
            this.content = content;
            this.amount = amount;
            this.type = type;
        }
    }

    /**
     * A user's ledgers, who invited the user and when, the guards (closeness by user) and the gifts
     * got. Coins and diamonds are the sums of their records; 10 coins make 1 yuan.
     */
    public static class Wallet {
        public User master;
        public String invitedAt = "";
        public final List<Record> coins = new ArrayList<>();
        public final List<Record> diamonds = new ArrayList<>();
        public final Map<User, Long> guards = new LinkedHashMap<>();
        public final Map<User, String> guardSince = new HashMap<>();
        public final Map<String, Integer> bag = new LinkedHashMap<>();
    }

    private static final long[] LEVELS = {0, 100, 1000, 5000, 20000, 100000};
    private static final List<Map<String, Object>> PACKAGES = new ArrayList<>();

    static {
        long[][] packages = {{1, 60, 6}, {2, 300, 30}, {3, 980, 98}};
        for (long[] pack : packages) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("rechargeId", pack[0]);
            row.put("diamonds", pack[1]);
            row.put("price", pack[2] + ".00");
            PACKAGES.add(row);
        }
    }

    private final Map<User, Wallet> wallets = new HashMap<>();
    /** Order number to {user, package}; removed once paid. */
    private final Map<String, Object[]> orders = new HashMap<>();
    /** The latest withdrawals, shown to hosts as a ticker. */
    private final List<Map<String, Object>> payouts = new ArrayList<>();
    private String baseUrl;

    public synchronized Wallet wallet(User user) {
        return wallets.computeIfAbsent(user, u -> new Wallet());
    }

    public synchronized void addPayout(String nickname, String money) {
        Map<String, Object> payout = new LinkedHashMap<>();
        payout.put("nickname", nickname);
        payout.put("money", money);
        payouts.add(0, payout);
    }

    public static String now() {
        return java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    private static User signedIn(User user) throws Refusal {
        if (user == null) {
            throw new Refusal(401, "请先登录");
        }
        return user;
    }

    private User userById(String id) {
        for (User u : users.values()) {
            if (String.valueOf(u.id).equals(id)) {
                return u;
            }
        }
        return null;
    }

    private User target(Map<String, String> p) throws Refusal {
        User target = userById(p.get("targetId"));
        if (target == null) {
            throw new Refusal(404, "用户不存在");
        }
        return target;
    }

    /** Invited by the master, or by one the master invited. */
    private boolean invitedBy(User user, User master) {
        User inviter = wallet(user).master;
        return inviter != null && (inviter == master || wallet(inviter).master == master);
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = Integer.parseInt(p.getOrDefault("size", "10"));
        int from = Math.min(all.size(), (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** The records of the month, newest first, as the app reads them. */
    private static List<Map<String, Object>> records(List<Record> records, String month) {
        List<Record> chosen = new ArrayList<>();
        for (Record r : records) {
            if (month == null || r.createTime.startsWith(month)) {
                chosen.add(r);
            }
        }
        chosen.sort((a, b) -> b.createTime.compareTo(a.createTime));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Record r : chosen) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("createTime", r.createTime);
            row.put("content", r.content);
            row.put("type", r.type);
            row.put("coin", String.valueOf(r.amount));
            row.put("diamonds", r.amount);
            rows.add(row);
        }
        return rows;
    }

    /** The sum of the records of a type (0: all) since the day given (null: ever). */
    private static long sum(List<Record> records, int type, String since) {
        long sum = 0;
        for (Record r : records) {
            if ((type == 0 || r.type == type) && (since == null || r.createTime.compareTo(since) >= 0)) {
                sum += r.amount;
            }
        }
        return sum;
    }

    private static long sum(List<Record> records, int type) {
        return sum(records, type, null);
    }

    private Object walletInfo(User user) {
        Wallet w = wallet(user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("diamonds", sum(w.diamonds, 0));
        data.put("coin", String.valueOf(sum(w.coins, 0)));
        data.put("masterIncome", String.valueOf(sum(w.coins, 3)));
        data.put("money", String.format("%.2f", sum(w.coins, 0) / 10.0));
        data.put("extractUrl", "");
        return data;
    }

    private Object order(User user, int rechargeId) throws Refusal {
        Map<String, Object> pack = rechargeId >= 1 && rechargeId <= PACKAGES.size() ? PACKAGES.get(rechargeId - 1)
                : vipPackage(rechargeId);
        if (pack == null) {
            throw new Refusal(400, "充值套餐不存在");
        }
        String orderNo = "ML" + UUID.randomUUID().toString().replace("-", "");
        orders.put(orderNo, new Object[]{user, pack});
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderInfo", "out_trade_no=" + orderNo + "&total_amount=" + pack.get("price") + "&subject="
                + URLEncoder.encode(pack.containsKey("name") ? pack.get("name") + "" : pack.get("diamonds") + "钻石", StandardCharsets.UTF_8)
                + "&notify_url=" + URLEncoder.encode(baseUrl + "pay/notify", StandardCharsets.UTF_8));
        return data;
    }

    /** Alipay's word that an order was paid: its diamonds reach the wallet, or its membership begins, once. */
    private Object paid(String orderNo, String status) throws Refusal {
        Object[] order = orders.get(orderNo);
        if (order == null || !"TRADE_SUCCESS".equals(status)) {
            throw new Refusal(400, "订单不存在");
        }
        orders.remove(orderNo);
        Map<?, ?> pack = (Map<?, ?>) order[1];
        if (pack.containsKey("months")) {
            membership((User) order[0]).extend(((Number) pack.get("months")).intValue(), (Boolean) pack.get("yearly"));
            log("order " + orderNo + " paid");
            return null;
        }
        long diamonds = ((Number) pack.get("diamonds")).longValue();
        wallet((User) order[0]).diamonds.add(new Record(now(), "充值" + diamonds + "钻石", diamonds, 1));
        log("order " + orderNo + " paid");
        return null;
    }

    private Object invitation(User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("content", "好友通过你的链接注册，你可获得好友收益的10%作为分成，好友邀请的好友也算哦");
        data.put("activity", false);
        data.put("newUser", "1.00");
        data.put("masterCommission", "10%");
        List<User> pupils = invitees(user);
        int grandsons = 0;
        for (User pupil : pupils) {
            grandsons += invitees(pupil).size();
        }
        data.put("apprenticeNum", pupils.size());
        data.put("grandsonNum", grandsons);
        data.put("masterIncome", String.valueOf(sum(wallet(user).coins, 3)));
        data.put("invitationUrl", URI.create(baseUrl).resolve("/h5/invite.html?inviter=").toString());
        data.put("extract", payouts);
        return data;
    }

    /** Those the user invited, first invited first. */
    private List<User> invitees(User master) {
        List<User> invitees = new ArrayList<>();
        for (User u : users.values()) {
            if (wallet(u).master == master) {
                invitees.add(u);
            }
        }
        return invitees;
    }

    /** The user's invitees; with the first ten of their own if asked. */
    private List<Map<String, Object>> pupils(User master, boolean withTusuns) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User u : invitees(master)) {
            Wallet w = wallet(u);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("apprenticeUserId", u.id);
            row.put("nickname", u.nickname);
            row.put("invitationTime", w.invitedAt);
            row.put("income", String.valueOf(sum(w.coins, 0)));
            if (withTusuns) {
                List<Map<String, Object>> tusuns = pupils(u, false);
                row.put("tusunCount", tusuns.size());
                row.put("tusuns", tusuns.subList(0, Math.min(10, tusuns.size())));
            }
            rows.add(row);
        }
        return rows;
    }

    /** Wealth: diamonds spent; charm: coins got from gifts. */
    private long value(User user, int type, String since) {
        Wallet w = wallet(user);
        return type == 1 ? -sum(w.diamonds, 2, since) : sum(w.coins, 1, since);
    }

    private Object levels(User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("wealthExplain", "财富值来自送出的钻石，1钻石=1财富值；" + explain());
        data.put("charmExplain", "魅力值来自收到的礼物，1聊币=1魅力值；" + explain());
        data.put("wealth", level(value(user, 1, null), "财富"));
        data.put("charm", level(value(user, 2, null), "魅力"));
        return data;
    }

    private static String explain() {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i < LEVELS.length; i++) {
            text.append(i == 1 ? "" : "，").append("Lv.").append(i).append("需").append(LEVELS[i]);
        }
        return text.toString();
    }

    private static Map<String, Object> level(long value, String kind) {
        int level = 0;
        while (level + 1 < LEVELS.length && value >= LEVELS[level + 1]) {
            level++;
        }
        List<Map<String, Object>> medals = new ArrayList<>();
        for (int i = 1; i < LEVELS.length; i++) {
            Map<String, Object> medal = new LinkedHashMap<>();
            medal.put("name", kind + "勋章Lv." + i);
            medal.put("desc", kind + "值达到" + LEVELS[i] + "可获得");
            medal.put("got", level >= i);
            medals.add(medal);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("level", level);
        data.put("value", value);
        data.put("nextValue", level + 1 < LEVELS.length ? LEVELS[level + 1] : 0);
        data.put("medals", medals);
        return data;
    }

    private List<Map<String, Object>> ranking(int type, int period) {
        java.time.LocalDate today = java.time.LocalDate.now();
        String since = period == 0 ? today.toString() : period == 1 ? today.minusDays(6).toString() : null;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User u : users.values()) {
            long value = value(u, type, since);
            if (value > 0) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("nickname", u.nickname);
                row.put("value", value);
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare((Long) b.get("value"), (Long) a.get("value")));
        return rows;
    }

    /** Closest first, with their place and the days they have guarded (from the day they began). */
    private List<Map<String, Object>> guards(User target) {
        Wallet w = wallet(target);
        List<User> guards = new ArrayList<>(w.guards.keySet());
        guards.sort((a, b) -> Long.compare(w.guards.get(b), w.guards.get(a)));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User g : guards) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("nickname", g.nickname);
            row.put("intimacy", w.guards.get(g));
            row.put("guardDay", String.valueOf(java.time.temporal.ChronoUnit.DAYS.between(
                    java.time.LocalDate.parse(w.guardSince.get(g)), java.time.LocalDate.now()) + 1));
            row.put("index", rows.size());
            rows.add(row);
        }
        return rows;
    }

    // profile, voice, album, verification; posts and video matching

    /** A user's profile beyond the account, the album, the voice and the checks passed. */
    public static class Profile {
        public String signature, birth, region, avatarUrl, voice, realname, idNo;
        public String height, emotion, education, yearIncome, occupation;
        public boolean realPeople;
        public int voiceStatus;
        public final List<Integer> loves = new ArrayList<>();
        /** Media id to picture address. */
        public final Map<String, String> album = new LinkedHashMap<>();
        final List<String> tasks = new ArrayList<>();
    }

    /** A post: its text, type (1 pictures, 2 a video), media addresses and place. */
    public static class Post {
        public User user;
        public String content;
        public int type;
        public final List<String> media = new ArrayList<>();
        public String lon, lat;
        public String time = now();
    }

    private static final String[][] LOVES = {
            {"跑步", "游泳", "篮球", "羽毛球", "健身", "瑜伽"}, {"流行", "摇滚", "民谣", "古典"},
            {"火锅", "烧烤", "甜品", "日料"}, {"喜剧", "科幻", "爱情", "悬疑"},
            {"小说", "漫画", "动漫"}, {"自驾", "露营", "海岛", "古镇"}};
    private static final String[] LOVE_KINDS = {"exercise", "music", "food", "movie", "bookCartoon", "travel"};
    private static Path uploads;

    private final Map<User, Profile> profiles = new HashMap<>();
    public final List<Post> posts = new ArrayList<>();
    public final java.util.Set<User> matching = new java.util.HashSet<>();
    private int mediaIds;

    public synchronized Profile profileOf(User user) {
        return profiles.computeIfAbsent(user, u -> new Profile());
    }

    /** The user passed the real-person check and, given a name, the real-name one (no face check passes here). */
    public synchronized void verify(User user, String realname, String idNo) {
        Profile pr = profileOf(user);
        pr.realPeople = true;
        pr.realname = realname;
        pr.idNo = idNo;
    }

    private Map<String, Object> profile(User user) {
        Profile pr = profileOf(user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("signature", pr.signature);
        data.put("birth", pr.birth);
        data.put("region", pr.region);
        data.put("avatarUrl", pr.avatarUrl);
        data.put("voice", pr.voice);
        data.put("voiceStatus", pr.voiceStatus);
        data.put("authStatus", pr.realPeople ? 1 : 2);
        data.put("isRealPeople", pr.realPeople);
        data.put("realnameAuth", pr.realname != null);
        data.put("realname", pr.realname);
        data.put("idNo", pr.idNo);
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("height", pr.height);
        details.put("emotion", pr.emotion);
        details.put("education", pr.education);
        details.put("yearIncome", pr.yearIncome);
        details.put("occupation", pr.occupation);
        details.put("loves", loves(pr.loves));
        data.put("contact", java.util.Collections.singletonMap("userInfo", details));
        return data;
    }

    /** The interest tags by kind (id: kind * 100 + place), all of them or only those picked. */
    private static Map<String, Object> loves(List<Integer> picked) {
        Map<String, Object> kinds = new LinkedHashMap<>();
        for (int kind = 0; kind < LOVES.length; kind++) {
            List<Map<String, Object>> tags = new ArrayList<>();
            for (int i = 0; i < LOVES[kind].length; i++) {
                if (picked == null || picked.contains(kind * 100 + i)) {
                    Map<String, Object> tag = new LinkedHashMap<>();
                    tag.put("id", kind * 100 + i);
                    tag.put("hoyybName", LOVES[kind][i]);
                    tags.add(tag);
                }
            }
            kinds.put(LOVE_KINDS[kind], tags);
        }
        return kinds;
    }

    /** A task's reward, the first time the user finishes it: coins on the ledger (type 4). */
    private Map<String, Object> task(User user, String name, long coins) {
        Map<String, Object> data = new LinkedHashMap<>();
        Profile pr = profileOf(user);
        if (!pr.tasks.contains(name)) {
            pr.tasks.add(name);
            wallet(user).coins.add(new Record(now(), "任务奖励：" + name, coins, 4));
            data.put("taskName", name);
            data.put("taskReward", coins + "聊币");
        }
        return data;
    }

    private Object edit(User user, Map<String, String> p) throws Refusal {
        String nickname = p.getOrDefault("nickname", "").trim();
        if (nickname.isEmpty() || nickname.length() > 7) {
            throw new Refusal(400, "昵称需为1到7个字");
        }
        String birth = p.getOrDefault("birth", "");
        if (!birth.isEmpty() && java.time.LocalDate.parse(birth).plusYears(18).isAfter(java.time.LocalDate.now())) {
            throw new Refusal(400, "未满18岁");
        }
        if (p.getOrDefault("signature", "").length() > 30) {
            throw new Refusal(400, "签名不能超过30个字");
        }
        List<Integer> loves = new ArrayList<>();
        int[] perKind = new int[LOVES.length];
        for (String id : p.getOrDefault("loves", "").split(",")) {
            if (!id.isEmpty()) {
                int tag = Integer.parseInt(id);
                if (tag / 100 >= LOVES.length || tag % 100 >= LOVES[tag / 100].length || ++perKind[tag / 100] > 3) {
                    throw new Refusal(400, "每类兴趣最多选3个");
                }
                loves.add(tag);
            }
        }
        Profile pr = profileOf(user);
        user.nickname = nickname;
        pr.birth = birth;
        pr.signature = p.get("signature");
        pr.region = p.get("region");
        pr.height = p.get("height");
        pr.emotion = p.get("emotion");
        pr.education = p.get("education");
        pr.yearIncome = p.get("yearIncome");
        pr.occupation = p.get("occupation");
        pr.loves.clear();
        pr.loves.addAll(loves);
        return task(user, "完善资料", 10);
    }

    private Object voice(User user, Map<String, String> p) throws Refusal {
        int second = Integer.parseInt(p.getOrDefault("second", "0"));
        String file = p.get("mediaFile");
        if (file == null || !file.endsWith(".wav")) {
            throw new Refusal(400, "请上传录音文件");
        }
        if (second < 5 || second > 120) {
            throw new Refusal(400, "录音需在5秒到2分钟之间");
        }
        Profile pr = profileOf(user);
        pr.voice = fileUrl(file);
        pr.voiceStatus = 0;
        Map<String, Object> data = task(user, "语音签名", 10);
        data.put("voiceUrl", pr.voice);
        data.put("status", pr.voiceStatus);
        return data;
    }

    private Object album(User user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, String> picture : profileOf(user).album.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("mediaId", Integer.parseInt(picture.getKey()));
            row.put("litimg", picture.getValue());
            row.put("original", picture.getValue());
            rows.add(row);
        }
        return rows;
    }

    private Object addPictures(User user, Map<String, String> p) throws Refusal {
        Map<String, String> album = profileOf(user).album;
        String[] files = p.getOrDefault("mediaFile", "").split("\n");
        if (files[0].isEmpty()) {
            throw new Refusal(400, "请选择照片");
        }
        if (album.size() + files.length > 9) {
            throw new Refusal(400, "相册最多9张照片");
        }
        for (String file : files) {
            album.put(String.valueOf(++mediaIds), fileUrl(file));
        }
        return task(user, "上传相册", 10);
    }

    private Object faceOrder(User user, Map<String, String> p) throws Refusal {
        String name = p.get("realname");
        if (name != null) {
            if (!profileOf(user).realPeople) {
                throw new Refusal(403, "请先完成真人认证");
            }
            if (name.trim().isEmpty() || !p.getOrDefault("idNo", "").matches("\\d{15}|\\d{17}[\\dXx]")) {
                throw new Refusal(400, "姓名或身份证号有误");
            }
        }
        String orderNo = "FO" + UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appid", "moliao_face");
        data.put("orderNo", orderNo);
        data.put("version", "1.0.0");
        data.put("sign", Integer.toHexString((orderNo + user.id).hashCode()));
        data.put("nonce", UUID.randomUUID().toString().replace("-", ""));
        data.put("faceId", "face" + orderNo.substring(2, 12));
        return data;
    }

    /** No face check passes here, so no face result is accepted: verified states come from {@link #verify}. */
    private Object realPerson(User user, Map<String, String> p) throws Refusal {
        if (!"1".equals(p.get("type"))) {
            log("face check failed for " + user.phone);
            return null;
        }
        throw new Refusal(400, "人脸识别结果无效");
    }

    private Object release(User user, Map<String, String> p) throws Refusal {
        Post post = new Post();
        post.user = user;
        post.content = p.getOrDefault("content", "").trim();
        post.type = Integer.parseInt(p.getOrDefault("type", "0"));
        if (post.content.isEmpty() || post.content.length() > 200) {
            throw new Refusal(400, "动态内容需为1到200个字");
        }
        String[] parts = post.type == 1 ? new String[]{"mediaFile"} : new String[]{"coverFile", "videoFile"};
        for (String part : parts) {
            for (String file : p.getOrDefault(part, "").split("\n")) {
                if (!file.isEmpty()) {
                    post.media.add(fileUrl(file));
                }
            }
        }
        if (post.type == 1 ? post.media.isEmpty() || post.media.size() > 9 : post.type != 2 || post.media.size() != 2) {
            throw new Refusal(400, "请添加1到9张图片或一个视频");
        }
        post.lon = p.get("lon");
        post.lat = p.get("lat");
        posts.add(post);
        return null;
    }

    /**
     * A multipart body's text parts go to params, its files to the uploads folder (their paths
     * under the part's name, one a line); any other body is the form it holds.
     */
    private static String multipart(String type, byte[] body, Map<String, String> params) throws IOException {
        if (type == null || !type.startsWith("multipart/")) {
            return new String(body, StandardCharsets.UTF_8);
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (int at = raw.indexOf(boundary); at >= 0; ) {
            int next = raw.indexOf(boundary, at + boundary.length());
            int head = raw.indexOf("\r\n\r\n", at);
            if (next < 0 || head < 0) {
                break;
            }
            String headers = raw.substring(at, head);
            byte[] content = java.util.Arrays.copyOfRange(body, head + 4, next - 2);
            String name = attribute(headers, "name");
            String file = attribute(headers, "filename");
            if (file == null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                synchronized (BackendServer.class) {
                    if (uploads == null) {
                        uploads = Files.createTempDirectory("moliao-uploads");
                    }
                }
                Path saved = uploads.resolve(UUID.randomUUID() + "-" + URLDecoder.decode(file, StandardCharsets.UTF_8)
                        .replaceAll("[^\\w.-]", "_"));
                Files.write(saved, content);
                params.merge(name, saved.toString(), (a, b) -> a + "\n" + b);
            }
            at = next;
        }
        return "";
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private String fileUrl(String path) {
        return URI.create(baseUrl).resolve("/files/" + Paths.get(path).getFileName()).toString();
    }

    /** The files of a folder by name: the uploaded files under /files/, the web pages under /h5/. */
    private void serveFile(HttpExchange exchange, Path folder) throws IOException {
        Path file = folder == null ? null : folder.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
        boolean found = file != null && Files.isRegularFile(file);
        byte[] bytes = found ? Files.readAllBytes(file) : new byte[0];
        if (file != null && file.toString().endsWith(".html")) {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        }
        exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // calls

    /**
     * What the gate before a call checks of a user besides the real-name verification that hosts
     * (userType 2) need to call or be called and the voice and video switches of Me: a restriction
     * by the platform, and the diamonds a caller spends once to unlock calls with this user (0: none).
     */
    public static class CallSettings {
        public boolean restricted;
        public long unlockPrice;
        final List<User> unlockedBy = new ArrayList<>();
    }

    /**
     * A call allowed by the gate: type 2 voice, 3 video; times in ms (0: not yet); the length in
     * seconds from the answer to the hang-up, and the reason the hang-up gave.
     */
    public static class CallRecord {
        public final User caller;
        public final User callee;
        public final int type;
        public long answeredAt;
        public long endedAt;
        public long seconds;
        public int reason;
        boolean rewarded;

        CallRecord(User caller, User callee, int type) {
            this.caller = caller;
            this.callee = callee;
            this.type = type;
        }
    }

    private final Map<User, CallSettings> callSettings = new HashMap<>();
    private final List<CallRecord> calls = new ArrayList<>();

    public synchronized CallSettings callSettings(User user) {
        return callSettings.computeIfAbsent(user, u -> new CallSettings());
    }

    public synchronized List<CallRecord> calls() {
        return new ArrayList<>(calls);
    }

    /** The user's call that has not ended, or null. */
    private CallRecord currentCall(User user) {
        for (CallRecord call : calls) {
            if (call.endedAt == 0 && (call.caller == user || call.callee == user)) {
                return call;
            }
        }
        return null;
    }

    private Object requestCall(User caller, User callee, int type) throws Refusal {
        CallSettings mine = callSettings(caller);
        CallSettings theirs = callSettings(callee);
        if (mine.restricted) {
            throw new Refusal(10009, "你的通话功能已被限制");
        }
        if (theirs.restricted) {
            throw new Refusal(10020, "对方的通话功能已被限制");
        }
        if (caller.userType == 2 && profileOf(caller).realname == null) {
            throw new Refusal(10024, "请先完成实名认证");
        }
        if (callee.userType == 2 && profileOf(callee).realname == null) {
            throw new Refusal(10023, "对方还未实名认证");
        }
        if (type == 2 && me(callee).voice == 0) {
            throw new Refusal(10021, "对方未开启语音通话");
        }
        if (type == 3 && me(callee).video == 0) {
            throw new Refusal(10022, "对方未开启视频通话");
        }
        if (theirs.unlockPrice > 0 && !theirs.unlockedBy.contains(caller)) {
            throw new Refusal(10007, "解锁TA需要" + theirs.unlockPrice + "钻石，解锁后即可通话");
        }
        if (currentCall(callee) != null) {
            throw new Refusal(10025, "对方正在通话中");
        }
        calls.add(new CallRecord(caller, callee, type));
        log("call " + caller.id + " -> " + callee.id + " (type " + type + ")");
        return null;
    }

    /** The callee answered: the call counts from now. Code 506: there is no such call (any more). */
    private Object answerCall(User callee, String callerId, String userId) throws Refusal {
        CallRecord call = currentCall(callee);
        if (call == null || call.callee != callee || !String.valueOf(callee.id).equals(userId)
                || !String.valueOf(call.caller.id).equals(callerId)) {
            throw new Refusal(506, "通话已结束");
        }
        call.answeredAt = System.currentTimeMillis();
        return null;
    }

    /** Ends the user's call, if one is on; a repeated report finds none and changes nothing. */
    private Object hangUp(User user, int reason) {
        CallRecord call = currentCall(user);
        if (call != null) {
            call.endedAt = System.currentTimeMillis();
            call.reason = reason;
            call.seconds = call.answeredAt == 0 ? 0 : (call.endedAt - call.answeredAt) / 1000;
            log("call " + call.caller.id + " -> " + call.callee.id + " ended (reason " + reason + ") after "
                    + call.seconds + " s");
        }
        return null;
    }

    /** A host earns 10 coins once for each answered video call that ended. */
    private Object videoFinished(User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (CallRecord call : calls) {
            if (user.userType == 2 && !call.rewarded && call.type == 3 && call.answeredAt > 0 && call.endedAt > 0
                    && (call.caller == user || call.callee == user)) {
                call.rewarded = true;
                wallet(user).coins.add(new Record(now(), "视频通话奖励", 10, 2));
                data.put("taskReward", "10聊币");
            }
        }
        return data;
    }

    /** Up to three other users who are not in a call. */
    private Object encounters(User user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User u : users.values()) {
            if (u != user && currentCall(u) == null && rows.size() < 3) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("userId", String.valueOf(u.id));
                row.put("nickname", u.nickname);
                rows.add(row);
            }
        }
        return rows;
    }

    private Object unlock(User user, User target) throws Refusal {
        CallSettings theirs = callSettings(target);
        if (theirs.unlockPrice > 0 && !theirs.unlockedBy.contains(user)) {
            if (sum(wallet(user).diamonds, 0) < theirs.unlockPrice) {
                throw new Refusal(400, "钻石不足，解锁需要" + theirs.unlockPrice + "钻石");
            }
            wallet(user).diamonds.add(new Record(now(), "解锁" + target.nickname, -theirs.unlockPrice, 2));
            theirs.unlockedBy.add(user);
        }
        return null;
    }

    // the IM server of the chat SDK: a queue of messages for each user, that the user's client fetches

    /** The tag of the app's own message (MLMessage): its extra is JSON whose "type" tells what it carries. */
    private static final String ML_MESSAGE = "app:MLMsg";
    private final Map<User, List<Map<String, Object>>> inboxes = new HashMap<>();
    /** The customer service of home/config's customerServers: what users send it waits in its queue. */
    public final User service = new User(null, null, "客服");

    {
        service.id = 10000;
    }

    /** The messages queued for the user and not fetched yet. */
    public synchronized List<Map<String, Object>> inbox(User user) {
        return inboxes.computeIfAbsent(user, u -> new ArrayList<>());
    }

    /** Another user's chat text to the user. */
    public synchronized void chat(User from, User to, String text) {
        deliver(to, from, "RC:TxtMsg", gson.toJson(java.util.Collections.singletonMap("content", text)));
    }

    /** Another user gives the user a gift: it joins the user's gift bag and its effect plays to the user. */
    public synchronized void sendGift(User from, User to, String name, String image, String animate) {
        wallet(to).bag.merge(name, 1, Integer::sum);
        Map<String, Object> gift = new LinkedHashMap<>();
        gift.put("type", 4);
        gift.put("name", name);
        gift.put("num", 1);
        gift.put("targetUserId", to.id);
        gift.put("image", image);
        gift.put("animate", animate);
        push(to, from, gift);
    }

    /** Queues a message of that kind (its tag) for the user, its content encoded as the clients encode it. */
    private void deliver(User to, User from, String objectName, String content) {
        Map<String, Object> sender = new LinkedHashMap<>();
        sender.put("id", String.valueOf(from.id));
        sender.put("name", from.nickname);
        sender.put("portrait", profileOf(from).avatarUrl);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("objectName", objectName);
        message.put("content", content);
        message.put("user", sender);
        inbox(to).add(message);
    }

    /** The app's own message, its fields in extra. */
    private void push(User to, User from, Map<String, Object> extra) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("content", "");
        content.put("extra", gson.toJson(extra));
        deliver(to, from, ML_MESSAGE, gson.toJson(content));
    }

    /** A prompt that runs across the top of the user's screen. */
    private static Map<String, Object> prompt(String text) {
        Map<String, Object> prompt = new LinkedHashMap<>();
        prompt.put("type", 6);
        prompt.put("content", text);
        return prompt;
    }

    private Object fetch(User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", String.valueOf(user.id));
        data.put("messages", new ArrayList<>(inbox(user)));
        inbox(user).clear();
        return data;
    }

    private Object send(User from, User to, String objectName, String content) {
        deliver(to, from, objectName, content);
        return java.util.Collections.singletonMap("senderUserId", String.valueOf(from.id));
    }

    /** A user who starts matching while another matches is paired with that one: each gets the other to call. */
    private Object match(User user) {
        for (User other : matching) {
            if (other != user) {
                matching.remove(other);
                for (User[] pair : new User[][]{{user, other}, {other, user}}) {
                    Map<String, Object> match = new LinkedHashMap<>();
                    match.put("type", 1);
                    match.put("targetUserId", String.valueOf(pair[1].id));
                    push(pair[0], pair[1], match);
                }
                log("matched " + user.id + " with " + other.id);
                return null;
            }
        }
        matching.add(user);
        return null;
    }

    // fans and follows, guess-like, search, praises, messages, reports, blacklist

    /**
     * A user's profile as others see it, whom the user follows and who follows the user (in the
     * order they began), the choices made on the guess-like cards, the blocked users, and what the
     * user's message lists hold, the latest first. Gender 1 is a man, 2 a woman.
     */
    public static class Social {
        public int gender = 1;
        public String frameUrl = "";
        public String constellation = "";
        public int nicknameColor = -1;
        public final Set<User> follows = new LinkedHashSet<>();
        public final Set<User> fans = new LinkedHashSet<>();
        public final Map<User, String> chosen = new LinkedHashMap<>();
        public final Set<User> blocked = new LinkedHashSet<>();
        public final List<Map<String, Object>> praises = new ArrayList<>();
        public final List<Map<String, Object>> interactions = new ArrayList<>();
        public final List<Map<String, Object>> notices = new ArrayList<>();
        public final Map<String, String> readAt = new HashMap<>();
    }

    /** A user without VIP likes at most this many users a day. */
    public int dailyLikes = 20;
    /** The official notices, the latest first. */
    public final List<Map<String, Object>> officials = new ArrayList<>();
    /** The reports, each with the reporter, the user reported, the reason, its text and the files. */
    public final List<Map<String, Object>> reports = new ArrayList<>();
    private final Map<User, Social> socials = new HashMap<>();

    public synchronized Social social(User user) {
        return socials.computeIfAbsent(user, u -> new Social());
    }

    /** Tells the user an interaction of type 1-9 by another (on the post id, with its cover). */
    public synchronized void interact(User to, User from, int type, long postId, String cover, String content) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", postId);
        row.put("type", type);
        row.put("interactionUserId", from.id);
        row.put("interactionTime", now());
        row.put("nickname", from.nickname);
        row.put("avatarUrl", profileOf(from).avatarUrl);
        row.put("content", content);
        row.put("cover", cover);
        social(to).interactions.add(0, row);
    }

    /** Another user likes the user's post. */
    public synchronized void praise(User to, User from, long postId, String cover) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userStatusId", postId);
        row.put("cover", cover);
        row.put("likeTime", now());
        row.put("nickname", from.nickname);
        row.put("avatarUrl", profileOf(from).avatarUrl);
        social(to).praises.add(0, row);
        interact(to, from, 3, postId, cover, "");
    }

    public synchronized void notice(User to, String content) {
        social(to).notices.add(0, notice(content, "", ""));
    }

    public synchronized void official(String title, String content, String h5Url) {
        officials.add(0, notice(content, title, h5Url));
    }

    private static Map<String, Object> notice(String content, String title, String h5Url) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("noticeTime", now());
        row.put("title", title);
        row.put("content", content);
        row.put("h5Url", h5Url);
        return row;
    }

    /** Another user, by id. */
    private User other(User user, String id) throws Refusal {
        User other = userById(id);
        if (other == null) {
            throw new Refusal(404, "用户不存在");
        }
        if (other == user) {
            throw new Refusal(400, "不能对自己操作");
        }
        return other;
    }

    private List<Map<String, Object>> fans(User me, Set<User> users) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User u : users) {
            Social s = social(u);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", u.id);
            row.put("nickname", u.nickname);
            row.put("avatarUrl", profileOf(u).avatarUrl);
            row.put("prortraitUrl", s.frameUrl);
            row.put("gender", s.gender);
            row.put("age", age(u));
            row.put("nicknameColor", s.nicknameColor);
            row.put("follow", social(me).follows.contains(u));
            rows.add(0, row);
        }
        return rows;
    }

    public synchronized Object toggleFollow(User me, User other) {
        if (social(me).follows.remove(other)) {
            social(other).fans.remove(me);
        } else {
            social(me).follows.add(other);
            social(other).fans.add(me);
            interact(other, me, 1, 0, "", "");
            push(other, me, prompt(me.nickname + "关注了你"));
        }
        return null;
    }

    /** Up to ten users not chosen yet, nor blocked. */
    private Object recommend(User me) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User u : users.values()) {
            Social s = social(u);
            if (u != me && !social(me).chosen.containsKey(u) && !social(me).blocked.contains(u) && rows.size() < 10) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("userId", u.id);
                row.put("nickname", u.nickname);
                row.put("avatarUrl", profileOf(u).avatarUrl);
                row.put("age", age(u));
                row.put("gender", s.gender);
                row.put("constellation", s.constellation);
                row.put("signature", profileOf(u).signature);
                rows.add(row);
            }
        }
        return rows;
    }

    public synchronized Object choose(User me, User other, boolean like) throws Refusal {
        if (like) {
            String today = now().substring(0, 10);
            int likes = 0;
            for (Map.Entry<User, String> c : social(me).chosen.entrySet()) {
                likes += c.getValue().startsWith("like " + today) ? 1 : 0;
            }
            if (!membership(me).isVip() && likes >= dailyLikes) {
                throw new Refusal(400, "今日喜欢次数已达每日限制，开通VIP可无限喜欢");
            }
            interact(other, me, 8, 0, "", "");
            if (me(other).openPush) {
                push(other, me, prompt(me.nickname + "喜欢了你"));
            }
        }
        social(me).chosen.put(other, (like ? "like " : "pass ") + now());
        return null;
    }

    private Object search(User me, String keyword) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User u : users.values()) {
            if (u.nickname.contains(keyword) || String.valueOf(u.id).equals(keyword)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("ids", String.valueOf(u.id));
                row.put("nickname", u.nickname);
                row.put("avatarUrl", profileOf(u).avatarUrl);
                row.put("age", age(u));
                row.put("gender", social(u).gender);
                rows.add(row);
            }
        }
        return rows;
    }

    private Object report(User me, User other, Map<String, String> p) throws Refusal {
        if (p.getOrDefault("reason", "").isEmpty() || p.getOrDefault("reasonDetail", "").isEmpty()) {
            throw new Refusal(400, "请填写举报原因");
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("reporter", me.id);
        row.put("reportUserId", other.id);
        row.put("reason", p.get("reason"));
        row.put("reasonDetail", p.get("reasonDetail"));
        row.put("files", p.getOrDefault("mediaFile", ""));
        reports.add(row);
        return null;
    }

    // profiles, visitors, who liked me, a post and its likes

    /** Who opened each user's profile, the latest last; who liked each post. */
    private final Map<User, Set<User>> visitors = new HashMap<>();
    private final Map<Post, Set<User>> postLikes = new HashMap<>();

    /**
     * A profile as the user sees it: the user's row of the fans list and the profile's own parts.
     * Another's is a visit, which its owner is told of.
     */
    private Object details(User me, User user) {
        if (user != me) {
            Set<User> seen = visitors.computeIfAbsent(user, u -> new LinkedHashSet<>());
            seen.remove(me);
            seen.add(me);
            interact(user, me, 2, 0, "", "");
        }
        Profile pr = profileOf(user);
        Map<String, Object> data = fans(me, Set.of(user)).get(0);
        data.put("region", pr.region);
        data.put("signature", pr.signature);
        data.put("voice", pr.voice);
        data.put("albums", album(user));
        return data;
    }

    /** Those who liked the user on the guess-like cards, the latest last. */
    private Set<User> likedMe(User me) {
        List<User> likers = new ArrayList<>();
        for (User u : users.values()) {
            if (social(u).chosen.getOrDefault(me, "").startsWith("like ")) {
                likers.add(u);
            }
        }
        likers.sort(java.util.Comparator.comparing(u -> social(u).chosen.get(me)));
        return new LinkedHashSet<>(likers);
    }

    /** A post by its id (its place among the posts, from 1), of the owner if one is given. */
    private Post post(String ownerId, String id) throws Refusal {
        int index = Integer.parseInt(id) - 1;
        if (index < 0 || index >= posts.size()
                || ownerId != null && !ownerId.equals(String.valueOf(posts.get(index).user.id))) {
            throw new Refusal(404, "动态不存在");
        }
        return posts.get(index);
    }

    private Object postDetails(User me, Post post) {
        Set<User> likes = postLikes.getOrDefault(post, new LinkedHashSet<>());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", post.user.id);
        data.put("nickname", post.user.nickname);
        data.put("avatarUrl", profileOf(post.user).avatarUrl);
        data.put("content", post.content);
        data.put("type", post.type);
        data.put("media", post.media);
        data.put("address", place(post.lon, post.lat));
        data.put("createTime", post.time);
        data.put("likeCount", likes.size());
        data.put("like", likes.contains(me));
        return data;
    }

    /** A like, once a user; it reaches the owner's praises with the post's first picture. */
    private Object like(User me, Post post) throws Refusal {
        if (!postLikes.computeIfAbsent(post, p -> new LinkedHashSet<>()).add(me)) {
            throw new Refusal(400, "你已经赞过了");
        }
        praise(post.user, me, posts.indexOf(post) + 1, post.media.get(0));
        return null;
    }

    /** The name of the place of amap/pois.txt nearest to the point, "" for none. */
    private static String place(String lon, String lat) {
        String name = "";
        if (lon == null || lat == null) {
            return name;
        }
        double nearest = Double.MAX_VALUE;
        try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(
                BackendServer.class.getResourceAsStream("/amap/pois.txt"), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] f = line.split("\t");
                if (!line.startsWith("#") && f.length > 4) {
                    double d = Math.hypot(Double.parseDouble(f[2]) - Double.parseDouble(lat),
                            Double.parseDouble(f[3]) - Double.parseDouble(lon));
                    if (d < nearest) {
                        nearest = d;
                        name = f[0] + " · " + f[4];
                    }
                }
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return name;
    }

    // the "Me" tab, settings and account security

    private static final int SMS_CHANGE_PHONE = 4;
    private static final int SMS_NEW_PHONE = 5;
    /** Prices by type (1 text, 2 voice, 3 video): {priceConfigId, diamonds}. */
    private static final int[][][] PRICES = {{{1, 0}, {2, 10}, {3, 20}}, {{11, 30}, {12, 50}, {13, 80}},
            {{21, 50}, {22, 100}, {23, 150}}};

    /**
     * A user's settings of the "Me" tab: prices are the priceConfigIds chosen; voice and video calls
     * 1 on, 0 off.
     */
    public static class Me {
        public boolean openPush = true;
        public boolean phoneVerified;
        public int voice = 1;
        public int video = 1;
        public final int[] prices = {1, 11, 21};
        /** Whether user/info carries its contact section. */
        public boolean contact = true;
    }

    private final Map<User, Me> mes = new HashMap<>();
    /** The feedback sent, as "nickname: text". */
    public final List<String> feedbacks = new ArrayList<>();
    private final List<Map<String, Object>> blackHouse = new ArrayList<>();
    private final List<Map<String, Object>> banners = new ArrayList<>();

    public synchronized Me me(User user) {
        return mes.computeIfAbsent(user, u -> new Me());
    }

    /** A user punished for breaking the convention, listed in the black house, latest first. */
    public synchronized void punish(User user, String reason) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", user.id);
        row.put("nickname", user.nickname);
        row.put("killTime", now());
        row.put("reason", reason);
        blackHouse.add(0, row);
    }

    public synchronized void addBanner(String title, String image, String url) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("title", title);
        row.put("adverImageUrl", URI.create(baseUrl).resolve(image).toString());
        row.put("h5Url", url);
        banners.add(row);
    }

    public synchronized User user(String phone) {
        return users.get(phone);
    }

    /**
     * The "Me" tab's part of the profile: bindings, name colour, gender, frame, counts, levels, the
     * task page, the real-person reminder, how the service is reached.
     */
    @SuppressWarnings("unchecked")
    private void meInfo(User user, Map<String, Object> info) {
        info.put("bindWechat", user.wxOpenId != null);
        info.put("bindQq", user.qqOpenId != null);
        Social social = social(user);
        info.put("nicknameColor", social.nicknameColor);
        info.put("gender", social.gender);
        info.put("prortraitUrl", social.frameUrl);
        info.put("userIds", String.valueOf(user.id));
        info.put("followCount", social.follows.size());
        info.put("fansCount", social.fans.size());
        info.put("wealthLevel", level(value(user, 1, null), "财富").get("level"));
        info.put("charmLevel", level(value(user, 2, null), "魅力").get("level"));
        info.put("taskUrl", "/h5/task.html");
        info.put("redPackageShow", false);
        info.put("ballImage", profileOf(user).realPeople ? 0 : 1);
        info.put("realPeople", profileOf(user).realPeople ? "已完成真人认证" : "完成真人认证可获得20聊币");
        Map<String, Object> contact = new LinkedHashMap<>((Map<String, Object>) info.get("contact"));
        contact.put("qqGroup", "612345678");
        contact.put("email", "service@moliao.example");
        contact.put("userAgreement", "/h5/user_agree.html");
        contact.put("privacyAgreement", "/h5/user_privacy.html");
        info.put("contact", me(user).contact ? contact : null);
    }

    private Object bindOpenId(User user, boolean wx, String openId) throws Refusal {
        for (User u : users.values()) {
            if (u != user && openId.equals(wx ? u.wxOpenId : u.qqOpenId)) {
                throw new Refusal(400, (wx ? "该微信" : "该QQ") + "已绑定其他账号");
            }
        }
        if (wx) {
            user.wxOpenId = openId;
        } else {
            user.qqOpenId = openId;
        }
        return null;
    }

    /**
     * A new phone for the account, with the code sent to it; a phone already bound must be
     * verified first with the code sent to it.
     */
    private Object bindPhone(User user, String phone, String code) throws Refusal {
        checkCode(SMS_NEW_PHONE, phone, code);
        if (users.containsKey(phone)) {
            throw new Refusal(400, "该手机号已被绑定");
        }
        if (user.phone != null && !me(user).phoneVerified) {
            throw new Refusal(400, "请先验证原手机号");
        }
        me(user).phoneVerified = false;
        users.values().remove(user);
        user.phone = phone;
        users.put(phone, user);
        log("account " + user.nickname + " now on " + phone);
        return null;
    }

    private List<Map<String, Object>> blocked(User user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User u : social(user).blocked) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("blackUserId", u.id);
            row.put("nickname", u.nickname);
            row.put("avatarUrl", profileOf(u).avatarUrl);
            row.put("age", age(u));
            row.put("gender", social(u).gender);
            rows.add(row);
        }
        return rows;
    }

    /** Prices and call switches are the hosts' (user type 2). */
    private static User host(User user) throws Refusal {
        if (signedIn(user).userType != 2) {
            throw new Refusal(403, "仅主播可设置收费");
        }
        return user;
    }

    private Object fees(User user) {
        Me me = me(user);
        String[] names = {"txt", "voice", "video"};
        Map<String, Object> chosen = new LinkedHashMap<>();
        Map<String, Object> config = new LinkedHashMap<>();
        for (int type = 0; type < 3; type++) {
            List<Map<String, Object>> prices = new ArrayList<>();
            for (int[] price : PRICES[type]) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("priceConfigId", price[0]);
                row.put("price", price[1]);
                prices.add(row);
                if (price[0] == me.prices[type]) {
                    chosen.put(names[type] + "Price", price[1]);
                }
            }
            config.put(names[type] + "Prices", prices);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("voice", me.voice);
        data.put("video", me.video);
        data.put("content", "文字按条收费，语音和视频按分钟收费，收入以聊币计入钱包");
        data.put("userMsgPrice", chosen);
        data.put("msgPriceConfig", config);
        return data;
    }

    private static Object setPrice(Me me, int type, int priceConfigId) throws Refusal {
        for (int[] price : type >= 1 && type <= 3 ? PRICES[type - 1] : new int[0][]) {
            if (price[0] == priceConfigId) {
                me.prices[type - 1] = priceConfigId;
                return null;
            }
        }
        throw new Refusal(400, "价格不存在");
    }

    // membership and name colour

    /**
     * A user's membership: the last day of the membership and of the yearly one (null: never had
     * it). A yearly member is a member too.
     */
    public static class Membership {
        public java.time.LocalDate vipUntil, nvipUntil;

        public boolean isVip() {
            return isNvip() || vipUntil != null && !vipUntil.isBefore(java.time.LocalDate.now());
        }

        public boolean isNvip() {
            return nvipUntil != null && !nvipUntil.isBefore(java.time.LocalDate.now());
        }

        void extend(int months, boolean yearly) {
            java.time.LocalDate today = java.time.LocalDate.now();
            java.time.LocalDate until = yearly ? nvipUntil : vipUntil;
            until = (until == null || until.isBefore(today) ? today : until).plusMonths(months);
            if (yearly) {
                nvipUntil = until;
            } else {
                vipUntil = until;
            }
        }
    }

    /** The membership packages on sale: id, name, price, months, yearly. */
    private static final List<Map<String, Object>> VIP_PACKAGES = new ArrayList<>();
    /** The web pages the app opens (/h5/), in the folder beside this file. */
    private static final Path PAGES = Paths.get("stubs/backend/moliao/h5");

    static {
        Object[][] packages = {{101, "会员1个月", "30.00", 1, false}, {102, "会员3个月", "78.00", 3, false},
                {103, "年费会员", "298.00", 12, true}};
        for (Object[] pack : packages) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("rechargeId", pack[0]);
            row.put("name", pack[1]);
            row.put("price", pack[2]);
            row.put("months", pack[3]);
            row.put("yearly", pack[4]);
            VIP_PACKAGES.add(row);
        }
    }

    private final Map<User, Membership> memberships = new HashMap<>();

    public synchronized Membership membership(User user) {
        return memberships.computeIfAbsent(user, u -> new Membership());
    }

    private static Map<String, Object> vipPackage(int rechargeId) {
        for (Map<String, Object> pack : VIP_PACKAGES) {
            if (pack.get("rechargeId").equals(rechargeId)) {
                return pack;
            }
        }
        return null;
    }

    /**
     * Gradients (0-2) are the yearly members', solid colours (10-15) the members'; the colour
     * chosen is kept for the profile.
     */
    private Object nicknameColor(User user, int color) throws Refusal {
        boolean gradient = color >= 0 && color <= 2;
        if (!gradient && (color < 10 || color > 15)) {
            throw new Refusal(400, "颜色不存在");
        }
        if (gradient ? !membership(user).isNvip() : !membership(user).isVip()) {
            throw new Refusal(403, gradient ? "开通年费会员才能使用该功能" : "开通会员才能使用该功能");
        }
        social(user).nicknameColor = color;
        return null;
    }

    // the first-login profile step

    /** The phones with no account whose login code was right; each may make one account. */
    private final Set<String> checkedPhones = new java.util.HashSet<>();

    /**
     * The account of a first login, keyed by its phone (one whose code was checked) or by its
     * WeChat or QQ open id, with its nickname, gender and avatar; a session of it.
     */
    private Object register(Map<String, String> p) throws Refusal {
        String field = p.getOrDefault("field", "");
        String value = p.getOrDefault("value", "");
        String nickname = p.getOrDefault("nickname", "").trim();
        int gender = Integer.parseInt(p.getOrDefault("gender", "0"));
        if (!List.of("phone", "wxOpenId", "qqOpenId").contains(field) || value.isEmpty()) {
            throw new Refusal(400, "登录方式错误");
        }
        if (nickname.isEmpty() || nickname.length() > 7) {
            throw new Refusal(400, "昵称需为1到7个字");
        }
        if (gender != 1 && gender != 2) {
            throw new Refusal(400, "请选择性别");
        }
        if (field.equals("phone") && !checkedPhones.remove(value)) {
            throw new Refusal(400, "请先验证手机号");
        }
        User user = new User(field.equals("phone") ? value : null, null, nickname);
        user.wxOpenId = field.equals("wxOpenId") ? value : null;
        user.qqOpenId = field.equals("qqOpenId") ? value : null;
        for (User u : users.values()) {
            if (value.equals(user.phone != null ? u.phone : user.wxOpenId != null ? u.wxOpenId : u.qqOpenId)) {
                throw new Refusal(400, "该账号已注册");
            }
        }
        user.id = ++accountIds;
        users.put(field.equals("phone") ? value : field + ":" + value, user);
        social(user).gender = gender;
        profileOf(user).avatarUrl = p.getOrDefault("avatarUrl", "").isEmpty() ? null : p.get("avatarUrl");
        log("account " + field + " " + value + " (" + nickname + ") registered");
        return login(user);
    }

    /** Whole years since the birthday; 0 with none given. */
    private int age(User user) {
        String birth = profileOf(user).birth;
        return birth == null || birth.isEmpty() ? 0
                : java.time.Period.between(java.time.LocalDate.parse(birth), java.time.LocalDate.now()).getYears();
    }
}
