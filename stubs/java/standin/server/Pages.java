/*
 * Stand-in for the backend's web pages that the app's WebViews load: the login and registration
 * pages (LoginActivity, host app.example: they end in http://app.example/userinfo<JSON>), the
 * third-party login page (newuser.php?act=authLogin), and the pages WebViewActivity opens
 * (profile, profile editing, albums, read logs, collections, orders, mall, ads, VIP, guild and shop
 * applications, wallet, security, help). Their links use the app's hooks on portal.example.
 * Plain HTML computed from the state in Backend; the WebView sends the userid as a bare cookie.
 */
package standin.server;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import standin.server.Backend.Ad;
import standin.server.Backend.Dynamic;
import standin.server.Backend.Fail;
import standin.server.Backend.Goods;
import standin.server.Backend.Order;
import standin.server.Backend.User;
import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;

/**
 * Renders HTML pages for the app's WebViews from the shared Backend state and carries out the
 * actions those pages submit. handles picks requests by script name, and for newuser.php and
 * adv.php also by act; serve then holds the Backend lock, builds a "script.act" key (for example
 * user.php with act login gives "user.login"), and page routes that key to a renderer. A Fail
 * thrown while rendering becomes a prompt page that shows its message. The current user comes from
 * me, which reads the cookie userid and falls back to the userid parameter. Login and registration
 * results leave as a redirect to the hooks host plus "userinfo" and URL-encoded JSON holding
 * error, msg and data. Payments leave as a redirect to a portal pay hook carrying
 * "ordersn,amount,subject". Handlers change users, orders, views, collections, ads, applications
 * and withdrawals in place while the lock is held.
 */
class Pages {

    static final String PORTAL = "http://portal.example/";
    private final Backend b;

    Pages(Backend b) {
        this.b = b;
    }

    boolean handles(Req r) {
        String script = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (script.equals("newuser.php")) {
            return r.p("act").equals("authLogin") && r.method.equals("GET");
        }
        if (script.equals("adv.php")) {
            return !r.p("act").equals("share_callback");
        }
        return script.matches("(user|userinfo|uservip|apply|catalog|search|pro_search|goods|article_cat|security)\\.php");
    }

