// Stands in for the app's REST server (which can't be had here): the routing table of RestServer
// (method + path pattern under /v1_0_3/ -> handler) and one handler per endpoint of api/Api.java
// that the resources in api/resource call, plus the constellation and invitation-code application
// endpoints of api/UUChatApi. Each reply is computed from the request and the Store; the JSON field
// names are those of the app's models and api/response classes.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.RestServer.Fail;
import server.RestServer.Req;

import static server.RestServer.CONFLICT;
import static server.RestServer.EMPTY;
import static server.RestServer.FORBIDDEN;
import static server.RestServer.NOT_FOUND;
import static server.RestServer.WRONG_CODE;
import static server.RestServer.WRONG_PASSWORD;
import static server.Store.b;
import static server.Store.i;
import static server.Store.ids;
import static server.Store.l;
import static server.Store.page;
import static server.Store.s;
import static server.Store.where;

final class Endpoints {

    private interface Handler {
        JsonElement handle(Req r);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(path.replace("{}", "([^/]+)"));
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static final boolean OPEN = false, AUTH = true;
    private static final long SMS_TTL = 10 * 60 * 1000L;
    private static final String NOTICES = "notices-";

    final Store store;
    private final List<Route> routes = new ArrayList<>();

    Endpoints(Store store) {
        this.store = store;
        // registration, login, users (fixed paths before users/{})
        on("POST", "smscodes", OPEN, this::getSmsCode);
        on("POST", "smscodes/check", OPEN, this::checkSmsCode);
        on("POST", "askcodes/check", OPEN, this::checkAskCode);
        on("POST", "registration/check", OPEN, this::checkNeedAskCode);
        on("POST", "users", OPEN, this::createUser);
        on("POST", "users/login", OPEN, this::login);
        on("PUT", "users/password/reset", OPEN, this::resetPassword);
        on("POST", "users/fetch", AUTH, this::getUserList);
        on("GET", "users/popular", AUTH, this::getHotUserList);
        on("GET", "users/search", AUTH, this::searchUser);
        on("GET", "users/matching", AUTH, this::getCardList);
        on("POST", "users/multi_like", AUTH, r -> judge(r, true));
        on("POST", "users/multi_dislike", AUTH, r -> judge(r, false));
        on("GET", "users/matched", AUTH, this::getMatched);
        on("GET", "users/{}", AUTH, this::getUser);
        on("PUT", "users/{}", AUTH, this::updateUser);
        on("PUT", "users/{}/password", AUTH, this::updatePassword);
        on("POST", "location/upload", AUTH, this::setLocation);
        on("GET", "user_config", AUTH, this::getUserSetting);
        on("POST", "user_config", AUTH, this::updateUserSetting);
        on("GET", "recommend/tags", AUTH, this::getTags);
        on("POST", "recommend/tags/selection", AUTH, this::setTags);
        // constellations and invitation-code applications: the older endpoints of api/UUChatApi,
        // under the same host
        on("GET", "users/{}/randconstellation", AUTH, this::randConstellation);
        on("POST", "users/{}/getconstellationfriends", AUTH, this::getConstellationFriends);
        on("POST", "applyforaskcode", OPEN, this::applyForAskCode);
        // friends
        on("POST", "friends/contacts/upload", AUTH, this::uploadContacts);
        on("POST", "friends/apply", AUTH, this::applyFriend);
        on("POST", "friends", AUTH, this::agreeFriend);
        on("GET", "friends", AUTH, this::getFriendList);
        on("POST", "friends/invite", AUTH, this::inviteFriend);
        on("GET", "friends/inviters", AUTH, this::getInviterList);
        on("GET", "friends/applicants", AUTH, this::getApplicantList);
        on("POST", "friends/alias", AUTH, this::updateAlias);
        on("GET", "friends/alias", AUTH, this::getAliasList);
        on("DELETE", "friends/{}/delete", AUTH, this::deleteFriend);
        // sessions, members, messages
        on("POST", "sessions", AUTH, this::createSession);
        on("GET", "sessions/{}", AUTH, this::getSession);
        on("PUT", "sessions/{}", AUTH, this::updateSession);
        on("DELETE", "sessions/{}", AUTH, this::deleteSession);
        on("POST", "sessions/{}/members", AUTH, this::addMembers);
        on("GET", "sessions/{}/members", AUTH, this::getMemberList);
        on("PUT", "sessions/{}/members", AUTH, this::setSessionSilent);
        on("DELETE", "sessions/{}/members", AUTH, this::quitGroup);
        on("DELETE", "sessions/{}/members/{}", AUTH, this::deleteMember);
        on("POST", "sessions/{}/messages", AUTH, this::createMessage);
        on("GET", "sessions/{}/messages", AUTH, this::getMessageList);
        on("POST", "messages/{}/guess", AUTH, this::guessWho);
        on("PUT", "sessions/{}/space_active", AUTH, this::putSpaceActive);
        // statuses, comments, likes, sticker comments, notifications, favorites, stickers
        on("POST", "status", AUTH, this::createStatus);
        on("GET", "status", AUTH, this::getStatusList);
        on("GET", "status/popular", AUTH, this::getHotStatusList);
        on("GET", "status/{}", AUTH, r -> result(statusView(visibleStatus(r), r.uid)));
        on("DELETE", "status/{}", AUTH, this::deleteStatus);
        on("POST", "status/{}/like", AUTH, r -> like(r, true));
        on("DELETE", "status/{}/like", AUTH, r -> like(r, false));
        on("GET", "status/{}/likes", AUTH, this::getLikeList);
        on("PUT", "status/{}/viewcounts", AUTH, this::viewCounts);
        on("POST", "status/{}/comments", AUTH, this::createComment);
        on("GET", "status/{}/comments", AUTH, r -> listOf(r, "comments"));
        on("POST", "status/{}/stickercomments", AUTH, this::createStickerComment);
        on("GET", "status/{}/stickercomments", AUTH, r -> listOf(r, "stickerComments"));
        on("GET", "status_notifications", AUTH, this::getNotifications);
        on("PUT", "status_notifications/receive", AUTH, this::receiveNotifications);
        on("GET", "favorites", AUTH, this::getFavorites);
        on("POST", "favorites", AUTH, this::collect);
        on("DELETE", "favorites/{}", AUTH, this::deleteFavorite);
        on("GET", "stickers", AUTH, this::getStickerList);
        on("GET", "stickers/{}", AUTH, this::getSticker);
        // spaces
        on("POST", "spaces", AUTH, this::createSpace);
        on("GET", "spaces", AUTH, this::getSpaceList);
        on("GET", "spaces/covers", AUTH, this::getSpaceCovers);
        on("POST", "spaces/members/join", AUTH, this::joinSpaces);
        on("GET", "spaces/{}", AUTH, r -> result(spaceView(space(r.arg(0)), r.uid)));
        on("PUT", "spaces/{}", AUTH, this::updateSpace);
        on("POST", "spaces/{}/members/apply", AUTH, this::applyJoinSpace);
        on("PUT", "spaces/{}/members/join", AUTH, this::agreeJoinSpace);
        on("DELETE", "spaces/{}/members/refuse", AUTH, this::refuseJoinSpace);
        on("POST", "spaces/{}/invitations", AUTH, this::createInvitation);
        // group parties
        on("POST", "group_parties", AUTH, this::createParty);
        on("GET", "group_parties", AUTH, this::getPartyList);
        on("GET", "group_parties/{}", AUTH, r -> result(partyView(party(r.arg(0)), r.uid)));
        on("DELETE", "group_parties/{}", AUTH, this::deleteParty);
        on("POST", "group_parties/{}/participate", AUTH, r -> participate(r, true));
        on("DELETE", "group_parties/{}/participate", AUTH, r -> participate(r, false));
        on("GET", "group_parties/{}/participants", AUTH, this::getParticipants);
        // the rest
        on("POST", "sharings", AUTH, this::share);
        on("GET", "banners", AUTH, r -> results(page(list("banners"), 0, 0)));
        on("GET", "activities/entrance", AUTH, this::getActivityUrl);
        on("POST", "complaints", AUTH, this::createComplaint);
        on("POST", "feedbacks", AUTH, this::createFeedback);
        on("GET", "versions/check", OPEN, this::checkVersion);
        on("GET", "time/sync", OPEN, r -> result(new com.google.gson.JsonPrimitive(System.currentTimeMillis())));
        on("POST", "pushinfos", AUTH, this::bindPushInfo);
        on("DELETE", "pushinfos", AUTH, this::unbindPushInfo);
    }

    private void on(String method, String path, boolean auth, Handler handler) {
        routes.add(new Route(method, path, auth, handler));
    }

