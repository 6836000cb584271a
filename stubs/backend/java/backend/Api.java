// Stand-in for the app's backend, which can't be had here: every /api.php endpoint of
// /work/shared/notes/api.md (§2 numbers in the comments), working on the in-memory Store.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Store.dec;
import static backend.Store.eq;
import static backend.Store.money;
import static backend.Store.now;
import static backend.Store.s;
import static backend.Store.toInt;

final class Api {
    /** Statement item types. Withdrawals must be "4" (the app opens the withdrawal detail for it). */
    static final String T_INCOME = "3", T_WITHDRAW = "4", T_COMMISSION = "5", T_REFUND = "6";
    private static final String PAY_KEY = "stand-in-pay-key";

    private final Store st;

    Api(Store st) {
        this.st = st;
    }

    // ---------------------------------------------------------------- helpers

    static BackendServer.ApiError fail(String msg) {
        return new BackendServer.ApiError(400, msg);
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    @SuppressWarnings("unchecked")
    static JSONArray arr(Object v) {
        if (v instanceof JSONArray) return (JSONArray) v;
        if (v instanceof List) return new JSONArray((List<Object>) v);
        if (v instanceof String && ((String) v).trim().startsWith("[")) {
            JSONArray a = JSON.parseArray((String) v);
            BackendServer.stripCdn(a);
            return a;
        }
        return new JSONArray();
    }

    static JSONArray page(List<?> all, BackendServer.Req r) {
        int page = Math.max(1, r.qi("page", 1));
        int size = r.qi("pagesize", 20);
        if (size <= 0) size = 20;
        JSONArray out = new JSONArray();
        long from = (long) (page - 1) * size;
        for (long i = from; i < all.size() && i < from + size; i++) out.add(all.get((int) i));
        return out;
    }

    static JSONObject paged(List<?> all, BackendServer.Req r) {
        return o("total", all.size(), "list", page(all, r));
    }

    static Object mid(BackendServer.Req r) {
        return r.me.get("id");
    }

    /** A row of the collection owned by the current merchant, or a readable error. */
    JSONObject mine(String coll, Object id, BackendServer.Req r, String missing) {
        JSONObject row = st.byId(coll, id);
        if (row == null || !eq(row.get("merchant_id"), mid(r)) || row.getIntValue("deleted") == 1) throw fail(missing);
        return row;
    }

    JSONObject customer(Object id) {
        JSONObject c = st.byId("customers", id);
        return c == null ? new JSONObject() : c;
    }

    static boolean contains(Object hay, String needle) {
        return needle.isEmpty() || s(hay).contains(needle);
    }

    String ceiling(JSONObject m) {
        for (JSONObject c : st.all("creditRatings")) {
            if (eq(c.get("nature_type_id"), m.get("nature_type_id")) && eq(c.get("level"), m.get("credit_rating"))) {
                return s(c.get("price"));
            }
        }
        return "0";
    }

    JSONObject userinfo(JSONObject m) {
        JSONObject u = new JSONObject(true);
        for (String k : new String[]{"id", "account", "name", "logo", "number", "mobile", "nature_type_id", "credit_rating",
                "is_auth", "score", "rate", "qr_code", "is_disable", "create_time"}) {
            u.put(k, m.get(k));
        }
        u.put("price_ceiling", ceiling(m));
        return u;
    }

    static boolean isYuansuo(BackendServer.Req r) {
        return r.me.getIntValue("nature_type_id") == 2;
    }

    static void distance(JSONObject row, BackendServer.Req r, JSONObject out) {
        String lat = r.q("lat"), lng = r.q("lng");
        if (lat.isEmpty() || lng.isEmpty() || s(row.get("lat")).isEmpty()) {
            out.put("distance", 0);
            out.put("unit", "");
            return;
        }
        double la1 = Math.toRadians(Double.parseDouble(lat)), la2 = Math.toRadians(row.getDoubleValue("lat"));
        double dLa = la2 - la1, dLo = Math.toRadians(row.getDoubleValue("lng") - Double.parseDouble(lng));
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        double m = 2 * 6371000 * Math.asin(Math.sqrt(h));
        if (m < 1000) {
            out.put("distance", (double) Math.round(m));
            out.put("unit", "m");
        } else {
            out.put("distance", Math.round(m / 10) / 100.0);
            out.put("unit", "km");
        }
    }

    static JSONObject payParams(String prepaySeed) {
        Map<String, String> p = new java.util.TreeMap<String, String>();
        // appid and partnerid are fixed values, and the prepayid is assembled locally from the
        // time, random hex and the order id. A real WeChat Pay app payment needs a prepayid issued
        // by WeChat Pay's order API, so these parameters cannot open an actual payment.
        p.put("appid", "wx0000000000000000");
        p.put("partnerid", "1900000000");
        p.put("prepayid", "wx" + Store.fmt("yyyyMMddHHmmss", System.currentTimeMillis()) + Store.hex(8) + prepaySeed);
        p.put("package", "Sign=WXPay");
        p.put("noncestr", Store.hex(16));
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        sb.append("key=").append(PAY_KEY);
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02X", b));
            JSONObject out = new JSONObject(true);
            out.putAll(p);
            out.put("sign", hex.toString());
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- orders and services ----

    static boolean paid(JSONObject order) {
        int s = order.getIntValue("order_status");
        return !s(order.get("pay_time")).isEmpty() && (s == 1 || s == 2);
    }

    /** Unpaid orders older than 30 minutes are cancelled lazily (the app's pay countdown). */
    void autoCancel() {
        long limit = System.currentTimeMillis() - 30 * 60000L;
        for (JSONObject ord : st.all("orders")) {
            if (ord.getIntValue("order_status") != 0) continue;
            JSONObject m = st.byId("merchants", ord.get("merchant_id"));
            if (m != null && m.getIntValue("nature_type_id") == 2) continue; // 园所: 0 awaits the merchant's confirm
            long created = Store.parseTime(s(ord.get("create_time")));
            if (created < limit) {
                ord.put("order_status", 3);
                ord.put("cancel_time", Store.fmt("yyyy-MM-dd HH:mm:ss", created + 30 * 60000L));
            }
        }
    }

    List<JSONObject> myOrders(BackendServer.Req r) {
        autoCancel();
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject ord : st.where("orders", "merchant_id", mid(r))) {
            if (ord.getIntValue("deleted") != 1) out.add(ord);
        }
        Store.newestFirst(out, "create_time");
        return out;
    }

    String serial(String prefix) {
        return prefix + Store.fmt("yyyyMMddHHmmss", System.currentTimeMillis()) + (1000 + Store.RND.nextInt(9000));
    }

    JSONObject statement(Object merchantId, String type, String name, String title, String orderSn, BigDecimal price,
                         String status) {
        JSONObject row = o("merchant_id", merchantId, "statement_type_id", type, "statement_name", name, "title", title,
                "order_sn", orderSn, "statement_number", serial("LS"), "statement_price", money(price), "status", status,
                "bank_name", "", "bank_number", "", "handling_fee", "0.00", "create_time", now());
        return st.add("statements", row);
    }

    /** 47: status 1 -> 2, income statement, distribution commission settled. */
    String verify(JSONObject ord, BackendServer.Req r) {
        if (isYuansuo(r)) throw fail("园所订单无需核销");
        if (ord.getIntValue("order_status") != 1) throw fail("该订单当前状态不可核销");
        ord.put("order_status", 2);
        ord.put("verify_time", now());
        statement(mid(r), T_INCOME, "订单收入", s(ord.get("service_title")), s(ord.get("order_sn")), dec(ord.get("order_price")), "1");
        for (JSONObject rec : st.where("distributionRecords", "order_id", ord.get("id"))) {
            if (rec.getIntValue("status") != 2) continue;
            rec.put("status", 1);
            rec.put("finish_time", now());
            statement(mid(r), T_COMMISSION, "分销佣金", s(ord.get("service_title")), s(ord.get("order_sn")),
                    dec(rec.get("commission")).negate(), "1");
        }
        return s(ord.get("order_sn"));
    }

    int sales(Object serviceId) {
        int n = 0;
        for (JSONObject ord : st.where("orders", "service_id", serviceId)) {
            if (paid(ord)) n++;
        }
        return n;
    }

    JSONObject teacherBean(JSONObject t) {
        return o("id", t.get("id"), "name", s(t.get("name")), "position", s(t.get("position")), "portrait", s(t.get("portrait")),
                "intro", s(t.get("intro")), "teaching_years", toInt(t.get("teaching_years"), 0));
    }

    JSONObject descNote(Object id) {
        JSONObject d = s(id).isEmpty() ? null : st.byId("descNotes", id);
        return d == null ? null : o("id", d.get("id"), "title", s(d.get("title")), "content", s(d.get("content")));
    }

    JSONObject categoryAuth(Object merchantId, Object pid) {
        for (JSONObject a : st.where("categoryAuths", "merchant_id", merchantId)) {
            if (eq(a.get("service_category_id"), pid)) return a;
        }
        return null;
    }

    JSONObject childCategory(Object pid, Object cid) {
        JSONObject p = st.byId("serviceCategories", pid);
        if (p == null) return null;
        for (Object c : arr(p.get("list"))) {
            if (eq(((JSONObject) c).get("id"), cid)) return (JSONObject) c;
        }
        return null;
    }

    /** 21/22: validate the push DTO and copy its fields onto the service row. */
    void applyService(JSONObject row, JSONObject b, BackendServer.Req r) {
        String title = s(b.get("title")).trim();
        if (title.isEmpty()) throw fail("请输入服务标题");
        Object pid = b.get("service_category_pid"), cid = b.get("service_category_id");
        if (s(pid).isEmpty() || childCategory(pid, cid) == null) throw fail("请选择服务类目");
        JSONObject auth = categoryAuth(mid(r), pid);
        if (auth == null || auth.getIntValue("auth_status") != 2) throw fail("该服务类目尚未认证，无法发布服务");
        BigDecimal price = dec(b.get("price"));
        if (price.signum() <= 0) throw fail("请输入正确的服务价格");
        String ceil = ceiling(r.me);
        if (!"0".equals(ceil) && dec(ceil).signum() > 0 && price.compareTo(dec(ceil)) > 0) {
            throw fail("服务价格不能超过当前信用等级的上限" + ceil + "元");
        }
        int sku = toInt(b.get("sku"), -1);
        if (sku < 0) throw fail("请输入正确的库存");
        int isGroup = toInt(b.get("is_group"), 0);
        if (isGroup == 1) {
            BigDecimal gp = dec(b.get("group_price"));
            if (gp.signum() <= 0) throw fail("请输入拼团价格");
            if (gp.compareTo(price) > 0) throw fail("拼团价格不能高于服务价格");
            if (toInt(b.get("group_sku"), 0) > sku) throw fail("拼团库存不能大于服务库存");
            if (toInt(b.get("group_number"), 0) < 2) throw fail("拼团人数至少为2人");
        }
        row.put("title", title);
        for (String k : new String[]{"sub_title", "cover", "group_time", "service_category_pid", "service_category_id",
                "detail_title", "detail_sub_title", "service_area", "table_id", "desc_id", "note_id"}) {
            row.put(k, s(b.get(k)));
        }
        row.put("price", money(price));
        row.put("sku", sku);
        row.put("is_group", isGroup);
        row.put("group_price", isGroup == 1 ? money(dec(b.get("group_price"))) : "");
        row.put("group_sku", toInt(b.get("group_sku"), 0));
        row.put("group_number", toInt(b.get("group_number"), 0));
        row.put("is_sign", toInt(b.get("is_sign"), 0));
        row.put("service_type", toInt(b.get("service_type"), 0));
        for (String k : new String[]{"banner", "appt_slot", "appt_time", "teacher_id"}) row.put(k, arr(b.get(k)));
        row.put("update_time", now());
    }

    // ---- wallet ----

    JSONObject wallet(BackendServer.Req r) {
        BigDecimal total = BigDecimal.ZERO, commission = BigDecimal.ZERO, withdrawn = BigDecimal.ZERO, frozen = BigDecimal.ZERO;
        for (JSONObject sm : st.where("statements", "merchant_id", mid(r))) {
            String t = s(sm.get("statement_type_id")), status = s(sm.get("status"));
            BigDecimal p = dec(sm.get("statement_price"));
            if (T_INCOME.equals(t)) total = total.add(p);
            if (T_COMMISSION.equals(t)) commission = commission.add(p.negate());
            if (T_WITHDRAW.equals(t) && "1".equals(status)) withdrawn = withdrawn.add(p.negate());
            if (T_WITHDRAW.equals(t) && "0".equals(status)) frozen = frozen.add(p.negate());
        }
        // Refund statements are informational: income is only credited on verification, so a
        // refunded (never verified) order never reached the balance.
        BigDecimal withdrawable = total.subtract(commission).subtract(withdrawn).subtract(frozen);
        return o("id", mid(r), "merchant_id", mid(r), "total_price", money(total), "commission_price", money(commission),
                "frozen_price", money(frozen), "withdrawable_price", money(withdrawable), "withdrawn_price", money(withdrawn));
    }

    // ---- forum ----

    boolean priced(JSONObject post) {
        return dec(post.get("price")).signum() > 0;
    }

    JSONObject forumOrder(BackendServer.Req r, Object forumId) {
        for (JSONObject fo : st.where("forumOrders", "merchant_id", mid(r))) {
            if (eq(fo.get("forum_id"), forumId)) return fo;
        }
        return null;
    }

    boolean forumPaid(BackendServer.Req r, JSONObject post) {
        JSONObject fo = forumOrder(r, post.get("id"));
        return fo != null && fo.getIntValue("is_pay") == 1;
    }

    JSONObject label(JSONObject post) {
        JSONObject cat = st.byId("forumCategories", post.get("forum_category_pid"));
        if (cat != null) {
            for (Object l : arr(cat.get("list"))) {
                if (eq(((JSONObject) l).get("id"), post.get("forum_category_id"))) return (JSONObject) l;
            }
        }
        return new JSONObject();
    }

    int notMarked(BackendServer.Req r, Object forumId) {
        int n = 0;
        for (JSONObject it : st.where("intentions", "merchant_id", mid(r))) {
            if (eq(it.get("forum_id"), forumId) && !"1".equals(s(it.get("is_mark")))) n++;
        }
        return n;
    }

    /** Publisher (merchant or platform) name and logo of a post. */
    String[] publisher(JSONObject post) {
        JSONObject m = "2".equals(s(post.get("publisher"))) ? st.byId("merchants", post.get("merchant_id")) : null;
        if (m != null) return new String[]{s(m.get("name")), s(m.get("logo")), s(m.get("id"))};
        JSONObject pf = st.db.getJSONObject("platform");
        return new String[]{s(pf.get("name")), s(pf.get("logo")), ""};
    }

    JSONObject newsInfo(JSONObject p, BackendServer.Req r) {
        String[] pub = publisher(p);
        return o("id", p.get("id"), "type", s(p.get("type")), "title", s(p.get("title")), "video", s(p.get("video")),
                "img", arr(p.get("img")), "publisher", s(p.get("publisher")), "publisher_name", pub[0],
                "publisher_portrait", pub[1], "likes", s(p.get("likes")), "forum_category_pid", s(p.get("forum_category_pid")),
                "forum_category_id", s(p.get("forum_category_id")), "not_mark_number", notMarked(r, p.get("id")));
    }

    JSONObject forumDetail(JSONObject p, BackendServer.Req r, boolean video) {
        String[] pub = publisher(p);
        boolean bought = priced(p) && forumPaid(r, p);
        JSONObject svc = st.byId("services", p.get("service_id"));
        JSONObject out = o("id", p.get("id"), "type", s(p.get("type")), "title", s(p.get("title")));
        if (video) {
            JSONObject cat = st.byId("forumCategories", p.get("forum_category_pid"));
            out.put("cover", s(p.get("cover")));
            out.put("video", s(p.get("video")));
            out.put("forum_category_ptitle", cat == null ? "" : s(cat.get("title")));
        } else {
            out.put("content", s(p.get("content")));
            out.put("create_time", s(p.get("create_time")));
            out.put("likes_number", s(p.get("likes")));
            out.put("likes_data", arr(p.get("likes_data")));
            // sent always: the screen keeps it hidden until the post is paid (is_pay or the pay result)
            out.put("pay_content", s(p.get("pay_content")));
        }
        out.put("img", arr(p.get("img")));
        out.put("logo", pub[1]);
        out.put("merchant_name", pub[0]);
        out.put("merchant_id", pub[2]);
        out.put("tag_name", s(label(p).get("title")));
        out.put("price", priced(p) ? money(dec(p.get("price"))) : "");
        out.put("service_title", svc == null ? "" : s(svc.get("title")));
        out.put("is_pay", bought ? "1" : null);
        return out;
    }

    // ---- posters ----

    int posterUsed(BackendServer.Req r, Object posterId) {
        int n = 0;
        for (JSONObject po : st.where("posterOrders", "merchant_id", mid(r))) {
            if (eq(po.get("poster_id"), posterId) && po.getIntValue("status") >= 1) n++;
        }
        return n;
    }

    int posterSurplus(BackendServer.Req r, JSONObject poster) {
        return Math.max(0, poster.getIntValue("max_uses") - posterUsed(r, poster.get("id")));
    }

    static int posterOrderStatus(JSONObject po) {
        if (po.getIntValue("status") == 0) return 0;
        return arr(po.get("reply")).isEmpty() ? 1 : 2;
    }

    // ---- distribution ----

    List<JSONObject> doneRecords(BackendServer.Req r) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject rec : st.where("distributionRecords", "merchant_id", mid(r))) {
            int s = rec.getIntValue("status");
            if (s == 1 || s == 2) out.add(rec);
        }
        Store.newestFirst(out, "create_time");
        return out;
    }

    /** group_order: lazily move forming orders past their deadline to 3 (failed). */
    void expireGroups() {
        for (JSONObject g : st.all("groupOrders")) {
            if (g.getIntValue("order_status") != 1) continue;
            long end = Store.parseTime(s(g.get("create_time"))) + durationMs(s(g.get("expire_hour")));
            if (end < System.currentTimeMillis()) {
                g.put("order_status", 3);
                g.put("end_time", Store.fmt("yyyy-MM-dd HH:mm:ss", end));
            }
        }
    }

    static long durationMs(String hms) {
        String[] parts = hms.split(":");
        long secs = 0, mul = 1;
        for (int i = parts.length - 1; i >= 0; i--, mul *= 60) secs += toInt(parts[i], 0) * mul;
        return secs * 1000L;
    }

    JSONObject groupBean(JSONObject g, boolean detail) {
        JSONObject svc = st.byId("services", g.get("service_id"));
        if (svc == null) svc = new JSONObject();
        JSONArray join = arr(g.get("join"));
        int people = g.getIntValue("people_number");
        JSONArray people2 = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        for (Object x : join) {
            JSONObject j = (JSONObject) x;
            JSONObject c = customer(j.get("customer_id"));
            int n = Math.max(1, j.getIntValue("number"));
            BigDecimal pay = dec(svc.get("group_price")).multiply(new BigDecimal(n));
            total = total.add(pay);
            JSONObject p = o("id", c.get("id"), "nickname", s(c.get("nickname")), "portrait", s(c.get("portrait")));
            if (detail) {
                p.put("link_mobile", s(j.get("link_mobile")));
                p.put("order_payment", money(pay));
                p.put("serviceNum", n);
            }
            people2.add(p);
        }
        JSONObject out = o("id", g.get("id"), "title", s(svc.get("title")), "sub_title", s(svc.get("sub_title")),
                "cover", s(svc.get("cover")), "price", s(svc.get("group_price")), "people_number", people,
                "remaining_people_number", Math.max(0, people - join.size()), "join_people", people2,
                "expire_hour", s(g.get("expire_hour")), "create_time", s(g.get("create_time")),
                "order_status", g.getIntValue("order_status"), "serviceNum", 1);
        if (detail) {
            out.put("group_price", s(svc.get("group_price")));
            out.put("total_price", money(total));
            out.put("order_sn", s(g.get("order_sn")));
            out.put("finish_time", s(g.get("finish_time")));
            out.put("end_time", s(g.get("end_time")));
            out.put("user_id", s(g.get("user_id")));
        }
        return out;
    }

    JSONObject sharePath(BackendServer.Req r) {
        String id = r.q("id"), type = r.q("type"), commission = r.q("commission");
        if ("2".equals(type)) {
            JSONObject svc = mine("services", id, r, "服务不存在");
            if (!commission.isEmpty()) {
                BigDecimal c = dec(commission);
                if (c.signum() <= 0) throw fail("请输入正确的佣金金额");
                if (c.compareTo(dec(svc.get("price"))) > 0) throw fail("佣金不能高于服务价格");
                JSONObject row = null;
                for (JSONObject d : st.where("distributionServices", "merchant_id", mid(r))) {
                    if (eq(d.get("service_id"), id)) row = d;
                }
                if (row == null) row = st.add("distributionServices", o("merchant_id", mid(r), "service_id", svc.get("id")));
                row.put("commission", money(c));
            }
        } else if ("3".equals(type)) {
            if (st.byId("forumPosts", id) == null) throw fail("内容不存在");
        } else {
            throw fail("分享类型错误");
        }
        String path = "pages/share/index?id=" + id + "&type=" + type + "&merchant_id=" + mid(r)
                + (commission.isEmpty() ? "" : "&commission=" + money(dec(commission)));
        return o("userName", "gh_0000000000aa", "path", path, "withShareTicket", false, "miniprogramType", 0,
                "webPageUrl", "https://api.kindergarten.example/share?id=" + id + "&type=" + type + "&merchant_id=" + mid(r));
    }

    // ---------------------------------------------------------------- routes

    void register(final BackendServer s) {
        // ---- 2.1 auth, SMS, account ----
        s.on("POST", "/login", false, r -> { // 1
            String acc = r.b("account"), pwd = r.b("password");
            if (acc.isEmpty() || pwd.isEmpty()) throw fail("请输入账号和密码");
            JSONObject m = null;
            for (JSONObject x : st.all("merchants")) {
                if (acc.equals(s(x.get("account"))) || acc.equals(s(x.get("mobile")))) m = x;
            }
            if (m == null || !pwd.equals(s(m.get("password")))) throw fail("账号或密码错误");
            if (m.getIntValue("is_disable") == 1) throw new BackendServer.ApiError(412, "账号已被禁用，请联系平台");
            String token = st.issueToken(m.get("id"));
            return o("userinfo", userinfo(m), "tokeninfo", o("token", token, "expire_time",
                    Store.fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis() + 30L * 86400000L)));
        });
        s.on("POST", "/sendSms", false, r -> { // 2
            String mobile = r.b("mobile");
            if (!mobile.matches("1\\d{10}")) throw fail("请输入正确的手机号");
            String code = st.sendSms(mobile);
            if (code == null) throw fail("验证码发送过于频繁，请60秒后再试");
            // The code is only printed to the console, and no text message reaches the phone,
            // unlike a real SMS send.
            System.out.println("[backend] SMS code for " + mobile + ": " + code);
            return o();
        });
        s.on("POST", "/smsCheck", true, r -> { // 3
            st.checkSms(r.b("mobile"), r.b("code"));
            return o();
        });
        s.on("POST", "/resetPwd", false, r -> { // 4
            String mobile = r.b("mobile"), pwd = r.b("password");
            JSONObject m = mobile.isEmpty() ? null : st.first("merchants", "mobile", mobile);
            if (m == null) throw fail("该手机号未注册");
            if (pwd.length() < 6) throw fail("密码不能少于6位");
            st.checkSms(mobile, r.b("sms_code"));
            m.put("password", pwd);
            return o();
        });
        s.on("PUT", "/password", true, r -> { // 5
            String acc = r.b("account"), pwd = r.b("password");
            if (acc.isEmpty()) throw fail("请输入账号");
            if (pwd.length() < 6) throw fail("密码不能少于6位");
            for (JSONObject x : st.all("merchants")) {
                if (!eq(x.get("id"), mid(r)) && (acc.equals(s(x.get("account"))) || acc.equals(s(x.get("mobile"))))) {
                    throw fail("该账号已被使用");
                }
            }
            r.me.put("account", acc);
            r.me.put("password", pwd);
            return o();
        });
        s.on("POST", "/scanLogin", true, r -> { // 6
            JSONObject sign = r.b("sign").isEmpty() ? null : st.first("scanSigns", "sign", r.b("sign"));
            if (sign == null || !"0".equals(s(sign.get("status"))) || s(sign.get("expire_time")).compareTo(now()) < 0) {
                throw fail("二维码已失效，请刷新后重新扫码");
            }
            sign.put("status", "1");
            sign.put("merchant_id", mid(r));
            sign.put("confirm_time", now());
            return o();
        });

        // ---- 2.2 merchant, profile, certification, showcase ----
        s.on("GET", "/merchant", true, r -> userinfo(r.me)); // 7
        s.on("PUT", "/merchant", true, r -> { // 8
            if (!r.body.containsKey("name") && !r.body.containsKey("logo")) throw fail("没有需要修改的内容");
            if (r.body.containsKey("name")) {
                if (r.b("name").isEmpty()) throw fail("请输入名称");
                r.me.put("name", r.b("name"));
            }
            if (r.body.containsKey("logo")) r.me.put("logo", r.b("logo"));
            return o();
        });
        s.on("GET", "/merchant/authinfo", true, r -> { // 9
            JSONObject a = st.first("authinfos", "merchant_id", mid(r));
            if (a == null) return o();
            JSONObject out = new JSONObject(new LinkedHashMap<String, Object>(a));
            // the contract goes out as a whole URL, at the address this stand-in serves its files from
            out.put("electronic_contract", "http://127.0.0.1:" + s.port() + "/" + s(a.get("electronic_contract")));
            return out;
        });
        s.on("GET", "/merchant/creditRating", true, r -> { // 10
            JSONObject out = o("geren", new JSONArray(), "jigou", new JSONArray(), "yuansuo", new JSONArray());
            for (JSONObject c : st.all("creditRatings")) {
                int n = c.getIntValue("nature_type_id");
                String k = n == 3 ? "geren" : n == 2 ? "yuansuo" : "jigou";
                out.getJSONArray(k).add(o("nature_type_id", s(c.get("nature_type_id")), "price", s(c.get("price")),
                        "level", c.getIntValue("level")));
            }
            return out;
        });
        s.on("GET", "/merchant/serviceCategory", true, r -> { // 11
            JSONArray yes = new JSONArray(), no = new JSONArray();
            for (JSONObject c : st.all("serviceCategories")) {
                JSONObject a = categoryAuth(mid(r), c.get("id"));
                (a != null && a.getIntValue("auth_status") == 2 ? yes : no).add(c);
            }
            return o("certified", yes, "notCertified", no);
        });
        s.on("GET", "/merchant/serviceCategory/:id", true, r -> { // 12
            JSONObject c = st.byId("serviceCategories", r.p("id"));
            if (c == null) throw fail("服务类目不存在");
            JSONObject a = categoryAuth(mid(r), c.get("id"));
            return o("id", c.get("id"), "name", s(c.get("name")),
                    "qualification", a == null ? new JSONArray() : arr(a.get("qualification")),
                    "remark", a == null ? "" : s(a.get("remark")), "auth_status", a == null ? 0 : a.getIntValue("auth_status"),
                    "auth_time", a == null ? "" : s(a.get("auth_time")));
        });
        s.on("POST", "/merchant/serviceCategory/auth", true, r -> { // 13
            JSONObject c = st.byId("serviceCategories", r.b("service_category_id"));
            if (c == null) throw fail("服务类目不存在");
            JSONArray q = arr(r.body.get("qualification"));
            if (q.isEmpty()) throw fail("请上传资质证明");
            JSONObject a = categoryAuth(mid(r), c.get("id"));
            if (a != null && a.getIntValue("auth_status") == 2) throw fail("该类目已认证");
            if (a == null) a = st.add("categoryAuths", o("merchant_id", mid(r), "service_category_id", c.get("id")));
            a.put("qualification", q);
            a.put("auth_status", 1);
            a.put("remark", "");
            a.put("auth_time", now());
            return o();
        });
        s.on("GET", "/merchant/serviceNumber", true, r -> { // 14
            JSONArray out = new JSONArray();
            for (JSONObject n : st.where("serviceNumbers", "merchant_id", mid(r))) {
                out.add(o("id", n.get("id"), "service_number", s(n.get("service_number"))));
            }
            return out;
        });
        s.on("POST", "/merchant/serviceNumber", true, r -> { // 15
            if (r.b("service_number").isEmpty()) throw fail("请输入服务电话");
            return o("id", st.add("serviceNumbers", o("merchant_id", mid(r), "service_number", r.b("service_number"),
                    "create_time", now())).get("id"));
        });
        s.on("DELETE", "/merchant/serviceNumber/:id", true, r -> { // 16
            st.remove("serviceNumbers", mine("serviceNumbers", r.p("id"), r, "服务电话不存在"));
            return o();
        });
        s.on("GET", "/exhibit", true, r -> exhibit(r)); // 17
        s.on("POST", "/exhibit", true, r -> { // 18
            JSONObject e = exhibit(r);
            for (String k : new String[]{"banner", "img"}) {
                if (r.body.containsKey(k)) e.put(k, arr(r.body.get(k)));
            }
            for (String k : new String[]{"intro", "address", "latitude", "longitude"}) {
                if (r.body.containsKey(k)) e.put(k, r.b(k));
            }
            e.put("update_time", now());
            return o();
        });

        // ---- 2.3 services and their parts ----
        s.on("GET", "/service", true, r -> { // 19
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject x : st.where("services", "merchant_id", mid(r))) {
                if (x.getIntValue("deleted") == 1) continue;
                if (!r.q("is_shelf").isEmpty() && !eq(x.getIntValue("is_shelf"), r.q("is_shelf"))) continue;
                l.add(x);
            }
            Store.newestFirst(l, "create_time");
            JSONArray out = new JSONArray();
            for (Object x : page(l, r)) {
                JSONObject v = (JSONObject) x;
                out.add(o("id", v.get("id"), "merchant_id", v.get("merchant_id"), "cover", s(v.get("cover")),
                        "title", s(v.get("title")), "sub_title", s(v.get("sub_title")), "price", s(v.get("price")),
                        "sku", s(v.get("sku")), "sales", String.valueOf(sales(v.get("id"))), "is_group", v.getIntValue("is_group"),
                        "logo", s(r.me.get("logo")), "name", s(r.me.get("name"))));
            }
            return out;
        });
        s.on("GET", "/service/:id", true, r -> { // 20
            JSONObject v = mine("services", r.p("id"), r, "服务不存在");
            JSONObject p = st.byId("serviceCategories", v.get("service_category_pid"));
            JSONObject c = childCategory(v.get("service_category_pid"), v.get("service_category_id"));
            JSONArray teachers = new JSONArray();
            for (Object tid : arr(v.get("teacher_id"))) {
                JSONObject t = st.byId("teachers", tid);
                if (t != null) teachers.add(teacherBean(t));
            }
            JSONObject out = o("id", v.get("id"));
            for (String k : new String[]{"cover", "title", "sub_title", "price"}) out.put(k, s(v.get(k)));
            out.put("sku", v.getIntValue("sku"));
            out.put("is_group", v.getIntValue("is_group"));
            out.put("group_price", s(v.get("group_price")));
            out.put("group_sku", v.getIntValue("group_sku"));
            out.put("group_number", v.getIntValue("group_number"));
            out.put("group_time", s(v.get("group_time")));
            out.put("is_sign", v.getIntValue("is_sign"));
            out.put("service_category_pid", s(v.get("service_category_pid")));
            out.put("service_category_id", s(v.get("service_category_id")));
            out.put("service_category_pname", p == null ? "" : s(p.get("name")));
            out.put("service_category_name", c == null ? "" : s(c.get("name")));
            out.put("detail_title", s(v.get("detail_title")));
            out.put("detail_sub_title", s(v.get("detail_sub_title")));
            out.put("banner", arr(v.get("banner")));
            out.put("teacher", teachers);
            out.put("desc", descNote(v.get("desc_id")));
            out.put("note", descNote(v.get("note_id")));
            out.put("table_id", s(v.get("table_id")));
            out.put("service_type", v.getIntValue("service_type"));
            out.put("service_area", s(v.get("service_area")));
            out.put("appt_slot", arr(v.get("appt_slot")));
            out.put("appt_time", arr(v.get("appt_time")));
            out.put("nature_type_id", s(r.me.get("nature_type_id")));
            return out;
        });
        s.on("POST", "/service", true, r -> { // 21
            JSONObject row = o("merchant_id", mid(r));
            applyService(row, r.body, r);
            row.put("is_shelf", 1);
            row.put("create_time", now());
            return o("id", st.add("services", row).get("id"));
        });
        s.on("PUT", "/service/:id", true, r -> { // 22
            applyService(mine("services", r.p("id"), r, "服务不存在"), r.body, r);
            return o();
        });
        s.on("DELETE", "/service/:id", true, r -> { // 23 (soft: orders keep their snapshot)
            mine("services", r.p("id"), r, "服务不存在").put("deleted", 1);
            return o();
        });
        s.on("PUT", "/service/sku/:id", true, r -> { // 24
            JSONObject v = mine("services", r.p("id"), r, "服务不存在");
            int sku = toInt(r.b("sku"), -1);
            if (sku < 0) throw fail("请输入正确的库存");
            v.put("sku", sku);
            return o();
        });
        s.on("PUT", "/service/shelfSwitch/:id", true, r -> { // 25
            JSONObject v = mine("services", r.p("id"), r, "服务不存在");
            int shelf = toInt(r.b("is_shelf"), -1);
            if (shelf != 0 && shelf != 1) throw fail("上下架状态错误");
            v.put("is_shelf", shelf);
            return o();
        });
        s.on("GET", "/descAndNote", true, r -> { // 26
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject d : st.where("descNotes", "merchant_id", mid(r))) {
                if (r.q("type").isEmpty() || eq(d.get("type"), r.q("type"))) l.add(d);
            }
            Store.newestFirst(l, "create_time");
            JSONArray out = new JSONArray();
            for (Object d : page(l, r)) out.add(descNote(((JSONObject) d).get("id")));
            return out;
        });
        s.on("POST", "/descAndNote", true, r -> { // 27
            int type = toInt(r.b("type"), 0);
            if (type != 1 && type != 2) throw fail("类型错误");
            if (r.b("title").isEmpty()) throw fail("请输入标题");
            return o("id", st.add("descNotes", o("merchant_id", mid(r), "type", type, "title", r.b("title"),
                    "content", r.b("content"), "img", arr(r.body.get("img")), "create_time", now())).get("id"));
        });
        s.on("DELETE", "/descAndNote/:id", true, r -> { // 28
            JSONObject d = mine("descNotes", r.p("id"), r, "内容不存在");
            st.remove("descNotes", d);
            for (JSONObject v : st.where("services", "merchant_id", mid(r))) {
                if (eq(v.get("desc_id"), d.get("id"))) v.put("desc_id", "");
                if (eq(v.get("note_id"), d.get("id"))) v.put("note_id", "");
            }
            return o();
        });
        s.on("GET", "/table", true, r -> { // 29
            JSONArray out = new JSONArray();
            for (JSONObject t : st.where("tables", "merchant_id", mid(r))) out.add(table(t));
            return out;
        });
        s.on("GET", "/table/:id", true, r -> table(mine("tables", r.p("id"), r, "报名表不存在"))); // 30
        s.on("POST", "/table", true, r -> { // 31
            JSONObject t = o("merchant_id", mid(r), "create_time", now());
            applyTable(t, r);
            return o("id", st.add("tables", t).get("id"));
        });
        s.on("PUT", "/table/:id", true, r -> { // 32
            applyTable(mine("tables", r.p("id"), r, "报名表不存在"), r);
            return o();
        });
        s.on("DELETE", "/table/:id", true, r -> { // 33
            JSONObject t = mine("tables", r.p("id"), r, "报名表不存在");
            st.remove("tables", t);
            for (JSONObject v : st.where("services", "table_id", t.get("id"))) v.put("table_id", "");
            return o();
        });
        s.on("GET", "/getAreaInfo", true, r -> st.list("areas")); // 34

        // ---- 2.4 teachers ----
        s.on("GET", "/teacher", true, r -> { // 35
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject t : st.where("teachers", "merchant_id", mid(r))) {
                if (r.q("is_shelf").isEmpty() || eq(t.getIntValue("is_shelf"), r.q("is_shelf"))) l.add(t);
            }
            Store.newestFirst(l, "create_time");
            JSONArray out = new JSONArray();
            for (Object t : page(l, r)) out.add(teacherBean((JSONObject) t));
            return out;
        });
        s.on("GET", "/teacher/:id", true, r -> { // 36
            JSONObject t = mine("teachers", r.p("id"), r, "教师不存在");
            JSONObject tag = st.byId("teacherTags", t.get("tag"));
            return o("id", t.get("id"), "name", s(t.get("name")), "portrait", s(t.get("portrait")), "gender", s(t.get("gender")),
                    "birthday", s(t.get("birthday")), "position", s(t.get("position")), "intro", s(t.get("intro")),
                    "is_shelf", t.getIntValue("is_shelf"), "teaching_years", s(t.get("teaching_years")),
                    "tag", tag == null ? null : o("id", tag.get("id"), "name", s(tag.get("name"))),
                    "healthy", arr(t.get("healthy")), "certificate", arr(t.get("certificate")), "train", arr(t.get("train")));
        });
        s.on("POST", "/teacher", true, r -> { // 37
            JSONObject t = o("merchant_id", mid(r), "is_shelf", 1, "create_time", now());
            applyTeacher(t, r);
            return o("id", st.add("teachers", t).get("id"));
        });
        s.on("PUT", "/teacher/:id", true, r -> { // 38
            applyTeacher(mine("teachers", r.p("id"), r, "教师不存在"), r);
            return o();
        });
        s.on("DELETE", "/teacher/:id", true, r -> { // 39
            JSONObject t = mine("teachers", r.p("id"), r, "教师不存在");
            st.remove("teachers", t);
            for (JSONObject v : st.where("services", "merchant_id", mid(r))) {
                JSONArray ids = arr(v.get("teacher_id")), keep = new JSONArray();
                for (Object id : ids) {
                    if (!eq(id, t.get("id"))) keep.add(id);
                }
                v.put("teacher_id", keep);
            }
            return o();
        });
        s.on("PUT", "/teacher/shelfSwitch/:id", true, r -> { // 40
            JSONObject t = mine("teachers", r.p("id"), r, "教师不存在");
            int shelf = toInt(r.b("is_shelf"), -1);
            if (shelf != 0 && shelf != 1) throw fail("上下架状态错误");
            t.put("is_shelf", shelf);
            return o();
        });
        s.on("GET", "/teacherTag", true, r -> page(st.all("teacherTags"), r)); // 41

        // ---- 2.5 orders, verification, group orders ----
        s.on("GET", "/api/order", true, r -> { // 42
            String status = r.q("order_status"), search = r.q("search");
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject ord : myOrders(r)) {
                if (status.matches("[0-4]") && !eq(ord.getIntValue("order_status"), status)) continue;
                JSONObject c = customer(ord.get("customer_id"));
                if (!search.isEmpty() && !(contains(ord.get("order_sn"), search) || contains(ord.get("link_mobile"), search)
                        || contains(c.get("nickname"), search) || contains(ord.get("service_title"), search))) continue;
                l.add(ord);
            }
            JSONArray list = new JSONArray();
            for (Object x : page(l, r)) {
                JSONObject ord = (JSONObject) x;
                JSONObject c = customer(ord.get("customer_id"));
                list.add(o("id", ord.get("id"), "order_sn", s(ord.get("order_sn")), "order_price", s(ord.get("order_price")),
                        "link_mobile", s(ord.get("link_mobile")), "number", ord.getIntValue("number"),
                        "service_type", ord.getIntValue("service_type"), "order_status", ord.getIntValue("order_status"),
                        "user", o("id", c.get("id"), "portrait", s(c.get("portrait")), "nickname", s(c.get("nickname"))),
                        "service", o("id", ord.get("service_id"), "title", s(ord.get("service_title")),
                                "cover", s(ord.get("service_cover")), "price", s(ord.get("service_price")))));
            }
            return o("total", l.size(), "list", list);
        });
        s.on("GET", "/api/order/:id", true, r -> { // 43
            autoCancel();
            JSONObject ord = mine("orders", r.p("id"), r, "订单不存在");
            JSONObject out = o("id", ord.get("id"));
            for (String k : new String[]{"order_sn", "create_time", "service_title", "service_cover", "service_price"}) {
                out.put(k, s(ord.get(k)));
            }
            out.put("number", ord.getIntValue("number"));
            for (String k : new String[]{"order_price", "discount_price", "refund_price", "link_name", "link_mobile",
                    "link_address", "link_remark"}) {
                out.put(k, s(ord.get(k)));
            }
            out.put("service_type", ord.getIntValue("service_type"));
            out.put("appt_time", s(ord.get("appt_time")));
            out.put("order_status", ord.getIntValue("order_status"));
            out.put("nature_type_id", r.me.getIntValue("nature_type_id"));
            for (String k : new String[]{"pay_time", "cancel_time", "confirm_time", "verify_time"}) out.put(k, s(ord.get(k)));
            out.put("enroll", o("order_id", ord.get("id"), "enroll_record", arr(ord.get("enroll_record"))));
            return out;
        });
        s.on("PUT", "/api/order/:id/cancel", true, r -> { // 44
            autoCancel();
            JSONObject ord = mine("orders", r.p("id"), r, "订单不存在");
            int st0 = ord.getIntValue("order_status");
            if (st0 != 0 && st0 != 1) throw fail("该订单当前状态不可取消");
            ord.put("cancel_time", now());
            if (!s(ord.get("pay_time")).isEmpty()) {
                ord.put("order_status", 4);
                ord.put("refund_price", s(ord.get("order_price")));
                statement(mid(r), T_REFUND, "订单退款", s(ord.get("service_title")), s(ord.get("order_sn")),
                        dec(ord.get("order_price")).negate(), "1");
            } else {
                ord.put("order_status", 3);
            }
            for (JSONObject rec : st.where("distributionRecords", "order_id", ord.get("id"))) rec.put("status", 3);
            return o();
        });
        s.on("PUT", "/api/order/:id/confirm", true, r -> { // 45
            JSONObject ord = mine("orders", r.p("id"), r, "订单不存在");
            if (!isYuansuo(r)) throw fail("该订单无需确认");
            if (ord.getIntValue("order_status") != 0) throw fail("该订单当前状态不可确认");
            ord.put("order_status", 1);
            ord.put("confirm_time", now());
            return o();
        });
        s.on("DELETE", "/api/order/:id", true, r -> { // 46
            autoCancel();
            JSONObject ord = mine("orders", r.p("id"), r, "订单不存在");
            int st0 = ord.getIntValue("order_status");
            if (st0 != 3 && st0 != 4) throw fail("只能删除已取消的订单");
            ord.put("deleted", 1);
            return o();
        });
        s.on("PUT", "/api/order/:id/verify", true, r -> // 47
                o("order_sn", verify(mine("orders", r.p("id"), r, "订单不存在"), r)));
        s.on("POST", "/api/order/user/verify", true, r -> { // 48
            if (r.b("user_id").isEmpty()) throw fail("用户不存在");
            if (isYuansuo(r)) throw fail("园所订单无需核销");
            JSONArray sns = new JSONArray();
            for (JSONObject ord : myOrders(r)) {
                if (eq(ord.get("customer_id"), r.b("user_id")) && ord.getIntValue("order_status") == 1) sns.add(verify(ord, r));
            }
            return o("order_sn", sns);
        });
        s.on("GET", "/api/groupOrder", true, r -> { // 49
            expireGroups();
            String status = r.q("order_status");
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject g : st.where("groupOrders", "merchant_id", mid(r))) {
                int gs = g.getIntValue("order_status");
                if ("10".equals(status) ? gs != 3 && gs != 10 : !status.isEmpty() && !"0".equals(status) && !eq(gs, status)) continue;
                l.add(g);
            }
            Store.newestFirst(l, "create_time");
            JSONArray out = new JSONArray();
            for (Object g : page(l, r)) out.add(groupBean((JSONObject) g, false));
            return out;
        });
        s.on("GET", "/api/groupOrder/:id", true, r -> { // 50
            expireGroups();
            return groupBean(mine("groupOrders", r.p("id"), r, "拼团订单不存在"), true);
        });

        // ---- 2.6 evaluations ----
        s.on("GET", "/api/comment/merchant", true, r -> { // 51
            String name = r.q("name");
            List<JSONObject> all = st.where("reviews", "merchant_id", mid(r)), l = new ArrayList<JSONObject>();
            double sum = 0;
            for (JSONObject v : all) {
                sum += v.getDoubleValue("score");
                JSONObject svc = st.byId("services", v.get("service_id"));
                if (name.isEmpty() || contains(customer(v.get("customer_id")).get("nickname"), name)
                        || (svc != null && contains(svc.get("title"), name))) l.add(v);
            }
            Store.newestFirst(l, "create_time");
            JSONArray list = new JSONArray();
            for (Object x : page(l, r)) {
                JSONObject v = (JSONObject) x;
                JSONObject c = customer(v.get("customer_id")), svc = st.byId("services", v.get("service_id"));
                if (svc == null) svc = new JSONObject();
                list.add(o("id", v.get("id"), "nickname", s(c.get("nickname")), "portrait", s(c.get("portrait")),
                        "title", s(svc.get("title")), "sub_title", s(svc.get("sub_title")), "price", s(svc.get("price")),
                        "cover", s(svc.get("cover")), "name", s(r.me.get("name")), "score", v.getFloatValue("score"),
                        "content", s(v.get("content")), "img", arr(v.get("img")), "reply", s(v.get("reply")),
                        "create_time", s(v.get("create_time"))));
            }
            float avg = all.isEmpty() ? 0f : Math.round(sum / all.size() * 10) / 10f;
            return o("score", avg, "total", l.size(), "list", list);
        });
        s.on("POST", "/api/comment/merchantReply", true, r -> { // 52
            JSONObject v = mine("reviews", r.b("id"), r, "评价不存在");
            String reply = r.b("reply");
            if (reply.isEmpty()) throw fail("请输入回复内容");
            if (reply.length() > 25) throw fail("回复内容不能超过25个字");
            v.put("reply", reply);
            v.put("reply_time", now());
            return o();
        });
        s.on("GET", "/api/comment/teacher", true, r -> { // 53
            String name = r.q("name");
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject v : st.where("teacherReviews", "merchant_id", mid(r))) {
                JSONObject t = st.byId("teachers", v.get("teacher_id"));
                if (name.isEmpty() || (t != null && contains(t.get("name"), name))) l.add(v);
            }
            Store.newestFirst(l, "create_time");
            JSONArray list = new JSONArray();
            for (Object x : page(l, r)) {
                JSONObject v = (JSONObject) x;
                JSONObject c = customer(v.get("customer_id")), t = st.byId("teachers", v.get("teacher_id"));
                if (t == null) t = new JSONObject();
                list.add(o("id", v.get("id"), "nickname", s(c.get("nickname")), "portrait", s(c.get("portrait")),
                        "score", v.getFloatValue("score"), "content", s(v.get("content")), "img", arr(v.get("img")),
                        "create_time", s(v.get("create_time")), "teacher_name", s(t.get("name")),
                        "teacher_portrait", s(t.get("portrait")), "position", s(t.get("position")),
                        "teaching_years", s(t.get("teaching_years"))));
            }
            return o("total", l.size(), "list", list);
        });

        // ---- 2.7 forum, intentions, voice visits, info, radar, sharing ----
        s.on("GET", "/api/forum/category", true, r -> { // 54
            if ("2".equals(r.q("type"))) {
                JSONObject cat = st.byId("forumCategories", r.q("forum_category_pid"));
                if (cat == null) throw fail("分类不存在");
                JSONArray hot = new JSONArray(), list = new JSONArray();
                for (Object x : arr(cat.get("list"))) {
                    JSONObject l = (JSONObject) x;
                    JSONObject b = o("id", l.get("id"), "title", s(l.get("title")));
                    list.add(b);
                    if (l.getIntValue("hot") == 1) hot.add(b);
                }
                return o("hot", hot, "list", list);
            }
            JSONArray out = new JSONArray();
            for (JSONObject c : st.all("forumCategories")) {
                if ("1".equals(r.q("type")) && c.getIntValue("publish") != 1) continue;
                JSONArray labels = new JSONArray();
                for (Object x : arr(c.get("list"))) {
                    labels.add(o("id", ((JSONObject) x).get("id"), "title", s(((JSONObject) x).get("title"))));
                }
                out.add(o("id", c.get("id"), "title", s(c.get("title")), "list", labels));
            }
            return out;
        });
        s.on("GET", "/api/forum", true, r -> { // 55
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject p : st.all("forumPosts")) {
                if (!r.q("forum_category_pid").isEmpty() && !eq(p.get("forum_category_pid"), r.q("forum_category_pid"))) continue;
                if (!r.q("forum_category_id").isEmpty() && !eq(p.get("forum_category_id"), r.q("forum_category_id"))) continue;
                if (contains(p.get("title"), r.q("search"))) l.add(p);
            }
            Store.newestFirst(l, "create_time");
            JSONArray list = new JSONArray();
            for (Object p : page(l, r)) list.add(newsInfo((JSONObject) p, r));
            return o("total", l.size(), "list", list);
        });
        s.on("GET", "/api/forum/:id", true, r -> { // 56
            JSONObject p = st.byId("forumPosts", r.p("id"));
            if (p == null) throw fail("内容不存在");
            p.put("views", p.getIntValue("views") + 1);
            if (!"2".equals(s(p.get("type")))) return forumDetail(p, r, false);
            List<JSONObject> more = new ArrayList<JSONObject>();
            for (JSONObject x : st.all("forumPosts")) {
                if (x != p && "2".equals(s(x.get("type"))) && eq(x.get("forum_category_pid"), p.get("forum_category_pid"))
                        && eq(x.get("forum_category_id"), p.get("forum_category_id"))) more.add(x);
            }
            Store.newestFirst(more, "create_time");
            JSONArray out = new JSONArray();
            out.add(forumDetail(p, r, true));
            for (JSONObject x : more) out.add(forumDetail(x, r, true));
            return out;
        });
        s.on("POST", "/api/forum", true, r -> { // 57
            JSONObject cat = st.byId("forumCategories", r.b("forum_category_pid"));
            if (cat == null || cat.getIntValue("publish") != 1) throw fail("请选择分类");
            JSONObject fake = o("forum_category_pid", cat.get("id"), "forum_category_id", r.b("forum_category_id"));
            if (label(fake).isEmpty()) throw fail("请选择标签");
            String type = r.b("type");
            if (!"1".equals(type) && !"2".equals(type)) throw fail("发布类型错误");
            if (r.b("title").isEmpty()) throw fail("请输入标题");
            JSONObject svc = st.byId("services", r.b("service_id"));
            if (svc == null || !eq(svc.get("merchant_id"), mid(r)) || svc.getIntValue("deleted") == 1
                    || svc.getIntValue("is_shelf") != 1) throw fail("请选择关联的已上架服务");
            JSONArray img = arr(r.body.get("img"));
            if ("2".equals(type) && r.b("video").isEmpty()) throw fail("请上传视频");
            JSONObject post = o("type", type, "title", r.b("title"), "content", r.b("content"), "pay_content", "", "price", "",
                    "img", img, "video", "2".equals(type) ? r.b("video") : "", "cover", img.isEmpty() ? "" : img.get(0),
                    "publisher", "2", "merchant_id", mid(r), "service_id", svc.get("id"), "forum_category_pid", cat.get("id"),
                    "forum_category_id", r.b("forum_category_id"), "likes", 0, "likes_data", new JSONArray(),
                    "create_time", now());
            return o("id", st.add("forumPosts", post).get("id"));
        });
        s.on("GET", "/api/forum/myForumPut", true, r -> { // 58
            String pub = r.q("publisher");
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject p : st.all("forumPosts")) {
                boolean own = "2".equals(s(p.get("publisher"))) && eq(p.get("merchant_id"), mid(r));
                boolean keep;
                if ("2".equals(pub)) keep = own;
                else if ("1".equals(pub)) keep = priced(p) && forumPaid(r, p);
                else if ("3".equals(pub)) keep = !own && !priced(p) && forumOrder(r, p.get("id")) != null;
                else keep = false;
                if (keep) l.add(p);
            }
            Store.newestFirst(l, "create_time");
            JSONArray list = new JSONArray();
            for (Object p : page(l, r)) list.add(newsInfo((JSONObject) p, r));
            return o("total", l.size(), "list", list);
        });
        s.on("GET", "/api/forum/myForumIntention", true, r -> { // 59
            String mark = r.q("is_mark");
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject it : st.where("intentions", "merchant_id", mid(r))) {
                if (!eq(it.get("forum_id"), r.q("id"))) continue;
                if (("0".equals(mark) || "1".equals(mark)) && !eq("1".equals(s(it.get("is_mark"))) ? "1" : "0", mark)) continue;
                l.add(it);
            }
            Store.newestFirst(l, "create_time");
            JSONArray list = new JSONArray();
            for (Object x : page(l, r)) {
                JSONObject it = (JSONObject) x;
                JSONObject c = customer(it.get("customer_id"));
                boolean ordered = false;
                for (JSONObject ord : st.where("orders", "merchant_id", mid(r))) {
                    if (eq(ord.get("customer_id"), c.get("id"))) ordered = true;
                }
                JSONObject b = o("id", it.get("id"), "nickname", s(c.get("nickname")), "portrait", s(c.get("portrait")),
                        "mobile", s(c.get("mobile")), "remark", s(it.get("remark")),
                        "is_mark", "1".equals(s(it.get("is_mark"))) ? "1" : "0", "mark_time", s(it.get("mark_time")),
                        "customer_id", ordered ? s(c.get("id")) : null);
                distance(it, r, b);
                list.add(b);
            }
            return o("total", l.size(), "list", list);
        });
        s.on("PUT|POST", "/api/forum/mark/:id", true, r -> { // 60
            JSONObject it = mine("intentions", r.p("id"), r, "意向客户不存在");
            if (!"1".equals(s(it.get("is_mark")))) {
                it.put("is_mark", "1");
                it.put("mark_time", now());
            }
            return o();
        });
        s.on("POST", "/api/forum/order", true, r -> { // 61
            JSONObject p = st.byId("forumPosts", r.b("forum_id"));
            if (p == null) throw fail("内容不存在");
            JSONObject fo = forumOrder(r, p.get("id"));
            if (fo == null) {
                boolean free = !priced(p);
                fo = st.add("forumOrders", o("merchant_id", mid(r), "forum_id", p.get("id"), "order_sn", serial("FO"),
                        "price", free ? "0.00" : money(dec(p.get("price"))), "is_pay", free ? 1 : 0,
                        "pay_time", free ? now() : "", "create_time", now()));
            }
            return o("order_id", fo.get("id"));
        });
        s.on("PUT|POST", "/api/forum/pay/:order_id", true, r -> { // 62 (stays unpaid until WeChat Pay's notice, /__test/paid)
            JSONObject fo = mine("forumOrders", r.p("order_id"), r, "订单不存在");
            return payParams(s(fo.get("id")));
        });
        s.on("GET", "/api/forum/leaveMessage", true, r -> { // 63
            String status = r.q("status"), search = r.q("search");
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject v : st.where("leaveMessages", "merchant_id", mid(r))) {
                if (!status.isEmpty() && !eq(v.getIntValue("status"), status)) continue;
                JSONObject c = customer(v.get("customer_id"));
                if (!search.isEmpty() && !contains(c.get("nickname"), search) && !contains(c.get("mobile"), search)) continue;
                l.add(v);
            }
            Store.newestFirst(l, "create_time");
            JSONArray list = new JSONArray();
            for (Object x : page(l, r)) {
                JSONObject v = (JSONObject) x;
                JSONObject c = customer(v.get("customer_id"));
                list.add(o("id", v.get("id"), "portrait", s(c.get("portrait")), "nickname", s(c.get("nickname")),
                        "mobile", s(c.get("mobile")), "content", s(v.get("content")), "reply_time", s(v.get("reply_time")),
                        "create_time", s(v.get("create_time"))));
            }
            return o("total", l.size(), "list", list);
        });
        s.on("PUT", "/api/forum/reply/:id", true, r -> { // 64
            JSONObject v = mine("leaveMessages", r.p("id"), r, "留言不存在");
            if (r.b("content").isEmpty()) throw fail("请输入回复内容");
            v.put("content", r.b("content"));
            v.put("status", 1);
            v.put("reply_time", now());
            return o();
        });
        s.on("GET", "/news", true, r -> { // 65
            List<JSONObject> l = st.all("news");
            Store.newestFirst(l, "create_time");
            JSONArray out = new JSONArray();
            for (Object x : page(l, r)) {
                JSONObject n = (JSONObject) x;
                out.add(o("id", n.get("id"), "title", s(n.get("title")), "create_time", s(n.get("create_time")),
                        "cover", s(n.get("cover"))));
            }
            return out;
        });
        s.on("GET", "/news/:id", true, r -> { // InfoShareDetailActivity (not in the first commit)
            JSONObject n = st.byId("news", r.p("id"));
            if (n == null) throw fail("资讯不存在");
            n.put("number_visits", n.getIntValue("number_visits") + 1);
            return o("id", n.get("id"), "title", s(n.get("title")), "content", s(n.get("content")), "cover", s(n.get("cover")),
                    "number_visits", n.getIntValue("number_visits"), "forwarding_times", n.getIntValue("forwarding_times"),
                    "sort", n.getIntValue("sort"), "create_time", s(n.get("create_time")),
                    "update_time", s(n.get("update_time")));
        });
        s.on("GET", "/api/share", true, r -> sharePath(r)); // 66
        s.on("GET", "/api/sharePyq", true, r -> { // 67 (picture drawn from the path; not a scannable QR code)
            String path = s(sharePath(r).get("path"));
            return o("code", st.saveUpload(Store.png(path.getBytes(StandardCharsets.UTF_8), 25), "qr.png", "image/png"));
        });
        s.on("GET", "/api/radar", true, r -> { // 68
            String isNew = r.q("is_new");
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject v : st.where("radars", "merchant_id", mid(r))) {
                if (!Store.inRange(s(v.get("create_time")), r.q("time_start"), r.q("time_end"))) continue;
                boolean returning = !s(v.get("is_new")).isEmpty();
                if ("0".equals(isNew) && returning || "1".equals(isNew) && !returning) continue;
                l.add(v);
            }
            Store.newestFirst(l, "create_time");
            JSONArray out = new JSONArray();
            for (Object x : page(l, r)) {
                JSONObject v = (JSONObject) x;
                JSONObject c = customer(v.get("customer_id"));
                int type = v.getIntValue("type");
                JSONObject news = type == 1 ? st.byId("news", v.get("parent_id")) : null;
                JSONObject svc = type == 2 ? st.byId("services", v.get("parent_id")) : null;
                JSONObject b = o("id", v.get("id"), "type", type, "new_title", news == null ? "" : s(news.get("title")),
                        "service_title", svc == null ? "" : s(svc.get("title")),
                        "merchant_name", type == 3 ? s(r.me.get("name")) : "", "parent_id", s(v.get("parent_id")),
                        "nickname", s(c.get("nickname")), "portrait", s(c.get("portrait")), "mobile", s(c.get("mobile")),
                        "address", s(v.get("address")), "time", s(v.get("time")),
                        "is_new", s(v.get("is_new")).isEmpty() ? null : "1", "create_time", s(v.get("create_time")));
                distance(v, r, b);
                out.add(b);
            }
            return out;
        });

        // ---- 2.8 posters ----
        s.on("GET", "/api/poster/category", true, r -> { // 69
            JSONArray out = new JSONArray();
            for (JSONObject c : st.all("posterCategories")) {
                if (c.getIntValue("pid") == 0) out.add(o("id", c.get("id"), "title", s(c.get("title"))));
            }
            return out;
        });
        s.on("GET", "/api/poster", true, r -> { // 70
            List<JSONObject> subs = st.where("posterCategories", "pid", r.q("poster_category_pid"));
            JSONArray out = new JSONArray();
            for (Object x : page(subs, r)) {
                JSONObject sub = (JSONObject) x;
                JSONArray list = new JSONArray();
                for (JSONObject p : st.where("posters", "poster_category_id", sub.get("id"))) {
                    list.add(o("id", p.get("id"), "name", s(p.get("name")), "cover", s(p.get("cover")),
                            "base_price", s(p.get("base_price")), "surplus_number", String.valueOf(posterSurplus(r, p))));
                }
                out.add(o("id", sub.get("id"), "title", s(sub.get("title")), "list", list));
            }
            return out;
        });
        s.on("GET", "/api/poster/:id", true, r -> { // 71
            JSONObject p = st.byId("posters", r.p("id"));
            if (p == null) throw fail("海报不存在");
            JSONObject cat = st.byId("posterCategories", p.get("poster_category_id"));
            return o("id", p.get("id"), "name", s(p.get("name")), "cover", s(p.get("cover")), "base_price", s(p.get("base_price")),
                    "surplus_number", posterSurplus(r, p), "use_number", posterUsed(r, p.get("id")),
                    "limit_time", s(p.get("limit_time")), "note", s(p.get("note")),
                    "poster_category_title", cat == null ? "" : s(cat.get("title")));
        });
        s.on("POST", "/api/poster", true, r -> { // 72
            JSONObject p = st.byId("posters", r.b("poster_id"));
            if (p == null) throw fail("海报不存在");
            if (posterSurplus(r, p) <= 0) throw fail("该海报剩余使用次数不足");
            if (!s(p.get("limit_time")).isEmpty() && s(p.get("limit_time")).compareTo(now()) < 0) throw fail("该海报已过申请期限");
            if (r.b("title").isEmpty()) throw fail("请输入标题");
            JSONObject po = st.add("posterOrders", o("merchant_id", mid(r), "poster_id", p.get("id"), "order_sn", serial("PO"),
                    "logo", r.b("logo"), "code", r.b("code"), "title", r.b("title"), "content", r.b("content"),
                    "remark", r.b("remark"), "order_price", s(p.get("base_price")), "status", 0, "reply", new JSONArray(),
                    "create_time", now()));
            return o("order_id", po.get("id"));
        });
        s.on("PUT", "/api/poster/pay/:order_id", true, r -> { // 73 (stays unpaid until WeChat Pay's notice, /__test/paid)
            JSONObject po = mine("posterOrders", r.p("order_id"), r, "订单不存在");
            return payParams(s(po.get("id")));
        });
        s.on("GET", "/api/poster/order", true, r -> { // 74
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject po : st.where("posterOrders", "merchant_id", mid(r))) {
                int ps = posterOrderStatus(po);
                if (ps == 0 || (!r.q("order_status").isEmpty() && !eq(ps, r.q("order_status")))) continue;
                l.add(po);
            }
            Store.newestFirst(l, "create_time");
            JSONArray out = new JSONArray();
            for (Object x : page(l, r)) {
                JSONObject po = (JSONObject) x;
                JSONObject p = st.byId("posters", po.get("poster_id"));
                out.add(o("id", po.get("id"), "name", p == null ? "" : s(p.get("name")), "cover", p == null ? "" : s(p.get("cover"))));
            }
            return out;
        });
        s.on("GET", "/api/poster/order/:id", true, r -> { // 75
            JSONObject po = mine("posterOrders", r.p("id"), r, "订单不存在");
            JSONObject p = st.byId("posters", po.get("poster_id"));
            if (p == null) p = new JSONObject();
            JSONObject cat = st.byId("posterCategories", p.get("poster_category_id"));
            return o("name", s(p.get("name")), "poster_category_title", cat == null ? "" : s(cat.get("title")),
                    "order_price", s(po.get("order_price")), "title", s(po.get("title")), "content", s(po.get("content")),
                    "remark", s(po.get("remark")), "create_time", s(po.get("create_time")), "logo", s(po.get("logo")),
                    "code", s(po.get("code")), "reply", arr(po.get("reply")), "cover", s(p.get("cover")));
        });

        // ---- 2.9 wallet, statements, banks, withdrawal ----
        s.on("GET", "/wallet", true, r -> wallet(r)); // 76
        s.on("GET", "/statement", true, r -> { // 77
            String f = r.q("statement_type_id");
            String type = "2".equals(f) ? T_WITHDRAW : "3".equals(f) ? T_INCOME : "4".equals(f) ? T_REFUND
                    : "5".equals(f) ? T_COMMISSION : "";
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject sm : st.where("statements", "merchant_id", mid(r))) {
                if (!type.isEmpty() && !eq(sm.get("statement_type_id"), type)) continue;
                if (Store.inRange(s(sm.get("create_time")), r.q("time_start"), r.q("time_end"))) l.add(sm);
            }
            Store.newestFirst(l, "create_time");
            JSONArray out = new JSONArray();
            for (Object x : page(l, r)) {
                JSONObject sm = (JSONObject) x;
                out.add(o("id", sm.get("id"), "statement_type_id", s(sm.get("statement_type_id")),
                        "statement_name", s(sm.get("statement_name")), "statement_price", s(sm.get("statement_price")),
                        "status", s(sm.get("status")), "create_time", s(sm.get("create_time"))));
            }
            return out;
        });
        s.on("GET", "/statement/:id", true, r -> { // 78
            JSONObject sm = mine("statements", r.p("id"), r, "账单不存在");
            JSONObject out = o("id", sm.get("id"));
            for (String k : new String[]{"title", "order_sn", "statement_name", "statement_number", "statement_type_id",
                    "statement_price", "status", "bank_name", "bank_number", "handling_fee", "create_time"}) {
                out.put(k, s(sm.get(k)));
            }
            return out;
        });
        s.on("GET", "/bank", true, r -> { // 79 (oldest first: the first card is the withdrawal default)
            JSONArray out = new JSONArray();
            for (JSONObject b : st.where("banks", "merchant_id", mid(r))) {
                out.add(o("id", b.get("id"), "bank_name", s(b.get("bank_name")), "bank_number", s(b.get("bank_number")),
                        "real_name", s(b.get("real_name")), "mobile", s(b.get("mobile")), "id_card", s(b.get("id_card")),
                        "bank_addr", s(b.get("bank_addr")), "create_time", s(b.get("create_time"))));
            }
            return out;
        });
        s.on("POST", "/bank", true, r -> { // 80
            String number = r.b("bank_number").replace(" ", "");
            if (!number.matches("\\d{12,19}")) throw fail("请输入正确的银行卡号");
            if (r.b("real_name").isEmpty()) throw fail("请输入持卡人姓名");
            if (r.b("id_card").isEmpty()) throw fail("请输入身份证号");
            if (!r.b("mobile").matches("1\\d{10}")) throw fail("请输入正确的手机号");
            for (JSONObject b : st.where("banks", "merchant_id", mid(r))) {
                if (eq(b.get("bank_number"), number)) throw fail("该银行卡已添加");
            }
            String name = r.b("bank_name").isEmpty() ? bankName(number) : r.b("bank_name");
            if (name == null) throw fail("查询不到银行");
            return o("id", st.add("banks", o("merchant_id", mid(r), "bank_name", name, "bank_number", number,
                    "real_name", r.b("real_name"), "mobile", r.b("mobile"), "id_card", r.b("id_card"), "bank_addr", "",
                    "create_time", now())).get("id"));
        });
        s.on("DELETE", "/bank/:id", true, r -> { // 81
            st.remove("banks", mine("banks", r.p("id"), r, "银行卡不存在"));
            return o();
        });
        s.on("GET", "/api/bankName", true, r -> { // 82
            String name = bankName(r.q("bank_number").replace(" ", ""));
            if (name == null) throw fail("查询不到银行");
            return o("bank_name", name);
        });
        s.on("POST", "/withdrawal", true, r -> { // 83
            BigDecimal amount = dec(r.b("statement_price"));
            if (amount.signum() <= 0) throw fail("请输入正确的提现金额");
            JSONObject bank = st.byId("banks", r.b("bank_id"));
            if (bank == null || !eq(bank.get("merchant_id"), mid(r))) throw fail("请选择提现银行卡");
            if (amount.compareTo(dec(wallet(r).get("withdrawable_price"))) > 0) throw fail("可提现余额不足");
            st.checkSms(s(r.me.get("mobile")), r.b("sms_code"));
            JSONObject sm = statement(mid(r), T_WITHDRAW, "提现", "提现到" + s(bank.get("bank_name")), "", amount.negate(), "0");
            sm.put("statement_number", serial("TX"));
            sm.put("bank_name", s(bank.get("bank_name")));
            sm.put("bank_number", s(bank.get("bank_number")));
            sm.put("handling_fee", "2.00");
            return o("id", sm.get("id"));
        });

        // ---- 2.10 distribution ----
        s.on("GET", "/distribution", true, r -> { // 84
            Map<String, JSONObject> byUser = new LinkedHashMap<String, JSONObject>();
            for (JSONObject rec : doneRecords(r)) {
                String uid = s(rec.get("distributor_id"));
                JSONObject d = byUser.get(uid);
                if (d == null) {
                    JSONObject c = customer(uid);
                    d = o("id", c.get("id"), "nickname", s(c.get("nickname")), "portrait", s(c.get("portrait")),
                            "mobile", s(c.get("mobile")), "total_number", 0, "total_price", "0.00");
                    byUser.put(uid, d);
                }
                d.put("total_number", d.getIntValue("total_number") + 1);
                d.put("total_price", money(dec(d.get("total_price")).add(dec(rec.get("price")))));
            }
            return page(new ArrayList<JSONObject>(byUser.values()), r);
        });
        s.on("GET", "/distribution/statistic", true, r -> { // 85
            BigDecimal total = BigDecimal.ZERO;
            List<JSONObject> recs = doneRecords(r);
            for (JSONObject rec : recs) total = total.add(dec(rec.get("price")));
            return o("total_price", money(total), "total_number", String.valueOf(recs.size()));
        });
        s.on("GET", "/distribution/detailed", true, r -> { // 86
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject rec : st.where("distributionRecords", "merchant_id", mid(r))) {
                if (rec.getIntValue("status") == 1
                        && Store.inRange(s(rec.get("finish_time")), r.q("time_start"), r.q("time_end"))) l.add(rec);
            }
            Store.newestFirst(l, "finish_time");
            JSONArray out = new JSONArray();
            for (Object x : page(l, r)) {
                JSONObject rec = (JSONObject) x;
                JSONObject c = customer(rec.get("distributor_id")), svc = st.byId("services", rec.get("service_id"));
                out.add(o("portrait", s(c.get("portrait")), "nickname", s(c.get("nickname")),
                        "title", svc == null ? "" : s(svc.get("title")), "commission", s(rec.get("commission")),
                        "group_number", rec.getIntValue("group_number"), "finish_time", s(rec.get("finish_time"))));
            }
            return out;
        });
        s.on("GET", "/distribution/user/:id", true, r -> { // 87
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject rec : st.where("distributionRecords", "merchant_id", mid(r))) {
                if (eq(rec.get("distributor_id"), r.p("id"))) l.add(rec);
            }
            Store.newestFirst(l, "create_time");
            if ("1".equals(r.q("sort"))) {
                Collections.sort(l, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return dec(b.get("commission")).compareTo(dec(a.get("commission")));
                    }
                });
            }
            JSONArray out = new JSONArray();
            for (Object x : page(l, r)) {
                JSONObject rec = (JSONObject) x;
                JSONObject c = customer(rec.get("buyer_id")), svc = st.byId("services", rec.get("service_id"));
                out.add(o("portrait", s(c.get("portrait")), "nickname", s(c.get("nickname")),
                        "cover", svc == null ? "" : s(svc.get("cover")), "title", svc == null ? "" : s(svc.get("title")),
                        "price", s(rec.get("price")), "commission", s(rec.get("commission")),
                        "finish_time", s(rec.get("finish_time")), "status", rec.getIntValue("status")));
            }
            return out;
        });
        s.on("GET", "/distribution/service", true, r -> { // 88
            String uid = r.q("id");
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject d : st.where("distributionServices", "merchant_id", mid(r))) {
                JSONObject svc = st.byId("services", d.get("service_id"));
                if (svc == null || svc.getIntValue("deleted") == 1) continue;
                if (!uid.isEmpty()) {
                    boolean sold = false;
                    for (JSONObject rec : st.where("distributionRecords", "distributor_id", uid)) {
                        if (eq(rec.get("service_id"), d.get("service_id"))) sold = true;
                    }
                    if (!sold) continue;
                }
                l.add(d);
            }
            JSONArray out = new JSONArray();
            for (Object x : page(l, r)) {
                JSONObject d = (JSONObject) x;
                JSONObject svc = st.byId("services", d.get("service_id"));
                BigDecimal total = BigDecimal.ZERO;
                for (JSONObject rec : doneRecords(r)) {
                    if (eq(rec.get("service_id"), d.get("service_id"))) total = total.add(dec(rec.get("price")));
                }
                out.add(o("id", d.get("id"), "service_id", svc.get("id"), "merchant_id", mid(r), "cover", s(svc.get("cover")),
                        "title", s(svc.get("title")), "price", s(svc.get("price")), "total_price", money(total),
                        "people_number", svc.getIntValue("is_group") == 1 ? s(svc.get("group_number")) : null,
                        "commission", s(d.get("commission")), "name", s(r.me.get("name")), "logo", s(r.me.get("logo"))));
            }
            return out;
        });
        s.on("PUT", "/distribution/service/:id", true, r -> { // 89
            JSONObject d = mine("distributionServices", r.p("id"), r, "分销服务不存在");
            BigDecimal c = dec(r.b("commission"));
            if (c.signum() <= 0) throw fail("请输入正确的佣金金额");
            JSONObject svc = st.byId("services", d.get("service_id"));
            if (svc != null && c.compareTo(dec(svc.get("price"))) > 0) throw fail("佣金不能高于服务价格");
            d.put("commission", money(c));
            return o();
        });
        s.on("DELETE", "/distribution/service/:id", true, r -> { // 90 (:id is the service id)
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject d : st.where("distributionServices", "merchant_id", mid(r))) {
                if (eq(d.get("service_id"), r.p("id"))) rows.add(d);
            }
            if (rows.isEmpty()) throw fail("分销服务不存在");
            for (JSONObject d : rows) st.remove("distributionServices", d);
            return o();
        });

        // ---- 2.11 statistics, notices, messages, FAQ, feedback, agreement, upload ----
        s.on("GET", "/statistic", true, r -> { // 91
            String date = r.q("date").isEmpty() ? Store.fmt("yyyy-MM-dd", System.currentTimeMillis()) : r.q("date");
            if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) throw fail("日期格式错误");
            autoCancel();
            List<JSONObject> paid = new ArrayList<JSONObject>();
            for (JSONObject ord : st.where("orders", "merchant_id", mid(r))) {
                if (paid(ord)) paid.add(ord);
            }
            int comments = st.where("reviews", "merchant_id", mid(r)).size() + st.where("teacherReviews", "merchant_id", mid(r)).size();
            int visits = 0, visitsToday = 0;
            for (JSONObject v : st.where("radars", "merchant_id", mid(r))) {
                visits++;
                if (s(v.get("create_time")).startsWith(date)) visitsToday++;
            }
            JSONArray seven = new JSONArray();
            for (int i = 0; i < 7; i++) seven.add(dayTotal(paid, Store.addDays(date, -i)));
            JSONObject total = dayTotal(paid, null);
            total.put("statistic_time", "");
            return o("total", total, "today", dayTotal(paid, date), "yesterday", dayTotal(paid, Store.addDays(date, -1)),
                    "comment", o("total_price", "0.00", "total_number", comments, "statistic_time", date),
                    "visits", o("total_number", String.valueOf(visits), "today_number", String.valueOf(visitsToday)),
                    "seven_total", seven);
        });
        s.on("GET", "/notice/:page", true, r -> { // 92 (the segment is a page number)
            List<JSONObject> l = st.all("notices");
            Store.newestFirst(l, "create_time");
            r.q.put("page", r.p("page"));
            r.q.put("pagesize", "10");
            JSONArray out = new JSONArray();
            for (Object x : page(l, r)) {
                JSONObject n = (JSONObject) x;
                out.add(o("id", n.get("id"), "type", n.getIntValue("type"), "title", s(n.get("title")),
                        "content", s(n.get("content")), "create_time", s(n.get("create_time")),
                        "update_time", s(n.get("update_time"))));
            }
            return out;
        });
        s.on("GET", "/api/unRead", true, r -> { // 93
            int[] n = new int[3];
            for (JSONObject m : st.where("messages", "merchant_id", mid(r))) {
                int t = m.getIntValue("type");
                if ((t == 1 || t == 2) && m.getIntValue("is_read") == 0) n[t]++;
            }
            JSONArray out = new JSONArray();
            out.add(o("type", 1, "number", n[1]));
            out.add(o("type", 2, "number", n[2]));
            return out;
        });
        s.on("GET", "/api/message", true, r -> { // NoticeListActivity (not in the first commit)
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject m : st.where("messages", "merchant_id", mid(r))) {
                if (r.q("type").isEmpty() || eq(m.getIntValue("type"), r.q("type"))) l.add(m);
            }
            Store.newestFirst(l, "create_time");
            JSONArray list = new JSONArray();
            for (Object x : page(l, r)) {
                JSONObject m = (JSONObject) x;
                int rt = toInt(m.get("relevance_type"), 0);
                JSONObject ord = rt >= 1 && rt <= 6 ? st.byId("orders", m.get("relevance_id")) : null;
                JSONObject grp = rt >= 7 && rt <= 9 ? st.byId("groupOrders", m.get("relevance_id")) : null;
                list.add(o("id", m.get("id"), "type", m.getIntValue("type"), "title", s(m.get("title")),
                        "is_read", m.getIntValue("is_read"), "relevance_id", s(m.get("relevance_id")),
                        "relevance_type", s(m.get("relevance_type")),
                        "order_status", ord == null ? "" : s(ord.get("order_status")),
                        "group_order_status", grp == null ? "" : s(grp.get("order_status")),
                        "create_time", s(m.get("create_time"))));
            }
            return o("total", l.size(), "list", list);
        });
        s.on("GET", "/api/message/:id", true, r -> { // 94
            JSONObject m = mine("messages", r.p("id"), r, "消息不存在");
            m.put("is_read", 1);
            return o("id", m.get("id"), "type", m.getIntValue("type"), "title", s(m.get("title")),
                    "content", s(m.get("content")), "create_time", s(m.get("create_time")));
        });
        s.on("GET", "/api/faq", true, r -> page(st.all("faq"), r)); // 95
        s.on("GET", "/api/serviceNumber", true, r -> st.db.getJSONObject("hotline")); // 96
        s.on("POST", "/api/suggest", true, r -> { // 97
            if (r.b("content").isEmpty()) throw fail("请输入反馈内容");
            st.add("suggests", o("merchant_id", mid(r), "content", r.b("content"), "img", arr(r.body.get("img")),
                    "create_time", now()));
            return o();
        });
        s.on("GET", "/api/agreement", true, r -> o("content", s(st.db.get("agreement")))); // 98
        s.on("GET", "/api/aboutUs", true, r -> st.db.getJSONObject("about")); // 99
        s.on("POST", "/upload", true, r -> { // 100
            if (!r.contentType.startsWith("multipart/form-data")) throw fail("请选择要上传的文件");
            String first = null;
            for (Object[] part : BackendServer.multipart(r.raw, r.contentType)) {
                if (!"file".equals(part[0]) || part[1] == null) continue;
                String key = st.saveUpload((byte[]) part[3], (String) part[1], (String) part[2]);
                if (first == null) first = key;
            }
            if (first == null) throw fail("请选择要上传的文件");
            return o("key", first);
        });
    }

    // ---------------------------------------------------------------- helpers used by routes

    JSONObject exhibit(BackendServer.Req r) {
        JSONObject e = st.first("exhibits", "merchant_id", mid(r));
        if (e == null) {
            e = st.add("exhibits", o("merchant_id", mid(r), "intro", "", "address", "", "latitude", "", "longitude", "",
                    "vr_link", "", "create_time", now(), "update_time", now(), "banner", new JSONArray(), "img", new JSONArray()));
        }
        e.put("banner", arr(e.get("banner")));
        e.put("img", arr(e.get("img")));
        return e;
    }

    static JSONObject table(JSONObject t) {
        return o("id", t.get("id"), "title", s(t.get("title")), "testing", arr(t.get("testing")));
    }

    void applyTable(JSONObject t, BackendServer.Req r) {
        if (r.b("title").isEmpty()) throw fail("请输入报名表名称");
        JSONArray in = arr(r.body.get("testing")), out = new JSONArray();
        if (in.isEmpty()) throw fail("请添加报名问题");
        long next = 1;
        for (JSONObject x : st.all("tables")) {
            for (Object q : arr(x.get("testing"))) next = Math.max(next, toInt(((JSONObject) q).get("id"), 0) + 1L);
        }
        for (Object x : in) {
            JSONObject q = (JSONObject) x;
            if (s(q.get("name")).isEmpty()) throw fail("请输入问题名称");
            int type = toInt(q.get("type"), 1);
            out.add(o("id", s(q.get("id")).isEmpty() ? next++ : q.get("id"), "name", s(q.get("name")), "type", type == 2 ? 2 : 1));
        }
        t.put("title", r.b("title"));
        t.put("testing", out);
    }

    void applyTeacher(JSONObject t, BackendServer.Req r) {
        if (r.b("name").isEmpty()) throw fail("请输入教师姓名");
        String tag = r.b("tag");
        if (!tag.isEmpty() && st.byId("teacherTags", tag) == null) throw fail("教师标签不存在");
        for (String k : new String[]{"name", "portrait", "gender", "position", "intro", "teaching_years"}) t.put(k, r.b(k));
        String birthday = r.b("birthday");
        t.put("birthday", birthday.length() == 10 ? birthday + " 00:00:00" : birthday);
        t.put("tag", tag);
        t.put("healthy", arr(r.body.get("healthy")));
        for (String k : new String[]{"certificate", "train"}) {
            JSONArray out = new JSONArray();
            for (Object x : arr(r.body.get(k))) {
                if (x instanceof JSONObject) out.add(o("name", s(((JSONObject) x).get("name")), "img", s(((JSONObject) x).get("img"))));
            }
            t.put(k, out);
        }
        t.put("update_time", now());
    }

    String bankName(String number) {
        String best = null;
        int len = 0;
        for (JSONObject b : st.all("bankBins")) {
            String bin = s(b.get("bin"));
            if (!bin.isEmpty() && number.startsWith(bin) && bin.length() > len) {
                best = s(b.get("bank_name"));
                len = bin.length();
            }
        }
        return best;
    }

    /** {total_price,total_number,statistic_time} over paid orders; day null = all time (by pay_time). */
    static JSONObject dayTotal(List<JSONObject> paid, String day) {
        BigDecimal sum = BigDecimal.ZERO;
        int n = 0;
        for (JSONObject ord : paid) {
            if (day != null && !s(ord.get("pay_time")).startsWith(day)) continue;
            sum = sum.add(dec(ord.get("order_price")));
            n++;
        }
        return o("total_price", money(sum), "total_number", n, "statistic_time", day == null ? "" : day);
    }
}
