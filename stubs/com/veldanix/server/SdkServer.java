package com.veldanix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's server (a sign-in and billing service that can't be had here): a small
 * HTTP server on 127.0.0.1, on a port chosen at start, that the example and the tests start
 * in-process. It checks each request's sign with the app key and answers in the SDK's format,
 * Base64 of {"state":{"code":..,"msg":..},"data":..}. Everything lives in memory and is computed
 * from the requests: phones and the codes it "sends" (printed, and read back with lastCode),
 * accounts, sessions, real-name state, phone binding, a gift catalogue, vouchers, a platform
 * balance, orders, role data and logged events. A new account has no money, no vouchers and no VIP
 * or notices; only a test's own calls (credit, giveVoucher, setFlags, markPaid) give them. Third-party
 * orders stay unpaid unless markPaid is called; balance and voucher orders are paid by deducting. It also serves the token check of the
 * game's platform (/ctoken), the web pages it links (/page/) and their images (/img/).
 */
public class SdkServer {
    private static final int PAGE = 5;
    private static final String[][] GIFTS = {
            {"新手礼包", "金币x1000，体力x50"}, {"每日礼包", "金币x200"}, {"周末礼包", "钻石x20"},
            {"公众号礼包", "金币x500，钻石x10"}, {"预约礼包", "时装x1"}, {"VIP礼包", "钻石x100"},
            {"节日礼包", "金币x888"},
    };

    public final String appKey;
    /**
     * What the init reply gives; a test may change it before the SDK's init.
     */
    public final JSONObject settings = new JSONObject();
    /**
     * The channels the pay-channel reply offers; a test may change them.
     */
    public JSONArray payChannels = new JSONArray().put("3").put("10").put("31").put("6").put("4");
    public int isNeedQueryPayStatus;
    public String referer = "";
    /**
     * When set, web pay orders come without their pay URL, as when a channel fails to make one.
     */
    public boolean withoutPayUrl;
    public long codeLifetimeMs = 120_000;
    public final List<String> events = new ArrayList<>();
    public final List<JSONObject> roles = new ArrayList<>();

    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, JSONObject> cpOrders = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private int count;

    static class Account {
        String uid;
        String username;
        String password;
        String phone;
        String method;
        boolean trueName;
        double balance;
        int vip;
        int noticeNum;
        final List<double[]> vouchers = new ArrayList<>();
        final Map<Integer, String> giftCodes = new HashMap<>();
    }

    static class Order {
        String id;
        String channel;
        double price;
        boolean paid;
        JSONObject cpOrder;
    }

