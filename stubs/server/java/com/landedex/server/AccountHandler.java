package com.landedex.server;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Stands in for the app's backend: the account area - the user's account (order/grzx.php), SMS
 * codes (duanxin.php), signup, login, password reset and change, the profile and its settings.
 * Passwords follow the app's own rule: 6 to 20 ASCII letters and digits.
 */
public class AccountHandler {
    private static final String PHONE = "^1[034578][0-9]{9}$", PASSWORD = "^[0-9a-zA-Z]{6,20}$";
    private final State state;

    public AccountHandler(State state) {
        this.state = state;
    }

    public void register(ShopServer server) {
        server.route("/order/grzx.php", this::account);
        server.route("/duanxin.php", this::sms);
        server.route("/account/signup.php", this::signup);
        server.route("/account/login.php", this::login);
        server.route("/account/wmima.php", this::reset);
        server.route("/account/mima.php", this::change);
        server.route("/account/yhxx.php", this::profile);
        server.route("/account/settings.php", this::settings);
    }

    /** The user's member balance as text; null for an unknown uid. */
    private Object account(Http.Req req) {
        State.User user = state.user(req.integer("uid", 0));
        return user == null ? null : Http.map("money", Http.money(user.money));
    }

    /** Makes a new six-digit code for the mobile and remembers it; the code goes only to that phone. */
    private Object sms(Http.Req req) {
        String mobile = req.get("mobile");
        if (!mobile.matches(PHONE)) {
            return Http.map("message", "手机号码输入有误");
        }
        int code = ThreadLocalRandom.current().nextInt(100000, 1000000);
        state.smsCodes.put(mobile, code);
        return Http.map("message", "验证码已发送，请注意查收");
    }

    /** A new user; yan must be the code sent to the mobile, which is unused, and the referrer (uid or mobile) known. */
    private Object signup(Http.Req req) {
        String mobile = req.get("mobile"), password = req.get("password"), tuijian = req.get("tuijian");
        State.User referrer = tuijian.isEmpty() ? null : state.byMobile(tuijian);
        if (referrer == null && tuijian.matches("\\d{1,9}")) {
            referrer = state.user(Integer.parseInt(tuijian));
        }
        String refusal = req.get("username").isEmpty() ? "用户名不能为空"
                : !mobile.matches(PHONE) ? "手机号码输入有误"
                : state.byMobile(mobile) != null ? "该手机号已注册"
                : !state.smsCodes.containsKey(mobile) ? "请先获取验证码"
                : !code(req, mobile) ? "验证码错误"
                : !password.matches(PASSWORD) ? "密码输入有误"
                : !password.equals(req.get("password2")) ? "两次密码不一致"
                : !tuijian.isEmpty() && referrer == null ? "推荐人不存在" : null;
        if (refusal != null) {
            return Http.map("jg", refusal);
        }
        State.User user = new State.User();
        user.id = State.nextId(state.users, u -> u.id);
        user.username = req.get("username");
        user.realname = user.username;
        user.mobile = mobile;
        user.password = password;
        user.gender = user.birthday = user.region = "";
        user.tuijian = referrer == null ? 0 : referrer.id;
        state.users.add(user);
        state.smsCodes.remove(mobile);
        return Http.map("jg", "注册成功");
    }

    /** POST email (the mobile, or the user name) and password: the user, or jieguo saying why not. */
    private Object login(Http.Req req) {
        State.User user = state.byMobile(req.get("email"));
        for (State.User u : state.users) {
            user = user == null && u.username.equals(req.get("email")) ? u : user;
        }
        if (user == null) {
            return Http.map("jieguo", "该用户不存在，请先注册");
        }
        if (!user.password.equals(req.get("password"))) {
            return Http.map("jieguo", "密码错误");
        }
        return Http.map("id", String.valueOf(user.id), "username", user.username, "mobile", user.mobile);
    }

    /** A new password for a registered mobile, with yan the code sent to it. */
    private Object reset(Http.Req req) {
        State.User user = state.byMobile(req.get("mobile"));
        String refusal = user == null ? "该手机号未注册"
                : !state.smsCodes.containsKey(user.mobile) ? "请先获取验证码"
                : !code(req, user.mobile) ? "验证码错误" : password(req);
        if (refusal != null) {
            return Http.map("xiu", refusal);
        }
        user.password = req.get("password");
        state.smsCodes.remove(user.mobile);
        return Http.map("xiu", "重设密码成功");
    }

    /** POST oldpassword, password, password2 for uid. */
    private Object change(Http.Req req) {
        State.User user = state.user(req.integer("uid", 0));
        String refusal = user == null ? "请先登录"
                : !user.password.equals(req.get("oldpassword")) ? "原密码错误" : password(req);
        if (refusal != null) {
            return Http.map("xiu", refusal);
        }
        user.password = req.get("password");
        return Http.map("xiu", "修改密码成功");
    }

    /** Whether yan is the code last sent to the mobile. */
    private boolean code(Http.Req req, String mobile) {
        return String.valueOf(state.smsCodes.get(mobile)).equals(req.get("yan"));
    }

    /** Why the new password (password, password2) is refused, or null. */
    private static String password(Http.Req req) {
        return !req.get("password").matches(PASSWORD) ? "密码输入有误"
                : !req.get("password").equals(req.get("password2")) ? "两次密码不一致" : null;
    }

    private Object profile(Http.Req req) {
        State.User u = state.user(req.integer("uid", 0));
        return u == null ? null : Http.map("username", u.username, "gender", u.gender, "birthday", u.birthday,
                "region", u.region, "mobile", u.mobile);
    }

    /** POST username (the nickname), gender, birthday, region: each one sent is stored. */
    private Object settings(Http.Req req) {
        State.User u = state.user(req.integer("uid", 0));
        if (u == null || req.params.containsKey("username") && req.get("username").isEmpty()) {
            return Http.map("xiu", u == null ? "请先登录" : "昵称不能为空");
        }
        u.username = req.params.containsKey("username") ? req.get("username") : u.username;
        u.gender = req.params.containsKey("gender") ? req.get("gender") : u.gender;
        u.birthday = req.params.containsKey("birthday") ? req.get("birthday") : u.birthday;
        u.region = req.params.containsKey("region") ? req.get("region") : u.region;
        return Http.map("xiu", "修改账户信息成功");
    }
}
