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
            // issue 12: calls (the gate before dialling, answer and hang-up reports, encounters, unlocking)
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

    // issue 12: calls

    /**
     * What the gate before a call checks of a user: the voice and video switches, the real-name
     * verification that hosts (userType 2) need to call or be called, a restriction by the platform,
     * and the diamonds a caller spends once to unlock calls with this user (0: none).
     */
    public static class CallSettings {
        public boolean voiceOn = true;
        public boolean videoOn = true;
        public boolean realAuth;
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
        if (caller.userType == 2 && !mine.realAuth) {
            throw new Refusal(10024, "请先完成实名认证");
        }
        if (callee.userType == 2 && !theirs.realAuth) {
            throw new Refusal(10023, "对方还未实名认证");
        }
        if (type == 2 && !theirs.voiceOn) {
            throw new Refusal(10021, "对方未开启语音通话");
        }
        if (type == 3 && !theirs.videoOn) {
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
}