    public SdkServer(String appKey) {
        this.appKey = appKey;
    }

    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        String base = url();
        try {
            settings.put("registerSwitch", 1).put("baiduReport", 1).put("toutiaoReport", 1).put("ucReport", 1)
                    .put("kuaishouReport", 1).put("isShowRedPoint", 1).put("wechatAccount", "星河乐园官方")
                    .put("qrCodeUrl", base + "img/qrcode.png");
            JSONObject urls = new JSONObject();
            for (String page : new String[]{"GONGGAO", "SERVICE", "GAME", "VIP", "NOTICE", "USER_AGREEMENT", "USER_YINSI", "USER_ERTONGYINSI"}) {
                urls.put(page, base + "page/" + page.toLowerCase());
            }
            settings.put("urls", urls);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("SDK server stand-in on " + base);
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The code last "sent" to phone, as the phone's owner would read it.
     */
    public synchronized String lastCode(String phone) {
        String[] code = codes.get(phone);
        return code == null ? null : code[0];
    }

    public synchronized void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    /**
     * Adds amount to username's platform balance, as a top-up would.
     */
    public synchronized void credit(String username, double amount) {
        accounts.get(username).balance += amount;
    }

    public synchronized void giveVoucher(String username, double money) {
        accounts.get(username).vouchers.add(new double[]{money, 0, System.currentTimeMillis() / 1000});
    }

    /**
     * The VIP flag and notice count that username's next login reply gives.
     */
    public synchronized void setFlags(String username, int vip, int noticeNum) {
        Account account = accounts.get(username);
        account.vip = vip;
        account.noticeNum = noticeNum;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "text/plain; charset=utf-8";
        synchronized (this) {
            if (path.startsWith("/ctoken")) {
                body = checkToken(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/page/")) {
                type = "text/html; charset=utf-8";
                body = ("<html><body><h1>" + path.substring(6) + "</h1><p>" + exchange.getRequestURI() + "</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/img/")) {
                type = "image/png";
                body = png(path.contains("ticket") ? 0xFB8C00 : 0x212121);
            } else {
                body = Base64.getEncoder().encode(api(read(exchange.getRequestBody())).toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private String checkToken(String query) {
        String token = query == null ? "" : URLDecoder.decode(query.replaceFirst("^ctoken=", ""), StandardCharsets.UTF_8);
        Account account = sessions.get(token);
        String json = account == null ? "{\"code\":0,\"msg\":\"token无效\"}" : "{\"code\":1,\"data\":{\"uid\":\"" + account.uid + "\"}}";
        return URLEncoder.encode(json, StandardCharsets.UTF_8);
    }

    /**
     * The sign the SDK must send: MD5 of the sorted key=value pairs of every other field, then
     * key=the app key.
     */
    String expectedSign(JSONObject content) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (java.util.Iterator<String> it = content.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("sign")) {
                sorted.put(key, String.valueOf(content.get(key)));
            }
        }
        StringBuilder text = new StringBuilder();
        sorted.forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
        byte[] md5 = MessageDigest.getInstance("MD5").digest((text + "key=" + appKey).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
        }
        return hex.toString();
    }

    private JSONObject api(String request) {
        try {
            JSONObject content = new JSONObject(request);
            if (!expectedSign(content).equals(content.optString("sign"))) {
                return reply("-2", "签名错误", null);
            }
            JSONObject data = new JSONObject(content.getString("data"));
            return route(content.getString("route"), data, sessions.get(data.optString("token")));
        } catch (Exception e) {
            return reply("-1", "请求错误：" + e.getMessage(), null);
        }
    }

    private static JSONObject reply(String code, String msg, Object data) {
        try {
            return new JSONObject().put("state", new JSONObject().put("code", code).put("msg", msg))
                    .put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(Object data) {
        return reply("1", "success", data == null ? new JSONObject() : data);
    }

    private static JSONObject fail(String msg) {
        return reply("0", msg, null);
    }

    private JSONObject route(String route, JSONObject data, Account user) throws JSONException {
        switch (route) {
            case "init":
                return ok(settings);
            case "sendCode":
                return sendCode(data.optString("phone"), data.optString("type"));
            case "phoneLogin":
                return phoneLogin(data.optString("phone"), data.optString("code"));
            case "accountLogin": {
                Account account = accounts.get(data.optString("username"));
                if (account == null || account.password == null || !account.password.equals(data.optString("password"))) {
                    return fail("账号或密码错误");
                }
                return login(account, false);
            }
            case "register":
                return register(data.optString("username"), data.optString("password"));
            case "reportStep":
            case "logEvent":
                events.add(route + " " + data.optString("step", data.optString("event")) + (user == null ? "" : " " + user.uid));
                return ok(null);
            default:
                break;
        }
        if (user == null) {
            return fail("未登录");
        }
        switch (route) {
            case "logout":
                sessions.remove(data.optString("token"));
                return ok(null);
            case "giftList":
                return giftList(user, data.optInt("page", 1));
            case "receiveGift":
                return receiveGift(user, data.optString("gId"));
            case "ticketList":
                return ticketList(user, data.optInt("page", 1));
            case "bindPhone": {
                JSONObject error = checkCode(data.optString("phone"), data.optString("code"));
                if (error != null) {
                    return error;
                }
                user.phone = data.optString("phone");
                return ok(null);
            }
            case "unbindPhone": {
                if (user.phone == null || !user.phone.equals(data.optString("phone"))) {
                    return fail("手机号与绑定手机不一致");
                }
                JSONObject error = checkCode(data.optString("phone"), data.optString("code"));
                if (error != null) {
                    return error;
                }
                user.phone = null;
                return ok(null);
            }
            case "resetPassword":
                if (user.password == null || !user.password.equals(data.optString("oldPassword"))) {
                    return fail("旧密码错误");
                }
                if (data.optString("newPassword").length() < 6) {
                    return fail("新密码至少6位");
                }
                user.password = data.optString("newPassword");
                return ok(null);
            case "realName":
                if (data.optString("name").isEmpty() || !data.optString("idNumber").matches("\\d{17}[\\dXx]")) {
                    return fail("姓名或身份证号格式错误");
                }
                user.trueName = true;
                return ok(null);
            case "payChannel":
                return payChannel(user, data);
            case "aliPay":
            case "weChatPay":
            case "codePay":
            case "platformPay":
                return pay(user, data.optString("payChannel"), data.optString("cpOrderId"));
            case "queryOrder": {
                Order order = orders.get(data.optString("order_id"));
                if (order == null) {
                    return fail("订单不存在");
                }
                if (!order.paid) {
                    return fail("订单未支付");
                }
                return ok(new JSONObject().put("order_id", order.id).put("money", (int) Math.round(order.price * 100))
                        .put("goodsId", order.cpOrder.optString("productID")).put("goodsName", order.cpOrder.optString("productName"))
                        .put("reportState", 1));
            }
            case "uploadRole":
                if (data.optString("dataType").isEmpty()) {
                    return fail("数据类型为空");
                }
                roles.add(data);
                return ok(null);
            default:
                return fail("未知接口：" + route);
        }
    }

    private JSONObject sendCode(String phone, String type) {
        if (!phone.matches("1[2-9]\\d{9}")) {
            return fail("手机号码格式错误");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + codeLifetimeMs)});
        events.add("sendCode " + type + " " + phone);
        System.out.println(("1".equals(type) ? "Voice call to " : "SMS to ") + phone + ": 验证码 " + code);
        try {
            return ok(new JSONObject().put("expire", codeLifetimeMs / 1000));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null when code is phone's unexpired code, which it uses up; otherwise the failure reply. An
     * expired code's failure has a title.
     */
    private JSONObject checkCode(String phone, String code) throws JSONException {
        String[] sent = codes.get(phone);
        if (sent == null || !sent[0].equals(code)) {
            return fail("验证码错误");
        }
        if (System.currentTimeMillis() > Long.parseLong(sent[1])) {
            return reply("0", "验证码已过期，请重新获取", new JSONObject().put("title", "验证码过期"));
        }
        codes.remove(phone);
        return null;
    }

    private JSONObject phoneLogin(String phone, String code) throws JSONException {
        JSONObject error = checkCode(phone, code);
        if (error != null) {
            return error;
        }
        for (Account account : accounts.values()) {
            if (phone.equals(account.phone)) {
                return login(account, false);
            }
        }
        Account account = newAccount("yw" + phone.substring(7) + (accounts.size() + 1), null, "phone");
        account.phone = phone;
        return login(account, true);
    }

    private JSONObject register(String username, String password) {
        if (username.length() < 4 || password.length() < 6) {
            return fail("账号至少4位，密码至少6位");
        }
        if (accounts.containsKey(username)) {
            return fail("账号已存在");
        }
        newAccount(username, password, "account");
        return ok(null);
    }

    private Account newAccount(String username, String password, String method) {
        Account account = new Account();
        account.uid = String.valueOf(10000 + accounts.size() + 1);
        account.username = username;
        account.password = password;
        account.method = method;
        accounts.put(username, account);
        return account;
    }

    private JSONObject login(Account account, boolean registered) throws JSONException {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, account);
        return ok(new JSONObject().put("uid", account.uid).put("username", account.username).put("token", token)
                .put("method", account.method).put("vip", account.vip)
                .put("voucherState", account.vouchers.isEmpty() ? 0 : 1).put("noticeNum", account.noticeNum)
                .put("isTrueName", account.trueName ? 1 : 0).put("isBind", account.phone == null ? 0 : 1)
                .put("isRegister", registered ? "1" : "0"));
    }

    private JSONObject giftList(Account user, int page) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE; i >= 0 && i < GIFTS.length && i < page * PAGE; i++) {
            list.put(new JSONObject().put("gId", String.valueOf(i + 1)).put("giftName", GIFTS[i][0])
                    .put("isGet", user.giftCodes.containsKey(i) ? "1" : "0"));
        }
        return ok(new JSONObject().put("list", list));
    }

    private JSONObject receiveGift(Account user, String gId) throws JSONException {
        int index;
        try {
            index = Integer.parseInt(gId) - 1;
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (index < 0 || index >= GIFTS.length) {
            return fail("礼包不存在");
        }
        if (!user.giftCodes.containsKey(index)) {
            user.giftCodes.put(index, "GIFT" + Long.toHexString(random.nextLong()).toUpperCase());
        }
        return ok(new JSONObject().put("cdk", user.giftCodes.get(index)).put("title", GIFTS[index][0])
                .put("description", GIFTS[index][1]));
    }

    private JSONObject ticketList(Account user, int page) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE; i >= 0 && i < user.vouchers.size() && i < page * PAGE; i++) {
            double[] voucher = user.vouchers.get(i);
            list.put(new JSONObject().put("voucherId", "V" + user.uid + "-" + (i + 1)).put("money", money(voucher[0]))
                    .put("useMoney", money(voucher[1])).put("addTime", format.format(new Date((long) voucher[2] * 1000)))
                    .put("expireat", format.format(new Date((long) (voucher[2] + 30 * 86400) * 1000))));
        }
        return ok(new JSONObject().put("list", list));
    }

    private static double voucherBalance(Account user) {
        double sum = 0;
        for (double[] voucher : user.vouchers) {
            sum += voucher[0] - voucher[1];
        }
        return sum;
    }

    private static String money(double value) {
        return String.format("%.2f", value);
    }

    private JSONObject payChannel(Account user, JSONObject order) throws JSONException {
        if (order.optString("orderID").isEmpty() || order.optDouble("price", 0) <= 0) {
            return fail("订单信息错误");
        }
        cpOrders.put(order.optString("orderID"), order);
        return ok(new JSONObject().put("payChannel", payChannels).put("money", money(user.balance))
                .put("ticket", money(voucherBalance(user))).put("ticketName", "平台代金券")
                .put("ticketIconUrl", url() + "img/ticket.png").put("isNeedQueryPayStatus", isNeedQueryPayStatus));
    }

    private JSONObject pay(Account user, String channel, String cpOrderId) throws JSONException {
        JSONObject cpOrder = cpOrders.get(cpOrderId);
        if (cpOrder == null) {
            return fail("订单不存在");
        }
        Order order = new Order();
        order.id = "YW" + System.currentTimeMillis() + (++count);
        order.channel = channel;
        order.price = cpOrder.optDouble("price");
        order.cpOrder = cpOrder;
        if (channel.equals("6")) {
            if (user.balance < order.price) {
                return fail("余额不足");
            }
            user.balance -= order.price;
            order.paid = true;
        } else if (channel.equals("4")) {
            if (voucherBalance(user) < order.price) {
                return fail("代金券额度不足");
            }
            double rest = order.price;
            for (double[] voucher : user.vouchers) {
                double use = Math.min(rest, voucher[0] - voucher[1]);
                voucher[1] += use;
                rest -= use;
            }
            order.paid = true;
        }
        orders.put(order.id, order);
        String payUrl = url() + "page/pay?order=" + order.id;
        return ok(new JSONObject().put("order_id", order.id).put("payData", channel.equals("31")
                        ? Base64.getEncoder().encodeToString(payUrl.getBytes(StandardCharsets.UTF_8))
                        : "order=" + order.id + "&channel=" + channel + "&amount=" + money(order.price))
                .put("payURL", withoutPayUrl ? "" : payUrl).put("referer", referer).put("timeout", "60"));
    }

    /**
     * A 16x16 PNG of one colour.
     */
    private static byte[] png(int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[2048];
        byte[] idat = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, data.length);
        out.writeBytes(name);
        out.writeBytes(data);
        writeInt(out, crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, long value) {
        out.write((int) (value >> 24));
        out.write((int) (value >> 16));
        out.write((int) (value >> 8));
        out.write((int) value);
    }
}
