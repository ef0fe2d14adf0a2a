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
        public final String phone;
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
            // issue 10: fans and follows, guess-like, search, praises, messages, reports, blacklist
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
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            multipart(form, type.substring(type.indexOf("boundary=") + 9), params);
            form = "";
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

    // issue 10: fans and follows, guess-like, search, praises, messages, reports, blacklist

    /**
     * A user's profile as others see it, whom the user follows and who follows the user (in the
     * order they began), the choices made on the guess-like cards, the blocked users, and what the
     * user's message lists hold, the latest first. Gender 1 is a man, 2 a woman.
     */
    public static class Social {
        public int gender = 1;
        public int age = 18;
        public String avatarUrl = "";
        public String frameUrl = "";
        public String constellation = "";
        public String signature = "";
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
        row.put("avatarUrl", social(from).avatarUrl);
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
        row.put("avatarUrl", social(from).avatarUrl);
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
            row.put("avatarUrl", s.avatarUrl);
            row.put("prortraitUrl", s.frameUrl);
            row.put("gender", s.gender);
            row.put("age", s.age);
            row.put("nicknameColor", s.nicknameColor);
            row.put("follow", social(me).follows.contains(u));
            rows.add(0, row);
        }
        return rows;
    }

    private Object toggleFollow(User me, User other) {
        if (social(me).follows.remove(other)) {
            social(other).fans.remove(me);
        } else {
            social(me).follows.add(other);
            social(other).fans.add(me);
            interact(other, me, 1, 0, "", "");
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
                row.put("avatarUrl", s.avatarUrl);
                row.put("age", s.age);
                row.put("gender", s.gender);
                row.put("constellation", s.constellation);
                row.put("signature", s.signature);
                rows.add(row);
            }
        }
        return rows;
    }

    private Object choose(User me, User other, boolean like) throws Refusal {
        if (like) {
            String today = now().substring(0, 10);
            int likes = 0;
            for (Map.Entry<User, String> c : social(me).chosen.entrySet()) {
                likes += c.getValue().startsWith("like " + today) ? 1 : 0;
            }
            if (likes >= dailyLikes) {
                throw new Refusal(400, "今日喜欢次数已达每日限制，开通VIP可无限喜欢");
            }
            interact(other, me, 8, 0, "", "");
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
                row.put("avatarUrl", social(u).avatarUrl);
                row.put("age", social(u).age);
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

    /** The text parts of a multipart body as parameters; a file part gives its file name. */
    private static void multipart(String body, String boundary, Map<String, String> params) {
        for (String part : body.split("--" + boundary)) {
            int end = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?")
                    .matcher(part);
            if (end > 0 && name.find()) {
                String value = name.group(3) != null ? name.group(3) : part.substring(end + 4, part.length() - 2);
                params.merge(name.group(1), value, (a, b) -> a + "," + b);
            }
        }
    }
}
