// Stands in for the app's REST server (which can't be had here): the in-memory state of
// RestServer for one run. Generic tables of Gson JsonObjects keyed by id (or "a>b" for pairs),
// uploaded files and plain pages it serves back, and the server's own catalogue (tags, stickers,
// space covers, banners, the activity page) with plain solid placeholder pictures.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

final class Store {

    /** A file kept by the server: uploads, placeholder pictures and pages. */
    static final class Blob {
        final String type;
        final byte[] data;
        final String name;

        Blob(String type, byte[] data, String name) {
            this.type = type;
            this.data = data;
            this.name = name;
        }
    }

    static boolean sPrintSms;

    final String base;
    final SecureRandom random = new SecureRandom();
    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    private final Map<String, Blob> files = new HashMap<>();
    private long seq = 1000;
    private long lastTime;

    Store(String base) {
        this.base = base;
        seed();
    }

    Map<String, JsonObject> t(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    String id() {
        return String.valueOf(++seq);
    }

    /** Milliseconds, strictly increasing, so createdAt cursors never tie. */
    long now() {
        long n = System.currentTimeMillis();
        lastTime = n > lastTime ? n : lastTime + 1;
        return lastTime;
    }

    /** Keeps a file and returns the URL it is served from. */
    String putFile(Blob blob) {
        String id = id();
        files.put(id, blob);
        return base + "files/" + id;
    }

    Blob file(String id) {
        return files.get(id);
    }

    String putPage(String title, String text) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>";
        return putFile(new Blob("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- sms gateway and releases ----

    String smsCode(String phone) {
        JsonObject sms = t("sms").get(phone);
        return sms == null ? null : s(sms, "code");
    }

    String sendSms(String phone, int type) {
        String code = String.format("%06d", random.nextInt(1000000));
        JsonObject sms = new JsonObject();
        sms.addProperty("smsId", id());
        sms.addProperty("phone", phone);
        sms.addProperty("code", code);
        sms.addProperty("type", type);
        sms.addProperty("createdAt", now());
        t("sms").put(phone, sms);
        if (sPrintSms) {
            System.out.println("sms to " + phone + ": code " + code);
        }
        return s(sms, "smsId");
    }

    void publishVersion(int deviceType, int versionCode, String versionName, String description,
            boolean forced) {
        JsonObject v = new JsonObject();
        String id = id();
        v.addProperty("deviceType", deviceType);
        v.addProperty("versionCode", versionCode);
        v.addProperty("versionName", versionName);
        v.addProperty("description", description);
        v.addProperty("isForced", forced ? 1 : 0);
        v.addProperty("downloadUrl", putPage(versionName, description));
        v.addProperty("fileSize", 0L);
        t("versions").put(id, v);
    }

    // ---- catalogue ----

    private void seed() {
        String[] tags = {"旅行", "音乐", "电影", "美食", "运动", "摄影", "读书", "游戏"};
        for (String name : tags) {
            JsonObject tag = new JsonObject();
            String id = id();
            tag.addProperty("tagId", id);
            tag.addProperty("name", name);
            tag.addProperty("createdAt", now());
            t("tags").put(id, tag);
        }
        int[] colors = {0x4CAF50, 0x2196F3, 0xFF9800, 0x9C27B0};
        String[] stickerNames = {"开心", "难过", "惊讶", "生气"};
        for (int i = 0; i < stickerNames.length; i++) {
            JsonObject sticker = new JsonObject();
            int id = i + 1;
            sticker.addProperty("stickerId", id);
            sticker.addProperty("name", stickerNames[i]);
            sticker.addProperty("type", 1);
            sticker.addProperty("stickerType", 1);
            JsonArray images = new JsonArray();
            images.add(solidPng(colors[i]));
            sticker.add("images", images);
            sticker.addProperty("tx", 0.1f);
            sticker.addProperty("ty", 0.1f);
            sticker.addProperty("tw", 0.8f);
            sticker.addProperty("th", 0.8f);
            sticker.addProperty("isActive", true);
            sticker.addProperty("createdAt", now());
            t("stickers").put(String.valueOf(id), sticker);
        }
        for (int color : colors) {
            JsonObject cover = new JsonObject();
            cover.addProperty("url", solidPng(color));
            t("covers").put(id(), cover);
            JsonObject anony = new JsonObject();
            anony.addProperty("url", solidPng(color ^ 0x303030));
            t("anonyAvatars").put(id(), anony);
        }
        String activity = putPage("本周活动", "参加群聚会，认识新朋友。");
        JsonObject page = new JsonObject();
        page.addProperty("url", activity);
        t("activities").put(id(), page);
        String[][] banners = {{"本周活动", activity}, {"热门圈子", putPage("热门圈子", "加入你感兴趣的圈子。")}};
        for (int i = 0; i < banners.length; i++) {
            JsonObject banner = new JsonObject();
            String id = id();
            banner.addProperty("bannerId", id);
            banner.addProperty("name", banners[i][0]);
            banner.addProperty("image", solidPng(colors[i + 2]));
            banner.addProperty("herf", banners[i][1]);
            banner.addProperty("createdAt", now());
            t("banners").put(id, banner);
        }
    }

    /** A plain solid placeholder picture, served from files/. */
    private String solidPng(int rgb) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bos);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return putFile(new Blob("image/png", bos.toByteArray(), null));
    }

    String anonyAvatar(String uid, String scope) {
        List<JsonObject> list = new ArrayList<>(t("anonyAvatars").values());
        return s(list.get(Math.abs((uid + ">" + scope).hashCode() % list.size())), "url");
    }

    // ---- JSON and list helpers ----

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long l(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0L : e.getAsLong();
    }

    static int i(JsonObject o, String k) {
        return (int) l(o, k);
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static List<JsonObject> where(Collection<JsonObject> rows, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows) {
            if (p.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    /** Newest first; with a startTime only older rows; at most pageSize (all when 0). */
    static List<JsonObject> page(List<JsonObject> rows, long startTime, int pageSize) {
        List<JsonObject> sorted = where(rows, o -> startTime <= 0 || l(o, "createdAt") < startTime);
        sorted.sort(Comparator.comparingLong((JsonObject o) -> l(o, "createdAt")).reversed());
        return pageSize > 0 && sorted.size() > pageSize ? new ArrayList<>(sorted.subList(0, pageSize)) : sorted;
    }

    /** Id lists as the app sends them: "a,b", "[a, b]" or a JSON array of strings. */
    static List<String> ids(String raw) {
        List<String> out = new ArrayList<>();
        if (raw != null) {
            for (String part : raw.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                if (!part.trim().isEmpty() && !out.contains(part.trim())) {
                    out.add(part.trim());
                }
            }
        }
        return out;
    }

    /** The 16-character MD5 (hex digits 8 to 24) that the app uses for usernames and passwords. */
    static String md5_16(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
