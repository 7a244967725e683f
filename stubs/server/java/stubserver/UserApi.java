/*
 * /user/api/*: accounts and sessions (login, visitor and fan logins, verification codes, register,
 * reset and change password, profile), friends and blocks, reports, location, wallet (withdraw,
 * pay orders, transactions); and /version/api/update. User rows: uid, phone, password, name, head,
 * headlarge, big_head, sign, gender, job, identity, role (0 user, 1 fan, 2 visitor), fans, addtime,
 * price (balance); a user's place in a group (seat, stand, interest...) lives in the members rows.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static stubserver.Req.check;
import static stubserver.Req.ok;
import static stubserver.Store.*;

class UserApi {
    /** Password of visitor and fan accounts (the app logs them into the chat server with it). */
    static final String GUEST_PASSWORD = "123456";

    static String call(String m, Req r) {
        Store db = r.db;
        switch (m) {
            case "version/update":
                return ok(o("updateType", 0, "description", "", "downloadUrl", ""));
            case "user/login": {
                JsonObject u = db.one("users", "phone", r.need("phone"));
                check(u != null && s(u, "password").equals(r.get("password")), "wrong phone number or password");
                return loggedIn(r, u, r.get("password"));
            }
            case "user/visitorLogin": {
                JsonObject u = db.one("users", "deviceid", r.need("deviceid"), "role", 2);
                if (u == null) u = create(r, o("name", "visitor" + (db.all("users").size() + 1), "role", 2, "deviceid", r.get("deviceid")));
                return loggedIn(r, u, GUEST_PASSWORD);
            }
            case "user/getUserFans":
                return ok(view(r, owner(r), ""));
            case "user/fansLogin": {
                JsonObject owner = owner(r), code = db.one("sharecodes", "code", r.get("code"));
                JsonObject u = db.one("users", "deviceid", r.need("deviceid"), "fanscode", r.get("code"));
                if (u == null) {
                    u = create(r, o("role", 1, "deviceid", r.get("deviceid"), "fanscode", r.get("code")));
                    canvass(r, code, u, 2);
                }
                u.addProperty("name", r.need("name"));
                u.addProperty("fans", s(owner, "name"));
                setHead(r, u);
                JsonObject g = db.one("groups", "id", s(code, "groupid"));
                if (g != null) GroupApi.join(r, g, u);
                r.login(u, GUEST_PASSWORD);
                JsonObject v = view(r, u, "");
                if (g != null) v.add("group", GroupApi.view(r, g));
                return ok(v);
            }
            case "user/getCode": {
                String phone = r.need("phone");
                boolean exists = db.one("users", "phone", phone) != null;
                check(r.num("type") == 1 ? exists : !exists, exists ? "this phone number is already registered" : "no account with this phone number");
                String code = String.valueOf(100000 + new Random().nextInt(900000));
                db.remove("codes", "phone", phone);
                db.add("codes", o("phone", phone, "code", code));
                return ok(o("code", code));
            }
            case "user/myregist":
            case "user/fansRegist": {
                String phone = r.need("phone"), password = r.need("password");
                code(r, phone);
                check(db.one("users", "phone", phone) == null, "this phone number is already registered");
                // fansRegist (sent with the session) turns the visitor or fan account into a full one
                JsonObject u = m.equals("user/fansRegist") ? r.meOrNull() : null;
                if (u != null && n(u, "role") != 0) {
                    canvass(r, db.one("sharecodes", "code", s(u, "fanscode")), u, 3);
                    u.addProperty("role", 0);
                } else u = create(r, o("role", 0));
                u.addProperty("phone", phone);
                u.addProperty("password", password);
                profile(r, u);
                JsonObject g = db.one("groups", "id", r.get("groupid"));
                if (g != null) GroupApi.join(r, g, u);
                return loggedIn(r, u, password);
            }
            case "user/resetPassword": {
                JsonObject u = db.one("users", "phone", r.need("phone"));
                check(u != null, "no account with this phone number");
                code(r, s(u, "phone"));
                u.addProperty("password", r.need("password"));
                r.account(u, s(u, "password"));
                return ok();
            }
            case "user/completeInfo": {
                JsonObject u = db.one("users", "uid", r.need("uid"));
                check(u != null, "no such user");
                profile(r, u);
                return loggedIn(r, u, s(u, "role").equals("0") ? s(u, "password") : GUEST_PASSWORD);
            }
            case "user/editPassword": {
                JsonObject u = r.me();
                check(s(u, "password").equals(r.get("oldpassword")), "the old password is wrong");
                u.addProperty("password", r.need("newpassword"));
                r.account(u, s(u, "password"));
                return ok(o("password", s(u, "password")));
            }
            case "user/edit":
                profile(r, r.me());
                return ok(view(r, r.me(), ""));
            case "user/detail": {
                JsonObject u = r.p.containsKey("fuid") ? db.one("users", "uid", r.get("fuid")) : r.me();
                check(u != null, "no such user");
                return ok(view(r, u, r.get("groupid")));
            }
            case "user/userDelete": {
                String uid = r.myId();
                for (String t : new String[]{"users", "members", "friends"}) db.remove(t, "uid", uid);
                db.remove("friends", "fuid", uid);
                db.sessions.values().removeIf(uid::equals);
                return ok();
            }
            case "user/lists": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject f : db.where("friends", "uid", r.myId())) out.add(view(r, db.one("users", "uid", s(f, "fuid")), ""));
                return r.page(out);
            }
            case "user/applyAddFriend": {
                JsonObject f = other(r, "fuid");
                check(!friends(db, r.myId(), s(f, "uid")), "you are friends already");
                db.remove("friendasks", "uid", r.myId(), "fuid", s(f, "uid"));
                db.add("friendasks", o("uid", r.myId(), "fuid", s(f, "uid")));
                r.notify(s(f, "uid"), 10001, s(r.me(), "name") + " wants to be your friend", r.me(), null, null);
                return ok();
            }
            case "user/agreeAddFriend":
            case "user/refuseAddFriend": {
                JsonObject f = other(r, "fuid");
                check(db.one("friendasks", "uid", s(f, "uid"), "fuid", r.myId()) != null, "no friend request from this user");
                db.remove("friendasks", "uid", s(f, "uid"), "fuid", r.myId());
                boolean agree = m.equals("user/agreeAddFriend");
                if (agree && !friends(db, r.myId(), s(f, "uid"))) {
                    db.add("friends", o("uid", r.myId(), "fuid", s(f, "uid")));
                    db.add("friends", o("uid", s(f, "uid"), "fuid", r.myId()));
                }
                r.notify(s(f, "uid"), agree ? 10002 : 10003, s(r.me(), "name") + (agree ? " accepted" : " declined") + " your friend request", r.me(), null, null);
                return ok();
            }
            case "user/deleteFriend": {
                JsonObject f = other(r, "fuid");
                check(friends(db, r.myId(), s(f, "uid")), "not your friend");
                db.remove("friends", "uid", r.myId(), "fuid", s(f, "uid"));
                db.remove("friends", "uid", s(f, "uid"), "fuid", r.myId());
                r.notify(s(f, "uid"), 10004, s(r.me(), "name") + " removed you from the friends", r.me(), null, null);
                return ok();
            }
            case "user/block":
                other(r, "fid");
                db.remove("blocks", "uid", r.myId(), "fuid", r.get("fid"));
                if (r.get("type").equals("1")) db.add("blocks", o("uid", r.myId(), "fuid", r.get("fid")));
                return Req.reply(0, r.get("type").equals("1") ? "blocked" : "unblocked", null, null);
            case "user/block_list": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject b : db.where("blocks", "uid", r.myId())) out.add(view(r, db.one("users", "uid", s(b, "fuid")), ""));
                return r.page(out);
            }
            case "user/jubao":
            case "user/feedback":
                db.add(m.substring(5), o("uid", r.myId(), "fuid", r.get("fuid"), "linkid", r.get("linkid"), "type", r.get("type"),
                        "content", r.get("content"), "createtime", now()));
                return ok();
            case "user/updateLocation": {
                JsonObject me = r.me();
                me.addProperty("lat", r.get("lat"));
                me.addProperty("lng", r.get("lng"));
                me.addProperty("loctime", now());
                JsonArray near = new JsonArray();
                for (JsonObject mb : db.where("members", "groupid", r.get("groupid"))) {
                    JsonObject u = db.one("users", "uid", s(mb, "uid"));
                    if (u != null && now() - n(u, "loctime") < 3600 && distance(me, u) < 1000) near.add(o("uid", s(u, "uid")));
                }
                return ok(near);
            }
            case "user/getGroupsetauto": {
                JsonArray near = new JsonArray();
                JsonObject here = o("lat", r.get("lat"), "lng", r.get("lng"));
                for (JsonObject g : db.all("groups")) if (s(g, "lat").length() > 0 && distance(here, g) < 1000) near.add(GroupApi.view(r, g));
                return ok(near);
            }
            case "user/tixian": {
                JsonObject me = r.me();
                double money = r.dbl("money");
                check(money > 0, "please enter an amount");
                check(money <= d(me, "price"), "the amount is more than your balance");
                for (String k : new String[]{"type", "name", "account"}) me.addProperty("tixian_" + k, r.get(k));
                balance(r, me, -money, "withdraw");
                return ok();
            }
            case "user/pay": {
                String no = "T" + db.next(), fee = r.need("payprice");
                db.add("orders", o("out_trade_no", no, "uid", r.myId(), "total_fee", fee, "payment", r.get("payment"), "paid", 0));
                if (r.get("payment").equals("2")) return ok(o("data", "out_trade_no=" + no + "&total_fee=" + fee, "out_trade_no", no, "total_fee", fee));
                // The reply has the shape of a WeChat Pay app payment request ("Sign=WXPay"
                // package, prepay id, nonce, timestamp, sign), but every value is made here. The
                // prepay id is "wx" plus the order number, the nonce is a random hex number, and
                // sign is the fixed word "unsigned". A real request of this kind carries a prepay
                // id issued by the payment service and a signature computed over these fields.
                return ok(o("appid", "stubapp", "partnerid", "stub", "prepayid", "wx" + no, "package", "Sign=WXPay",
                        "noncestr", Long.toHexString(new Random().nextLong()), "timestamp", String.valueOf(now()), "sign", "unsigned",
                        "out_trade_no", no, "total_fee", fee));
            }
            case "user/tradelist": {
                List<JsonObject> rows = db.where("trades", "uid", r.myId());
                java.util.Collections.reverse(rows);
                return r.page(rows);
            }
            default:
                return null;
        }
    }

    /** A new user row with a new uid. */
    private static JsonObject create(Req r, JsonObject u) {
        u.addProperty("uid", String.valueOf(r.db.next()));
        for (String k : new String[]{"phone", "password", "name", "head", "headlarge", "sign", "job", "fans"}) if (!u.has(k)) u.addProperty(k, "");
        if (!u.has("gender")) u.addProperty("gender", 2);
        u.addProperty("identity", 2);
        u.addProperty("price", 0);
        u.addProperty("addtime", now());
        return r.db.add("users", u);
    }

    /** Starts the session and answers with the user. */
    private static String loggedIn(Req r, JsonObject u, String password) {
        r.login(u, password);
        return ok(view(r, u, ""));
    }

    /** The owner of a share code (the fan entrance). */
    private static JsonObject owner(Req r) {
        JsonObject c = r.db.one("sharecodes", "code", r.need("code"));
        check(c != null, "no such invite code");
        return r.db.one("users", "uid", s(c, "uid"));
    }

    /** Records what a share code brought its owner (2 a fan, 3 a member) for the canvass lists. */
    private static void canvass(Req r, JsonObject code, JsonObject u, int type) {
        if (code != null) r.db.add("canvass", o("voteid", s(code, "voteid"), "uid", s(code, "uid"), "fuid", s(u, "uid"), "type", type, "createtime", now()));
    }

    private static void code(Req r, String phone) {
        check(r.db.one("codes", "phone", phone, "code", r.get("code")) != null, "wrong verification code");
        r.db.remove("codes", "phone", phone);
    }

    /** Profile fields as the app sends them (name, gender, sign, job and the "picture" file). */
    private static void profile(Req r, JsonObject u) {
        for (String k : new String[]{"name", "sign", "job"}) if (r.p.containsKey(k)) u.addProperty(k, r.get(k));
        if (r.get("gender").matches("[012]")) u.addProperty("gender", r.num("gender"));
        setHead(r, u);
    }

    private static void setHead(Req r, JsonObject u) {
        String head = r.file("picture");
        if (head.isEmpty()) return;
        for (String k : new String[]{"head", "headlarge", "big_head"}) u.addProperty(k, head);
    }

    private static JsonObject other(Req r, String key) {
        JsonObject u = r.db.one("users", "uid", r.need(key));
        check(u != null, "no such user");
        return u;
    }

    static boolean friends(Store db, String a, String b) {
        return db.one("friends", "uid", a, "fuid", b) != null;
    }

    /** Changes the balance, records the transaction and sends the balance notice (10055). */
    static void balance(Req r, JsonObject u, double change, String what) {
        double now = Math.round((d(u, "price") + change) * 100) / 100.0;
        u.addProperty("price", now);
        r.db.add("trades", o("uid", s(u, "uid"), "content", what, "createtime", String.valueOf(now()),
                "type", change < 0 ? "-" : "+", "money", String.format("%.2f", Math.abs(change))));
        r.notify(s(u, "uid"), 10055, String.valueOf(now), null, null, null);
    }

    /** The user as the app reads it, seen by the session user, with the user's place in group gid. */
    static JsonObject view(Req r, JsonObject u, String gid) {
        if (u == null) return o("uid", "", "name", "", "head", "");
        JsonObject v = copy(u, "id", "password", "deviceid", "fanscode", "lat", "lng", "loctime");
        JsonObject me = r.meOrNull();
        v.addProperty("isfriend", me != null && friends(r.db, s(me, "uid"), s(u, "uid")) ? 1 : 0);
        if (me != u) for (String k : new String[]{"phone", "price", "tixian_type", "tixian_name", "tixian_account"}) v.remove(k);
        JsonObject mb = r.db.one("members", "groupid", gid, "uid", s(u, "uid"));
        if (mb != null) {
            for (String k : mb.keySet()) if (!k.equals("id") && !k.equals("groupid")) v.add(k, mb.get(k));
            v.addProperty("currentgroup", s(r.db.one("groups", "id", gid), "name"));
        }
        return v;
    }

    /** Metres between two rows holding lat and lng. */
    static double distance(JsonObject a, JsonObject b) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(s(a, "lat"))), la2 = Math.toRadians(Double.parseDouble(s(b, "lat")));
            double dl = Math.toRadians(Double.parseDouble(s(b, "lng")) - Double.parseDouble(s(a, "lng")));
            return 6371000 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dl)));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }
}
