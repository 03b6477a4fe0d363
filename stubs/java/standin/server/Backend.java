/*
 * Stand-in for the app's backend: the state it keeps and the API it answers (newuser.php,
 * room.php, friendCircle.php, payment_apple.php, index.php/passport/regist, WebSignApi.php,
 * adv.php share_callback, stored images under /up/). Every reply is the envelope
 * {"error":…,"msg":…,"data":…}, computed from the request and the state held here.
 * What only the server creates (seed users, gift catalogue, pretty numbers, home banners/goods/ads,
 * articles, the newest app version) is read from stubs/server-data.json.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;

public class Backend {

    static final String IMG_HOST = "http://api.example/";
    static final int PAGE = 10;
    static final int SEATS = 16;
    /** Presence in a room lapses after this long without a call from the user (there is no leave call). */
    static final long PRESENCE_MS = 2 * 60 * 60 * 1000L;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    static class User {
        int id;
        String mobile = "", password = "", nickname = "", username = "", headimg = "", address = "";
        String usersign = "", q_name = "", rank = "1", vip = "0", payPassword = "";
        int sex, age, role = 1, status;
        int integral;
        double money;
    }

    static class Room {
        int roomid, owner, status = 1, enableMic = 1, enableUpTree = 1;
        String roomname, city, stoptime, addtime, password = "", notice = "";
        long created = System.currentTimeMillis();
        int[] seats = new int[SEATS];
        Set<Integer> present = new LinkedHashSet<>();
        Set<Integer> blacklist = new LinkedHashSet<>();
    }

    static class Gift {
        String giftid, giftname, giftimage, voice_name = "", sort = "";
        int type;
        double price;
    }

    static class FriendRequest {
        int from, to, status;
    }

    static class Dynamic {
        int id, userid;
        String content, addtime;
        Map<String, String> images = new LinkedHashMap<>();
    }

    static class Pretty {
        String id, number, price;
        int buyer;
    }

    static class Goods {
        String id, name, image, price;
        boolean promo;
    }

    static class Ad {
        String id, name, image, url;
        int reward, owner;
    }

    static class Order {
        String ordersn, subject, status = "待付款", addtime;
        int userid;
        double amount;
    }

    /** Failure reply: error code and message. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> bindings = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<Integer, Set<String>> signDays = new HashMap<>();
    final Map<Integer, Integer> signCoins = new HashMap<>();
    final List<FriendRequest> requests = new ArrayList<>();
    final Map<Integer, Set<Integer>> friends = new HashMap<>();
    final Set<String> follows = new LinkedHashSet<>();
    final Map<Integer, Room> rooms = new LinkedHashMap<>();
    final Map<String, Gift> gifts = new LinkedHashMap<>();
    final Map<Integer, Map<String, Integer>> owned = new HashMap<>();
    final List<String> giftLog = new ArrayList<>();
    final List<Dynamic> dynamics = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>();
    final List<Pretty> pretty = new ArrayList<>();
    final Map<Integer, List<String>> collections = new HashMap<>();
    final List<Map<String, String>> banners = new ArrayList<>();
    final Map<String, Goods> goods = new LinkedHashMap<>();
    final Map<String, Ad> ads = new LinkedHashMap<>();
    final Map<String, JsonObject> articles = new HashMap<>();
    final List<String> reports = new ArrayList<>();
    final Set<String> shares = new LinkedHashSet<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, String> applications = new HashMap<>();
    final List<int[]> views = new ArrayList<>();
    final List<String> withdrawals = new ArrayList<>();
    final Map<Integer, Long> lastSeen = new HashMap<>();
    JsonObject version;
    int signInCoins, coinsPerYuan, vipPrice;
    int nextUser = 1000, nextRoom = 1, nextDynamic = 1, nextImage = 1, nextOrder = 1, nextAd = 100;
    final Random random = new Random();

    Backend(File data) throws Exception {
        Reader in = new InputStreamReader(new FileInputStream(data), StandInServer.UTF8);
        JsonObject d;
        try {
            d = new JsonParser().parse(in).getAsJsonObject();
        } finally {
            in.close();
        }
        signInCoins = d.get("signInCoins").getAsInt();
        coinsPerYuan = d.get("coinsPerYuan").getAsInt();
        vipPrice = d.get("vipPrice").getAsInt();
        version = d.getAsJsonObject("version");
        for (JsonElement e : d.getAsJsonArray("users")) {
            User u = GSON.fromJson(e, User.class);
            users.put(u.id, u);
            nextUser = Math.max(nextUser, u.id + 1);
        }
        for (JsonElement e : d.getAsJsonArray("gifts")) {
            Gift g = GSON.fromJson(e, Gift.class);
            gifts.put(g.giftid, g);
        }
        for (JsonElement e : d.getAsJsonArray("lianghao")) {
            pretty.add(GSON.fromJson(e, Pretty.class));
        }
        List<Map<String, String>> b = GSON.fromJson(d.get("banners"), new TypeToken<List<Map<String, String>>>() {
        }.getType());
        banners.addAll(b);
        for (JsonElement e : d.getAsJsonArray("goods")) {
            Goods g = GSON.fromJson(e, Goods.class);
            goods.put(g.id, g);
        }
        for (JsonElement e : d.getAsJsonArray("ads")) {
            Ad a = GSON.fromJson(e, Ad.class);
            ads.put(a.id, a);
        }
        for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("articles").entrySet()) {
            articles.put(e.getKey(), e.getValue().getAsJsonObject());
        }
    }

    /** The code the SMS gateway last sent to {@code mobile} (what that phone would show). */
    public synchronized String sentCode(String mobile) {
        return codes.get(mobile);
    }

    // ---- dispatch ----

    synchronized Reply serve(Req r) {
        if (r.path.startsWith("/up/")) {
            return image(r.path.substring(1));
        }
        String script = r.path.substring(r.path.lastIndexOf('/') + 1);
        String key = r.path.endsWith("/passport/regist") ? "regist" : script.replace(".php", "") + "." + r.p("act");
        Integer seen = toInteger(r.p("userid"));
        if (seen != null && users.containsKey(seen)) {
            lastSeen.put(seen, System.currentTimeMillis());
        }
        try {
            Reply reply = api(key, r);
            return reply != null ? reply : Reply.notFound(r.host + r.path + " act=" + r.p("act"));
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), "");
        }
    }

    private Reply api(String key, Req r) {
        switch (key) {
            // newuser.php
            case "newuser.signInToday": return signInToday(r);
            case "newuser.getSignTotal": return signTotal(r);
            case "newuser.getUserinfo": return ok("", userJson(user(r.p("userid")), false));
            case "newuser.getFocusList": return fans(r);
            case "newuser.getGuanzhuList": return followed(r);
            case "newuser.authLogin": return ok("登录成功", loginMap(boundUser(r)));
            case "newuser.sendImgMsg": return sendImgMsg(r);
            case "newuser.logout": return logout(r);
            case "newuser.rechargeQuan": return recharge(r);
            case "newuser.SendmobileCode": return sendCode(r.p("mobile"));
            case "newuser.authBindMobile": return ok("绑定成功", loginMap(bindMobile(r)));
            case "newuser.lianghaoList": return prettyList();
            case "newuser.buyLianghao": return buyPretty(r);
            case "newuser.getCollections": return collectionsOf(r);
            case "newuser.comfirmFrends": return confirmFriend(r);
            case "newuser.getFrendsList": return friendList(r);
            case "newuser.getNewFriends": return newFriends(r);
            case "newuser.deleteFriend": return deleteFriend(r);
            case "newuser.getUserList": return userList(r);
            case "newuser.searchUser": return searchUser(r);
            case "newuser.addFrends": return addFriend(r);
            case "newuser.getIndexGoodsad": return homeGoods();
            case "newuser.getIndexBanner": return homeBanners();
            case "newuser.getVersion": return ok("", version);
            // room.php
            case "room.getRoomUserInfo": return roomOf(r);
            case "room.addRoomFocus": return follow(r);
            case "room.roomSetSeat": return setSeat(r);
            case "room.getUserinfoByRoom": return ok("", roomUsers(room(r.p("room_id"))));
            case "room.addRoom": return addRoom(r);
            case "room.getGift": return giftList(r);
            case "room.sendGift": return sendGift(r);
            case "room.buyGift": return buyGift(r);
            case "room.getRoomAll": return roomList(r);
            case "room.getIntoRoom": return enterRoom(r);
            case "room.roomBlackList": return blacklist(r);
            case "room.setRoomBlackUser": return blacklistAdd(r);
            case "room.unsetRoomBlackUser": return blacklistRemove(r);
            case "room.setRoomInfo": return setRoomInfo(r);
            case "room.setRoomPassword": return setRoomPassword(r);
            // others
            case "friendCircle.lookFriendCircle": return feed(r);
            case "friendCircle.addFriendMessage": return addDynamic(r);
            case "payment_apple.report": return report(r);
            case "regist": return ok("注册成功", map("userid", "" + register(r).id));
            case "WebSignApi.roomSign": return roomSign(r);
            case "adv.share_callback": return shareCallback(r);
            default: return null;
        }
    }

    // ---- helpers ----

    static Reply envelope(int error, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", error);
        m.put("msg", msg);
        m.put("data", data);
        return Reply.of("application/json; charset=utf-8", GSON.toJson(m).getBytes(StandInServer.UTF8));
    }

    static Reply ok(String msg, Object data) {
        return envelope(0, msg, data);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Integer toInteger(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    static void check(boolean ok, String msg) {
        if (!ok) {
            throw new Fail(1, msg);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String abs(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : IMG_HOST + path;
    }

    static String money(double d) {
        return String.format("%.2f", d);
    }

    User user(String id) {
        Integer i = toInteger(id);
        User u = i == null ? null : users.get(i);
        if (u == null) {
            throw new Fail(1, "用户不存在");
        }
        return u;
    }

    User findUser(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    String head(User u) {
        return u.headimg.isEmpty() ? "up/avatar" + u.id + ".png" : u.headimg;
    }

    /** A user as UserInfo; relativeHead: headimg as a path (the fan/follow lists prefix their host). */
    Map<String, Object> userJson(User u, boolean relativeHead) {
        return map("userid", "" + u.id, "headimg", relativeHead ? head(u) : abs(head(u)), "nickname", u.nickname,
                "username", u.username, "mobile", u.mobile, "q_name", u.q_name, "rank", u.rank,
                "usersign", u.usersign, "address", u.address, "sex", u.sex, "age", u.age,
                "integral", u.integral, "money", u.money, "role", u.role, "status", u.status, "vip", u.vip);
    }

    /** Another user as a row of a list: frendid names the user the row stands for. */
    Map<String, Object> row(User u, boolean relativeHead) {
        Map<String, Object> m = userJson(u, relativeHead);
        m.put("frendid", "" + u.id);
        return m;
    }

    /** The signed-in user as the login pages and bind/auth calls hand it over: every value a string. */
    Map<String, String> loginMap(User u) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : userJson(u, false).entrySet()) {
            m.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return m;
    }

    User newUser(String mobile, String password, String nickname) {
        User u = new User();
        u.id = nextUser++;
        u.mobile = mobile;
        u.username = mobile.isEmpty() ? "u" + u.id : mobile;
        u.password = password;
        u.nickname = nickname.isEmpty() ? "用户" + u.id : nickname;
        users.put(u.id, u);
        return u;
    }

    static String sign(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("quankong-stand-in".getBytes(StandInServer.UTF8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(s.getBytes(StandInServer.UTF8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- accounts ----

    /** Login with mobile (or q_name / userid) and password; used by the login page. */
    User login(String account, String password) {
        check(!account.isEmpty(), "该账号未注册");
        User u = findUser(account);
        if (u == null) {
            for (User x : users.values()) {
                if (account.equals(x.q_name) || account.equals("" + x.id)) {
                    u = x;
                }
            }
        }
        check(u != null, "该账号未注册");
        check(!u.password.isEmpty() && u.password.equals(password), "密码错误");
        return u;
    }

    Reply sendCode(String mobile) {
        check(mobile.matches("\\d{11}"), "手机号码不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        // Unlike a real SMS gateway, this stub sends no message: the code is only printed to
        // standard output and kept in codes, where sentCode and useCode read it.
        System.out.println("[stand-in SMS gateway] to " + mobile + ": 验证码 " + code);
        return ok("验证码已发送", "");
    }

    void useCode(String mobile, String code) {
        check(!code.isEmpty() && code.equals(codes.get(mobile)), "验证码错误");
        codes.remove(mobile);
    }

    User register(Req r) {
        String mobile = r.p("mobile");
        check(mobile.matches("\\d{11}"), "手机号码不正确");
        check(!r.p("password").isEmpty(), "密码不能为空");
        check(!r.p("nickname").isEmpty(), "昵称不能为空");
        check(findUser(mobile) == null, "该手机号已注册");
        useCode(mobile, r.p("code"));
        return newUser(mobile, r.p("password"), r.p("nickname"));
    }

    User authLogin(Req r) {
        check(!r.p("uuid").isEmpty() && ("1".equals(r.p("type")) || "2".equals(r.p("type"))), "登录信息不完整");
        String key = r.p("type") + ":" + r.p("uuid");
        Integer id = bindings.get(key);
        if (id == null) {
            id = newUser("", "", r.p("nickname")).id;
            bindings.put(key, id);
        }
        return users.get(id);
    }

    /** The app's own authLogin call: the account the identity is bound to; an unbound one must bind a phone first. */
    User boundUser(Req r) {
        Integer id = bindings.get(r.p("type") + ":" + r.p("uuid"));
        check(id != null, "请先绑定手机号");
        return users.get(id);
    }

    User bindMobile(Req r) {
        check(!r.p("uuid").isEmpty() && !r.p("type").isEmpty(), "登录信息不完整");
        String mobile = r.p("mobile");
        check(mobile.matches("\\d{11}"), "手机号码不正确");
        useCode(mobile, r.p("code"));
        User u = findUser(mobile);
        if (u == null) {
            u = newUser(mobile, "", r.p("nickname"));
        }
        bindings.put(r.p("type") + ":" + r.p("uuid"), u.id);
        return u;
    }

    private Reply logout(Req r) {
        Integer id = toInteger(r.p("userid"));
        if (id != null) {
            leaveRooms(id);
            lastSeen.remove(id);
        }
        return ok("已退出登录", "");
    }

    private Reply signInToday(Req r) {
        User u = user(r.p("userid"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Set<String> days = signDays.get(u.id);
        if (days == null) {
            signDays.put(u.id, days = new LinkedHashSet<>());
        }
        check(days.add(today), "今日已签到");
        u.integral += signInCoins;
        signCoins.put(u.id, coins(u.id) + signInCoins);
        return ok("签到成功，获得" + signInCoins + "权控币", map("days", "" + days.size(), "integral", "" + u.integral));
    }

    int coins(int id) {
        Integer c = signCoins.get(id);
        return c == null ? 0 : c;
    }

    private Reply signTotal(Req r) {
        User u = user(r.p("userid"));
        Set<String> days = signDays.get(u.id);
        return ok("", map("total", "" + coins(u.id), "days", "" + (days == null ? 0 : days.size())));
    }

    private Reply recharge(Req r) {
        User u = user(r.p("userid"));
        double amount;
        try {
            amount = Double.parseDouble(r.p("amount"));
        } catch (NumberFormatException e) {
            throw new Fail(1, "金额不正确");
        }
        check(amount > 0, "金额不正确");
        check(u.money >= amount, "余额不足");
        u.money -= amount;
        int coins = (int) Math.round(amount * coinsPerYuan);
        u.integral += coins;
        return ok("充值成功，获得" + coins + "权控币", map("integral", u.integral, "money", u.money));
    }

    private Reply searchUser(Req r) {
        String k = r.p("keyword");
        check(!k.isEmpty(), "请输入权控号或手机号");
        for (User u : users.values()) {
            if (k.equals(u.q_name) || k.equals(u.mobile) || k.equals("" + u.id)) {
                return ok("", userJson(u, false));
            }
        }
        throw new Fail(1, "未找到该用户");
    }

    private Reply userList(Req r) {
        List<Object> l = new ArrayList<>();
        for (String s : r.p("ids").split(",")) {
            Integer i = toInteger(s);
            if (i != null && users.containsKey(i)) {
                l.add(userJson(users.get(i), false));
            }
        }
        return ok("", l);
    }

    // ---- friends and follows ----

    Set<Integer> friendsOf(int id) {
        Set<Integer> s = friends.get(id);
        if (s == null) {
            friends.put(id, s = new LinkedHashSet<>());
        }
        return s;
    }

    private Reply addFriend(Req r) {
        User me = user(r.p("userid"));
        User to = user(r.p("frendid"));
        check(me != to, "不能添加自己为好友");
        check(!friendsOf(me.id).contains(to.id), "你们已经是好友了");
        for (FriendRequest q : requests) {
            check(!(q.from == me.id && q.to == to.id && q.status == 0), "已发送过好友申请，请等待对方验证");
        }
        FriendRequest q = new FriendRequest();
        q.from = me.id;
        q.to = to.id;
        requests.add(q);
        return ok("好友申请已发送", "");
    }

    private Reply confirmFriend(Req r) {
        User me = user(r.p("userid"));
        User from = user(r.p("frendid"));
        int type = "1".equals(r.p("type")) ? 1 : "2".equals(r.p("type")) ? 2 : 0;
        check(type != 0, "操作类型不正确");
        FriendRequest found = null;
        for (FriendRequest q : requests) {
            if (q.from == from.id && q.to == me.id && q.status == 0) {
                found = q;
            }
        }
        check(found != null, "好友申请不存在或已处理");
        found.status = type;
        if (type == 1) {
            friendsOf(me.id).add(from.id);
            friendsOf(from.id).add(me.id);
        }
        return ok(type == 1 ? "已添加好友" : "已拒绝", "");
    }

    private Reply newFriends(Req r) {
        User me = user(r.p("userid"));
        List<Object> l = new ArrayList<>();
        for (int i = requests.size() - 1; i >= 0; i--) {
            FriendRequest q = requests.get(i);
            if (q.to == me.id) {
                Map<String, Object> m = row(users.get(q.from), false);
                m.put("status", q.status);
                l.add(m);
            }
        }
        return ok("", l);
    }

    private Reply friendList(Req r) {
        User me = user(r.p("userid"));
        Map<String, List<Object>> byLetter = new java.util.TreeMap<>();
        for (int f : friendsOf(me.id)) {
            User u = users.get(f);
            String letter = initial(u.nickname);
            if (!byLetter.containsKey(letter)) {
                byLetter.put(letter, new ArrayList<Object>());
            }
            byLetter.get(letter).add(row(u, false));
        }
        return ok("", byLetter.isEmpty() ? new ArrayList<Object>() : byLetter);
    }

    /** Upper-case initial of a name: Latin letters as they are, GB2312 level-1 hanzi by their pinyin, else "#". */
    static String initial(String name) {
        if (name == null || name.isEmpty()) {
            return "#";
        }
        char c = Character.toUpperCase(name.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return "" + c;
        }
        byte[] b = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        if (b.length == 2) {
            int code = ((b[0] & 0xff) - 160) * 100 + ((b[1] & 0xff) - 160);
            int[] starts = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722,
                    3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
            String letters = "ABCDEFGHJKLMNOPQRSTWXYZ";
            for (int i = 0; i < letters.length(); i++) {
                if (code >= starts[i] && code < starts[i + 1]) {
                    return "" + letters.charAt(i);
                }
            }
        }
        return "#";
    }

    private Reply deleteFriend(Req r) {
        User me = user(r.p("userid"));
        User f = user(r.p("frendid"));
        check(friendsOf(me.id).remove(f.id), "对方不是你的好友");
        friendsOf(f.id).remove(me.id);
        return ok("已删除好友", "");
    }

    private Reply follow(Req r) {
        User me = user(r.p("userid"));
        User to = user(r.p("roomuserid"));
        check(me != to, "不能关注自己");
        String key = me.id + ":" + to.id;
        if ("2".equals(r.p("type"))) {
            check(follows.remove(key), "你还没有关注TA");
            return ok("已取消关注", "");
        }
        check(follows.add(key), "你已经关注了TA");
        return ok("关注成功", "");
    }

    /** Users following {@code id} (fans: side 0) or followed by it (side 1). */
    List<User> follows(int id, int side) {
        List<User> l = new ArrayList<>();
        for (String f : follows) {
            String[] ab = f.split(":");
            if (Integer.parseInt(ab[side]) == id) {
                l.add(users.get(Integer.parseInt(ab[1 - side])));
            }
        }
        return l;
    }

    private Reply fans(Req r) {
        List<Object> l = new ArrayList<>();
        for (User u : follows(user(r.p("userid")).id, 1)) {
            l.add(row(u, true));
        }
        return ok("", l);
    }

    private Reply followed(Req r) {
        List<Object> l = new ArrayList<>();
        for (User u : follows(user(r.p("userid")).id, 0)) {
            l.add(row(u, true));
        }
        return ok("", l);
    }

    // ---- money, coins, pretty numbers, collections, home ----

    private Reply prettyList() {
        List<Object> l = new ArrayList<>();
        for (Pretty p : pretty) {
            if (p.buyer == 0) {
                l.add(map("id", p.id, "number", p.number, "price", p.price));
            }
        }
        return ok("", l);
    }

    private Reply buyPretty(Req r) {
        User u = user(r.p("userid"));
        Pretty found = null;
        for (Pretty p : pretty) {
            if (p.id.equals(r.p("lianghaoid"))) {
                found = p;
            }
        }
        check(found != null, "该靓号不存在");
        check(found.buyer == 0, "该靓号已被购买");
        double price = Double.parseDouble(found.price);
        check(u.money >= price, "余额不足");
        u.money -= price;
        u.q_name = found.number;
        found.buyer = u.id;
        return ok("购买成功，你的权控号已改为" + found.number, "");
    }

    String goodsUrl(Goods g) {
        return "http://portal.example/mobile/goods.php?id=" + g.id;
    }

    private Reply collectionsOf(Req r) {
        User u = user(r.p("userid"));
        List<String> ids = collections.containsKey(u.id) ? collections.get(u.id) : new ArrayList<String>();
        Integer page = toInteger(r.p("page"));
        int from = (page == null ? 0 : page) * PAGE;
        List<Object> l = new ArrayList<>();
        for (int i = from; i < Math.min(ids.size(), from + PAGE); i++) {
            Goods g = goods.get(ids.get(i));
            l.add(map("goods_id", g.id, "goods_name", g.name, "goods_thumb", abs(g.image),
                    "url", "mobile/goods.php?id=" + g.id));
        }
        return ok("", l);
    }

    private Reply homeGoods() {
        List<Object> g = new ArrayList<>();
        for (Goods x : goods.values()) {
            g.add(map("name", x.name, "url", goodsUrl(x), "image", abs(x.image)));
        }
        List<Object> a = new ArrayList<>();
        for (Ad x : ads.values()) {
            a.add(map("name", x.name, "url", x.url, "image", abs(x.image)));
        }
        return ok("", map("goods", g, "ads", a));
    }

    private Reply homeBanners() {
        List<Object> l = new ArrayList<>();
        for (Map<String, String> b : banners) {
            l.add(map("image", abs(b.get("image")), "url", b.get("url")));
        }
        return ok("", l);
    }

    private Reply shareCallback(Req r) {
        User u = user(r.p("user_id"));
        Ad a = ads.get(r.p("adv_id"));
        check(a != null, "广告不存在");
        check(shares.add(u.id + ":" + a.id), "该广告的分享奖励已领取");
        u.integral += a.reward;
        return ok(a.reward > 0 ? "分享成功，获得" + a.reward + "权控币" : "分享成功", "");
    }

    private Reply report(Req r) {
        User u = user(r.p("userid"));
        check(!r.p("content").isEmpty(), "请填写举报内容");
        reports.add(now() + " " + u.id + ": " + r.p("content"));
        System.out.println("[stand-in report] " + reports.get(reports.size() - 1));
        return ok("举报成功，我们会尽快处理", "");
    }

    private Reply roomSign(Req r) {
        String who = r.p("userid");
        check(!who.isEmpty(), "缺少userid");
        return ok("", map("userSig", sign("usersig:" + who),
                "privateMapKey", sign("room:" + who + ":" + r.p("roomid"))));
    }

    // ---- gifts ----

    int ownedCount(int user, String gift) {
        Map<String, Integer> m = owned.get(user);
        Integer n = m == null ? null : m.get(gift);
        return n == null ? 0 : n;
    }

    void addOwned(int user, String gift, int n) {
        if (!owned.containsKey(user)) {
            owned.put(user, new HashMap<String, Integer>());
        }
        owned.get(user).put(gift, ownedCount(user, gift) + n);
    }

    private Reply giftList(Req r) {
        User u = user(r.p("userid"));
        List<Object> l = new ArrayList<>();
        for (Gift g : gifts.values()) {
            if (r.p("type").equals("" + g.type)) {
                l.add(map("giftid", g.giftid, "giftname", g.giftname, "giftimage", abs(g.giftimage),
                        "voice_name", g.voice_name, "sort", g.sort, "price", g.price, "num", ownedCount(u.id, g.giftid)));
            }
        }
        return ok("", l);
    }

    Gift gift(Req r) {
        Gift g = gifts.get(r.p("giftid"));
        check(g != null, "礼物不存在");
        return g;
    }

    int count(Req r) {
        Integer n = toInteger(r.p("giftnum"));
        check(n != null && n > 0, "数量无效");
        return n;
    }

    private Reply sendGift(Req r) {
        User from = user(r.p("userid"));
        User to = user(r.p("takeserid"));
        Gift g = gift(r);
        int n = count(r);
        // Only gifts owned (bought with coins through buyGift) can be given.
        if (ownedCount(from.id, g.giftid) < n) {
            throw new Fail(2, "请购买后再赠送");
        }
        addOwned(from.id, g.giftid, -n);
        addOwned(to.id, g.giftid, n);
        giftLog.add(now() + " " + from.id + " -> " + to.id + " " + n + "x" + g.giftid);
        return ok("赠送成功", map("integral", from.integral));
    }

    private Reply buyGift(Req r) {
        User u = user(r.p("userid"));
        Gift g = gift(r);
        int n = count(r);
        int cost = (int) Math.round(g.price * n);
        check(u.integral >= cost, "权控币不足，请先充值");
        u.integral -= cost;
        addOwned(u.id, g.giftid, n);
        return ok("购买成功", map("num", ownedCount(u.id, g.giftid)));
    }

    // ---- rooms ----

    Room room(String roomid) {
        Integer i = toInteger(roomid);
        Room rm = i == null ? null : rooms.get(i);
        check(rm != null, "房间不存在");
        return rm;
    }

    Room roomOfOwner(int owner) {
        for (Room rm : rooms.values()) {
            if (rm.owner == owner) {
                return rm;
            }
        }
        return null;
    }

    boolean ended(Room rm) {
        Integer minutes = toInteger(rm.stoptime == null ? "" : rm.stoptime);
        return minutes != null && minutes > 0 && System.currentTimeMillis() > rm.created + minutes * 60000L;
    }

    /** Users present in the room; presence lapses after PRESENCE_MS without a call from the user. */
    Set<Integer> present(Room rm) {
        long now = System.currentTimeMillis();
        for (Iterator<Integer> it = rm.present.iterator(); it.hasNext(); ) {
            Integer u = it.next();
            Long t = lastSeen.get(u);
            if (t == null || now - t > PRESENCE_MS) {
                it.remove();
                freeSeat(rm, u);
            }
        }
        return rm.present;
    }

    void freeSeat(Room rm, int user) {
        for (int i = 0; i < SEATS; i++) {
            if (rm.seats[i] == user) {
                rm.seats[i] = 0;
            }
        }
    }

    void leaveRooms(int user) {
        for (Room rm : rooms.values()) {
            rm.present.remove(user);
            freeSeat(rm, user);
        }
    }

    Map<String, Object> roomJson(Room rm) {
        User o = users.get(rm.owner);
        Integer rank = toInteger(o.rank);
        return map("roomid", rm.roomid, "roomname", rm.roomname, "userid", "" + o.id, "status", ended(rm) ? 3 : rm.status,
                "stoptime", rm.stoptime, "addtime", rm.addtime, "username", o.username, "mobile", o.mobile,
                "q_name", o.q_name, "nickname", o.nickname, "sex", "" + o.sex, "age", "" + o.age,
                "headimg", abs(head(o)), "city", rm.city, "rank", rank == null ? 0 : rank, "vip", o.vip,
                "online", "" + present(rm).size(), "enableMic", rm.enableMic, "enableUpTree", rm.enableUpTree,
                "roomNotification", rm.notice);
    }

    /** Seats 0-15 (an empty seat has an empty userid), then the audience not seated. */
    List<Object> roomUsers(Room rm) {
        Set<Integer> here = present(rm);
        List<Object> l = new ArrayList<>();
        Set<Integer> seated = new LinkedHashSet<>();
        for (int s : rm.seats) {
            l.add(s == 0 ? map("userid", "") : userJson(users.get(s), false));
            seated.add(s);
        }
        for (int u : here) {
            if (!seated.contains(u)) {
                l.add(userJson(users.get(u), false));
            }
        }
        return l;
    }

    private Reply roomOf(Req r) {
        Integer owner = toInteger(r.p("userid"));
        Room rm = owner == null ? null : roomOfOwner(owner);
        return ok("", map("userinfo", rm == null ? null : roomJson(rm)));
    }

    private Reply addRoom(Req r) {
        User u = user(r.p("userid"));
        check(roomOfOwner(u.id) == null, "你已经创建过房间了");
        check(!r.p("roomname").isEmpty(), "房间名称不能为空");
        check(r.p("stoptime").isEmpty() || toInteger(r.p("stoptime")) != null, "时长不正确");
        Room rm = new Room();
        rm.roomid = nextRoom++;
        rm.owner = u.id;
        rm.roomname = r.p("roomname");
        rm.city = r.p("city");
        rm.stoptime = r.p("stoptime");
        rm.addtime = now();
        rooms.put(rm.roomid, rm);
        return ok("房间创建成功", roomJson(rm));
    }

    private Reply roomList(Req r) {
        String k = r.p("keywords");
        List<Room> l = new ArrayList<>();
        for (Room rm : rooms.values()) {
            User o = users.get(rm.owner);
            if (!ended(rm) && (k.isEmpty() || rm.roomname.contains(k) || o.nickname.contains(k)
                    || k.equals("" + rm.roomid) || k.equals(o.q_name) || k.equals("" + o.id))) {
                l.add(rm);
            }
        }
        java.util.Collections.sort(l, new java.util.Comparator<Room>() {
            @Override
            public int compare(Room a, Room b) {
                int d = present(b).size() - present(a).size();
                return d != 0 ? d : a.roomid - b.roomid;
            }
        });
        Integer page = toInteger(r.p("page"));
        int from = (page == null ? 0 : page) * PAGE;
        List<Object> out = new ArrayList<>();
        for (int i = from; i < Math.min(l.size(), from + PAGE); i++) {
            out.add(roomJson(l.get(i)));
        }
        return ok("", out);
    }

    private Reply enterRoom(Req r) {
        User u = user(r.p("userid"));
        Room rm = room(r.p("roomid"));
        check(!ended(rm), "该房间已结束直播");
        check(!rm.blacklist.contains(u.id), "你已被房主加入黑名单，无法进入该房间");
        if (u.id != rm.owner && !rm.password.isEmpty() && !rm.password.equals(r.p("password"))) {
            // Error 2 asks the app for the password; a wrong one is an ordinary failure whose message it shows.
            throw r.p("password").isEmpty() ? new Fail(2, "该房间需要密码") : new Fail(1, "房间密码错误");
        }
        if (!rm.present.contains(u.id)) {
            leaveRooms(u.id);
        }
        rm.present.add(u.id);
        return ok("", map("room", roomJson(rm), "users", roomUsers(rm)));
    }

    private Reply setSeat(Req r) {
        User u = user(r.p("userid"));
        Room rm = room(r.p("roomid"));
        Integer seat = toInteger(r.p("seatid"));
        check(seat != null && seat >= -1 && seat < SEATS, "座位不存在");
        check(!rm.blacklist.contains(u.id), "你已被房主加入黑名单");
        if (seat == -1) {
            freeSeat(rm, u.id);
            return ok("已下麦", "");
        }
        check(seat != 0 || u.id == rm.owner, "该座位是房主的位置");
        check(rm.seats[seat] == 0 || rm.seats[seat] == u.id, "该座位已有人");
        if (!rm.present.contains(u.id)) {
            leaveRooms(u.id);
            rm.present.add(u.id);
        }
        freeSeat(rm, u.id);
        rm.seats[seat] = u.id;
        return ok("上麦成功", "");
    }

    Room ownRoom(Req r) {
        User u = user(r.p("userid"));
        Room rm = room(r.p("roomid"));
        check(rm.owner == u.id, "只有房主可以设置房间");
        return rm;
    }

    private Reply setRoomInfo(Req r) {
        Room rm = ownRoom(r);
        Integer mic = toInteger(r.p("enableMic"));
        Integer tree = toInteger(r.p("enableUpTree"));
        check(mic != null && tree != null, "参数不正确");
        rm.enableMic = mic;
        rm.enableUpTree = tree;
        rm.notice = r.p.containsKey("roomNotification") ? r.p.get("roomNotification") : rm.notice;
        return ok("设置成功", roomJson(rm));
    }

    private Reply setRoomPassword(Req r) {
        Room rm = ownRoom(r);
        rm.password = r.p("password");
        return ok(rm.password.isEmpty() ? "已取消房间密码" : "房间密码已设置", "");
    }

    private Reply blacklist(Req r) {
        List<Object> l = new ArrayList<>();
        for (int u : room(r.p("roomid")).blacklist) {
            l.add(userJson(users.get(u), false));
        }
        return ok("", l);
    }

    private Reply blacklistAdd(Req r) {
        User u = user(r.p("userid"));
        Room rm = room(r.p("roomid"));
        check(u.id != rm.owner, "不能把房主加入黑名单");
        check(rm.blacklist.add(u.id), "该用户已在黑名单中");
        rm.present.remove(u.id);
        freeSeat(rm, u.id);
        return ok("已加入黑名单", "");
    }

    private Reply blacklistRemove(Req r) {
        User u = user(r.p("userid"));
        Room rm = room(r.p("roomid"));
        check(r.p("roomuserid").equals("" + rm.owner), "只有房主可以解除黑名单");
        check(rm.blacklist.remove(u.id), "该用户不在黑名单中");
        return ok("已解除黑名单", "");
    }

    // ---- dynamics and images ----

    /** Stores Base64 image data (whitespace and a data: prefix tolerated) and returns its path. */
    String storeImage(String base64, String ext, String prefix) {
        String s = base64.replaceAll("\\s", "");
        if (s.startsWith("data:") && s.contains(",")) {
            s = s.substring(s.indexOf(',') + 1);
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new Fail(1, "图片数据不正确");
        }
        check(bytes.length > 0, "图片数据不正确");
        return storeBytes(bytes, ext, prefix);
    }

    String storeBytes(byte[] bytes, String ext, String prefix) {
        ext = ext.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        String path = "up/" + prefix + (nextImage++) + "." + (ext.isEmpty() ? "jpg" : ext);
        images.put(path, bytes);
        return path;
    }

    private Reply sendImgMsg(Req r) {
        check(!r.p("img").isEmpty(), "图片不能为空");
        return ok("", abs(storeImage(r.p("img"), r.p("type"), "m")));
    }

    private Reply addDynamic(Req r) {
        User u = user(r.p("userid"));
        String[] imgs = r.p("images").isEmpty() ? new String[0] : r.p("images").split("@");
        String[] types = r.p("imgtype").split("@");
        check(!r.p("content").isEmpty() || imgs.length > 0, "不能发表空的动态");
        Dynamic d = new Dynamic();
        d.id = nextDynamic++;
        d.userid = u.id;
        d.content = r.p("content");
        d.addtime = now();
        for (int i = 0; i < imgs.length; i++) {
            d.images.put("" + i, abs(storeImage(imgs[i], i < types.length ? types[i] : "", "d")));
        }
        dynamics.add(d);
        return ok("发布成功", map("id", "" + d.id));
    }

    /** Dynamics of {@code user} only (own = true) or of the user and friends, newest first. */
    List<Dynamic> dynamicsOf(int user, boolean own) {
        List<Dynamic> l = new ArrayList<>();
        for (int i = dynamics.size() - 1; i >= 0; i--) {
            Dynamic d = dynamics.get(i);
            if (d.userid == user || (!own && friendsOf(user).contains(d.userid))) {
                l.add(d);
            }
        }
        return l;
    }

    private Reply feed(Req r) {
        User me = user(r.p("userid"));
        Integer page = toInteger(r.p("page"));
        int from = (page == null ? 0 : page) * PAGE;
        List<Dynamic> all = dynamicsOf(me.id, "1".equals(r.p("type")));
        List<Object> l = new ArrayList<>();
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++) {
            Dynamic d = all.get(i);
            User a = users.get(d.userid);
            l.add(map("id", "" + d.id, "userid", "" + a.id, "addtime", d.addtime, "content", d.content,
                    "headimg", abs(head(a)), "nickname", a.nickname, "images", d.images, "isown", a.id == me.id ? 1 : 0));
        }
        return ok("", l);
    }

    /** The app package that this build makes (aapt's output); it stands in for the published release the version check offers. */
    static final File RELEASE = new File("target/resources.ap_");

    /**
     * A stored image, or for a catalogue/avatar picture that has none, a plain square in a colour of its own;
     * an .apk is the release package.
     */
    Reply image(String path) {
        byte[] b = images.get(path);
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        if (b == null && ext.equals("png")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            b = out.toByteArray();
        }
        if (b == null && ext.equals("apk") && RELEASE.isFile()) {
            try {
                b = java.nio.file.Files.readAllBytes(RELEASE.toPath());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        if (b == null) {
            return Reply.notFound(path);
        }
        String type = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif"
                : ext.equals("apk") ? "application/vnd.android.package-archive" : "image/jpeg";
        return Reply.of(type, b);
    }
}