    Object dispatch(Req r) throws UnsupportedEncodingException {
        if (r.path.startsWith("/files/") && "GET".equals(r.method)) {
            Store.Blob blob = store.file(r.path.substring("/files/".length()));
            if (blob == null) {
                throw new Fail(404, NOT_FOUND, "文件不存在");
            }
            return blob;
        }
        if (!r.path.startsWith(RestServer.PREFIX)) {
            throw new Fail(404, NOT_FOUND, "接口不存在");
        }
        String rel = r.path.substring(RestServer.PREFIX.length());
        rel = rel.endsWith("/") ? rel.substring(0, rel.length() - 1) : rel;
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(rel);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(r.method)) {
                continue;
            }
            for (int g = 1; g <= m.groupCount(); g++) {
                r.args.add(URLDecoder.decode(m.group(g), "UTF-8"));
            }
            JsonObject token = r.token == null ? null : store.t("tokens").get(r.token);
            r.uid = token == null ? null : s(token, "uid");
            if (route.auth && r.uid == null) {
                throw new Fail(401, 401, "登录已过期，请重新登录");
            }
            return route.handler.handle(r);
        }
        throw new Fail(pathKnown ? 405 : 404, NOT_FOUND, "接口不存在");
    }

    // ---- reply bodies ----

    private static JsonObject result(JsonElement value) {
        JsonObject body = new JsonObject();
        if (value != null) {
            body.add("result", value);
        }
        return body;
    }

    private static JsonObject results(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject o : rows) {
            array.add(o);
        }
        JsonObject body = new JsonObject();
        body.add("results", array);
        return body;
    }

    private List<JsonObject> list(String table) {
        return new ArrayList<>(store.t(table).values());
    }

    private static JsonObject copy(JsonObject o, String... drop) {
        JsonObject c = o.deepCopy();
        for (String k : drop) {
            c.remove(k);
        }
        return c;
    }

    private static JsonArray strings(List<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    /** An uploaded file part as its URL, else the parameter's own value (a URL already held). */
    private String fileOrUrl(Req r, String name) {
        Store.Blob blob = r.files.get(name);
        return blob != null ? store.putFile(blob) : r.str(name);
    }

    // ---- users ----

    private JsonObject user(String uid) {
        JsonObject u = uid == null ? null : store.t("users").get(uid);
        if (u == null) {
            throw new Fail(NOT_FOUND, "用户不存在");
        }
        return u;
    }

    private JsonObject userByPhone(String phone) {
        List<JsonObject> found = where(store.t("users").values(), u -> phone.equals(s(u, "phone")));
        return found.isEmpty() ? null : found.get(0);
    }

    private JsonObject friend(String uid, String target) {
        return store.t("friends").get(uid + ">" + target);
    }

    private JsonObject userView(JsonObject u, String viewer) {
        String uid = s(u, "uid");
        JsonObject v = copy(u, "password");
        JsonObject f = viewer == null ? null : friend(viewer, uid);
        if (f == null && !uid.equals(viewer)) {
            v.remove("phone");
        }
        v.addProperty("isFriend", f != null);
        if (f != null) {
            v.add("alias", f.get("alias"));
            v.addProperty("hideTargetMoments", i(f, "hideTargetMoments"));
        }
        v.add("tagList", tagList(uid, viewer));
        return v;
    }

    private List<JsonObject> userViews(List<String> uids, String viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (String uid : uids) {
            JsonObject u = store.t("users").get(uid);
            if (u != null) {
                out.add(userView(u, viewer));
            }
        }
        return out;
    }

    private JsonObject account(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject t = new JsonObject();
        t.addProperty("uid", s(u, "uid"));
        t.addProperty("createdAt", store.now());
        store.t("tokens").put(token, t);
        JsonObject body = result(userView(u, s(u, "uid")));
        body.addProperty("token", token);
        return body;
    }

    private boolean smsMatches(String phone, String code, int type) {
        JsonObject sms = store.t("sms").get(phone);
        return sms != null && code != null && code.equals(s(sms, "code"))
                && (type == 0 || i(sms, "type") == type)
                && store.now() - l(sms, "createdAt") < SMS_TTL;
    }

    private JsonElement getSmsCode(Req r) {
        String phone = r.need("phone", "手机号");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(EMPTY, "手机号格式不正确");
        }
        int type = r.integer("type", 1);
        boolean registered = userByPhone(phone) != null;
        if (type == 1 && registered) {
            throw new Fail(CONFLICT, "该手机号已注册");
        }
        if (type != 1 && !registered) {
            throw new Fail(NOT_FOUND, "该手机号未注册");
        }
        return result(new com.google.gson.JsonPrimitive(store.sendSms(phone, type)));
    }

    private JsonElement checkSmsCode(Req r) {
        String phone = r.need("phone", "手机号");
        if (!smsMatches(phone, r.need("smscode", "验证码"), 0)) {
            throw new Fail(WRONG_CODE, "验证码错误");
        }
        return result(new com.google.gson.JsonPrimitive(true));
    }

    private JsonElement checkNeedAskCode(Req r) {
        String phone = r.need("phone", "手机号");
        boolean invited = !where(store.t("invitations").values(),
                o -> phone.equals(s(o, "phone")) && !b(o, "used")).isEmpty();
        return result(new com.google.gson.JsonPrimitive(invited && userByPhone(phone) == null));
    }

    private JsonElement checkAskCode(Req r) {
        JsonObject inv = store.t("invitations").get(r.need("askCode", "邀请码").toUpperCase());
        if (inv == null || b(inv, "used")) {
            throw new Fail(WRONG_CODE, "邀请码无效");
        }
        JsonObject body = result(inv.get("phone"));
        body.add("phone", inv.get("phone"));
        return body;
    }

    private JsonElement createUser(Req r) {
        String phone = r.need("phone", "手机号");
        String password = r.need("password", "密码");
        String nickname = r.need("nickname", "昵称");
        if (userByPhone(phone) != null) {
            throw new Fail(CONFLICT, "该手机号已注册");
        }
        String askCode = r.str("askCode");
        JsonObject inv = askCode == null ? null : store.t("invitations").get(askCode.toUpperCase());
        if (askCode != null && (inv == null || b(inv, "used") || !phone.equals(s(inv, "phone")))) {
            throw new Fail(WRONG_CODE, "邀请码无效");
        }
        if (askCode == null && !smsMatches(phone, r.str("code"), 1)) {
            throw new Fail(WRONG_CODE, "验证码错误");
        }
        store.t("sms").remove(phone);
        JsonObject u = new JsonObject();
        String uid = store.id();
        u.addProperty("uid", uid);
        u.addProperty("username", Store.md5_16(phone));
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        u.addProperty("nickname", nickname);
        u.addProperty("sex", r.integer("sex", 0));
        u.addProperty("avatar", fileOrUrl(r, "avatar"));
        u.addProperty("birthday", r.lng("birthday", 0));
        u.addProperty("city", r.str("city"));
        u.addProperty("college", r.str("college"));
        u.addProperty("desc", r.str("desc"));
        u.addProperty("version", 1);
        u.addProperty("likedNum", 0);
        u.addProperty("disLikedNum", 0);
        // the avatar reviewer: 1 (passed) once there is an avatar, 2 while there is none
        u.addProperty("avatarVerifyState", u.get("avatar").isJsonNull() ? 2 : 1);
        u.addProperty("isVerified", false);
        u.addProperty("createdAt", store.now());
        store.t("users").put(uid, u);
        if (inv != null) {
            inv.addProperty("used", true);
            makeFriends(s(inv, "inviterUid"), uid);
        }
        return account(u);
    }

    private JsonElement login(Req r) {
        String phone = r.need("phone", "手机号");
        String password = r.need("password", "密码");
        JsonObject u = userByPhone(phone);
        if (u == null) {
            throw new Fail(NOT_FOUND, "用户不存在");
        }
        if (!password.equals(s(u, "password"))) {
            throw new Fail(WRONG_PASSWORD, "密码错误");
        }
        return account(u);
    }

    private JsonElement getUser(Req r) {
        return result(userView(user(r.arg(0)), r.uid));
    }

    private JsonElement getUserList(Req r) {
        return results(userViews(ids(r.need("uids", "用户")), r.uid));
    }

    private JsonElement getHotUserList(Req r) {
        List<JsonObject> users = where(store.t("users").values(), u -> !s(u, "uid").equals(r.uid));
        users.sort(Comparator.comparingLong((JsonObject u) -> l(u, "likedNum"))
                .thenComparingLong(u -> l(u, "createdAt")).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users.subList(0, Math.min(20, users.size()))) {
            out.add(userView(u, r.uid));
        }
        return results(out);
    }

    private JsonElement searchUser(Req r) {
        String phone = r.need("phone", "手机号");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : where(store.t("users").values(), u -> phone.equals(s(u, "phone")))) {
            out.add(userView(u, r.uid));
        }
        return results(out);
    }

    private JsonElement updateUser(Req r) {
        JsonObject u = user(r.arg(0));
        if (!s(u, "uid").equals(r.uid)) {
            throw new Fail(FORBIDDEN, "只能修改自己的资料");
        }
        if (r.params.containsKey("nickname")) {
            u.addProperty("nickname", r.need("nickname", "昵称"));
        }
        String phone = r.str("phone");
        if (phone != null && !phone.equals(s(u, "phone"))) {
            if (userByPhone(phone) != null) {
                throw new Fail(CONFLICT, "该手机号已注册");
            }
            u.addProperty("phone", phone);
            u.addProperty("username", Store.md5_16(phone));
        }
        if (r.str("sex") != null) {
            u.addProperty("sex", r.integer("sex", 0));
        }
        if (r.str("birthday") != null) {
            u.addProperty("birthday", r.lng("birthday", 0));
        }
        for (String k : new String[] {"city", "college", "desc"}) {
            if (r.str(k) != null) {
                u.addProperty(k, r.str(k));
            }
        }
        String avatar = fileOrUrl(r, "avatar");
        if (avatar != null) {
            u.addProperty("avatar", avatar);
            u.addProperty("avatarVerifyState", 1);
        }
        u.addProperty("version", i(u, "version") + 1);
        return result(userView(u, r.uid));
    }

    private JsonElement updatePassword(Req r) {
        JsonObject u = user(r.arg(0));
        if (!s(u, "uid").equals(r.uid)) {
            throw new Fail(FORBIDDEN, "只能修改自己的密码");
        }
        if (!r.need("oldPassword", "原密码").equals(s(u, "password"))) {
            throw new Fail(WRONG_PASSWORD, "原密码错误");
        }
        u.addProperty("password", r.need("newPassword", "新密码"));
        return null;
    }

    private JsonElement resetPassword(Req r) {
        String phone = r.need("phone", "手机号");
        JsonObject u = userByPhone(phone);
        if (u == null) {
            throw new Fail(NOT_FOUND, "用户不存在");
        }
        if (!smsMatches(phone, r.need("code", "验证码"), 0)) {
            throw new Fail(WRONG_CODE, "验证码错误");
        }
        u.addProperty("password", r.need("newPassword", "新密码"));
        store.t("sms").remove(phone);
        return null;
    }

    private JsonElement setLocation(Req r) {
        JsonObject loc = new JsonObject();
        r.need("longitude", "经度");
        loc.addProperty("longitude", r.dbl("longitude", 0));
        r.need("latitude", "纬度");
        loc.addProperty("latitude", r.dbl("latitude", 0));
        loc.addProperty("updatedAt", store.now());
        store.t("locations").put(r.uid, loc);
        return null;
    }

    private JsonObject settings(String uid) {
        return store.t("settings").computeIfAbsent(uid, k -> {
            JsonObject o = new JsonObject();
            o.addProperty("matchingSex", 3);
            return o;
        });
    }

    private JsonElement getUserSetting(Req r) {
        return result(settings(r.uid).deepCopy());
    }

    private JsonElement updateUserSetting(Req r) {
        JsonElement given;
        try {
            given = JsonParser.parseString(r.need("params", "设置"));
        } catch (RuntimeException e) {
            throw new Fail(EMPTY, "设置格式不正确");
        }
        if (!given.isJsonObject()) {
            throw new Fail(EMPTY, "设置格式不正确");
        }
        JsonObject mine = settings(r.uid);
        for (Map.Entry<String, JsonElement> e : given.getAsJsonObject().entrySet()) {
            mine.add(e.getKey(), e.getValue());
        }
        return null;
    }

    private List<String> tagsOf(String uid) {
        JsonObject o = uid == null ? null : store.t("userTags").get(uid);
        List<String> out = new ArrayList<>();
        if (o != null) {
            for (JsonElement e : o.getAsJsonArray("tagIds")) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    private JsonArray tagList(String uid, String viewer) {
        List<String> viewerTags = tagsOf(viewer);
        JsonArray a = new JsonArray();
        for (String tagId : tagsOf(uid)) {
            JsonObject tag = store.t("tags").get(tagId).deepCopy();
            tag.addProperty("isTheSameWithMe", viewerTags.contains(tagId));
            a.add(tag);
        }
        return a;
    }

    private JsonElement getTags(Req r) {
        List<String> mine = tagsOf(r.uid);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject tag : store.t("tags").values()) {
            JsonObject v = tag.deepCopy();
            v.addProperty("isTheSameWithMe", mine.contains(s(tag, "tagId")));
            out.add(v);
        }
        return results(out);
    }

    private JsonElement setTags(Req r) {
        List<String> tagIds = ids(r.need("tagIds", "标签"));
        for (String id : tagIds) {
            if (!store.t("tags").containsKey(id)) {
                throw new Fail(NOT_FOUND, "标签不存在");
            }
        }
        JsonObject o = new JsonObject();
        o.add("tagIds", strings(tagIds));
        store.t("userTags").put(r.uid, o);
        return null;
    }

    // ---- constellations (the token names the user; the path holds the app's older userId) ----

    /** 摩羯座 twice: a day of month m before SIGN_STARTS[m - 1] is under [m - 1], else under [m]. */
    private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    private static final int[] SIGN_STARTS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /** The sign of a birthday (epoch milliseconds, Beijing time); null for 0, the unset birthday. */
    private static String constellation(long birthday) {
        if (birthday == 0) {
            return null;
        }
        java.time.LocalDate d = java.time.Instant.ofEpochMilli(birthday)
                .atZone(java.time.ZoneId.of("Asia/Shanghai")).toLocalDate();
        int m = d.getMonthValue();
        return CONSTELLATIONS[d.getDayOfMonth() < SIGN_STARTS[m - 1] ? m - 1 : m];
    }

    /** The lucky star: one of the twelve signs, drawn at random. */
    private JsonElement randConstellation(Req r) {
        return result(new com.google.gson.JsonPrimitive(CONSTELLATIONS[store.random.nextInt(12)]));
    }

    /** The tags of the other users born under the sign, each with its user's numeric id as userId. */
    private JsonElement getConstellationFriends(Req r) {
        String sign = r.need("constellation", "星座");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : store.t("users").values()) {
            String uid = s(u, "uid");
            if (uid.equals(r.uid) || !sign.equals(constellation(l(u, "birthday")))) {
                continue;
            }
            for (String tagId : tagsOf(uid)) {
                JsonObject tag = store.t("tags").get(tagId).deepCopy();
                tag.addProperty("userId", Integer.parseInt(uid));
                out.add(tag);
            }
        }
        return results(out);
    }

    /** An application for an invitation code, kept by its email until someone sends one. */
    private JsonElement applyForAskCode(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("email", r.need("email", "邮箱"));
        o.addProperty("createdAt", store.now());
        store.t("askCodeApplications").put(s(o, "email"), o);
        return null;
    }

    // ---- cards and matches ----

    private JsonObject judgment(String uid, String target) {
        return store.t("judgments").get(uid + ">" + target);
    }

    private boolean likes(String uid, String target) {
        JsonObject j = judgment(uid, target);
        return j != null && b(j, "like");
    }

    private Map<String, String> contactsOf(String uid) {
        Map<String, String> out = new LinkedHashMap<>();
        JsonObject o = store.t("contacts").get(uid);
        if (o != null) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                out.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        }
        return out;
    }

    private JsonObject card(JsonObject u, String viewer) {
        String uid = s(u, "uid");
        JsonObject c = new JsonObject();
        for (String k : new String[] {"uid", "nickname", "avatar", "city", "desc", "avatarVerifyState",
                "birthday", "isVerified"}) {
            c.add(k, u.get(k));
        }
        c.add("collage", u.get("college"));
        JsonObject a = store.t("locations").get(uid);
        JsonObject b = store.t("locations").get(viewer);
        if (a != null && b != null) {
            double lat1 = Math.toRadians(a.get("latitude").getAsDouble());
            double lat2 = Math.toRadians(b.get("latitude").getAsDouble());
            double dLng = Math.toRadians(a.get("longitude").getAsDouble() - b.get("longitude").getAsDouble());
            double km = 6371 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng)));
            c.addProperty("distance", String.format(java.util.Locale.US, "%.1f", km));
        }
        c.addProperty("likeMe", likes(uid, viewer));
        c.add("tagList", tagList(uid, viewer));
        Map<String, String> theirs = contactsOf(uid);
        List<String> same = new ArrayList<>();
        for (Map.Entry<String, String> e : contactsOf(viewer).entrySet()) {
            if (theirs.containsKey(e.getKey())) {
                same.add(e.getValue() != null ? e.getValue() : e.getKey());
            }
        }
        c.add("sameContactList", strings(same));
        List<String> photos = new ArrayList<>();
        for (JsonObject st : page(where(store.t("statuses").values(), st -> uid.equals(s(st, "uid"))
                && b(st, "isActive") && i(st, "type") == 6 && s(st, "image") != null), 0, 6)) {
            photos.add(s(st, "image"));
        }
        c.add("statusList", strings(photos));
        return c;
    }

    private JsonElement getCardList(Req r) {
        int sex = r.integer("sex", i(settings(r.uid), "matchingSex"));
        List<JsonObject> users = page(where(store.t("users").values(), u -> !s(u, "uid").equals(r.uid)
                && judgment(r.uid, s(u, "uid")) == null && friend(r.uid, s(u, "uid")) == null
                && (sex <= 0 || sex == 3 || i(u, "sex") == sex)), r.lng("startTime", 0), 20);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users) {
            out.add(card(u, r.uid));
        }
        return results(out);
    }

    private JsonElement judge(Req r, boolean like) {
        List<JsonObject> matches = new ArrayList<>();
        for (String target : ids(r.need("uids", "用户"))) {
            JsonObject u = user(target);
            if (target.equals(r.uid)) {
                continue;
            }
            JsonObject j = judgment(r.uid, target);
            if (j == null || b(j, "like") != like) {
                String counter = like ? "likedNum" : "disLikedNum";
                u.addProperty(counter, i(u, counter) + 1);
                if (j != null) {
                    String other = like ? "disLikedNum" : "likedNum";
                    u.addProperty(other, Math.max(0, i(u, other) - 1));
                }
                j = new JsonObject();
                j.addProperty("like", like);
                j.addProperty("createdAt", store.now());
                store.t("judgments").put(r.uid + ">" + target, j);
            }
            if (like && likes(target, r.uid)) {
                matches.add(card(u, r.uid));
            }
        }
        return like ? results(matches) : null;
    }

    private JsonElement getMatched(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : store.t("users").values()) {
            String uid = s(u, "uid");
            if (likes(r.uid, uid) && likes(uid, r.uid)) {
                out.add(userView(u, r.uid));
            }
        }
        return results(out);
    }

    // ---- friends ----

    private void makeFriends(String a, String b) {
        for (String[] pair : new String[][] {{a, b}, {b, a}}) {
            if (friend(pair[0], pair[1]) == null) {
                JsonObject f = new JsonObject();
                f.addProperty("uid", pair[0]);
                f.addProperty("targetUid", pair[1]);
                f.addProperty("hideTargetMoments", 2);
                f.addProperty("createdAt", store.now());
                store.t("friends").put(pair[0] + ">" + pair[1], f);
            }
            store.t("applications").remove(pair[0] + ">" + pair[1]);
        }
    }

    private JsonElement uploadContacts(Req r) {
        JsonElement given;
        try {
            given = JsonParser.parseString(r.need("contacts", "通讯录"));
        } catch (RuntimeException e) {
            throw new Fail(EMPTY, "通讯录格式不正确");
        }
        if (!given.isJsonArray()) {
            throw new Fail(EMPTY, "通讯录格式不正确");
        }
        JsonObject mine = store.t("contacts").computeIfAbsent(r.uid, k -> new JsonObject());
        for (JsonElement e : given.getAsJsonArray()) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject c = e.getAsJsonObject();
            String username = s(c, "username") != null ? s(c, "username")
                    : s(c, "phone") != null ? Store.md5_16(s(c, "phone")) : null;
            if (username != null) {
                String name = s(c, "contactName") != null ? s(c, "contactName") : s(c, "name");
                mine.addProperty(username, name);
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : store.t("users").values()) {
            if (mine.has(s(u, "username")) && !s(u, "uid").equals(r.uid)) {
                out.add(userView(u, r.uid));
            }
        }
        return results(out);
    }

    private JsonElement applyFriend(Req r) {
        String target = s(user(r.need("targetUid", "好友")), "uid");
        if (target.equals(r.uid)) {
            throw new Fail(EMPTY, "不能添加自己为好友");
        }
        if (friend(r.uid, target) != null) {
            throw new Fail(CONFLICT, "已经是好友了");
        }
        JsonObject a = new JsonObject();
        a.addProperty("uid", r.uid);
        a.addProperty("targetUid", target);
        a.addProperty("createdAt", store.now());
        store.t("applications").put(r.uid + ">" + target, a);
        return result(new com.google.gson.JsonPrimitive(target));
    }

    private JsonElement agreeFriend(Req r) {
        String target = s(user(r.need("targetUid", "好友")), "uid");
        if (store.t("applications").get(target + ">" + r.uid) == null) {
            throw new Fail(NOT_FOUND, "没有该好友申请");
        }
        makeFriends(target, r.uid);
        return result(new com.google.gson.JsonPrimitive(target));
    }

    private JsonElement getFriendList(Req r) {
        List<JsonObject> rows = where(store.t("friends").values(), f -> r.uid.equals(s(f, "uid")));
        int size = r.integer("pageSize", 0);
        int from = size > 0 ? (Math.max(1, r.integer("pageNumber", 1)) - 1) * size : 0;
        List<JsonObject> out = new ArrayList<>();
        for (int k = from; k < rows.size() && (size <= 0 || k < from + size); k++) {
            out.add(userView(user(s(rows.get(k), "targetUid")), r.uid));
        }
        return results(out);
    }

    private JsonElement inviteFriend(Req r) {
        String name = r.need("name", "姓名");
        String phone = r.need("phone", "手机号");
        if (userByPhone(phone) != null) {
            throw new Fail(CONFLICT, "该用户已注册，请直接添加好友");
        }
        String code;
        do {
            code = Long.toString(Math.abs(store.random.nextLong()), 36).toUpperCase().substring(0, 6);
        } while (store.t("invitations").containsKey(code));
        JsonObject inv = new JsonObject();
        inv.addProperty("askCode", code);
        inv.addProperty("phone", phone);
        inv.addProperty("name", name);
        inv.addProperty("inviterUid", r.uid);
        inv.addProperty("used", false);
        inv.addProperty("createdAt", store.now());
        store.t("invitations").put(code, inv);
        String sms = name + "，" + s(user(r.uid), "nickname") + "邀请你一起聊天，注册时填写邀请码：" + code;
        return result(new com.google.gson.JsonPrimitive(sms));
    }

    private JsonElement getInviterList(Req r) {
        String phone = s(user(r.uid), "phone");
        List<String> uids = new ArrayList<>();
        for (JsonObject inv : where(store.t("invitations").values(), o -> phone.equals(s(o, "phone")))) {
            if (!uids.contains(s(inv, "inviterUid"))) {
                uids.add(s(inv, "inviterUid"));
            }
        }
        return results(userViews(uids, r.uid));
    }

    private JsonElement getApplicantList(Req r) {
        List<String> uids = new ArrayList<>();
        for (JsonObject a : page(where(store.t("applications").values(),
                o -> r.uid.equals(s(o, "targetUid"))), 0, 0)) {
            uids.add(s(a, "uid"));
        }
        return results(userViews(uids, r.uid));
    }

    private JsonElement updateAlias(Req r) {
        JsonObject f = friend(r.uid, r.need("targetUid", "好友"));
        if (f == null) {
            throw new Fail(NOT_FOUND, "对方不是你的好友");
        }
        if (r.params.containsKey("alias")) {
            f.addProperty("alias", r.str("alias"));
        }
        if (r.str("hideTargetMoments") != null) {
            f.addProperty("hideTargetMoments", r.integer("hideTargetMoments", 2));
        }
        return null;
    }

    private JsonElement getAliasList(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : where(store.t("friends").values(), o -> r.uid.equals(s(o, "uid")))) {
            out.add(copy(f, "createdAt"));
        }
        return results(out);
    }

    private JsonElement deleteFriend(Req r) {
        String target = r.arg(0);
        if (store.t("friends").remove(r.uid + ">" + target) == null) {
            throw new Fail(NOT_FOUND, "对方不是你的好友");
        }
        store.t("friends").remove(target + ">" + r.uid);
        return null;
    }

    // ---- sessions, members, messages ----

    private JsonObject session(String sid) {
        JsonObject o = sid == null ? null : store.t("sessions").get(sid);
        if (o == null) {
            throw new Fail(NOT_FOUND, "会话不存在");
        }
        return o;
    }

    private JsonObject member(String sid, String uid) {
        return store.t("members").get(sid + ">" + uid);
    }

    private boolean alive(String sid, String uid) {
        JsonObject m = member(sid, uid);
        return m != null && b(m, "isAlive");
    }

    private JsonObject aliveMember(String sid, String uid) {
        if (!alive(sid, uid)) {
            throw new Fail(FORBIDDEN, "你不是该会话的成员");
        }
        return member(sid, uid);
    }

    private List<JsonObject> aliveMembers(String sid) {
        List<JsonObject> out = where(store.t("members").values(),
                m -> sid.equals(s(m, "sessionId")) && b(m, "isAlive"));
        out.sort(Comparator.comparingLong(m -> l(m, "createdAt")));
        return out;
    }

    private JsonObject addMember(String sid, String uid, boolean isReal) {
        user(uid);
        JsonObject m = member(sid, uid);
        if (m == null) {
            m = new JsonObject();
            m.addProperty("sessionId", sid);
            m.addProperty("uid", uid);
            m.addProperty("isSilent", false);
            store.t("members").put(sid + ">" + uid, m);
        }
        if (!b(m, "isAlive")) {
            m.addProperty("createdAt", store.now());
        }
        m.addProperty("isReal", isReal);
        m.addProperty("anonyAvatar", isReal ? null : store.anonyAvatar(uid, sid));
        m.addProperty("isAlive", true);
        m.addProperty("hidden", false);
        store.t("spaceStates").remove(sid + ">" + uid);
        return m;
    }

    private JsonObject memberView(JsonObject m) {
        return copy(m, "hidden", "isSilent");
    }

    private JsonObject sessionView(JsonObject session, String viewer) {
        String sid = s(session, "sessionId");
        JsonObject v = copy(session, "key", "statusId");
        List<JsonObject> members = aliveMembers(sid);
        JsonArray array = new JsonArray();
        for (JsonObject m : members) {
            array.add(memberView(m));
        }
        v.add("members", array);
        v.addProperty("membersCount", members.size());
        JsonObject mine = member(sid, viewer);
        v.addProperty("isActive", mine != null && b(mine, "isAlive") && !b(mine, "hidden"));
        v.addProperty("isSilent", mine != null && b(mine, "isSilent"));
        JsonObject space = store.t("spaces").get(sid);
        if (space != null) {
            v.add("cover", space.get("cover"));
        }
        return v;
    }

    private JsonObject newSession(String uid, int type, String name) {
        JsonObject o = new JsonObject();
        String sid = store.id();
        long now = store.now();
        o.addProperty("sessionId", sid);
        o.addProperty("uid", uid);
        o.addProperty("name", name);
        o.addProperty("type", type);
        o.addProperty("createdAt", now);
        o.addProperty("updatedAt", now);
        o.addProperty("isSpaceActived", false);
        store.t("sessions").put(sid, o);
        return o;
    }

    private JsonElement createSession(Req r) {
        int type = r.integer("type", 0);
        if (type == 1) {
            String target = s(user(r.need("targetUid", "聊天对象")), "uid");
            if (target.equals(r.uid)) {
                throw new Fail(EMPTY, "不能和自己聊天");
            }
            boolean applyReal = !Boolean.FALSE.equals(r.bool("isApplyReal"));
            boolean targetReal = !Boolean.FALSE.equals(r.bool("isTargetReal"));
            String a = r.uid + ":" + applyReal;
            String b = target + ":" + targetReal;
            String key = (a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a) + "|" + r.str("statusId");
            List<JsonObject> found = where(store.t("sessions").values(), o -> key.equals(s(o, "key")));
            JsonObject session = found.isEmpty() ? null : found.get(0);
            if (session == null) {
                session = newSession(r.uid, 1, null);
                session.addProperty("key", key);
                session.addProperty("statusId", r.str("statusId"));
            }
            String sid = s(session, "sessionId");
            addMember(sid, r.uid, applyReal);
            addMember(sid, target, targetReal);
            return result(sessionView(session, r.uid));
        } else if (type == 2) {
            JsonObject session = newSession(r.uid, 2, r.str("name"));
            addMember(s(session, "sessionId"), r.uid, true);
            return result(sessionView(session, r.uid));
        }
        throw new Fail(EMPTY, "会话类型不正确");
    }

    private JsonElement getSession(Req r) {
        if (r.arg(0).startsWith(NOTICES)) {
            return result(noticeSession(r.arg(0).substring(NOTICES.length()), r.uid));
        }
        JsonObject session = session(r.arg(0));
        if (member(r.arg(0), r.uid) == null) {
            throw new Fail(FORBIDDEN, "你不是该会话的成员");
        }
        return result(sessionView(session, r.uid));
    }

    /**
     * The session of a space's join requests (type 3, "notices-" + the space's session id), which
     * its leader alone has: updated at the newest pending request, counting those requests.
     */
    private JsonObject noticeSession(String sid, String viewer) {
        JsonObject space = space(sid);
        if (!s(space, "uid").equals(viewer)) {
            throw new Fail(FORBIDDEN, "你不是该会话的成员");
        }
        long updatedAt = l(space, "createdAt");
        int pending = 0;
        for (Map.Entry<String, JsonObject> e : store.t("spaceStates").entrySet()) {
            if (e.getKey().startsWith(sid + ">") && b(e.getValue(), "applied")) {
                pending++;
                updatedAt = Math.max(updatedAt, l(e.getValue(), "appliedAt"));
            }
        }
        JsonObject v = new JsonObject();
        v.addProperty("sessionId", NOTICES + sid);
        v.addProperty("uid", viewer);
        v.addProperty("name", "圈子通知");
        v.addProperty("type", 3);
        v.addProperty("createdAt", l(space, "createdAt"));
        v.addProperty("updatedAt", updatedAt);
        v.addProperty("isActive", true);
        v.add("cover", space.get("cover"));
        v.add("members", new JsonArray());
        v.addProperty("membersCount", pending);
        return v;
    }

    private JsonElement updateSession(Req r) {
        JsonObject session = session(r.arg(0));
        aliveMember(r.arg(0), r.uid);
        session.addProperty("name", r.need("name", "群名称"));
        return result(sessionView(session, r.uid));
    }

    private JsonElement deleteSession(Req r) {
        session(r.arg(0));
        JsonObject m = member(r.arg(0), r.uid);
        if (m == null) {
            throw new Fail(FORBIDDEN, "你不是该会话的成员");
        }
        m.addProperty("hidden", true);
        return null;
    }

    private JsonElement addMembers(Req r) {
        String sid = r.arg(0);
        if (i(session(sid), "type") != 2) {
            throw new Fail(FORBIDDEN, "私聊不能添加成员");
        }
        aliveMember(sid, r.uid);
        List<JsonObject> added = new ArrayList<>();
        for (String uid : ids(r.need("uids", "成员"))) {
            added.add(memberView(addMember(sid, uid, true)));
        }
        JsonObject body = results(added);
        body.addProperty("pageNum", 1);
        return body;
    }

    private JsonElement getMemberList(Req r) {
        String sid = r.arg(0);
        session(sid);
        List<JsonObject> members = aliveMembers(sid);
        int size = r.integer("pageSize", 0);
        int pageNum = Math.max(1, r.integer("pageNum", 1));
        int from = size > 0 ? (pageNum - 1) * size : 0;
        List<JsonObject> out = new ArrayList<>();
        for (int k = from; k < members.size() && (size <= 0 || k < from + size); k++) {
            out.add(memberView(members.get(k)));
        }
        JsonObject body = results(out);
        body.addProperty("pageNum", pageNum);
        return body;
    }

    private JsonElement deleteMember(Req r) {
        JsonObject session = session(r.arg(0));
        if (!r.uid.equals(s(session, "uid"))) {
            throw new Fail(FORBIDDEN, "只有群主可以删除成员");
        }
        if (!alive(r.arg(0), r.arg(1))) {
            throw new Fail(NOT_FOUND, "该成员不在群里");
        }
        member(r.arg(0), r.arg(1)).addProperty("isAlive", false);
        return null;
    }

    private JsonElement quitGroup(Req r) {
        JsonObject session = session(r.arg(0));
        aliveMember(r.arg(0), r.uid).addProperty("isAlive", false);
        List<JsonObject> rest = aliveMembers(r.arg(0));
        if (r.uid.equals(s(session, "uid")) && !rest.isEmpty()) {
            session.addProperty("uid", s(rest.get(0), "uid"));
        }
        return null;
    }

    private JsonElement setSessionSilent(Req r) {
        session(r.arg(0));
        aliveMember(r.arg(0), r.uid).addProperty("isSilent", Boolean.TRUE.equals(r.bool("isSilent")));
        return null;
    }

    private JsonElement createMessage(Req r) {
        String sid = r.arg(0);
        JsonObject session = session(sid);
        JsonObject me = aliveMember(sid, r.uid);
        r.need("type", "消息类型");
        int type = r.integer("type", 0);
        String content;
        if (type == 3 || type == 4 || type == 8) {
            String media = fileOrUrl(r, "media");
            if (media == null) {
                throw new Fail(EMPTY, "文件不能为空");
            }
            JsonObject c = new JsonObject();
            if (type == 3) {
                c.addProperty("image", media);
                c.addProperty("thumbnailImage", media);
                c.addProperty("ratio", r.dbl("ratio", 0));
            } else if (type == 4) {
                c.addProperty("audio", media);
                c.addProperty("duration", r.integer("duration", 0));
            } else {
                c.addProperty("videoUrl", media);
                c.addProperty("duration", r.integer("duration", 0));
                Store.Blob blob = r.files.get("media");
                c.addProperty("dataLength", blob == null ? 0 : blob.data.length);
                c.addProperty("ratio", r.dbl("ratio", 0));
            }
            content = c.toString();
        } else {
            content = r.need("content", "消息内容");
        }
        JsonObject msg = new JsonObject();
        String id = store.id();
        long now = store.now();
        msg.addProperty("messageId", id);
        msg.addProperty("sessionId", sid);
        msg.addProperty("uid", r.uid);
        msg.addProperty("content", content);
        msg.addProperty("type", type);
        Boolean isReal = r.bool("isReal");
        msg.addProperty("isReal", isReal != null ? isReal : b(me, "isReal"));
        msg.addProperty("createdAt", now);
        store.t("messages").put(id, msg);
        session.addProperty("updatedAt", now);
        for (JsonObject m : aliveMembers(sid)) {
            m.addProperty("hidden", false);
        }
        return result(msg.deepCopy());
    }

    private JsonElement getMessageList(Req r) {
        String sid = r.arg(0);
        session(sid);
        aliveMember(sid, r.uid);
        long after = r.lng("lastMsgTime", 0);
        List<JsonObject> out = where(store.t("messages").values(),
                m -> sid.equals(s(m, "sessionId")) && l(m, "createdAt") > after);
        out.sort(Comparator.comparingLong(m -> l(m, "createdAt")));
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject m : out) {
            copies.add(m.deepCopy());
        }
        return results(copies);
    }

    private JsonElement guessWho(Req r) {
        JsonObject msg = store.t("messages").get(r.arg(0));
        if (msg == null) {
            throw new Fail(NOT_FOUND, "消息不存在");
        }
        aliveMember(s(msg, "sessionId"), r.uid);
        return result(new com.google.gson.JsonPrimitive(r.need("targetUid", "猜测对象").equals(s(msg, "uid"))));
    }

    // ---- statuses ----

    private JsonObject status(String id) {
        JsonObject st = id == null ? null : store.t("statuses").get(id);
        if (st == null || !b(st, "isActive")) {
            throw new Fail(NOT_FOUND, "心情不存在");
        }
        return st;
    }

    private boolean reminded(JsonObject st, String uid) {
        for (JsonElement e : st.getAsJsonArray("reminded")) {
            if (e.getAsString().equals(uid)) {
                return true;
            }
        }
        return false;
    }

    private boolean canSee(JsonObject st, String viewer) {
        String owner = s(st, "uid");
        int type = i(st, "type");
        if (!b(st, "isActive")) {
            return false;
        } else if (owner.equals(viewer) || type == 5 || reminded(st, viewer)) {
            return true;
        } else if (type == 7) {
            JsonObject space = store.t("spaces").get(s(st, "sessionId"));
            return space != null && (i(space, "privacy") != 1 || alive(s(space, "sessionId"), viewer));
        }
        return friend(viewer, owner) != null;
    }

    private JsonObject visibleStatus(Req r) {
        JsonObject st = status(r.arg(0));
        if (!canSee(st, r.uid)) {
            throw new Fail(FORBIDDEN, "无权查看该心情");
        }
        return st;
    }

    private List<JsonObject> rowsOf(String table, String statusId) {
        return where(store.t(table).values(), o -> statusId.equals(s(o, "statusId")));
    }

    private int score(JsonObject st) {
        String id = s(st, "statusId");
        return where(rowsOf("likes", id), o -> b(o, "isLiked")).size() + rowsOf("comments", id).size()
                + rowsOf("stickerComments", id).size();
    }

    private JsonObject statusView(JsonObject st, String viewer) {
        String id = s(st, "statusId");
        JsonObject v = copy(st, "reminded", "phones");
        List<JsonObject> likes = page(where(rowsOf("likes", id), o -> b(o, "isLiked")), 0, 0);
        JsonArray likeList = new JsonArray();
        for (JsonObject like : likes) {
            likeList.add(like.deepCopy());
        }
        v.add("likeList", likeList);
        v.addProperty("likedNum", likes.size());
        JsonObject mine = store.t("likes").get(id + ">" + viewer);
        v.addProperty("isLiked", mine != null && b(mine, "isLiked"));
        List<JsonObject> comments = page(rowsOf("comments", id), 0, 0);
        v.add("commentList", results(comments).get("results"));
        v.addProperty("commentNum", comments.size());
        List<JsonObject> stickerComments = page(rowsOf("stickerComments", id), 0, 0);
        v.add("stickerCommentList", results(stickerComments).get("results").deepCopy());
        v.addProperty("stickerCommentNum", stickerComments.size());
        v.addProperty("isHot", score(st) > 0 && i(st, "type") != 7);
        JsonObject space = store.t("spaces").get(s(st, "sessionId"));
        if (space != null) {
            v.add("spaceInfo", spaceView(space, viewer));
        }
        return v;
    }

    private JsonElement createStatus(Req r) {
        int type = r.integer("type", 6);
        if (type < 5 || type > 8) {
            throw new Fail(EMPTY, "心情类型不正确");
        }
        String content = r.str("content");
        String image = fileOrUrl(r, "image");
        String video = fileOrUrl(r, "video");
        if (content == null && image == null && video == null) {
            throw new Fail(EMPTY, "心情内容不能为空");
        }
        String sid = r.str("sessionId");
        if (type == 7) {
            space(r.need("sessionId", "圈子"));
            aliveMember(sid, r.uid);
        }
        JsonObject st = new JsonObject();
        String id = store.id();
        st.addProperty("statusId", id);
        st.addProperty("uid", r.uid);
        st.addProperty("type", type);
        st.addProperty("content", content);
        st.addProperty("image", image);
        st.addProperty("thumbnailImage", image);
        st.addProperty("contentType", r.integer("contentType", video != null ? 2 : 1));
        if (video != null) {
            JsonObject info = new JsonObject();
            info.addProperty("videoId", id);
            info.addProperty("videoUrl", video);
            info.addProperty("thumbnailImage", image);
            Store.Blob blob = r.files.get("video");
            info.addProperty("dataLength", blob == null ? 0 : blob.data.length);
            info.addProperty("playTimes", 0);
            info.addProperty("duration", r.lng("duration", 0));
            st.addProperty("videoInfo", info.toString());
        }
        st.addProperty("maskCode", r.integer("maskCode", 0));
        st.addProperty("momentSync", r.integer("momentSync", 0));
        st.addProperty("sessionId", type == 7 ? sid : null);
        st.addProperty("spaceId", type == 7 ? sid : null);
        st.addProperty("tag", 0);
        st.addProperty("viewCount", 0);
        st.addProperty("isActive", true);
        st.addProperty("createdAt", store.now());
        List<String> reminded = new ArrayList<>();
        for (String uid : ids(r.str("uids"))) {
            if (store.t("users").containsKey(uid) && !uid.equals(r.uid)) {
                reminded.add(uid);
            }
        }
        st.add("reminded", strings(reminded));
        st.add("phones", strings(ids(r.str("phones"))));
        store.t("statuses").put(id, st);
        for (String uid : reminded) {
            notify(st, uid, r.uid, 4, null, null);
        }
        return result(statusView(st, r.uid));
    }

    private JsonElement getStatusList(Req r) {
        int listType = r.integer("listType", 6);
        String me = r.uid;
        List<JsonObject> rows;
        if (listType == 5) {
            rows = where(store.t("statuses").values(), st -> b(st, "isActive") && i(st, "type") == 5);
        } else if (listType == 7) {
            JsonObject space = space(r.need("sessionId", "圈子"));
            if (i(space, "privacy") == 1 && !alive(s(space, "sessionId"), me)) {
                throw new Fail(FORBIDDEN, "你不是该圈子的成员");
            }
            rows = where(store.t("statuses").values(), st -> b(st, "isActive") && i(st, "type") == 7
                    && s(space, "sessionId").equals(s(st, "sessionId")));
        } else if (listType == 8) {
            String target = r.str("targetUid") != null ? r.str("targetUid") : me;
            rows = where(store.t("statuses").values(), st -> target.equals(s(st, "uid"))
                    && i(st, "type") != 5 && canSee(st, me));
        } else {
            int type = listType == 9 ? 8 : 6;
            rows = where(store.t("statuses").values(), st -> {
                JsonObject f = friend(me, s(st, "uid"));
                return b(st, "isActive") && i(st, "type") == type && (me.equals(s(st, "uid"))
                        || reminded(st, me) || f != null && i(f, "hideTargetMoments") != 1);
            });
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : page(rows, r.lng("startTime", 0), r.integer("pageSize", 20))) {
            out.add(statusView(st, me));
        }
        return results(out);
    }

    private JsonElement getHotStatusList(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : page(where(store.t("statuses").values(), st -> i(st, "type") != 7
                && canSee(st, r.uid) && score(st) > 0), r.lng("startTime", 0), r.integer("pageSize", 20))) {
            out.add(statusView(st, r.uid));
        }
        return results(out);
    }

    private JsonElement deleteStatus(Req r) {
        JsonObject st = status(r.arg(0));
        if (!r.uid.equals(s(st, "uid"))) {
            throw new Fail(FORBIDDEN, "只能删除自己的心情");
        }
        st.addProperty("isActive", false);
        return null;
    }

    private JsonElement like(Req r, boolean liked) {
        JsonObject st = visibleStatus(r);
        String key = s(st, "statusId") + ">" + r.uid;
        JsonObject like = store.t("likes").get(key);
        boolean was = like != null && b(like, "isLiked");
        if (like == null) {
            like = new JsonObject();
            like.addProperty("statusId", s(st, "statusId"));
            like.addProperty("uid", r.uid);
            store.t("likes").put(key, like);
        }
        like.addProperty("isLiked", liked);
        like.addProperty("createdAt", store.now());
        if (liked && !was) {
            notify(st, s(st, "uid"), r.uid, 1, null, null);
        }
        return result(like.deepCopy());
    }

    private JsonElement getLikeList(Req r) {
        JsonObject st = visibleStatus(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject like : page(where(rowsOf("likes", s(st, "statusId")), o -> b(o, "isLiked")),
                r.lng("startTime", 0), r.integer("pageSize", 0))) {
            out.add(like.deepCopy());
        }
        return results(out);
    }

    private JsonElement viewCounts(Req r) {
        JsonObject st = visibleStatus(r);
        st.addProperty("viewCount", i(st, "viewCount") + 1);
        return null;
    }

    private JsonElement createComment(Req r) {
        JsonObject st = visibleStatus(r);
        String content = r.need("content", "评论内容");
        String replyUid = r.str("replyUid");
        if (replyUid != null) {
            user(replyUid);
        }
        JsonObject c = new JsonObject();
        String id = store.id();
        c.addProperty("commentId", id);
        c.addProperty("statusId", s(st, "statusId"));
        c.addProperty("uid", r.uid);
        c.addProperty("replyUid", replyUid);
        c.addProperty("content", content);
        c.addProperty("anonyAvatar", i(st, "type") == 5 ? store.anonyAvatar(r.uid, s(st, "statusId")) : null);
        c.addProperty("createdAt", store.now());
        store.t("comments").put(id, c);
        notify(st, s(st, "uid"), r.uid, 2, content, null);
        if (replyUid != null && !replyUid.equals(s(st, "uid"))) {
            notify(st, replyUid, r.uid, 2, content, null);
        }
        return result(c.deepCopy());
    }

    private JsonElement createStickerComment(Req r) {
        JsonObject st = visibleStatus(r);
        JsonElement labels;
        try {
            labels = JsonParser.parseString(r.need("labels", "贴纸"));
        } catch (RuntimeException e) {
            throw new Fail(EMPTY, "贴纸格式不正确");
        }
        if (!labels.isJsonArray() || labels.getAsJsonArray().size() == 0) {
            throw new Fail(EMPTY, "贴纸不能为空");
        }
        String id = store.id();
        JsonArray kept = new JsonArray();
        for (JsonElement e : labels.getAsJsonArray()) {
            JsonObject label = e.getAsJsonObject().deepCopy();
            if (!store.t("stickers").containsKey(s(label, "stickerId"))) {
                throw new Fail(NOT_FOUND, "贴纸不存在");
            }
            label.addProperty("labelId", store.id());
            label.addProperty("stickerCommentId", id);
            kept.add(label);
        }
        JsonObject sc = new JsonObject();
        sc.addProperty("stickerCommentId", id);
        sc.addProperty("statusId", s(st, "statusId"));
        sc.addProperty("uid", r.uid);
        sc.addProperty("state", 2);
        sc.add("labels", kept);
        sc.addProperty("createdAt", store.now());
        store.t("stickerComments").put(id, sc);
        notify(st, s(st, "uid"), r.uid, 3, null, id);
        return result(sc.deepCopy());
    }

    /** Comments or sticker comments of a status, a page of them. */
    private JsonElement listOf(Req r, String table) {
        JsonObject st = visibleStatus(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : page(rowsOf(table, s(st, "statusId")), r.lng("startTime", 0),
                r.integer("pageSize", 0))) {
            out.add(o.deepCopy());
        }
        return results(out);
    }

    private void notify(JsonObject st, String target, String actor, int type, String comment,
            String stickerCommentId) {
        if (target.equals(actor)) {
            return;
        }
        JsonObject n = new JsonObject();
        String id = store.id();
        n.addProperty("statusNotificationId", id);
        n.addProperty("statusId", s(st, "statusId"));
        n.addProperty("targetUid", target);
        n.addProperty("applyUid", actor);
        n.addProperty("type", type);
        n.addProperty("statusType", i(st, "type"));
        n.addProperty("commentContent", comment);
        n.addProperty("stickerCommentId", stickerCommentId);
        n.addProperty("anonyAvatar", i(st, "type") == 5 ? store.anonyAvatar(actor, s(st, "statusId")) : null);
        n.addProperty("isRead", false);
        n.addProperty("received", false);
        n.addProperty("createdAt", store.now());
        store.t("notifications").put(id, n);
    }

    private JsonElement getNotifications(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : page(where(store.t("notifications").values(),
                o -> r.uid.equals(s(o, "targetUid")) && !b(o, "received")), 0, 0)) {
            JsonObject v = copy(n, "received");
            JsonObject st = store.t("statuses").get(s(n, "statusId"));
            if (st != null && b(st, "isActive")) {
                v.add("status", statusView(st, r.uid));
            }
            out.add(v);
        }
        return results(out);
    }

    private JsonElement receiveNotifications(Req r) {
        for (String id : ids(r.need("statusNotificationIds", "通知"))) {
            JsonObject n = store.t("notifications").get(id);
            if (n != null && r.uid.equals(s(n, "targetUid"))) {
                n.addProperty("received", true);
            }
        }
        return null;
    }

    // ---- favorites and stickers ----

    private JsonElement collect(Req r) {
        String resourceId = r.need("resourceId", "收藏内容");
        int resourceType = r.integer("resourceType", 1);
        if (resourceType == 1) {
            status(resourceId);
        }
        List<JsonObject> found = where(store.t("favorites").values(), f -> r.uid.equals(s(f, "uid"))
                && resourceId.equals(s(f, "resourceId")) && i(f, "resourceType") == resourceType);
        JsonObject f = found.isEmpty() ? new JsonObject() : found.get(0);
        long now = store.now();
        if (found.isEmpty()) {
            String id = store.id();
            f.addProperty("favoriteId", id);
            f.addProperty("uid", r.uid);
            f.addProperty("resourceId", resourceId);
            f.addProperty("resourceType", resourceType);
            f.addProperty("createdAt", now);
            store.t("favorites").put(id, f);
        }
        f.addProperty("isActive", true);
        f.addProperty("updatedAt", now);
        return null;
    }

    private JsonElement getFavorites(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : page(where(store.t("favorites").values(), o -> r.uid.equals(s(o, "uid"))
                && b(o, "isActive")), r.lng("startTime", 0), r.integer("pageSize", 0))) {
            JsonObject v = f.deepCopy();
            JsonObject st = store.t("statuses").get(s(f, "resourceId"));
            if (i(f, "resourceType") == 1 && st != null && b(st, "isActive")) {
                v.add("statusInfo", statusView(st, r.uid));
            }
            out.add(v);
        }
        return results(out);
    }

    private JsonElement deleteFavorite(Req r) {
        JsonObject f = store.t("favorites").get(r.arg(0));
        if (f == null || !r.uid.equals(s(f, "uid")) || !b(f, "isActive")) {
            throw new Fail(NOT_FOUND, "收藏不存在");
        }
        f.addProperty("isActive", false);
        f.addProperty("updatedAt", store.now());
        return null;
    }

    private JsonElement getStickerList(Req r) {
        List<JsonObject> rows = where(store.t("stickers").values(), o -> b(o, "isActive"));
        int size = r.integer("pageSize", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows.subList(0, size > 0 ? Math.min(size, rows.size()) : rows.size())) {
            out.add(o.deepCopy());
        }
        return results(out);
    }

    private JsonElement getSticker(Req r) {
        JsonObject o = store.t("stickers").get(r.arg(0));
        if (o == null) {
            throw new Fail(NOT_FOUND, "贴纸不存在");
        }
        return result(o.deepCopy());
    }

    // ---- spaces ----

    private JsonObject space(String sid) {
        JsonObject o = sid == null ? null : store.t("spaces").get(sid);
        if (o == null || !b(o, "isActive")) {
            throw new Fail(NOT_FOUND, "圈子不存在");
        }
        return o;
    }

    private JsonObject spaceState(String sid, String uid) {
        return store.t("spaceStates").computeIfAbsent(sid + ">" + uid, k -> new JsonObject());
    }

    private boolean invited(String sid, String uid) {
        JsonObject st = store.t("spaceStates").get(sid + ">" + uid);
        return st != null && b(st, "invited");
    }

    private JsonObject spaceView(JsonObject space, String viewer) {
        String sid = s(space, "sessionId");
        JsonObject v = space.deepCopy();
        v.addProperty("membersCount", aliveMembers(sid).size());
        JsonObject m = member(sid, viewer);
        boolean joined = m != null && b(m, "isAlive");
        JsonObject st = store.t("spaceStates").get(sid + ">" + viewer);
        v.addProperty("isJoined", joined);
        v.addProperty("joinedAt", joined ? l(m, "createdAt") : 0L);
        boolean invited = !joined && st != null && b(st, "invited");
        // an invitation is listed as the app reads it: identity 6 (游客) with mark 200 (邀请状态)
        v.addProperty("identityState", joined ? 1 : st != null && b(st, "applied") ? 3
                : st != null && b(st, "refused") ? 4 : invited ? 6 : 5);
        v.addProperty("spaceStateMark", invited ? 200 : 100);
        v.add("inviterUid", invited ? st.get("inviterUid") : null);
        v.addProperty("updatedAt", l(session(sid), "updatedAt"));
        v.addProperty("hasNewStatus", false);
        return v;
    }

    private void invite(String sid, String inviter, List<String> targets) {
        for (String uid : targets) {
            user(uid);
            if (!alive(sid, uid)) {
                JsonObject st = spaceState(sid, uid);
                st.addProperty("invited", true);
                st.addProperty("refused", false);
                st.addProperty("inviterUid", inviter);
            }
        }
    }

    private void fillSpace(JsonObject space, Req r) {
        if (r.params.containsKey("name") || !space.has("name")) {
            space.addProperty("name", r.need("name", "圈子名称"));
        }
        String cover = fileOrUrl(r, "cover");
        if (cover == null) {
            cover = r.str("defaultCover");
        }
        if (cover != null || !space.has("cover")) {
            space.addProperty("cover", cover != null ? cover
                    : s(store.t("covers").values().iterator().next(), "url"));
        }
        String[] keys = {"privacy", "joinAuditNeeded", "searchable"};
        int[] defaults = {2, 2, 1};
        for (int k = 0; k < keys.length; k++) {
            if (r.str(keys[k]) != null || !space.has(keys[k])) {
                space.addProperty(keys[k], r.integer(keys[k], defaults[k]));
            }
        }
    }

    private JsonObject newSpace(JsonObject session, Req r) {
        String sid = s(session, "sessionId");
        JsonObject space = new JsonObject();
        space.addProperty("spaceId", sid);
        space.addProperty("sessionId", sid);
        space.addProperty("uid", r.uid);
        fillSpace(space, r);
        space.addProperty("IMOpen", 1);
        space.addProperty("tag", 0);
        space.addProperty("isActive", true);
        space.addProperty("createdAt", store.now());
        store.t("spaces").put(sid, space);
        session.addProperty("isSpaceActived", true);
        session.addProperty("name", s(space, "name"));
        return space;
    }

    private JsonElement createSpace(Req r) {
        r.need("name", "圈子名称");
        JsonObject session = newSession(r.uid, 2, r.str("name"));
        addMember(s(session, "sessionId"), r.uid, true);
        JsonObject space = newSpace(session, r);
        invite(s(session, "sessionId"), r.uid, ids(r.str("uids")));
        return result(spaceView(space, r.uid));
    }

    private JsonElement putSpaceActive(Req r) {
        JsonObject session = session(r.arg(0));
        aliveMember(r.arg(0), r.uid);
        if (i(session, "type") != 2) {
            throw new Fail(FORBIDDEN, "私聊不能设为圈子");
        }
        if (store.t("spaces").containsKey(r.arg(0))) {
            throw new Fail(CONFLICT, "该群已经是圈子了");
        }
        if (r.str("name") == null && s(session, "name") != null) {
            r.params.put("name", s(session, "name"));
        }
        return result(spaceView(newSpace(session, r), r.uid));
    }

    private JsonElement updateSpace(Req r) {
        JsonObject space = space(r.arg(0));
        if (!r.uid.equals(s(space, "uid"))) {
            throw new Fail(FORBIDDEN, "只有圈主可以修改圈子");
        }
        fillSpace(space, r);
        session(r.arg(0)).addProperty("name", s(space, "name"));
        return result(spaceView(space, r.uid));
    }

    private JsonElement getSpaceList(Req r) {
        int listType = r.integer("listType", 2);
        List<JsonObject> rows;
        if (listType == 2) {
            rows = where(store.t("spaces").values(), sp -> b(sp, "isActive") && (alive(s(sp, "sessionId"), r.uid)
                    || invited(s(sp, "sessionId"), r.uid)));
        } else if (listType == 3) {
            String keyword = r.need("keyword", "关键字");
            // searchable decides, as the space made private by NewSpaceSettingActivity may be found
            rows = where(store.t("spaces").values(), sp -> b(sp, "isActive")
                    && i(sp, "searchable") != 2 && s(sp, "name").contains(keyword));
        } else {
            rows = where(store.t("spaces").values(), sp -> b(sp, "isActive") && i(sp, "privacy") != 1
                    && (listType == 4 || !alive(s(sp, "sessionId"), r.uid)));
        }
        List<JsonObject> paged = page(rows, r.lng("startTime", 0), r.integer("pageSize", 20));
        if (listType == 4) {
            paged.sort(Comparator.comparingInt((JsonObject sp) -> aliveMembers(s(sp, "sessionId")).size())
                    .reversed());
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sp : paged) {
            out.add(spaceView(sp, r.uid));
        }
        return results(out);
    }

    private JsonElement getSpaceCovers(Req r) {
        List<String> urls = new ArrayList<>();
        for (JsonObject cover : store.t("covers").values()) {
            urls.add(s(cover, "url"));
        }
        JsonObject body = new JsonObject();
        body.add("results", strings(urls));
        return body;
    }

    /** Joins at once where the space takes members without audit, else records the application. */
    private void joinOrApply(JsonObject space, String uid) {
        String sid = s(space, "sessionId");
        if (alive(sid, uid)) {
            throw new Fail(CONFLICT, "你已经是该圈子的成员");
        }
        if (i(space, "joinAuditNeeded") == 1) {
            spaceState(sid, uid).addProperty("applied", true);
            spaceState(sid, uid).addProperty("appliedAt", store.now());
        } else {
            addMember(sid, uid, true);
        }
    }

    private JsonElement applyJoinSpace(Req r) {
        JsonObject space = space(r.arg(0));
        if (i(space, "privacy") == 1 && i(space, "searchable") == 2 && !invited(r.arg(0), r.uid)) {
            throw new Fail(FORBIDDEN, "私密圈子只能受邀加入");
        }
        joinOrApply(space, r.uid);
        return null;
    }

    private JsonElement joinSpaces(Req r) {
        for (String sid : ids(r.need("spaceIds", "圈子"))) {
            JsonObject space = space(sid);
            if (i(space, "privacy") != 1 && !alive(sid, r.uid)) {
                joinOrApply(space, r.uid);
            }
        }
        return null;
    }

    private JsonObject invitation(String sid, String uid) {
        JsonObject st = store.t("spaceStates").get(sid + ">" + uid);
        if (st == null || !b(st, "invited")) {
            throw new Fail(NOT_FOUND, "没有该圈子的邀请");
        }
        return st;
    }

    private JsonElement agreeJoinSpace(Req r) {
        JsonObject space = space(r.arg(0));
        // without an invitation (a space found by search or through a status): only one that takes
        // members unchecked and that is not hidden
        if (!invited(r.arg(0), r.uid)) {
            if (i(space, "privacy") == 1 && i(space, "searchable") == 2) {
                throw new Fail(NOT_FOUND, "没有该圈子的邀请");
            }
            if (i(space, "joinAuditNeeded") == 1) {
                throw new Fail(FORBIDDEN, "加入该圈子需要圈主审核");
            }
        }
        addMember(r.arg(0), r.uid, true);
        return result(spaceView(space, r.uid));
    }

    private JsonElement refuseJoinSpace(Req r) {
        space(r.arg(0));
        JsonObject st = invitation(r.arg(0), r.uid);
        st.addProperty("invited", false);
        st.addProperty("refused", true);
        return null;
    }

    private JsonElement createInvitation(Req r) {
        JsonObject space = space(r.arg(0));
        aliveMember(r.arg(0), r.uid);
        String inviter = r.str("inviterUid") != null ? r.str("inviterUid") : r.uid;
        invite(r.arg(0), inviter, ids(r.need("targetUids", "邀请对象")));
        return result(spaceView(space, r.uid));
    }

    // ---- group parties ----

    private JsonObject party(String id) {
        JsonObject p = id == null ? null : store.t("parties").get(id);
        if (p == null) {
            throw new Fail(NOT_FOUND, "聚会不存在");
        }
        return p;
    }

    private List<JsonObject> participants(String partyId) {
        return where(store.t("participants").values(), o -> partyId.equals(s(o, "groupPartyId")));
    }

    private JsonObject partyView(JsonObject p, String viewer) {
        String id = s(p, "groupPartyId");
        JsonObject v = p.deepCopy();
        v.addProperty("participantCount", where(participants(id), o -> i(o, "state") == 1).size());
        JsonObject mine = store.t("participants").get(id + ">" + viewer);
        v.addProperty("isParticipated", mine != null && i(mine, "state") == 1);
        return v;
    }

    private JsonElement createParty(Req r) {
        String title = r.need("title", "聚会主题");
        r.need("startTime", "开始时间");
        long startTime = r.lng("startTime", 0);
        long endTime = r.lng("endTime", 0);
        if (endTime != 0 && endTime < startTime) {
            throw new Fail(EMPTY, "结束时间不能早于开始时间");
        }
        String sid = r.str("sessionId");
        if (sid != null) {
            session(sid);
            aliveMember(sid, r.uid);
        } else {
            sid = s(newSession(r.uid, 2, title), "sessionId");
            addMember(sid, r.uid, true);
        }
        JsonObject p = new JsonObject();
        String id = store.id();
        p.addProperty("groupPartyId", id);
        p.addProperty("sessionId", sid);
        p.addProperty("uid", r.uid);
        p.addProperty("title", title);
        p.addProperty("startTime", startTime);
        p.addProperty("endTime", endTime);
        p.addProperty("location", r.str("location"));
        p.addProperty("note", r.str("note"));
        p.addProperty("isPhoneNumNeeded", Boolean.TRUE.equals(r.bool("isPhoneNumNeeded")));
        p.addProperty("image", fileOrUrl(r, "image"));
        p.addProperty("source", r.str("sessionId") != null ? 1 : 2);
        p.addProperty("state", 1);
        p.addProperty("createdAt", store.now());
        store.t("parties").put(id, p);
        join(p, r.uid, true);
        return result(partyView(p, r.uid));
    }

    private void join(JsonObject p, String uid, boolean joining) {
        String key = s(p, "groupPartyId") + ">" + uid;
        JsonObject part = store.t("participants").get(key);
        if (part == null) {
            part = new JsonObject();
            part.addProperty("groupPartyId", s(p, "groupPartyId"));
            part.addProperty("uid", uid);
            store.t("participants").put(key, part);
        }
        part.addProperty("state", joining ? 1 : 0);
        part.addProperty("phone", b(p, "isPhoneNumNeeded") ? s(user(uid), "phone") : null);
        part.addProperty("createdAt", store.now());
        if (joining) {
            addMember(s(p, "sessionId"), uid, true);
        }
    }

    private JsonElement participate(Req r, boolean joining) {
        JsonObject p = party(r.arg(0));
        if (i(p, "state") != 1) {
            throw new Fail(FORBIDDEN, "聚会已删除");
        }
        JsonObject mine = store.t("participants").get(r.arg(0) + ">" + r.uid);
        if (!joining && (mine == null || i(mine, "state") != 1)) {
            throw new Fail(NOT_FOUND, "你没有参加该聚会");
        }
        if (!joining && r.uid.equals(s(p, "uid"))) {
            throw new Fail(FORBIDDEN, "发起人不能取消参加");
        }
        join(p, r.uid, joining);
        return null;
    }

    private JsonElement deleteParty(Req r) {
        JsonObject p = party(r.arg(0));
        if (!r.uid.equals(s(p, "uid"))) {
            throw new Fail(FORBIDDEN, "只有发起人可以删除聚会");
        }
        p.addProperty("state", 2);
        return result(partyView(p, r.uid));
    }

    private JsonElement getPartyList(Req r) {
        int listType = r.integer("listType", 0);
        String sid = listType == 3 ? r.need("sessionId", "群") : null;
        List<JsonObject> rows = where(store.t("parties").values(), p -> {
            JsonObject mine = store.t("participants").get(s(p, "groupPartyId") + ">" + r.uid);
            boolean in = mine != null && i(mine, "state") == 1;
            switch (listType) {
                case 1: return r.uid.equals(s(p, "uid"));
                case 2: return in;
                case 3: return sid.equals(s(p, "sessionId")) && i(p, "state") == 1;
                case 4: return i(p, "source") == 2 && i(p, "state") == 1;
                default: return i(p, "state") == 1 && (i(p, "source") == 2 || alive(s(p, "sessionId"), r.uid));
            }
        });
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : page(rows, r.lng("startTime", 0), r.integer("pageSize", 20))) {
            out.add(partyView(p, r.uid));
        }
        return results(out);
    }

    private JsonElement getParticipants(Req r) {
        party(r.arg(0));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : page(participants(r.arg(0)), r.lng("startTime", 0), r.integer("pageSize", 0))) {
            out.add(o.deepCopy());
        }
        return results(out);
    }

    // ---- sharing, banners, complaints, feedback, versions, push ----

    private JsonElement share(Req r) {
        r.need("shareType", "分享类型");
        int type = r.integer("shareType", 0);
        String resourceId = r.str("resourceId");
        JsonObject me = user(r.uid);
        String title;
        String desc;
        String img;
        if (type == 1) {
            JsonObject st = status(r.need("resourceId", "分享内容"));
            title = (i(st, "type") == 5 ? "匿名" : s(user(s(st, "uid")), "nickname")) + "的心情";
            desc = s(st, "content");
            img = s(st, "image");
        } else if (type == 3) {
            JsonObject space = space(r.need("resourceId", "分享内容"));
            title = s(space, "name");
            desc = aliveMembers(s(space, "sessionId")).size() + "位成员";
            img = s(space, "cover");
        } else if (type == 6) {
            List<String> names = new ArrayList<>();
            for (String uid : ids(r.need("resourceId", "分享内容"))) {
                names.add(s(user(uid), "nickname"));
            }
            title = s(me, "nickname") + "的配对结果";
            desc = String.join("、", names);
            img = s(me, "avatar");
        } else {
            JsonObject u = user(resourceId != null ? resourceId : r.uid);
            title = s(u, "nickname");
            desc = s(u, "desc");
            img = s(u, "avatar");
        }
        JsonObject sharing = new JsonObject();
        String id = store.id();
        sharing.addProperty("sharingId", id);
        sharing.addProperty("uid", r.uid);
        sharing.addProperty("shareType", type);
        sharing.addProperty("resourceId", resourceId);
        sharing.addProperty("title", title);
        sharing.addProperty("desc", desc);
        sharing.addProperty("imgUrl", img);
        sharing.addProperty("shareUrl", store.putPage(title, desc));
        sharing.addProperty("createdAt", store.now());
        store.t("sharings").put(id, sharing);
        return result(sharing.deepCopy());
    }

    private JsonElement getActivityUrl(Req r) {
        List<JsonObject> pages = page(list("activities"), 0, 0);
        return result(pages.isEmpty() ? null : pages.get(0).get("url"));
    }

    private JsonElement createComplaint(Req r) {
        List<String> types = ids(r.str("types"));
        if (types.isEmpty() && r.str("content") == null) {
            throw new Fail(EMPTY, "投诉内容不能为空");
        }
        if (r.str("statusId") != null) {
            status(r.str("statusId"));
        }
        if (r.str("sessionId") != null) {
            session(r.str("sessionId"));
        }
        JsonObject c = new JsonObject();
        String id = store.id();
        c.addProperty("complaintId", id);
        c.addProperty("uid", r.uid);
        c.add("types", strings(types));
        for (String k : new String[] {"content", "module", "statusId", "sessionId"}) {
            c.addProperty(k, r.str(k));
        }
        c.addProperty("createdAt", store.now());
        store.t("complaints").put(id, c);
        return null;
    }

    private JsonElement createFeedback(Req r) {
        JsonObject f = new JsonObject();
        String id = store.id();
        f.addProperty("feedbackId", id);
        f.addProperty("uid", r.uid);
        f.addProperty("content", r.need("content", "反馈内容"));
        f.addProperty("deviceType", r.str("deviceType"));
        f.addProperty("deviceInfo", r.str("deviceInfo"));
        f.addProperty("createdAt", store.now());
        store.t("feedbacks").put(id, f);
        return null;
    }

    private JsonElement checkVersion(Req r) {
        int deviceType = r.integer("deviceType", 3);
        int versionCode = r.integer("versionCode", 0);
        JsonObject newest = null;
        for (JsonObject v : store.t("versions").values()) {
            if (i(v, "deviceType") == deviceType && i(v, "versionCode") > versionCode
                    && (newest == null || i(v, "versionCode") > i(newest, "versionCode"))) {
                newest = v;
            }
        }
        return result(newest == null ? null : copy(newest, "deviceType"));
    }

    private JsonElement bindPushInfo(Req r) {
        if (r.str("channelId") == null && r.str("getuiClientId") == null) {
            throw new Fail(EMPTY, "推送信息不能为空");
        }
        JsonObject p = new JsonObject();
        for (String k : new String[] {"channelId", "baiduUserId", "deviceType", "getuiClientId",
                "pushServiceType"}) {
            p.addProperty(k, r.str(k));
        }
        p.addProperty("updatedAt", store.now());
        store.t("pushInfos").put(r.uid, p);
        return null;
    }

    private JsonElement unbindPushInfo(Req r) {
        store.t("pushInfos").remove(r.uid);
        return null;
    }
}
