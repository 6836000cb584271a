// Stand-in for the app's backend, which can't be had here: the in-memory store of one server
// instance, loaded fresh from the classpath seed /backend/seed.json, plus tokens, SMS codes and uploads.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Store {
    static final SecureRandom RND = new SecureRandom();
    /** Seed strings like "now", "now-3d", "now+30m", "now-1d:date" become times relative to load. */
    private static final Pattern REL = Pattern.compile("^now(?:([+-])(\\d+)([smhd]))?(:date)?$");

    final JSONObject db;
    private final Map<String, Object> tokens = new HashMap<String, Object>();
    /** mobile -> {code, expiresAt, sentAt} */
    private final Map<String, Object[]> sms = new HashMap<String, Object[]>();
    /** key -> {bytes, content type} */
    private final Map<String, Object[]> uploads = new HashMap<String, Object[]>();
    private byte[] placeholder;

    Store() {
        try {
            InputStream in = Store.class.getResourceAsStream("/backend/seed.json");
            if (in == null) throw new IllegalStateException("missing classpath resource /backend/seed.json");
            String text = new String(BackendServer.readAll(in), StandardCharsets.UTF_8);
            in.close();
            db = JSON.parseObject(text, Feature.OrderedField);
            resolveTimes(db, System.currentTimeMillis());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void resolveTimes(Object o, long now) {
        if (o instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                Object v = e.getValue();
                if (v instanceof String) {
                    String t = rel((String) v, now);
                    if (t != null) e.setValue(t);
                } else {
                    resolveTimes(v, now);
                }
            }
        } else if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.size(); i++) {
                Object v = a.get(i);
                if (v instanceof String) {
                    String t = rel((String) v, now);
                    if (t != null) a.set(i, t);
                } else {
                    resolveTimes(v, now);
                }
            }
        }
    }

    private static String rel(String s, long now) {
        Matcher m = REL.matcher(s);
        if (!m.matches()) return null;
        long t = now;
        if (m.group(1) != null) {
            long n = Long.parseLong(m.group(2));
            char unit = m.group(3).charAt(0);
            long ms = unit == 's' ? 1000L : unit == 'm' ? 60000L : unit == 'h' ? 3600000L : 86400000L;
            t += ("-".equals(m.group(1)) ? -1 : 1) * n * ms;
        }
        return m.group(4) != null ? fmt("yyyy-MM-dd", t) : fmt("yyyy-MM-dd HH:mm:ss", t);
    }

    // ---- collections ----

    JSONArray list(String name) {
        JSONArray a = db.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            db.put(name, a);
        }
        return a;
    }

    List<JSONObject> all(String name) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : list(name)) out.add((JSONObject) o);
        return out;
    }

    /** Rows of a collection whose field equals the value (compared as strings). */
    List<JSONObject> where(String name, String key, Object value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : list(name)) {
            JSONObject j = (JSONObject) o;
            if (eq(j.get(key), value)) out.add(j);
        }
        return out;
    }

    JSONObject byId(String name, Object id) {
        for (Object o : list(name)) {
            if (eq(((JSONObject) o).get("id"), id)) return (JSONObject) o;
        }
        return null;
    }

    JSONObject first(String name, String key, Object value) {
        List<JSONObject> l = where(name, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    JSONObject add(String name, JSONObject row) {
        long max = 0;
        for (Object o : list(name)) {
            try {
                max = Math.max(max, Long.parseLong(s(((JSONObject) o).get("id"))));
            } catch (NumberFormatException ignored) {
                // non-numeric ids do not take part in numbering
            }
        }
        row.put("id", max + 1);
        list(name).add(row);
        return row;
    }

    void remove(String name, JSONObject row) {
        list(name).remove(row);
    }

    // ---- tokens ----

    String issueToken(Object merchantId) {
        String t = hex(16);
        tokens.put(t, merchantId);
        return t;
    }

    JSONObject merchantByToken(String token) {
        Object id = tokens.get(token);
        return id == null ? null : byId("merchants", id);
    }

    // ---- SMS codes ----

    /** Creates a code for the mobile; null when one was sent less than 60 s ago. */
    String sendSms(String mobile) {
        long now = System.currentTimeMillis();
        Object[] old = sms.get(mobile);
        if (old != null && now - (Long) old[2] < 60000L) return null;
        String code = String.valueOf(1000 + RND.nextInt(9000));
        sms.put(mobile, new Object[]{code, now + 5 * 60000L, now});
        return code;
    }

    String smsCode(String mobile) {
        Object[] e = sms.get(mobile);
        return e == null || (Long) e[1] < System.currentTimeMillis() ? null : (String) e[0];
    }

    /** Checks and consumes the code; throws a readable error otherwise. */
    void checkSms(String mobile, String code) {
        Object[] e = sms.get(mobile);
        if (code == null || code.isEmpty()) throw new BackendServer.ApiError(400, "请输入验证码");
        if (e == null) throw new BackendServer.ApiError(400, "请先获取验证码");
        if ((Long) e[1] < System.currentTimeMillis()) throw new BackendServer.ApiError(400, "验证码已过期，请重新获取");
        if (!e[0].equals(code)) throw new BackendServer.ApiError(400, "验证码错误");
        sms.remove(mobile);
    }

    // ---- uploads ----

    String saveUpload(byte[] bytes, String filename, String type) {
        String ext = "bin";
        if (filename != null && filename.lastIndexOf('.') > 0) {
            ext = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
        } else if (type != null && type.contains("/")) {
            ext = type.substring(type.indexOf('/') + 1).replace("jpeg", "jpg");
        }
        if (!ext.matches("[a-z0-9]{1,5}")) ext = "bin";
        String key = "upload/" + fmt("yyyy", System.currentTimeMillis()) + "/" + hex(8) + "." + ext;
        if (type == null || type.isEmpty() || type.equals("application/octet-stream")) type = typeOf(ext);
        uploads.put(key, new Object[]{bytes, type});
        return key;
    }

    /** Stored file, or a generated placeholder image for seed keys (upload/seed/...). */
    Object[] file(String key) {
        Object[] f = uploads.get(key);
        if (f != null) return f;
        if (!key.startsWith("upload/seed/")) return null;
        if (placeholder == null) placeholder = png(new byte[]{1}, 8);
        return new Object[]{placeholder, "image/png"};
    }

    static String typeOf(String ext) {
        if (ext.equals("jpg") || ext.equals("jpeg")) return "image/jpeg";
        if (ext.equals("png") || ext.equals("gif") || ext.equals("webp")) return "image/" + ext;
        if (ext.equals("mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /** A square PNG drawn from the bits of {@code seed} (a stand-in picture, not a real QR code). */
    static byte[] png(byte[] seed, int cells) {
        try {
            byte[] bits = MessageDigest.getInstance("SHA-256").digest(seed);
            int cell = 8;
            BufferedImage img = new BufferedImage(cells * cell, cells * cell, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < cells; y++) {
                for (int x = 0; x < cells; x++) {
                    int bit = (y * cells + x) % (bits.length * 8);
                    boolean on = ((bits[bit / 8] >> (bit % 8)) & 1) == 1;
                    int rgb = on ? Color.BLACK.getRGB() : Color.WHITE.getRGB();
                    for (int dy = 0; dy < cell; dy++) {
                        for (int dx = 0; dx < cell; dx++) img.setRGB(x * cell + dx, y * cell + dy, rgb);
                    }
                }
            }
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bo);
            return bo.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- small helpers shared with Api ----

    static String s(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static boolean eq(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String fmt(String pattern, long t) {
        return new SimpleDateFormat(pattern).format(new Date(t));
    }

    static String now() {
        return fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }

    static long parseTime(String s) {
        if (s == null || s.isEmpty()) return 0;
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** yyyy-MM-dd shifted by days. */
    static String addDays(String day, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(parseTime(day));
        c.add(Calendar.DAY_OF_MONTH, days);
        return fmt("yyyy-MM-dd", c.getTimeInMillis());
    }

    static BigDecimal dec(Object o) {
        try {
            return new BigDecimal(s(o).trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO.setScale(2);
        }
    }

    static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static int toInt(Object o, int def) {
        try {
            return new BigDecimal(s(o).trim()).intValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Newest first by create_time, then by id. */
    static void newestFirst(List<JSONObject> l, final String timeKey) {
        Collections.sort(l, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = s(b.get(timeKey)).compareTo(s(a.get(timeKey)));
                return c != 0 ? c : Long.compare(toInt(b.get("id"), 0), toInt(a.get("id"), 0));
            }
        });
    }

    /** Inclusive yyyy-MM-dd range on the day part of a datetime; empty bounds mean no limit. */
    static boolean inRange(String time, String start, String end) {
        String day = time.length() >= 10 ? time.substring(0, 10) : time;
        if (!start.isEmpty() && day.compareTo(start) < 0) return false;
        return end.isEmpty() || day.compareTo(end) <= 0;
    }
}
