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
        this.baseUrl = baseUrl;
        log("listening on " + baseUrl);
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized User addUser(String phone, String password, String nickname) {
        User user = new User(phone, password, nickname);
        user.id = 100001 + users.size();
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
                info.put("userId", user.id);
                info.put("userType", user.userType);
                info.put("isVip", 0);
                info.put("isNvip", 0);
                info.putAll(profile(user));
                return info;
            // issue 9: wallet, ledgers, recharge, invitations, levels, rankings, guards, gift bag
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
            // issue 7: the "Me" tab, settings and account security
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
                users.remove(signedIn(user).phone);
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
                me(signedIn(user)).blocked.remove(userById(p.get("blackUserId")));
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
            case "user/nickname-color":
                signedIn(user);
                return nicknameColor(Integer.parseInt(p.get("color")));
            case "banners":
                signedIn(user);
                return banners;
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

    // issue 9: wallet, ledgers, recharge, invitations, levels, rankings, guards, gift bag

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
        if (rechargeId < 1 || rechargeId > PACKAGES.size()) {
            throw new Refusal(400, "充值套餐不存在");
        }
        Map<String, Object> pack = PACKAGES.get(rechargeId - 1);
        String orderNo = "ML" + UUID.randomUUID().toString().replace("-", "");
        orders.put(orderNo, new Object[]{user, pack});
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderInfo", "out_trade_no=" + orderNo + "&total_amount=" + pack.get("price") + "&subject="
                + URLEncoder.encode(pack.get("diamonds") + "钻石", StandardCharsets.UTF_8)
                + "&notify_url=" + URLEncoder.encode(baseUrl + "pay/notify", StandardCharsets.UTF_8));
        return data;
    }

    /** Alipay's word that an order was paid: its diamonds reach the wallet, once. */
    private Object paid(String orderNo, String status) throws Refusal {
        Object[] order = orders.get(orderNo);
        if (order == null || !"TRADE_SUCCESS".equals(status)) {
            throw new Refusal(400, "订单不存在");
        }
        orders.remove(orderNo);
        Map<?, ?> pack = (Map<?, ?>) order[1];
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

    // issue 7: the "Me" tab, settings and account security

    private static final int SMS_CHANGE_PHONE = 4;
    private static final int SMS_NEW_PHONE = 5;
    /** Prices by type (1 text, 2 voice, 3 video): {priceConfigId, diamonds}. */
    private static final int[][][] PRICES = {{{1, 0}, {2, 10}, {3, 20}}, {{11, 30}, {12, 50}, {13, 80}},
            {{21, 50}, {22, 100}, {23, 150}}};

    /**
     * A user's settings and profile of the "Me" tab. gender 1 male, 2 female; prices are the
     * priceConfigIds chosen; voice and video calls 1 on, 0 off.
     */
    public static class Me {
        public int gender = 1;
        public int age = 18;
        public String avatarUrl = "";
        public String region = "";
        public int nicknameColor = -1;
        public boolean openPush = true;
        public boolean phoneVerified;
        public int voice = 1;
        public int video = 1;
        public final int[] prices = {1, 11, 21};
        public final List<User> blocked = new ArrayList<>();
    }

    private final Map<User, Me> mes = new HashMap<>();
    /** The feedback sent, as "nickname: text". */
    public final List<String> feedbacks = new ArrayList<>();
    private final List<Map<String, Object>> blackHouse = new ArrayList<>();
    private final List<Map<String, Object>> banners = new ArrayList<>();

    {
        addBanner("邀请好友，一起赚聊币", "/h5/banner_invite.png", "/h5/invite.html");
    }

    public synchronized Me me(User user) {
        return mes.computeIfAbsent(user, u -> new Me());
    }

    /** Blocked users are listed latest first. */
    public synchronized void block(User user, User blocked) {
        me(user).blocked.add(0, blocked);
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
        row.put("adverImageUrl", image);
        row.put("h5Url", url);
        banners.add(row);
    }

    public synchronized User user(String phone) {
        return users.get(phone);
    }

    private Map<String, Object> profile(User user) {
        Me me = me(user);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("bindWechat", user.wxOpenId != null);
        info.put("bindQq", user.qqOpenId != null);
        info.put("nicknameColor", me.nicknameColor);
        info.put("avatarUrl", me.avatarUrl);
        info.put("region", me.region);
        Map<String, Object> contact = new LinkedHashMap<>();
        contact.put("qqGroup", "612345678");
        contact.put("email", "service@moliao.example");
        contact.put("userAgreement", "/h5/user_agree.html");
        contact.put("privacyAgreement", "/h5/user_privacy.html");
        info.put("contact", contact);
        return info;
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
        users.remove(user.phone);
        user.phone = phone;
        users.put(phone, user);
        log("account " + user.nickname + " now on " + phone);
        return null;
    }

    private List<Map<String, Object>> blocked(User user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User u : me(user).blocked) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("blackUserId", u.id);
            row.put("nickname", u.nickname);
            row.put("avatarUrl", me(u).avatarUrl);
            row.put("age", me(u).age);
            row.put("gender", me(u).gender);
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

    /**
     * Gradients (0-2) are the yearly members', solid colours (10-15) the members'. No account here
     * is a member (user/info answers isVip and isNvip 0), so each colour is refused.
     */
    private static Object nicknameColor(int color) throws Refusal {
        boolean gradient = color >= 0 && color <= 2;
        if (!gradient && (color < 10 || color > 15)) {
            throw new Refusal(400, "颜色不存在");
        }
        throw new Refusal(403, gradient ? "开通年费会员才能使用该功能" : "开通会员才能使用该功能");
    }
}
