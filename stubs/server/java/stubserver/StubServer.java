/*
 * Stand-in for the app's REST backend (util/HttpRequest.URL_BASE). A small HTTP server on
 * 127.0.0.1 that answers every path HttpRequest calls from its own data (stubs/server/data/*.json,
 * loaded fresh at start) and in-memory state: SMS-code login and registration, bearer tokens,
 * profiles, orders, assessments, uploads, filtered lists, and placeholder images drawn in code.
 * It is a billing stand-in too: no order becomes paid unless test code calls setOrderPaid.
 *
 * Start: java -cp <classes>:fastjson.jar stubserver.StubServer [port]   (default 18080, or
 * -Dwecare.port); the app is pointed at it with -Dwecare.url=http://127.0.0.1:<port>.
 * The data folder is found from the working directory upwards, or given as -Dwecare.data.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public final class StubServer {
    public static final int DEFAULT_PORT = 18080;

    /**
     * What test code may do besides HTTP. The running server is registered under this interface
     * in the JVM's platform MBean server, so a copy of this class loaded by another class loader
     * (e.g. a Robolectric sandbox) reaches the same server instead of binding the port again.
     */
    public interface Control {
        boolean markPaid(long orderId);
        String smsCodeOf(String phone);
        String tokenOf(String phone);
        void reload();
        int boundPort();
    }

    private static final ObjectName NAME;
    static {
        try {
            NAME = new ObjectName("stubserver:type=StubServer");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }
    private static boolean verbose;
    private final int port;

    private StubServer(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + port;
    }

    public static void main(String[] args) throws InterruptedException {
        verbose = true;
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("wecare.port", DEFAULT_PORT));
        System.out.println("stub server at " + s.getUrl() + " (run the app with -Dwecare.url=" + s.getUrl() + ")");
        new CountDownLatch(1).await();
    }

    /** Starts on -Dwecare.port, default 18080. */
    public static StubServer start() {
        return start(Integer.getInteger("wecare.port", DEFAULT_PORT));
    }

    /**
     * Starts the server once per JVM, bound to 127.0.0.1 (port 0 picks a free one). Later calls,
     * from any class loader, return the running server whatever port they ask for.
     */
    public static synchronized StubServer start(int port) {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        synchronized (mbs) {
            if (!mbs.isRegistered(NAME)) {
                try {
                    mbs.registerMBean(new StandardMBean(new Backend(port), Control.class), NAME);
                } catch (Exception e) {
                    throw new IllegalStateException("stub server could not start on port " + port, e);
                }
            }
        }
        return new StubServer(port());
    }

    /** Billing from test code only: the unpaid order becomes paid (status 1). False if no such order. */
    public static boolean setOrderPaid(long orderId) {
        return (Boolean) control("markPaid", orderId);
    }

    /** The newest unused SMS code issued for the phone, or null. */
    public static String lastSmsCode(String phone) {
        return (String) control("smsCodeOf", phone);
    }

    /** Logs the account with this phone in and returns its JWT, or null when there is none. */
    public static String tokenFor(String phone) {
        return (String) control("tokenOf", phone);
    }

    /** Drops all state (accounts, tokens, orders, uploads) and loads the data files again. */
    public static void reset() {
        control("reload");
    }

    public static int port() {
        return (Integer) control("boundPort");
    }

    public static String url() {
        return "http://127.0.0.1:" + port();
    }

    private static Object control(String op, Object... args) {
        String[] sig = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            sig[i] = args[i] instanceof Long ? "long" : String.class.getName();
        }
        try {
            return ManagementFactory.getPlatformMBeanServer().invoke(NAME, op, args, sig);
        } catch (InstanceNotFoundException e) {
            throw new IllegalStateException("stub server not started");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A refusal: HTTP status and the {"message"} the app reads. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Part {
        String name, filename, type;
        byte[] data;
    }

    private static final class Backend implements Control {
        private static final DateTimeFormatter ISO =
                DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
        private static final String[] DATA_FILES = {"content.json", "shop.json", "users.json"};
        private static final String[] PUBLIC = {"banners", "news", "videos", "universities", "stores",
                "employees", "products", "consultantworktimes"};
        private static final String[] ASSESSMENT_ITEMS = {"test_platform", "education", "target_college_level",
                "target_country", "target_major", "schedule_time", "financial_plan", "current_assets_score",
                "fixed_assets_score", "academic_score", "english_level"};

        private final HttpServer http;
        private final int port;
        private final String base;
        private final File dataDir;
        private final Random random = new SecureRandom();
        private final Map<String, List<JSONObject>> db = new HashMap<>();
        private final Map<String, Long> tokens = new HashMap<>();
        private final List<JSONObject> codes = new ArrayList<>();
        private final Map<String, byte[]> uploads = new HashMap<>();
        private final Map<String, byte[]> images = new HashMap<>();

        Backend(int requestedPort) throws IOException, InterruptedException {
            if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
            dataDir = findDataDir();
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), requestedPort), 0);
            port = http.getAddress().getPort();
            base = "http://127.0.0.1:" + port;
            reload();
            http.createContext("/", this::handle);
            http.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            // the dispatcher thread inherits daemon status from the thread that starts it
            Thread starter = new Thread(http::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        }

        // ---- Control (test code) ----

        @Override
        public synchronized boolean markPaid(long orderId) {
            JSONObject o = byId("orders", orderId);
            if (o == null) return false;
            if (o.getIntValue("status") == 0) {
                o.put("status", 1);
                o.put("process_status", -1);
                o.put("paid_at", now());
                o.put("updated_at", now());
            }
            return o.getIntValue("status") == 1;
        }

        @Override
        public synchronized String smsCodeOf(String phone) {
            for (int i = codes.size() - 1; i >= 0; i--) {
                JSONObject c = codes.get(i);
                if (c.getString("phone").equals(phone) && !c.getBooleanValue("used")) return c.getString("code");
            }
            return null;
        }

        @Override
        public synchronized String tokenOf(String phone) {
            JSONObject u = userByPhone(phone);
            return u == null ? null : token(u);
        }

        @Override
        public synchronized void reload() {
            db.clear();
            tokens.clear();
            codes.clear();
            uploads.clear();
            for (String name : DATA_FILES) {
                JSONObject data;
                try (InputStream in = new FileInputStream(new File(dataDir, name))) {
                    data = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + new File(dataDir, name), e);
                }
                for (String key : data.keySet()) {
                    List<JSONObject> items = new ArrayList<>();
                    for (Object item : data.getJSONArray(key)) items.add((JSONObject) absolute(item));
                    db.put(key, items);
                }
            }
            db.put("consultantworktimes", worktimes());
        }

        @Override
        public int boundPort() {
            return port;
        }

        // ---- HTTP ----

        private void handle(HttpExchange ex) throws IOException {
            int code = 200;
            String type = "application/json; charset=utf-8";
            byte[] out;
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            try {
                if (method.equals("GET") && path.startsWith("/files/")) {
                    String name = path.substring("/files/".length());
                    synchronized (this) {
                        out = file(name);
                    }
                    String guessed = URLConnection.guessContentTypeFromName(name);
                    type = uploads.containsKey(name) && guessed != null ? guessed : "image/png";
                } else {
                    Map<String, String> query = form(ex.getRequestURI().getRawQuery());
                    Map<String, String> body = new HashMap<>();
                    List<Part> parts = new ArrayList<>();
                    readBody(ex, body, parts);
                    for (Map.Entry<String, String> e : query.entrySet()) body.putIfAbsent(e.getKey(), e.getValue());
                    Object reply;
                    synchronized (this) {
                        reply = route(method, path, query, body, parts, ex.getRequestHeaders().getFirst("Authorization"));
                    }
                    out = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
                }
            } catch (Fail f) {
                code = f.code;
                out = message(f.getMessage());
            } catch (JSONException | NumberFormatException e) {
                code = 400;
                out = message("Bad Request: " + e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 500;
                out = message("Internal Server Error");
            }
            if (verbose) System.out.println(method + " " + ex.getRequestURI() + " -> " + code);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
        }

        private Object route(String m, String path, Map<String, String> q, Map<String, String> b, List<Part> parts, String auth) {
            switch (m + " " + path) {
                case "POST /auth/smscode": return smsCode(b);
                case "POST /auth/local": return loginByPassword(b);
                case "POST /auth/local/smscode": return loginBySmsCode(b);
                case "POST /auth/local/register": return register(b);
                case "PUT /auth/user-info": return updateUser(user(auth), b);
                case "GET /extapis/profile": return view(user(auth));
                case "GET /extapis/wardinfo": return wardInfo(user(auth));
                case "POST /extapis/assessments": return assess(user(auth), b);
                case "POST /orders/product": return order(user(auth), b, null);
                case "POST /orders/consultant": return order(user(auth), b, "consultant");
                case "POST /orders/store": return order(user(auth), b, "store");
                case "GET /orders": return newestFirst(query(mine("orders", user(auth)), q), "created_at");
                case "GET /guardianmessages": return messages(user(auth), q);
                case "POST /upload": return upload(user(auth), b, parts);
                case "GET /user": return found(byId("demousers", Long.parseLong(b(q, "userId"))), "用户不存在");
                case "GET /user/list": return demoUsers(q);
                case "GET /featureitems": {
                    List<JSONObject> items = query(table("featureitems"), q);
                    return found(items.isEmpty() ? null : items.get(0), "Not Found");
                }
                default:
            }
            String[] s = path.split("/");
            if (m.equals("GET") && s.length == 3 && s[1].equals("orders")) {
                for (JSONObject o : mine("orders", user(auth))) {
                    if (String.valueOf(o.get("id")).equals(s[2])) return o;
                }
                throw new Fail(404, "订单不存在");
            }
            if (m.equals("GET") && (s.length == 2 || s.length == 3) && Arrays.asList(PUBLIC).contains(s[1])) {
                List<JSONObject> items = query(table(s[1]), q);
                if (s.length == 2) return items;
                for (JSONObject o : items) {
                    if (String.valueOf(o.get("id")).equals(s[2])) return o;
                }
            }
            throw new Fail(404, "Not Found");
        }

        // ---- accounts ----

        private JSONObject smsCode(Map<String, String> b) {
            String phone = phone(b);
            JSONObject u = userByPhone(phone);
            JSONObject c = obj("id", codes.size() + 1, "code", 1000 + random.nextInt(9000), "type", Integer.parseInt(b(b, "type", "0")),
                    "uid", u == null ? "" : String.valueOf(u.get("uid")));
            JSONObject record = copy(c);
            record.put("phone", phone);
            record.put("time", System.currentTimeMillis());
            codes.add(record);
            return c;
        }

        /** The code must be the one issued for this phone under codeId, unused and under 10 minutes old. */
        private void useCode(Map<String, String> b, String phone) {
            int id = Integer.parseInt(b(b, "codeId", "0"));
            JSONObject c = id >= 1 && id <= codes.size() ? codes.get(id - 1) : null;
            if (c == null || c.getBooleanValue("used") || !c.getString("phone").equals(phone)
                    || !c.getString("code").equals(b(b, "code", "").trim())
                    || System.currentTimeMillis() - c.getLongValue("time") > 10 * 60 * 1000L) {
                throw new Fail(400, "验证码错误");
            }
            c.put("used", true);
        }

        private JSONObject loginBySmsCode(Map<String, String> b) {
            String phone = phone(b);
            JSONObject u = userByPhone(phone);
            if (u == null) throw new Fail(400, "用户不存在");
            useCode(b, phone);
            return obj("jwt", token(u), "user", view(u));
        }

        private JSONObject loginByPassword(Map<String, String> b) {
            JSONObject u = userByPhone(b(b, "phone", ""));
            if (u == null || !u.getString("password").equals(password(b))) throw new Fail(400, "手机号或密码错误");
            return obj("jwt", token(u), "user", view(u));
        }

        private JSONObject register(Map<String, String> b) {
            String phone = phone(b);
            String name = b(b, "name", "").trim();
            if (userByPhone(phone) != null) throw new Fail(400, "手机号已注册");
            if (name.isEmpty()) throw new Fail(400, "请输入姓名");
            useCode(b, phone);
            long id = nextId("users");
            JSONObject u = obj("id", id, "uid", id, "phone", phone, "password", password(b), "name", name,
                    "gender", "f".equals(b.get("gender")) ? "f" : "m", "assessment", false, "guardian", false, "created_at", now());
            table("users").add(u);
            return obj("jwt", token(u), "user", view(u));
        }

        private JSONObject updateUser(JSONObject u, Map<String, String> b) {
            String name = b(b, "name", "").trim();
            String gender = b(b, "gender", "");
            if (name.isEmpty()) throw new Fail(400, "请输入姓名");
            if (!gender.equals("m") && !gender.equals("f")) throw new Fail(400, "请选择性别");
            u.put("name", name);
            u.put("gender", gender);
            u.put("updated_at", now());
            return view(u);
        }

        private JSONObject user(String authorization) {
            String t = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
            Long id = tokens.get(t);
            JSONObject u = id == null ? null : byId("users", id);
            if (u == null) throw new Fail(401, t.isEmpty() ? "Missing token" : "Invalid token");
            return u;
        }

        private String token(JSONObject u) {
            Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
            byte[] sig = new byte[32];
            random.nextBytes(sig);
            // The header names HS256, but the third part is 32 random bytes rather than the
            // HMAC-SHA256 of header and payload that a signed JWT with that header carries. A
            // standard JWT library therefore cannot verify it, and this server accepts a token
            // only by finding it in tokens.
            String jwt = enc.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + enc.encodeToString(obj("id", u.get("id"), "iat", System.currentTimeMillis() / 1000).toJSONString().getBytes(StandardCharsets.UTF_8))
                    + "." + enc.encodeToString(sig);
            tokens.put(jwt, u.getLong("id"));
            return jwt;
        }

        private JSONObject view(JSONObject u) {
            JSONObject v = copy(u);
            v.remove("password");
            return v;
        }

        private JSONObject userByPhone(String phone) {
            for (JSONObject u : table("users")) {
                if (u.getString("phone").equals(phone)) return u;
            }
            return null;
        }

        private static String phone(Map<String, String> b) {
            String phone = b(b, "phone", "").trim();
            if (!phone.matches("1\\d{10}")) throw new Fail(400, "手机号无效");
            return phone;
        }

        /** The app sends the password Base64-encoded (with a line break). */
        private static String password(Map<String, String> b) {
            try {
                return new String(Base64.getMimeDecoder().decode(b(b, "password", "")), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return b(b, "password", "");
            }
        }

        // ---- assessment ----

        private JSONObject assess(JSONObject u, Map<String, String> b) {
            if (b(b, "name", "").trim().isEmpty()) throw new Fail(400, "请填写学生姓名");
            JSONObject a = obj("id", nextId("assessments"), "user", u.get("id"), "name", b.get("name"),
                    "gender", b.get("gender"), "birthday", b.get("birthday"));
            for (String item : ASSESSMENT_ITEMS) a.put(item, Integer.parseInt(b(b, item, "0")));
            a.put("achievement_score_copy", new JSONArray());
            a.put("created_at", now());
            table("assessments").add(a);
            u.put("assessment", true);
            return a;
        }

        private JSONObject wardInfo(JSONObject u) {
            List<JSONObject> mine = newestFirst(mine("assessments", u), "created_at");
            return found(mine.isEmpty() ? null : mine.get(0), "暂无评测");
        }

        // ---- orders ----

        private JSONObject order(JSONObject u, Map<String, String> b, String booking) {
            JSONObject p = byId("products", Long.parseLong(b(b, "productId", "0")));
            if (p == null || p.getIntValue("status") != 1) throw new Fail(404, "商品不存在");
            int channel = Integer.parseInt(b(b, "paymentChannel", "0"));
            int price = p.getIntValue("price");
            int discount = p.getIntValue("discount");
            if (discount > 0 && discount < 100) price = price * discount / 100;
            String subject = p.getString("title");
            String comment = "";
            JSONObject worktime = null, store = null;
            String bookedTime = null;
            if (booking == null) {
                int quantity = Math.max(1, Integer.parseInt(b(b, "quantity", "1")));
                price *= quantity;
            } else if ("consultant".equals(booking) && b.get("consultant") != null) {
                if (p.getIntValue("type") != 12) throw new Fail(400, "不是顾问咨询商品");
                worktime = byId("consultantworktimes", Long.parseLong(JSON.parseObject(b.get("consultant")).getString("workTimeId")));
                if (worktime == null) throw new Fail(404, "预约时段不存在");
                if (worktime.getIntValue("status") != 0) throw new Fail(409, "该时段已被预约");
                JSONObject c = null;
                for (JSONObject e : table("employees")) {
                    if (e.getLongValue("cid") == worktime.getLongValue("consultant_id")) c = e;
                }
                if (c == null) throw new Fail(404, "顾问不存在");
                price = c.getIntValue("service_price");
                subject = subject + " " + c.getString("name");
                comment = DateTimeFormatter.ofPattern("yyyy-MM-dd ").withZone(ZoneId.systemDefault())
                        .format(Instant.from(ISO.parse(worktime.getString("date")))) + worktime.getIntValue("period_start") + ":00";
            } else if ("store".equals(booking) && b.get("store") != null) {
                if (p.getIntValue("type") != 11) throw new Fail(400, "不是门店咨询商品");
                JSONObject s = JSON.parseObject(b.get("store"));
                store = byId("stores", s.getLongValue("id"));
                if (store == null || store.getIntValue("status") != 1) throw new Fail(404, "门店不存在");
                bookedTime = s.getString("bookedTime");
                if (bookedTime == null || bookedTime.trim().isEmpty() || bookedTime.equals("null")) throw new Fail(400, "请选择预约时间");
                subject = subject + " " + store.getString("name");
                comment = store.getString("name") + " " + bookedTime;
            } else {
                throw new Fail(400, "缺少预约信息");
            }
            if (price > 0 && channel != 1 && channel != 2) throw new Fail(400, "请选择支付方式");

            long id = nextId("orders");
            String created = now();
            JSONObject o = obj("id", id, "order_no", "WC" + created.substring(0, 10).replace("-", "") + String.format("%04d", id),
                    "user", u.get("id"), "product", p.get("id"), "subject", subject, "title", subject, "comment", comment,
                    "price", price, "quantity", Integer.parseInt(b(b, "quantity", "1")), "payment_channel", channel,
                    "status", 0, "process_status", -1, "thumbnail", p.get("thumbnail"));
            if (worktime != null) {
                worktime.put("status", 1);   // booked: no longer free
                worktime.put("order", id);
                o.put("work_time", worktime.get("id"));
                o.put("consultant", worktime.get("consultant_id"));
            }
            if (store != null) {
                o.put("store", store.get("id"));
                o.put("booked_time", bookedTime);
            }
            o.put("created_at", created);
            o.put("updated_at", created);
            table("orders").add(o);

            JSONObject reply = copy(o);   // the order, plus the preorder the payment SDK needs
            if (channel == 2) {
                JSONObject wx = obj("appid", "wx-stand-in", "partnerid", "stand-in", "prepayid", "wx" + hex(12),
                        "package", "Sign=WXPay", "noncestr", hex(16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wx.put("sign", sign(new TreeMap<>(wx)).toUpperCase());
                reply.put("paymentParams", wx);
            } else if (channel == 1) {
                Map<String, Object> ali = new TreeMap<>();
                ali.put("app_id", "stand-in");
                ali.put("biz_content", obj("out_trade_no", o.get("order_no"), "total_amount", price + ".00",
                        "subject", subject, "product_code", "QUICK_MSECURITY_PAY").toJSONString());
                ali.put("charset", "utf-8");
                ali.put("method", "alipay.trade.app.pay");
                ali.put("sign_type", "RSA2");
                // Alipay expects this common parameter in the form yyyy-MM-dd HH:mm:ss. Here it is
                // the ISO form with T and Z that now() returns.
                ali.put("timestamp", created);
                ali.put("version", "1.0");
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, Object> e : ali.entrySet()) sb.append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue()))).append('&');
                // With sign_type RSA2, Alipay expects a Base64 SHA256withRSA signature over the
                // unencoded sorted k=v pairs. Here sign returns an MD5 hex digest over pairs that
                // end with an added key pair, which Alipay cannot verify.
                reply.put("paymentParams", sb.append("sign=").append(encode(sign(ali))).toString());
            }
            return reply;
        }

        // ---- guardian messages, uploads, demo users ----

        private List<JSONObject> messages(JSONObject u, Map<String, String> q) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : newestFirst(query(mine("guardianmessages", u), q), "timestamp")) {
                JSONObject reply = copy(m);
                JSONObject data = m.getJSONObject("_data");
                if (data != null && data.getJSONArray("products") != null) {   // product ids -> products
                    JSONArray products = new JSONArray();
                    for (Object pid : data.getJSONArray("products")) {
                        JSONObject p = byId("products", Long.parseLong(String.valueOf(pid)));
                        if (p != null) products.add(p);
                    }
                    reply.put("_data", obj("products", products));
                }
                out.add(reply);
            }
            return out;
        }

        /** Saves each file; with ref/refId/field it is set on (or added to) that record's field. */
        private JSONArray upload(JSONObject u, Map<String, String> b, List<Part> parts) {
            if (parts.isEmpty()) throw new Fail(400, "没有文件");
            String ref = b(b, "ref", "");
            String field = b(b, "field", "");
            JSONObject target = null;
            if (ref.equals("user")) {
                if (Long.parseLong(b(b, "refId", "0")) != u.getLongValue("uid")) throw new Fail(403, "Forbidden");
                target = u;
            } else if (ref.equals("assessment")) {
                target = byId("assessments", Long.parseLong(b(b, "refId", "0")));
                if (target == null || target.getLongValue("user") != u.getLongValue("id")) throw new Fail(404, "评测不存在");
            } else if (!ref.isEmpty()) {
                throw new Fail(404, "Not Found");
            }
            JSONArray reply = new JSONArray();
            for (Part part : parts) {
                long id = nextId("upload_files");
                String filename = part.filename.isEmpty() ? "file" : part.filename;
                int dot = filename.lastIndexOf('.');
                String ext = dot >= 0 ? filename.substring(dot).toLowerCase() : "";
                String stored = "uploads/" + id + "-" + hex(6) + ext;
                uploads.put(stored, part.data);
                JSONObject f = obj("id", id, "name", filename, "hash", sign(obj("size", part.data.length, "data", Base64.getEncoder().encodeToString(part.data))),
                        "ext", ext, "mime", part.type, "size", Math.round(part.data.length / 10.24) / 100.0,
                        "url", base + "/files/" + stored, "provider", "local", "created_at", now());
                table("upload_files").add(f);
                JSONArray related = new JSONArray();
                if (target != null && !field.isEmpty()) {
                    Object current = target.get(field);
                    if (current instanceof JSONArray) ((JSONArray) current).add(copy(f));
                    else target.put(field, copy(f));
                    JSONObject owner = obj("id", target.get("id"));   // "related":[{"id": ... is what the app cuts at
                    owner.putAll(target == u ? view(u) : target);
                    related.add(owner);
                }
                JSONObject r = copy(f);
                r.put("related", related);
                reply.add(r);
            }
            return reply;
        }

        private List<JSONObject> demoUsers(Map<String, String> q) {
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject u : table("demousers")) {
                if (!"1".equals(q.get("range")) || u.getBooleanValue("recommend")) all.add(u);
            }
            int page = Integer.parseInt(b(q, "pageNum", "0"));
            int from = Math.min(all.size(), Math.max(0, page) * 10);
            return all.subList(from, Math.min(all.size(), from + 10));
        }

        // ---- data ----

        /** Work times of each consultant's weekly schedule, from last week to 8 weeks ahead. */
        private List<JSONObject> worktimes() {
            List<JSONObject> out = new ArrayList<>();
            LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(1);
            for (JSONObject e : table("employees")) {
                JSONObject plan = e.getJSONObject("schedule");
                if (plan == null) continue;
                for (int week = 0; week < 10; week++) {
                    for (Object day : plan.getJSONArray("days")) {
                        for (Object hour : plan.getJSONArray("hours")) {
                            LocalDate date = monday.plusWeeks(week).plusDays(((Number) day).intValue() - 1);
                            boolean taken = plan.getJSONArray("taken").contains(JSONArray.parseArray("[" + day + "," + hour + "]"));
                            // noon local time, so the date reads as the same day in the app's zone
                            out.add(obj("id", out.size() + 1, "consultant_id", e.get("cid"),
                                    "date", ISO.format(date.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant()),
                                    "period_start", hour, "period_end", ((Number) hour).intValue() + 1, "status", taken ? 1 : 0));
                        }
                    }
                }
            }
            return out;
        }

        /**
         * Filters by every query parameter that names a field of the table (name=value, name_gte,
         * name_lte, name_ne; a yyyyMMdd value compares with the day of a date), then _sort=field[:DESC],
         * _start and _limit. Parameters naming no field (pageNum, range) do not filter.
         */
        private static List<JSONObject> query(List<JSONObject> all, Map<String, String> q) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : all) {
                boolean match = true;
                for (Map.Entry<String, String> e : q.entrySet()) {
                    String key = e.getKey(), value = e.getValue(), op = "";
                    if (key.startsWith("_") || value == null || value.isEmpty() || value.equals("null")) continue;
                    for (String suffix : new String[]{"_gte", "_lte", "_ne"}) {
                        if (key.endsWith(suffix)) {
                            op = suffix;
                            key = key.substring(0, key.length() - suffix.length());
                        }
                    }
                    final String field = key;
                    if (all.stream().noneMatch(x -> x.containsKey(field))) continue;
                    Integer c = compare(o.get(field), value);
                    if (op.equals("_ne")) match &= c == null || c != 0;
                    else if (c == null) match = false;
                    else match &= op.equals("_gte") ? c >= 0 : op.equals("_lte") ? c <= 0 : c == 0;
                }
                if (match) out.add(o);
            }
            String sort = q.get("_sort");
            if (sort != null && !sort.isEmpty()) {
                String[] s = sort.split(":");
                Comparator<JSONObject> cmp = (a, b) -> {
                    Integer c = compare(a.get(s[0]), String.valueOf(b.get(s[0])));
                    return c == null ? 0 : c;
                };
                out.sort(s.length > 1 && s[1].equalsIgnoreCase("DESC") ? cmp.reversed() : cmp);
            }
            int start = Math.min(out.size(), Integer.parseInt(b(q, "_start", "0")));
            int limit = Integer.parseInt(b(q, "_limit", "-1"));
            return out.subList(start, limit < 0 ? out.size() : Math.min(out.size(), start + limit));
        }

        private static Integer compare(Object field, String value) {
            if (field == null) return null;
            String s = String.valueOf(field);
            if (value.matches("\\d{8}") && s.matches("\\d{4}-\\d{2}-\\d{2}.*")) s = s.substring(0, 10).replace("-", "");
            try {
                return Double.compare(Double.parseDouble(s), Double.parseDouble(value));
            } catch (NumberFormatException e) {
                return s.compareTo(value);
            }
        }

        private static List<JSONObject> newestFirst(List<JSONObject> list, String field) {
            List<JSONObject> out = new ArrayList<>(list);
            out.sort(Comparator.comparing((JSONObject o) -> str(o, field)).thenComparing(o -> o.getLongValue("id")).reversed());
            return out;
        }

        private List<JSONObject> mine(String table, JSONObject u) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : table(table)) {
                if (o.getLongValue("user") == u.getLongValue("id")) out.add(o);
            }
            return out;
        }

        private List<JSONObject> table(String name) {
            return db.computeIfAbsent(name, k -> new ArrayList<>());
        }

        private JSONObject byId(String table, long id) {
            for (JSONObject o : table(table)) {
                if (o.getLongValue("id") == id) return o;
            }
            return null;
        }

        private long nextId(String table) {
            long max = 0;
            for (JSONObject o : table(table)) max = Math.max(max, o.getLongValue("id"));
            return max + 1;
        }

        /** Data files name images as "/files/..."; replies carry them as this server's absolute URLs. */
        private Object absolute(Object v) {
            if (v instanceof String && ((String) v).startsWith("/files/")) return base + v;
            if (v instanceof JSONObject) {
                for (Map.Entry<String, Object> e : ((JSONObject) v).entrySet()) e.setValue(absolute(e.getValue()));
            } else if (v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i)));
            }
            return v;
        }

        // ---- files ----

        private byte[] file(String name) {
            byte[] b = uploads.get(name);
            if (b != null) return b;
            if (!name.matches("[\\w.-]+\\.(png|jpg)")) throw new Fail(404, "Not Found");
            return images.computeIfAbsent(name, Backend::placeholder);
        }

        /** A solid coloured picture: name_WxH.png sets the size, the name picks the colour. */
        private static byte[] placeholder(String name) {
            int w = 96, h = 96;
            Matcher m = Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.").matcher(name);
            if (m.find()) {
                w = Math.max(1, Math.min(1024, Integer.parseInt(m.group(1))));
                h = Math.max(1, Math.min(1024, Integer.parseInt(m.group(2))));
            }
            float hue = (name.hashCode() & 0xffff) / 65536f;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor(hue, 0.3f, 0.95f));
            g.fillRect(0, 0, w, h);
            g.setColor(Color.getHSBColor(hue, 0.65f, 0.75f));
            int d = Math.min(w, h) * 3 / 5;
            if (name.matches(".*(avatar|head|logo).*")) {
                g.fillOval((w - d) / 2, (h - d) / 2, d, d);
            } else {
                g.fillRoundRect(w / 10, h / 5, w * 4 / 5, h * 3 / 5, d / 4, d / 4);
                g.setColor(Color.getHSBColor(hue, 0.2f, 1f));
                g.fillOval(w / 2 - d / 4, h / 2 - d / 4, d / 2, d / 2);
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        }

        // ---- request parsing and helpers ----

        private static void readBody(HttpExchange ex, Map<String, String> fields, List<Part> parts) throws IOException {
            byte[] raw = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            if (type.startsWith("multipart/")) {
                byte[] delim = ("--" + type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
                int pos = indexOf(raw, delim, 0);
                while (pos >= 0 && pos + delim.length + 1 < raw.length && raw[pos + delim.length] != '-') {
                    int start = pos + delim.length + 2;
                    int next = indexOf(raw, delim, start);
                    int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                    if (next < 0 || headerEnd < 0 || headerEnd > next) break;
                    String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
                    byte[] data = Arrays.copyOfRange(raw, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                    String filename = attribute(headers, "filename");
                    if (filename == null) {
                        fields.put(attribute(headers, "name"), new String(data, StandardCharsets.UTF_8));
                    } else {
                        Part p = new Part();
                        p.name = attribute(headers, "name");
                        p.filename = filename;
                        Matcher m = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
                        p.type = m.find() ? m.group(1) : "application/octet-stream";
                        p.data = data;
                        parts.add(p);
                    }
                    pos = next;
                }
            } else if (type.contains("json")) {
                JSONObject o = JSON.parseObject(new String(raw, StandardCharsets.UTF_8));
                if (o != null) {
                    for (Map.Entry<String, Object> e : o.entrySet()) fields.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
                }
            } else {
                fields.putAll(form(new String(raw, StandardCharsets.UTF_8)));
            }
        }

        private static String attribute(String headers, String key) {
            Matcher m = Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static Map<String, String> form(String s) {
            Map<String, String> out = new HashMap<>();
            if (s == null || s.isEmpty()) return out;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                try {
                    out.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                            i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return out;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }

        private static File findDataDir() {
            String given = System.getProperty("wecare.data");
            if (given != null) return new File(given);
            List<File> roots = new ArrayList<>();
            roots.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
            try {
                roots.add(new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
            } catch (Exception ignored) {
                // no code source (e.g. a sandbox class loader): the working directory must do
            }
            for (File root : roots) {
                for (File d = root; d != null; d = d.getParentFile()) {
                    File data = new File(d, "stubs/server/data");
                    if (new File(data, DATA_FILES[0]).isFile()) return data;
                }
            }
            throw new IllegalStateException("stubs/server/data not found; give it as -Dwecare.data=<dir>");
        }

        private static String b(Map<String, ?> m, String key) {
            Object v = m.get(key);
            if (v == null) throw new Fail(400, "缺少参数 " + key);
            return String.valueOf(v);
        }

        private static String b(Map<String, ?> m, String key, String fallback) {
            Object v = m.get(key);
            return v == null || String.valueOf(v).isEmpty() ? fallback : String.valueOf(v);
        }

        private static String str(JSONObject o, String key) {
            return o.getString(key) == null ? "" : o.getString(key);
        }

        private static JSONObject found(JSONObject o, String message) {
            if (o == null) throw new Fail(404, message);
            return o;
        }

        private static JSONObject obj(Object... kv) {
            JSONObject o = new JSONObject(true);
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        }

        private static JSONObject copy(JSONObject o) {
            JSONObject c = new JSONObject(true);
            c.putAll(o);
            return c;
        }

        private static byte[] message(String text) {
            return obj("message", text).toJSONString().getBytes(StandardCharsets.UTF_8);
        }

        private static String now() {
            return ISO.format(Instant.now());
        }

        private String hex(int bytes) {
            byte[] b = new byte[bytes];
            random.nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x));
            return sb.toString();
        }

        /** MD5 over k=v&... in the map's order: the stand-in's signature. */
        private static String sign(Map<String, Object> params) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> e : params.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            try {
                byte[] d = MessageDigest.getInstance("MD5").digest(sb.append("key=stand-in").toString().getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte x : d) hex.append(String.format("%02x", x));
                return hex.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private static String encode(String s) {
            try {
                return URLEncoder.encode(s, "UTF-8");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
