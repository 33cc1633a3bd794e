// Stand-in for the app's backend server: every ZKHomeApi endpoint plus the avatar upload, on 127.0.0.1,
// with in-memory state seeded from stubs/backend/data.json and media served from stubs/backend/media.
package com.lorrarex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Executors;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] STATUS_TEXT = {"未解锁", "学习中", "已完成"};
    private static final Set<String> OPEN = Set.of("sms/sendCode", "account/login", "config/getCountryList");

    private final SecureRandom random = new SecureRandom();
    private final Path dir;
    private final JsonObject data;
    private final Map<Integer, JsonObject> articles = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> units = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> questions = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Read> reads = new ArrayList<>();
    private final List<Challenge> challenges = new ArrayList<>();
    private final List<TimeLog> timeLogs = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Set<String> usedCdks = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private HttpServer http;
    private int seq = 1;

    static final class User {
        int id, sex, levelId, unitId;
        String phone, countryCode, nickName, birthday, headImgUrl = "", kinsfolk;
        LocalDateTime vipUntil;
    }

    static final class Read {
        int id, uid, aid, duration, wordNum;
        LocalDateTime start, finish;
        JsonElement errorCount = new JsonArray();
    }

    static final class Challenge {
        int id, uid, duration;
        LocalDateTime time;
        final List<JsonObject> answers = new ArrayList<>();
    }

    /** Listening (hear) or unit-summary watching seconds on a day. */
    static final class TimeLog {
        int uid, ref, seconds;
        boolean hear;
        LocalDate day;
    }

    static final class Order {
        int id, uid;
        JsonObject goods;
        String no, getType, payType;
        double amount;
        boolean paid;
        LocalDateTime start, expire;
    }

    private StubServer(Path dir) throws IOException {
        this.dir = dir;
        try (Reader r = Files.newBufferedReader(dir.resolve("data.json"), UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (JsonElement l : data.getAsJsonArray("levels")) {
            for (JsonElement u : l.getAsJsonObject().getAsJsonArray("units")) {
                JsonObject unit = u.getAsJsonObject();
                unit.addProperty("levelId", l.getAsJsonObject().get("levelId").getAsInt());
                units.put(unit.get("unitId").getAsInt(), unit);
            }
        }
        for (JsonElement a : data.getAsJsonArray("articles")) articles.put(a.getAsJsonObject().get("id").getAsInt(), a.getAsJsonObject());
        for (JsonElement q : data.getAsJsonArray("challenge")) questions.put(q.getAsJsonObject().get("id").getAsInt(), q.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("cdks")) {
            if (e.getAsJsonObject().has("used")) usedCdks.add(e.getAsJsonObject().get("code").getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(s(o, "phoneNumber"), s(o, "countryCode"));
            u.nickName = s(o, "nickName");
            u.birthday = s(o, "birthday");
            u.sex = i(o, "sex");
            u.headImgUrl = s(o, "headImgUrl");
            if (o.has("vipDays")) u.vipUntil = LocalDateTime.now().plusDays(i(o, "vipDays"));
        }
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free one. The seed is read from stubs/backend (or -Dstub.dir). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(Paths.get(System.getProperty("stub.dir", "stubs/backend")));
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.http.createContext("/", s::handle);
            s.http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("StubServer listening at " + s.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The code the last sms/sendCode made for this phone number (the SMS gateway stands for a device). */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Stands for the billing service: marks the order paid and makes its user VIP for the goods' duration. */
    public synchronized void payOrder(String orderNo) {
        for (Order o : orders) {
            if (o.no.equals(orderNo) && !o.paid) {
                o.paid = true;
                grant(o, users.get(o.uid));
                return;
            }
        }
        throw new IllegalArgumentException("no unpaid order " + orderNo);
    }

    /** Stands for a new release: merges these fields into what config/appUpdateInfo answers. */
    public synchronized void setUpdate(String json) {
        JsonParser.parseString(json).getAsJsonObject().entrySet().forEach(e -> data.getAsJsonObject("update").add(e.getKey(), e.getValue()));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("media/")) {
                serveMedia(ex, path.substring(6));
                return;
            }
            Object reply;
            synchronized (this) {
                reply = route(path, ex);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(absolute(GSON.toJsonTree(reply))).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(env(500, "服务器错误: " + e, null)).getBytes(UTF_8));
        }
    }

    private void serveMedia(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = uploads.get(name);
        }
        Path file = dir.resolve("media").resolve(name).normalize();
        if (bytes == null && !name.contains("..") && Files.isRegularFile(file)) bytes = Files.readAllBytes(file);
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "webp" -> "image/webp";
            case "mp3" -> "audio/mpeg";
            case "mp4" -> "video/mp4";
            case "apk" -> "application/vnd.android.package-archive";
            default -> "application/octet-stream";
        };
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(body);
        }
    }

    private JsonObject params(HttpExchange ex, byte[] body) {
        JsonObject p = new JsonObject();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) p.addProperty(URLDecoder.decode(kv.substring(0, eq), UTF_8), URLDecoder.decode(kv.substring(eq + 1), UTF_8));
            }
        }
        String text = new String(body, UTF_8).trim();
        if (text.startsWith("{")) JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        return p;
    }

    /** Turns the seed's relative media paths into URLs on this server. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(en -> o.add(en.getKey(), absolute(en.getValue())));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(absolute(x)));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("media/")) {
            return new JsonPrimitive(baseUrl() + e.getAsString());
        }
        return e;
    }

    private static Map<String, Object> env(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        return env(0, "success", data);
    }

    private static Map<String, Object> fail(String msg) {
        return env(1, msg, null);
    }

    private Object route(String path, HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.equals("upload/header")) {
            User u = auth(ex);
            return u == null ? env(401, "登录已失效", null) : upload(ex, body);
        }
        JsonObject p = params(ex, body);
        if (path.equals("sms/sendCode")) return sendCode(p);
        if (path.equals("account/login")) return login(p);
        if (path.equals("config/getCountryList")) return ok(data.get("countries"));
        User u = auth(ex);
        if (u == null) return env(401, "登录已失效，请重新登录", null);
        switch (path) {
            case "user/getUserDetail": return ok(userJson(u));
            case "user/register":
                if (blank(s(p, "nickName"))) return fail("请填写昵称");
                updateUser(u, p);
                u.kinsfolk = s(p, "kinsfolk");
                return ok("注册成功");
            case "user/updateUser": updateUser(u, p); return ok("修改成功");
            case "account/cancel": cancel(u); return ok("注销成功");
            case "user/getAssistant": return ok(data.get("assistant"));
            case "user/getCustomerService": return ok(data.get("customerService"));
            case "config/getGuideVideo": return ok(data.get("guideVideo"));
            case "config/appUpdateInfo": return ok(data.get("update"));
            case "navigation/h-list": return ok(levels(u));
            case "navigation/unit-list": return ok(unitList(u, i(p, "levelId")));
            case "article/list": return ok(articleList(u, i(p, "unitId")));
            case "article/detail": return articleDetail(i(p, "aid"));
            case "navigation/hear-level-list": return ok(hearLevels(u));
            case "article/listByLevel": return ok(hearArticles(u, i(p, "levelId")));
            case "article/listAll": return ok(hearArticles(u, 0));
            case "phrase/getByWord": return phrase(s(p, "word"));
            case "record/reportRead": return reportRead(u, p);
            case "record/getReadDetail": return readDetail(u, i(p, "readDetailId"));
            case "record/reportHear": return logTime(u, i(p, "aid"), i(p, "hearDuration"), true);
            case "record/reportSummary": return logTime(u, i(p, "unitId"), i(p, "watchDuration"), false);
            case "question/challengeQuestionList": return challengeQuestions(u);
            case "record/reportChallenge": return reportChallenge(u, p);
            case "record/getChallengeDetail": return challengeDetail(u, i(p, "challengeDetailId"));
            case "growth/getReadGrowth": return ok(readGrowth(u, i(p, "cureType")));
            case "growth/getChallengeGrowth": return ok(challengeGrowth(u, p.has("cureType") ? i(p, "cureType") : 2));
            case "egg/list": return ok(eggList(u, Math.max(1, i(p, "pageNum")), p.has("pageSize") ? Math.max(1, i(p, "pageSize")) : 4));
            case "egg/detail": return eggDetail(i(p, "eggId"), p.has("pageSize") ? Math.max(1, i(p, "pageSize")) : 4);
            case "goods/appList": return ok(data.get("goods"));
            case "payment/createOrder": return createOrder(u, i(p, "goodsId"), s(p, "payType"));
            case "orderInfo/getOrderList": return ok(orderList(u));
            case "giftCdk/redeemCdk": return redeem(u, s(p, "cdkCode"));
            default: return env(404, "接口不存在: " + path, null);
        }
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int i(JsonObject o, String k) {
        String v = s(o, k);
        try {
            return blank(v) ? 0 : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean blank(String v) {
        return v == null || v.isBlank();
    }

    private String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < bytes; k++) b.append(String.format("%02x", random.nextInt(256)));
        return b.toString();
    }

    // ---- account ----

    private User auth(HttpExchange ex) {
        Integer uid = tokens.get(ex.getRequestHeaders().getFirst("token"));
        return uid == null ? null : users.get(uid);
    }

    private User newUser(String phone, String countryCode) {
        User u = new User();
        u.id = seq++;
        u.phone = phone;
        u.countryCode = blank(countryCode) ? "+86" : countryCode;
        JsonObject level = data.getAsJsonArray("levels").get(0).getAsJsonObject();
        u.levelId = i(level, "levelId");
        u.unitId = i(level.getAsJsonArray("units").get(0).getAsJsonObject(), "unitId");
        users.put(u.id, u);
        return u;
    }

    private User byPhone(String phone) {
        return users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    private Object sendCode(JsonObject p) {
        String phone = s(p, "phoneNumber");
        if (blank(phone)) return fail("请输入手机号");
        int digits = 4 + random.nextInt(3);
        String code = String.valueOf((int) Math.pow(10, digits - 1) + random.nextInt(9 * (int) Math.pow(10, digits - 1)));
        smsCodes.put(phone, code);
        System.out.println("[sms] " + (blank(s(p, "countryCode")) ? "" : s(p, "countryCode") + " ") + phone + " code " + code);
        return ok("验证码已发送");
    }

    private Object login(JsonObject p) {
        String phone = s(p, "phoneNumber");
        String code = s(p, "verifyCode");
        if (blank(phone) || code == null || !code.trim().equals(smsCodes.get(phone))) return fail("验证码错误");
        smsCodes.remove(phone);
        User u = byPhone(phone);
        if (u == null) u = newUser(phone, s(p, "countryCode"));
        String token = hex(16);
        tokens.put(token, u.id);
        return ok(token);
    }

    private Map<String, Object> userJson(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("showId", String.valueOf(100000 + u.id));
        m.put("phoneNumber", u.phone);
        m.put("countryCode", u.countryCode);
        m.put("nickName", u.nickName);
        m.put("headImgUrl", u.headImgUrl == null ? "" : u.headImgUrl);
        m.put("sex", u.sex);
        m.put("birthday", u.birthday);
        m.put("valid", isVip(u) ? 1 : 0);
        m.put("vipExpireTime", u.vipUntil == null ? null : TIME.format(u.vipUntil));
        m.put("levelId", u.levelId);
        m.put("unitId", u.unitId);
        return m;
    }

    private static void updateUser(User u, JsonObject p) {
        if (!blank(s(p, "nickName"))) u.nickName = s(p, "nickName").trim();
        if (s(p, "birthday") != null) u.birthday = s(p, "birthday");
        if (s(p, "headImgUrl") != null) u.headImgUrl = s(p, "headImgUrl");
        if (!blank(s(p, "sex"))) u.sex = i(p, "sex");
    }

    private void cancel(User u) {
        users.remove(u.id);
        tokens.values().removeIf(id -> id == u.id);
        reads.removeIf(r -> r.uid == u.id);
        challenges.removeIf(c -> c.uid == u.id);
        timeLogs.removeIf(t -> t.uid == u.id);
        orders.removeIf(o -> o.uid == u.id);
    }

    private static boolean isVip(User u) {
        return u.vipUntil != null && u.vipUntil.isAfter(LocalDateTime.now());
    }

    private Object upload(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return fail("需要 multipart/form-data");
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        for (String part : new String(body, ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.substring(0, end).matches("(?is).*name=\"file\".*")) continue;
            String head = part.substring(0, end);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"[^\"]*?(\\.\\w+)\"").matcher(head);
            String name = "upload_" + hex(6) + (m.find() ? m.group(1).toLowerCase() : ".jpg");
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            uploads.put(name, content.getBytes(ISO_8859_1));
            return ok("media/" + name);
        }
        return fail("缺少文件 file");
    }

    // ---- reading map ----

    /** The level's articles in reading order: units by sort, then the seed's order. */
    private List<Integer> levelArticles(int levelId) {
        List<Integer> out = new ArrayList<>();
        units.values().stream().filter(un -> i(un, "levelId") == levelId).sorted((a, b) -> i(a, "sort") - i(b, "sort"))
                .forEach(un -> out.addAll(unitArticles(i(un, "unitId"))));
        return out;
    }

    private List<Integer> unitArticles(int unitId) {
        List<Integer> out = new ArrayList<>();
        articles.values().forEach(a -> {
            if (i(a, "unitId") == unitId) out.add(i(a, "id"));
        });
        return out;
    }

    private int levelOf(int aid) {
        return i(units.get(i(articles.get(aid), "unitId")), "levelId");
    }

    private int completions(User u, int aid, int upToReadId) {
        return (int) reads.stream().filter(r -> r.uid == u.id && r.aid == aid && r.finish != null && r.id <= upToReadId).count();
    }

    private boolean done(User u, int aid) {
        return completions(u, aid, Integer.MAX_VALUE) > 0;
    }

    private boolean started(User u, int aid) {
        return reads.stream().anyMatch(r -> r.uid == u.id && r.aid == aid);
    }

    /** 0 locked, 1 open (the first of its level, or the one before is done), 2 completed. */
    private int status(User u, int aid) {
        if (done(u, aid)) return 2;
        List<Integer> order = levelArticles(levelOf(aid));
        int k = order.indexOf(aid);
        return k == 0 || done(u, order.get(k - 1)) || started(u, aid) ? 1 : 0;
    }

    /** 1 may read, 0 not a member, 2 membership expired. */
    private int permission(User u, JsonObject a) {
        if (isVip(u) || a.has("free") && a.get("free").getAsBoolean()) return 1;
        return u.vipUntil == null ? 0 : 2;
    }

    private boolean watched(User u, int unitId) {
        return timeLogs.stream().anyMatch(t -> t.uid == u.id && !t.hear && t.ref == unitId);
    }

    private boolean allRead(User u, int unitId) {
        return unitArticles(unitId).stream().allMatch(a -> done(u, a));
    }

    /** 2 only once the stories are read and the summary video, where the unit has one, is watched. */
    private int unitStatus(User u, int unitId) {
        if (allRead(u, unitId)) return blank(s(units.get(unitId), "summaryVideo")) || watched(u, unitId) ? 2 : 1;
        return status(u, unitArticles(unitId).get(0)) > 0 ? 1 : 0;
    }

    private List<Object> levels(User u) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("levels")) {
            JsonObject l = e.getAsJsonObject();
            int st = levelArticles(i(l, "levelId")).stream().allMatch(a -> done(u, a)) ? 2 : 1;
            out.add(Map.of("levelId", i(l, "levelId"), "levelName", s(l, "levelName"), "cover", s(l, "cover"),
                    "sort", i(l, "sort"), "readStatus", st, "readStatusText", STATUS_TEXT[st]));
        }
        return out;
    }

    private List<Object> unitList(User u, int levelId) {
        List<Object> out = new ArrayList<>();
        for (JsonObject un : units.values()) {
            if (i(un, "levelId") != levelId) continue;
            int unitId = i(un, "unitId");
            int st = unitStatus(u, unitId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("unitId", unitId);
            m.put("levelId", levelId);
            m.put("unitName", s(un, "unitName"));
            m.put("sort", i(un, "sort"));
            m.put("summaryVideo", s(un, "summaryVideo"));
            m.put("readStatus", st);
            m.put("summaryReadStatus", !allRead(u, unitId) ? 0 : watched(u, unitId) ? 2 : 1);
            m.put("readStatusText", STATUS_TEXT[st]);
            out.add(m);
        }
        return out;
    }

    private int hearCount(User u, int aid) {
        return (int) timeLogs.stream().filter(t -> t.uid == u.id && t.hear && t.ref == aid).count();
    }

    private List<Object> articleList(User u, int unitId) {
        List<Object> out = new ArrayList<>();
        for (int aid : unitArticles(unitId)) {
            JsonObject a = articles.get(aid);
            int st = status(u, aid);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", aid);
            m.put("title", s(a, "title"));
            m.put("unitName", s(units.get(unitId), "unitName"));
            m.put("cover", s(a, "cover"));
            m.put("readCount", completions(u, aid, Integer.MAX_VALUE));
            m.put("hearCount", hearCount(u, aid));
            m.put("readStatus", st);
            m.put("readStatusText", STATUS_TEXT[st]);
            m.put("readPermission", permission(u, a));
            m.put("isNew", st == 1 && !started(u, aid) ? 1 : 0);
            m.put("isHighlight", st == 1 ? 1 : 0);
            out.add(m);
        }
        return out;
    }

    private JsonObject egg(int aid) {
        for (JsonElement e : data.getAsJsonArray("eggs")) {
            if (i(e.getAsJsonObject(), "aid") == aid) return e.getAsJsonObject();
        }
        return null;
    }

    private Object articleDetail(int aid) {
        JsonObject a = articles.get(aid);
        if (a == null) return fail("该故事正在调整");
        JsonObject d = a.deepCopy();
        d.remove("free");
        JsonArray content = new JsonArray();
        for (String para : s(a, "contentText").split("\n")) {
            JsonObject c = new JsonObject();
            c.addProperty("audioUrl", s(a, "contentAudio"));
            c.addProperty("text", para);
            content.add(c);
        }
        d.add("content", content);
        d.addProperty("sort", unitArticles(i(a, "unitId")).indexOf(aid) + 1);
        d.addProperty("status", "1");
        JsonObject egg = egg(aid);
        if (egg != null) {
            egg = egg.deepCopy();
            egg.remove("audio");
        }
        d.add("egg", egg);
        return ok(d);
    }

    private Object phrase(String word) {
        for (JsonElement e : data.getAsJsonArray("words")) {
            if (s(e.getAsJsonObject(), "word").equals(word)) return ok(e);
        }
        return fail("相关释义暂未发布");
    }

    // ---- listening ----

    private List<Object> hearLevels(User u) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("hearLevels")) {
            JsonObject l = e.getAsJsonObject();
            boolean all = true, any = false;
            for (JsonElement a : l.getAsJsonArray("aids")) {
                all &= done(u, a.getAsInt());
                any |= done(u, a.getAsInt());
            }
            if (any) out.add(Map.of("levelId", i(l, "levelId"), "levelName", s(l, "levelName"), "cover", s(l, "cover"),
                    "sort", i(l, "sort"), "readStatus", all ? 2 : 1));
        }
        return out;
    }

    /** The read articles of one listening level, or of all of them for levelId 0. */
    private List<Object> hearArticles(User u, int levelId) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("hearLevels")) {
            if (levelId != 0 && i(e.getAsJsonObject(), "levelId") != levelId) continue;
            for (JsonElement id : e.getAsJsonObject().getAsJsonArray("aids")) {
                if (!done(u, id.getAsInt())) continue;
                JsonObject a = articles.get(id.getAsInt());
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", i(a, "id"));
                m.put("title", s(a, "title"));
                m.put("unitName", s(units.get(i(a, "unitId")), "unitName"));
                m.put("contentText", s(a, "contentText").replace("【", "").replace("】", ""));
                m.put("contentAudio", s(a, "contentAudio"));
                m.put("contentBgm", s(a, "contentBgm"));
                m.put("cover", s(a, "cover"));
                m.put("audioDuration", i(a, "audioDuration") / 1000);
                m.put("openingEnd", i(a, "openingEnd"));
                m.put("readStatus", status(u, i(a, "id")));
                m.put("readCount", completions(u, i(a, "id"), Integer.MAX_VALUE));
                m.put("hearCount", hearCount(u, i(a, "id")));
                out.add(m);
            }
        }
        return out;
    }

    private Object logTime(User u, int ref, int seconds, boolean hear) {
        if (hear ? !articles.containsKey(ref) : !units.containsKey(ref)) return fail(hear ? "故事不存在" : "单元不存在");
        TimeLog t = new TimeLog();
        t.uid = u.id;
        t.ref = ref;
        t.seconds = Math.max(0, seconds);
        t.hear = hear;
        t.day = LocalDate.now();
        timeLogs.add(t);
        return ok(null);
    }

    // ---- reading records ----

    private Object reportRead(User u, JsonObject p) {
        int aid = i(p, "aid");
        JsonObject a = articles.get(aid);
        if (a == null) return fail("故事不存在");
        boolean report = p.has("duration") || p.has("errorCount");
        Read r = null;
        for (Read x : reads) {
            if (x.id == i(p, "readDetailId") && x.uid == u.id && x.aid == aid) r = x;
        }
        if (r == null) {
            int perm = permission(u, a);
            if (perm != 1) return env(2, perm == 2 ? "会员已到期" : "你还不是会员", null);
            if (status(u, aid) == 0) return env(3, "该故事还未解锁", null);
            r = new Read();
            r.id = seq++;
            r.uid = u.id;
            r.aid = aid;
            r.start = LocalDateTime.now();
            reads.add(r);
            u.levelId = levelOf(aid);
            u.unitId = i(a, "unitId");
        }
        if (report && r.finish == null) {
            r.finish = LocalDateTime.now();
            r.duration = Math.max(0, i(p, "duration"));
            r.wordNum = p.has("wordNum") ? i(p, "wordNum") : i(a, "wordNum");
            if (p.get("errorCount") instanceof JsonArray errors) r.errorCount = errors;
            List<Integer> order = levelArticles(levelOf(aid));
            int k = order.indexOf(aid);
            if (k + 1 < order.size()) u.unitId = i(articles.get(order.get(k + 1)), "unitId");
        }
        return ok(r.id);
    }

    private Object readDetail(User u, int readDetailId) {
        Read r = reads.stream().filter(x -> x.id == readDetailId && x.uid == u.id).findFirst().orElse(null);
        if (r == null) return fail("阅读记录不存在");
        JsonObject a = articles.get(r.aid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("readDetailId", r.id);
        m.put("aid", r.aid);
        m.put("title", s(a, "title"));
        m.put("cover", s(a, "cover"));
        m.put("duration", r.duration);
        m.put("wordNum", r.wordNum);
        m.put("errorCount", r.errorCount);
        m.put("readTime", TIME.format(r.start));
        m.put("finishTime", r.finish == null ? "" : TIME.format(r.finish));
        m.put("status", r.finish == null ? "0" : "1");
        m.put("readCount", completions(u, r.aid, r.id));
        m.put("readNum", (int) reads.stream().filter(x -> x.uid == u.id && x.finish != null).map(x -> x.aid).distinct().count());
        m.put("totalDuration", reads.stream().filter(x -> x.uid == u.id && x.finish != null).mapToInt(x -> x.duration).sum());
        m.put("totalWordNum", reads.stream().filter(x -> x.uid == u.id && x.finish != null).mapToInt(x -> x.wordNum).sum());
        m.put("shareUrl", baseUrl() + "share/read?readDetailId=" + r.id);
        return ok(m);
    }

    // ---- challenge ----

    private Object challengeQuestions(User u) {
        Set<Integer> read = new HashSet<>();
        reads.stream().filter(r -> r.uid == u.id && r.finish != null).forEach(r -> read.add(r.aid));
        if (read.size() < 4) return fail("你所阅读故事少于4个，未达到挑战要求");
        Set<Integer> answered = new HashSet<>();
        challenges.stream().filter(c -> c.uid == u.id).forEach(c -> c.answers.forEach(x -> answered.add(i(x, "questionId"))));
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject q : questions.values()) {
            int aid = i(q, "aid");
            if (!read.contains(aid)) continue;
            Map<String, Object> m = question(q);
            m.put("isNewQuestion", answered.contains(i(q, "id")) ? 0 : 1);
            out.add(m);
        }
        out.sort((x, y) -> (int) y.get("isNewQuestion") - (int) x.get("isNewQuestion"));
        return ok(out.subList(0, Math.min(10, out.size())));
    }

    private Map<String, Object> question(JsonObject q) {
        JsonObject a = articles.get(i(q, "aid"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", i(q, "id"));
        m.put("aid", i(q, "aid"));
        m.put("title", s(a, "title"));
        m.put("cover", s(a, "cover"));
        m.put("content", s(q, "content"));
        m.put("contentAudio", s(q, "contentAudio"));
        m.put("optionList", q.get("optionList"));
        m.put("rightAnswers", s(q, "rightAnswers"));
        return m;
    }

    private Object reportChallenge(User u, JsonObject p) {
        if (!(p.get("questionAnswerDetailList") instanceof JsonArray list) || list.isEmpty()) return fail("没有答题记录");
        Challenge c = new Challenge();
        c.id = seq++;
        c.uid = u.id;
        c.duration = Math.max(0, i(p, "duration"));
        c.time = LocalDateTime.now();
        for (JsonElement e : list) {
            JsonObject q = questions.get(i(e.getAsJsonObject(), "questionId"));
            if (q == null) continue;
            JsonObject ans = new JsonObject();
            ans.addProperty("questionId", i(q, "id"));
            ans.addProperty("aid", i(q, "aid"));
            ans.addProperty("answer", s(e.getAsJsonObject(), "answer"));
            ans.addProperty("answerResult", s(q, "rightAnswers").equals(s(e.getAsJsonObject(), "answer")) ? 1 : -1);
            c.answers.add(ans);
        }
        if (c.answers.isEmpty()) return fail("题目不存在");
        challenges.add(c);
        return ok(c.id);
    }

    private Object challengeDetail(User u, int id) {
        Challenge c = challenges.stream().filter(x -> x.id == id && x.uid == u.id).findFirst().orElse(null);
        if (c == null) return fail("挑战记录不存在");
        List<Object> vos = new ArrayList<>();
        for (JsonObject ans : c.answers) {
            Map<String, Object> m = question(questions.get(i(ans, "questionId")));
            m.remove("id");
            m.put("questionId", i(ans, "questionId"));
            m.put("userId", u.id);
            m.put("challengeDetailId", c.id);
            m.put("answerTime", TIME.format(c.time));
            m.put("answer", s(ans, "answer"));
            m.put("answerResult", i(ans, "answerResult"));
            vos.add(m);
        }
        List<JsonObject> all = new ArrayList<>();
        challenges.stream().filter(x -> x.uid == u.id && x.id <= c.id).forEach(x -> all.addAll(x.answers));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("challengeDetailId", c.id);
        m.put("userId", u.id);
        m.put("answerTime", TIME.format(c.time));
        m.put("articleCount", (int) c.answers.stream().map(x -> i(x, "aid")).distinct().count());
        m.put("duration", c.duration);
        m.put("totalCount", c.answers.size());
        m.put("rightCount", (int) c.answers.stream().filter(x -> i(x, "answerResult") == 1).count());
        m.put("questionAnswerDetailList", vos);
        m.put("aggregateCount", all.size());
        m.put("aggregateRightCount", (int) all.stream().filter(x -> i(x, "answerResult") == 1).count());
        m.put("aggregateArticleCount", (int) all.stream().map(x -> i(x, "aid")).distinct().count());
        m.put("shareUrl", baseUrl() + "share/challenge?challengeDetailId=" + c.id);
        return ok(m);
    }

    /**
     * Mastery of each question the user answered up to the day: right at least twice and last right = fully
     * mastered, last right = familiar, last wrong after a right = fuzzy, never right = unfamiliar.
     */
    private int[] mastery(User u, LocalDate day) {
        Map<Integer, int[]> byQuestion = new LinkedHashMap<>();
        for (Challenge c : challenges) {
            if (c.uid != u.id || c.time.toLocalDate().isAfter(day)) continue;
            for (JsonObject a : c.answers) {
                int[] rl = byQuestion.computeIfAbsent(i(a, "questionId"), k -> new int[2]);
                boolean right = i(a, "answerResult") == 1;
                rl[0] += right ? 1 : 0;
                rl[1] = right ? 1 : 0;
            }
        }
        int[] out = new int[4];
        for (int[] rl : byQuestion.values()) out[rl[1] == 1 ? (rl[0] >= 2 ? 0 : 1) : rl[0] > 0 ? 2 : 3]++;
        return out;
    }

    /** The days of a growth curve: this month so far (cureType 1) or from the first record on. */
    private List<LocalDate> days(int cureType, LocalDate first) {
        LocalDate today = LocalDate.now();
        LocalDate from = cureType == 1 ? today.withDayOfMonth(1) : first == null || first.isAfter(today) ? today : first;
        List<LocalDate> out = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(today); d = d.plusDays(1)) out.add(d);
        return out;
    }

    private Map<String, Object> challengeGrowth(User u, int cureType) {
        List<Challenge> mine = challenges.stream().filter(c -> c.uid == u.id).toList();
        LocalDate first = mine.isEmpty() ? null : mine.get(0).time.toLocalDate();
        List<String> dates = new ArrayList<>();
        List<List<Integer>> series = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        for (LocalDate d : days(cureType, first)) {
            dates.add(d.toString());
            int[] m = mastery(u, d);
            for (int k = 0; k < 4; k++) series.get(k).add(m[k]);
        }
        int[] now = mastery(u, LocalDate.now());
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("userId", u.id);
        status.put("recordDate", LocalDate.now().toString());
        status.put("fullyMastered", now[0]);
        status.put("familiar", now[1]);
        status.put("fuzzy", now[2]);
        status.put("unfamiliar", now[3]);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("challengeNum", mine.size());
        m.put("aggregateCount", mine.stream().mapToInt(c -> c.answers.size()).sum());
        m.put("questionChallengeStatusVO", status);
        m.put("challengeGrowthCurve", Map.of("recordDate", dates, "fullyMastered", series.get(0), "familiar", series.get(1),
                "fuzzy", series.get(2), "unfamiliar", series.get(3)));
        return m;
    }

    private Map<String, Object> readGrowth(User u, int cureType) {
        List<Read> done = reads.stream().filter(r -> r.uid == u.id && r.finish != null).toList();
        List<TimeLog> logs = timeLogs.stream().filter(t -> t.uid == u.id).toList();
        LocalDate first = null;
        for (Read r : done) first = first == null || r.finish.toLocalDate().isBefore(first) ? r.finish.toLocalDate() : first;
        for (TimeLog t : logs) first = first == null || t.day.isBefore(first) ? t.day : first;
        List<LocalDate> days = days(cureType, first);
        List<String> dates = new ArrayList<>();
        List<Integer> readDaily = new ArrayList<>(), hearDaily = new ArrayList<>();
        int readSeconds = 0;
        for (LocalDate d : days) {
            int rs = done.stream().filter(r -> r.finish.toLocalDate().equals(d)).mapToInt(r -> r.duration).sum()
                    + logs.stream().filter(t -> !t.hear && t.day.equals(d)).mapToInt(t -> t.seconds).sum();
            int hs = logs.stream().filter(t -> t.hear && t.day.equals(d)).mapToInt(t -> t.seconds).sum();
            dates.add(d.toString());
            readDaily.add(rs);
            hearDaily.add(hs);
            readSeconds += rs;
        }
        LocalDate from = days.get(0);
        List<JsonObject> answers = new ArrayList<>();
        challenges.stream().filter(c -> c.uid == u.id && !c.time.toLocalDate().isBefore(from)).forEach(c -> answers.addAll(c.answers));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("readNum", (int) done.stream().filter(r -> !r.finish.toLocalDate().isBefore(from)).map(r -> r.aid).distinct().count());
        m.put("readDuration", readSeconds);
        m.put("fullyMastered", mastery(u, LocalDate.now())[0]);
        m.put("challengeQuestionNum", answers.size());
        m.put("challengeArticleNum", (int) answers.stream().map(a -> i(a, "aid")).distinct().count());
        m.put("rightQuestionNum", (int) answers.stream().filter(a -> i(a, "answerResult") == 1).count());
        m.put("readGrowthCure", Map.of("recordDate", dates, "readDuration", readDaily, "hearDuration", hearDaily));
        return m;
    }

    // ---- eggs ----

    private Object eggList(User u, int page, int size) {
        JsonArray eggs = data.getAsJsonArray("eggs");
        List<Object> list = new ArrayList<>();
        for (int k = (page - 1) * size; k < Math.min(eggs.size(), page * size); k++) {
            JsonObject e = eggs.get(k).getAsJsonObject();
            JsonObject a = articles.get(i(e, "aid"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("eggId", i(e, "id"));
            m.put("name", s(e, "name"));
            m.put("aid", i(e, "aid"));
            m.put("title", s(a, "title"));
            m.put("unitId", i(a, "unitId"));
            m.put("unitName", s(units.get(i(a, "unitId")), "unitName"));
            m.put("cover", s(e, "cover"));
            m.put("isGet", done(u, i(e, "aid")) ? 1 : 0);
            list.add(m);
        }
        return Map.of("total", eggs.size(), "pages", (eggs.size() + size - 1) / size, "list", list);
    }

    private Object eggDetail(int eggId, int size) {
        JsonArray eggs = data.getAsJsonArray("eggs");
        for (int k = 0; k < eggs.size(); k++) {
            JsonObject e = eggs.get(k).getAsJsonObject().deepCopy();
            if (i(e, "id") != eggId) continue;
            e.addProperty("title", s(articles.get(i(e, "aid")), "title"));
            e.addProperty("pageNum", k / size + 1);
            return ok(e);
        }
        return fail("彩蛋不存在");
    }

    // ---- goods, orders, gift codes ----

    private JsonObject goods(int id) {
        for (JsonElement g : data.getAsJsonArray("goods")) {
            if (i(g.getAsJsonObject(), "id") == id) return g.getAsJsonObject();
        }
        return null;
    }

    private Order newOrder(User u, JsonObject g, String getType) {
        Order o = new Order();
        o.id = seq++;
        o.uid = u.id;
        o.goods = g;
        o.getType = getType;
        o.no = "ZK" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(LocalDateTime.now()) + o.id;
        orders.add(o);
        return o;
    }

    private void grant(Order o, User u) {
        LocalDateTime from = isVip(u) ? u.vipUntil : LocalDateTime.now();
        o.start = from;
        o.expire = from.plusMonths(i(o.goods, "useMonth")).plusDays(i(o.goods, "useDay"));
        u.vipUntil = o.expire;
    }

    private Object createOrder(User u, int goodsId, String payType) {
        JsonObject g = goods(goodsId);
        if (g == null) return fail("商品不存在");
        Order o = newOrder(u, g, "购买");
        o.amount = g.get("currentPrice").getAsDouble();
        o.payType = payType;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", o.id);
        m.put("orderNo", o.no);
        m.put("userOrderNo", o.no);
        m.put("goodsId", goodsId);
        m.put("goodsTitle", s(g, "title"));
        m.put("orderAmount", o.amount);
        m.put("payType", payType);
        m.put("payStatus", 0);
        return ok(m);
    }

    private List<Object> orderList(User u) {
        List<Object> out = new ArrayList<>();
        for (Order o : orders) {
            if (o.uid != u.id || !o.paid) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", o.id);
            m.put("userId", u.id);
            m.put("goodsId", i(o.goods, "id"));
            m.put("goodsTitle", s(o.goods, "title"));
            m.put("goodsPrice", o.goods.get("currentPrice").getAsDouble());
            m.put("userOrderNo", o.no);
            m.put("orderAmount", o.amount);
            m.put("useMonth", i(o.goods, "useMonth"));
            m.put("useDay", i(o.goods, "useDay"));
            m.put("startTime", TIME.format(o.start));
            m.put("expireTime", TIME.format(o.expire));
            m.put("getType", o.getType);
            m.put("payType", o.payType);
            m.put("payStatus", 1);
            m.put("isRefund", 0);
            m.put("levelId", null);
            out.add(m);
        }
        return out;
    }

    private Object redeem(User u, String code) {
        code = code == null ? "" : code.trim();
        JsonObject cdk = null;
        for (JsonElement e : data.getAsJsonArray("cdks")) {
            if (s(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) cdk = e.getAsJsonObject();
        }
        if (code.isEmpty()) return env(3002, "请输入兑换码", null);
        if (cdk == null) return env(3002, "兑换码不存在", null);
        if (!usedCdks.add(s(cdk, "code"))) return env(3002, "兑换码已被使用", null);
        Order o = newOrder(u, goods(i(cdk, "goodsId")), "兑换码");
        o.paid = true;
        grant(o, u);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", o.id);
        m.put("cdkCode", s(cdk, "code"));
        m.put("goodsId", i(o.goods, "id"));
        m.put("goodsTitle", s(o.goods, "title"));
        m.put("userId", u.id);
        return env(3001, "兑换成功", m);
    }
}