    Reply serve(Req r) {
        synchronized (b) {
            String script = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".php", "");
            try {
                return page(script + "." + r.p("act"), r);
            } catch (Fail f) {
                return html("提示", "<p>" + esc(f.getMessage()) + "</p>");
            }
        }
    }

    private Reply page(String key, Req r) {
        switch (key) {
            case "user.":
            case "user.login": return login(r, "");
            case "user.act_login": return loginDone(r, false);
            case "user.register": return register(r, "");
            case "user.send_code": return sendCode(r);
            case "user.act_register": return loginDone(r, true);
            case "newuser.authLogin": return toUserinfo(r, 0, "", b.loginMap(b.authLogin(r)));
            case "user.collection_list": return collections(r);
            case "user.order_list": return orders(r, "");
            case "user.pay_balance": return payBalance(r);
            case "user.account_raply": return wallet(r, "");
            case "user.do_raply": return withdraw(r);
            case "userinfo.info": return profile(r);
            case "userinfo.useredit": return edit(r);
            case "userinfo.show_circle": return dynamics(r, b.user(r.p("user_id")), true);
            case "userinfo.circle": return dynamics(r, me(r), false);
            case "uservip.myFriendReadLogs": return readLogs(r, true);
            case "uservip.myReadLogs": return readLogs(r, false);
            case "uservip.openVipView": return vip(r, "");
            case "uservip.buy_vip": return buyVip(r);
            case "uservip.pay": return payOrder(r, newOrder(me(r), "VIP会员", b.vipPrice));
            case "uservip.gonghui": return apply(r, "gonghui", "工会号申请", "");
            case "apply.": return apply(r, "shop", "商家入驻", "");
            case "apply.submit":
            case "uservip.gonghui_submit": return applySubmit(r);
            case "catalog.": return goodsList("商城", null, false);
            case "search.": return goodsList("搜索：" + r.p("keywords"), r.p("keywords"), false);
            case "pro_search.": return goodsList("促销活动", null, true);
            case "goods.": return goods(r, "");
            case "goods.collect": return collect(r);
            case "goods.buy": return buy(r);
            case "goods.pay": return payOrder(r, order(r));
            case "adv.all_adv_list": return adList(r, false, "");
            case "adv.my_adv_list": return adList(r, true, "");
            case "adv.add_adv": return addAd(r);
            case "security.payment_password_reset": return payPassword(r, "");
            case "security.set_pay_password": return setPayPassword(r);
            case "security.edit_mobile": return editMobile(r, "");
            case "security.edit_mobile_code": return editMobile(r, b.sendCode(r.p("mobile")) != null ? "验证码已发送" : "");
            case "security.set_mobile": return setMobile(r);
            case "article_cat.": return article(r);
            default: return Reply.notFound(r.host + r.path + " act=" + r.p("act"));
        }
    }

    // ---- rendering ----

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Reply html(String title, String body) {
        String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body
                + "</body></html>";
        return Reply.of("text/html; charset=utf-8", s.getBytes(StandInServer.UTF8));
    }

    static String a(String href, String text) {
        return "<a href=\"" + esc(href) + "\">" + esc(text) + "</a> ";
    }

    static String p(String text) {
        return "<p>" + esc(text) + "</p>";
    }

    static String input(String label, String name, String value) {
        return "<p>" + esc(label) + " <input name=\"" + name + "\" value=\"" + esc(value) + "\"></p>";
    }

    /** A GET form to {@code script}?act={@code act} (GET, so the login result arrives as a redirect of a GET navigation). */
    static String form(String script, String act, String fields, String button) {
        return "<form action=\"" + script + "\" method=\"get\"><input type=\"hidden\" name=\"act\" value=\"" + act + "\">"
                + fields + "<button type=\"submit\">" + esc(button) + "</button></form>";
    }

    static String img(String url) {
        return "<img src=\"" + esc(url) + "\" width=\"64\" height=\"64\"> ";
    }

    static String close() {
        return "<p>" + a(PORTAL + "close", "返回") + "</p>";
    }

    User me(Req r) {
        String id = r.cookieUser.isEmpty() ? r.p("userid") : r.cookieUser;
        Integer i = Backend.toInteger(id);
        if (i == null || !b.users.containsKey(i)) {
            throw new Fail(1, "请先登录");
        }
        return b.users.get(i);
    }

    // ---- login and registration (LoginActivity: hooks on app.example) ----

    static String hooks(Req r) {
        return "app.example".equals(r.host) ? "http://app.example/" : PORTAL;
    }

    Reply toUserinfo(Req r, int error, String msg, Object data) {
        String json = Backend.GSON.toJson(Backend.map("error", error, "msg", msg, "data", data));
        return Reply.redirect(hooks(r) + "userinfo" + enc(json));
    }

    private Reply login(Req r, String note) {
        return html("登录", (note.isEmpty() ? "" : p(note))
                + form("user.php", "act_login", input("手机号", "mobile", r.p("mobile"))
                + "<p>密码 <input type=\"password\" name=\"password\"></p>", "登录")
                + "<p>" + a("http://app.example/mobile/user.php?act=register", "快速注册")
                + a("http://app.example/mobile/user.php?act=oath&type=qq", "QQ登录")
                + a("http://app.example/mobile/weixin_login.php", "微信登录") + "</p>");
    }

    private Reply loginDone(Req r, boolean register) {
        try {
            User u = register ? b.register(r) : b.login(r.p("mobile"), r.p("password"));
            return toUserinfo(r, 0, "", b.loginMap(u));
        } catch (Fail f) {
            return register ? register(r, f.getMessage()) : toUserinfo(r, f.code, f.getMessage(), "");
        }
    }

    private Reply register(Req r, String note) {
        return html("快速注册", (note.isEmpty() ? "" : p(note))
                + form("user.php", "send_code", input("手机号", "mobile", r.p("mobile")), "获取验证码")
                + form("user.php", "act_register", input("手机号", "mobile", r.p("mobile")) + input("验证码", "code", "")
                + input("昵称", "nickname", r.p("nickname")) + "<p>密码 <input type=\"password\" name=\"password\"></p>", "注册")
                + "<p>" + a("user.php", "已有账号，去登录") + "</p>");
    }

    private Reply sendCode(Req r) {
        try {
            b.sendCode(r.p("mobile"));
            return register(r, "验证码已发送");
        } catch (Fail f) {
            return register(r, f.getMessage());
        }
    }

    // ---- profile, editing, albums, read logs ----

    private Reply profile(Req r) {
        User u = b.user(r.p("user_id"));
        Integer viewer = Backend.toInteger(r.cookieUser);
        if (viewer != null && viewer != u.id && b.users.containsKey(viewer)) {
            b.views.add(new int[]{viewer, u.id});
        }
        String nick = u.nickname.replace(",", " ");
        return html(u.nickname, img(Backend.abs(b.head(u))) + p("权控号：" + (u.q_name.isEmpty() ? "" + u.id : u.q_name))
                + p((u.sex == 1 ? "男" : u.sex == 2 ? "女" : "保密") + "  " + u.age + "岁  " + u.address)
                + p(u.usersign) + "<p>" + a(PORTAL + "add_friend" + u.id, "加好友")
                + a(PORTAL + "service" + enc(u.id + "," + nick + "," + Backend.abs(b.head(u))), "发消息")
                + a("userinfo.php?act=show_circle&user_id=" + u.id, "相册") + "</p>" + close());
    }

    private Reply edit(Req r) {
        User u = me(r);
        String note = "";
        if (r.method.equals("POST")) {
            u.nickname = r.p("nickname").isEmpty() ? u.nickname : r.p("nickname");
            u.usersign = r.p("usersign");
            u.address = r.p("address");
            Integer sex = Backend.toInteger(r.p("sex"));
            Integer age = Backend.toInteger(r.p("age"));
            u.sex = sex == null ? u.sex : sex;
            u.age = age == null ? u.age : age;
            byte[] head = r.files.get("headimg");
            if (head != null) {
                u.headimg = b.storeBytes(head, "png", "h");
            }
            note = "资料已保存";
        }
        return html("编辑资料", (note.isEmpty() ? "" : p(note)) + img(Backend.abs(b.head(u)))
                + "<form action=\"userinfo.php?act=useredit\" method=\"post\" enctype=\"multipart/form-data\">"
                + "<p>头像 <input type=\"file\" name=\"headimg\" accept=\"image/*\"></p>"
                + input("昵称", "nickname", u.nickname) + input("性别(1男 2女)", "sex", "" + u.sex)
                + input("年龄", "age", "" + u.age) + input("地区", "address", u.address)
                + input("个性签名", "usersign", u.usersign) + "<button type=\"submit\">保存</button></form>" + close());
    }

    private Reply dynamics(Req r, User u, boolean own) {
        Integer viewer = Backend.toInteger(r.cookieUser);
        StringBuilder sb = new StringBuilder();
        if (viewer != null && viewer == u.id) {
            sb.append("<p>").append(a(PORTAL + "add_dynamic", "发布动态")).append("</p>");
        }
        List<Dynamic> l = b.dynamicsOf(u.id, own);
        for (Dynamic d : l) {
            User w = b.users.get(d.userid);
            sb.append("<div>").append(p(w.nickname + "  " + d.addtime)).append(p(d.content));
            for (String url : d.images.values()) {
                sb.append(img(url));
            }
            sb.append("</div>");
        }
        return html(own ? u.nickname + "的相册" : "动态圈", sb + (l.isEmpty() ? p("还没有动态") : "") + close());
    }

    private Reply readLogs(Req r, boolean ofMe) {
        User me = me(r);
        StringBuilder sb = new StringBuilder();
        for (int i = b.views.size() - 1; i >= 0; i--) {
            int[] v = b.views.get(i);
            if (v[ofMe ? 1 : 0] == me.id) {
                User o = b.users.get(v[ofMe ? 0 : 1]);
                sb.append("<p>").append(img(Backend.abs(b.head(o))))
                        .append(a("userinfo.php?act=info&user_id=" + o.id, o.nickname)).append("</p>");
            }
        }
        return html(ofMe ? "谁看过我" : "我看过谁", (sb.length() == 0 ? p("暂无记录") : sb.toString()) + close());
    }

    // ---- mall, collections, orders ----

    private Reply goodsList(String title, String keyword, boolean promo) {
        StringBuilder sb = new StringBuilder();
        for (Goods g : b.goods.values()) {
            if ((keyword == null || g.name.contains(keyword)) && (!promo || g.promo)) {
                sb.append("<p>").append(img(Backend.abs(g.image)))
                        .append(a(b.goodsUrl(g), g.name + "  ¥" + g.price)).append("</p>");
            }
        }
        return html(title, (sb.length() == 0 ? p("没有找到商品") : sb.toString()) + close());
    }

    Goods goodsOf(Req r) {
        Goods g = b.goods.get(r.p("id"));
        Backend.check(g != null, "该宝贝不存在");
        return g;
    }

    private Reply goods(Req r, String note) {
        Goods g = goodsOf(r);
        return html(g.name, (note.isEmpty() ? "" : p(note)) + img(Backend.abs(g.image)) + p("价格：¥" + g.price)
                + "<p>" + a("goods.php?act=collect&id=" + g.id, "收藏") + a("goods.php?act=buy&id=" + g.id, "立即购买")
                + "</p>" + close());
    }

    private Reply collect(Req r) {
        User u = me(r);
        Goods g = goodsOf(r);
        if (!b.collections.containsKey(u.id)) {
            b.collections.put(u.id, new java.util.ArrayList<String>());
        }
        List<String> l = b.collections.get(u.id);
        Backend.check(!l.contains(g.id), "已收藏过该宝贝");
        l.add(g.id);
        return goods(r, "收藏成功");
    }

    private Reply collections(Req r) {
        User u = me(r);
        StringBuilder sb = new StringBuilder();
        List<String> l = b.collections.get(u.id);
        for (String id : l == null ? new java.util.ArrayList<String>() : l) {
            Goods g = b.goods.get(id);
            sb.append("<p>").append(img(Backend.abs(g.image))).append(a(b.goodsUrl(g), g.name)).append("</p>");
        }
        return html("我的收藏", (sb.length() == 0 ? p("还没有收藏") : sb.toString()) + close());
    }

    Order newOrder(User u, String subject, double amount) {
        Order o = new Order();
        o.ordersn = "QK" + System.currentTimeMillis() % 100000000L + (b.nextOrder++);
        o.userid = u.id;
        o.subject = subject.replace(",", " ");
        o.amount = amount;
        o.addtime = Backend.now();
        b.orders.add(o);
        return o;
    }

    Order order(Req r) {
        User u = me(r);
        for (Order o : b.orders) {
            if (o.ordersn.equals(r.p("ordersn")) && o.userid == u.id) {
                return o;
            }
        }
        throw new Fail(1, "订单不存在");
    }

    private Reply buy(Req r) {
        Goods g = goodsOf(r);
        newOrder(me(r), g.name, Double.parseDouble(g.price));
        return orders(r, "订单已生成，请付款");
    }

    /** Hands the order to the app's pay hooks (wx = WeChat Pay, else Alipay). */
    private Reply payOrder(Req r, Order o) {
        String hook = "ali".equals(r.p("way")) ? "useAliPay" : "openPayDialog";
        return Reply.redirect(PORTAL + hook + enc(o.ordersn + "," + Backend.money(o.amount) + "," + o.subject));
    }

    private Reply orders(Req r, String note) {
        User u = me(r);
        StringBuilder sb = new StringBuilder(note.isEmpty() ? "" : p(note));
        for (int i = b.orders.size() - 1; i >= 0; i--) {
            Order o = b.orders.get(i);
            if (o.userid == u.id) {
                sb.append(p(o.ordersn + "  " + o.subject + "  ¥" + Backend.money(o.amount) + "  " + o.status));
                if (o.status.equals("待付款")) {
                    String q = "&ordersn=" + o.ordersn;
                    sb.append("<p>").append(a("user.php?act=pay_balance" + q, "余额支付"))
                            .append(a("goods.php?act=pay&way=wx" + q, "微信支付"))
                            .append(a("goods.php?act=pay&way=ali" + q, "支付宝支付")).append("</p>");
                }
            }
        }
        return html("我的订单", sb + (sb.length() == 0 ? p("还没有订单") : "") + close());
    }

    private Reply payBalance(Req r) {
        Order o = order(r);
        User u = me(r);
        Backend.check(o.status.equals("待付款"), "该订单已支付");
        Backend.check(u.money >= o.amount, "余额不足");
        u.money -= o.amount;
        o.status = "已付款";
        return orders(r, "支付成功");
    }

    // ---- wallet, VIP, applications, ads, security, help ----

    private Reply wallet(Req r, String note) {
        User u = me(r);
        StringBuilder sb = new StringBuilder(note.isEmpty() ? "" : p(note));
        sb.append(p("可提现余额：¥" + Backend.money(u.money)))
                .append(form("user.php", "do_raply", input("提现金额", "amount", "") + input("收款账号", "account", ""), "申请提现"))
                .append("<p>").append(a(PORTAL + "recharge_wallet", "余额充值")).append("</p>");
        for (String w : b.withdrawals) {
            if (w.startsWith(u.id + " ")) {
                sb.append(p(w.substring(w.indexOf(' ') + 1)));
            }
        }
        return html("提现", sb + close());
    }

    private Reply withdraw(Req r) {
        User u = me(r);
        double amount;
        try {
            amount = Double.parseDouble(r.p("amount"));
        } catch (NumberFormatException e) {
            return wallet(r, "金额不正确");
        }
        if (amount <= 0 || amount > u.money || r.p("account").isEmpty()) {
            return wallet(r, amount > u.money ? "余额不足" : "请填写金额和收款账号");
        }
        u.money -= amount;
        b.withdrawals.add(u.id + " " + Backend.now() + " 提现¥" + Backend.money(amount) + " 到 " + r.p("account") + " 审核中");
        return wallet(r, "提现申请已提交");
    }

    private Reply vip(Req r, String note) {
        User u = me(r);
        return html("会员充值", (note.isEmpty() ? "" : p(note)) + p("1".equals(u.vip) ? "你已是VIP会员" : "你还不是VIP会员")
                + p("VIP会员：¥" + b.vipPrice + "，余额：¥" + Backend.money(u.money))
                + "<p>" + a("uservip.php?act=buy_vip", "余额开通") + a("uservip.php?act=pay&way=wx", "微信支付")
                + a("uservip.php?act=pay&way=ali", "支付宝支付") + "</p>" + close());
    }

    private Reply buyVip(Req r) {
        User u = me(r);
        if ("1".equals(u.vip)) {
            return vip(r, "你已是VIP会员");
        }
        if (u.money < b.vipPrice) {
            return vip(r, "余额不足");
        }
        u.money -= b.vipPrice;
        u.vip = "1";
        return vip(r, "开通成功");
    }

    private Reply apply(Req r, String kind, String title, String note) {
        User u = me(r);
        String done = b.applications.get(kind + ":" + u.id);
        String script = kind.equals("shop") ? "apply.php" : "uservip.php";
        String act = kind.equals("shop") ? "submit" : "gonghui_submit";
        return html(title, (note.isEmpty() ? "" : p(note)) + (done != null ? p("已提交：" + done + "（审核中）")
                : form(script, act, "<input type=\"hidden\" name=\"kind\" value=\"" + kind + "\">"
                + input("名称", "name", "") + input("联系电话", "phone", u.mobile), "提交申请")) + close());
    }

    private Reply applySubmit(Req r) {
        User u = me(r);
        String kind = r.p("kind").equals("shop") ? "shop" : "gonghui";
        String title = kind.equals("shop") ? "商家入驻" : "工会号申请";
        if (r.p("name").isEmpty() || r.p("phone").isEmpty()) {
            return apply(r, kind, title, "请填写名称和联系电话");
        }
        b.applications.put(kind + ":" + u.id, r.p("name") + " " + r.p("phone"));
        return apply(r, kind, title, "申请已提交");
    }

    private Reply adList(Req r, boolean mine, String note) {
        User u = mine ? me(r) : null;
        StringBuilder sb = new StringBuilder(note.isEmpty() ? "" : p(note));
        for (Ad ad : b.ads.values()) {
            if (!mine || ad.owner == u.id) {
                String title = ad.name.replace(",", " ");
                sb.append("<p>").append(img(Backend.abs(ad.image))).append(a(ad.url, ad.name))
                        .append(a(PORTAL + "share" + enc(title + "," + title + "," + ad.url + "," + ad.id),
                                "分享" + (ad.reward > 0 ? "得" + ad.reward + "权控币" : ""))).append("</p>");
            }
        }
        if (mine) {
            sb.append(form("adv.php", "add_adv", input("广告名称", "name", "") + input("链接", "url", "http://"), "添加广告"));
        }
        return html(mine ? "广告位设置" : "天天赚现金", sb + close());
    }

    private Reply addAd(Req r) {
        User u = me(r);
        if (r.p("name").isEmpty() || !r.p("url").matches("https?://.+")) {
            return adList(r, true, "请填写广告名称和完整链接");
        }
        Ad ad = new Ad();
        ad.id = "" + (b.nextAd++);
        ad.name = r.p("name");
        ad.url = r.p("url");
        ad.image = "up/ad" + ad.id + ".png";
        ad.owner = u.id;
        b.ads.put(ad.id, ad);
        return adList(r, true, "广告已添加");
    }

    private Reply payPassword(Req r, String note) {
        User u = me(r);
        return html("余额支付密码", (note.isEmpty() ? "" : p(note)) + p(u.payPassword.isEmpty() ? "尚未设置支付密码" : "已设置支付密码")
                + form("security.php", "set_pay_password", "<p>新支付密码(6位数字) <input type=\"password\" name=\"paypwd\"></p>"
                + "<p>登录密码 <input type=\"password\" name=\"password\"></p>", "保存") + close());
    }

    private Reply setPayPassword(Req r) {
        User u = me(r);
        if (!r.p("paypwd").matches("\\d{6}")) {
            return payPassword(r, "支付密码须为6位数字");
        }
        if (!u.password.isEmpty() && !u.password.equals(r.p("password"))) {
            return payPassword(r, "登录密码错误");
        }
        u.payPassword = r.p("paypwd");
        return payPassword(r, "支付密码已设置");
    }

    private Reply editMobile(Req r, String note) {
        User u = me(r);
        return html("修改手机号", (note.isEmpty() ? "" : p(note)) + p("当前手机号：" + u.mobile)
                + form("security.php", "edit_mobile_code", input("新手机号", "mobile", r.p("mobile")), "获取验证码")
                + form("security.php", "set_mobile", input("新手机号", "mobile", r.p("mobile")) + input("验证码", "code", ""), "确认修改")
                + close());
    }

    private Reply setMobile(Req r) {
        User u = me(r);
        try {
            Backend.check(r.p("mobile").matches("\\d{11}"), "手机号码不正确");
            Backend.check(b.findUser(r.p("mobile")) == null, "该手机号已被使用");
            b.useCode(r.p("mobile"), r.p("code"));
        } catch (Fail f) {
            return editMobile(r, f.getMessage());
        }
        u.mobile = r.p("mobile");
        return editMobile(r, "手机号已修改");
    }

    private Reply article(Req r) {
        Map<String, Object> m = null;
        if (b.articles.containsKey(r.p("id"))) {
            m = Backend.GSON.fromJson(b.articles.get(r.p("id")), Map.class);
        }
        Backend.check(m != null, "文章不存在");
        return html(String.valueOf(m.get("title")), p(String.valueOf(m.get("content"))) + close());
    }
}
