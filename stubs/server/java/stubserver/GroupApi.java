/*
 * /group/api/* for groups and their members: lists and search, entering, joining (apply, invite,
 * personal-group applications) and leaving, the admin's work (applications, settings, kicking),
 * member lists, interest labels, seat and stand numbers. Rows: groups (id, name, logosmall,
 * logolarge, description, uid = admin, university, property_id, property_name, lat, lng, addr,
 * is_university, listorder, extend{...}), properties (id, name), members (groupid, uid, ismanger,
 * type = speaker side, seat, classtime, isshow, stand, stand_time, standshow, interest, interestids),
 * applies (kind group|single|voter, groupid, uid, content, status 0 open/1 agreed/2 refused, extend),
 * invites (groupid, uid, fromuid, content), enters (groupid, uid, count, time), interests.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static stubserver.Req.check;
import static stubserver.Req.ok;
import static stubserver.Store.*;

/**
 * Handles group request names against the in-memory Store and returns null for any name it does
 * not know. group() resolves "groupid", and admin() also requires the session user's member row to
 * have ismanger 1; most cases start from one of them. view() builds each group that lists return:
 * the row without listorder, plus the member count, isjoin, role, getmsg and the newest vote
 * written into extend. apply() first drops the user's open application of the same kind, so each
 * user has at most one per kind, and then notifies the admin. decide() sets status to 1 or 2. For
 * a group application an agreement calls join(), which skips existing members. For a
 * personal-group application it copies the group into a new one owned by the applicant. Interest
 * options get ids from db.next() inside the interests rows, and members keep the chosen ids and
 * names in interestids and interest.
 */
class GroupApi {
    static String call(String m, Req r) {
        Store db = r.db;
        switch (m) {
            case "group/grouplist": {
                List<JsonObject> gs = new ArrayList<>(db.all("groups"));
                int order = r.num("listorder");
                String me = s(r.meOrNull(), "uid");
                if (order == 1) gs.sort(Comparator.comparingInt(g -> -db.where("members", "groupid", s(g, "id")).size()));
                if (order == 2) gs.sort(Comparator.comparingLong(g -> -lastMessage(db, s(g, "id"))));
                if (order == 3) gs.sort(Comparator.comparingLong(g -> -n(db.one("enters", "groupid", s(g, "id"), "uid", me), "count")));
                JsonObject data = o("list", views(r, gs));
                List<JsonObject> bs = db.where("bulletins", "groupid", "");
                if (!bs.isEmpty()) data.add("bulletin", BulletinApi.view(r, bs.get(bs.size() - 1)));
                return ok(data);
            }
            case "group/search":
                return search(r);
            case "group/groupone": {
                // read with Gson by entity/Group's field names, so the values its JSON parser takes
                // from "extend" and the top level go out under those names too
                JsonObject v = view(r, group(r)), e = v.getAsJsonObject("extend");
                for (String[] k : new String[][]{{"ordercourse", "ordercourse"}, {"website", "website"}, {"welcomeLetter", "welcome"}})
                    v.addProperty(k[0], s(e, k[1]));
                for (String[] k : new String[][]{{"endTime", "endtime"}, {"isPublic", "ispublic"}, {"isSeat", "isseat"}, {"isstand", "isstand"}})
                    v.addProperty(k[0], n(e, k[1]));
                v.addProperty("mUniversityName", s(v, "university"));
                v.addProperty("propertyId", n(v, "property_id"));
                v.addProperty("propertyName", s(v, "property_name"));
                return ok(json(Arrays.asList(v)));
            }
            case "group/detail":
                return ok(view(r, group(r)));
            case "group/enterGroup":
            case "group/tmpGroupUser": {
                JsonObject g = group(r), e = db.one("enters", "groupid", s(g, "id"), "uid", r.myId());
                if (e == null) e = db.add("enters", o("groupid", s(g, "id"), "uid", r.myId(), "count", 0));
                if (m.equals("group/enterGroup")) e.addProperty("count", n(e, "count") + 1);
                e.addProperty("time", now());
                return ok();
            }
            case "group/apply":
            case "group/applySingleGroup": {
                JsonObject g = group(r), me = r.me();
                boolean single = m.equals("group/applySingleGroup");
                if (!single) {
                    check(member(db, g, s(me, "uid")) == null, "you are a member already");
                    if (s(g.getAsJsonObject("extend"), "ispublic").equals("1")) {
                        join(r, g, me);
                        return ok();
                    }
                }
                String content = r.get("content"), pic = r.file("picture");
                apply(r, g, single ? "single" : "group", pic.isEmpty() ? content : content + "," + pic, new JsonObject());
                return ok();
            }
            case "group/applyList":
            case "group/voteApplyList":
            case "group/singleGroupList": {
                JsonObject g = admin(r);
                String kind = m.equals("group/applyList") ? "group" : m.equals("group/voteApplyList") ? "voter" : "single";
                JsonArray out = new JsonArray();
                for (JsonObject a : db.where("applies", "groupid", s(g, "id"), "kind", kind, "status", 0)) {
                    JsonObject v = copy(a, "kind", "groupid");
                    v.add("user", UserApi.view(r, db.one("users", "uid", s(a, "uid")), s(g, "id")));
                    out.add(v);
                }
                return ok(out);
            }
            case "group/agreeApply":
            case "group/disagreeApply":
            case "group/agreeSingle":
            case "group/disagreeSingle":
                decide(r, admin(r), m.contains("Single") ? "single" : "group", r.need("fuid"), m.contains("/agree"));
                return ok();
            case "group/agreeApplys":
            case "group/disagreeApplys": {
                JsonObject g = admin(r);
                for (String uid : r.need("fuid").split(",")) {
                    for (JsonObject a : db.where("applies", "groupid", s(g, "id"), "uid", uid.trim(), "status", 0)) {
                        if (s(a, "kind").equals("voter")) VoteApi.decideVoter(r, a, m.contains("/agree"));
                        else decide(r, g, s(a, "kind"), uid.trim(), m.contains("/agree"));
                    }
                }
                return ok();
            }
            case "group/invite": {
                JsonObject g = group(r), me = r.me();
                check(member(db, g, s(me, "uid")) != null, "only members can invite");
                List<String> uids = new ArrayList<>();
                for (String id : r.need("fuid").split(",")) {
                    if (r.get("action").equals("1")) for (JsonObject mb : db.where("members", "groupid", id.trim())) uids.add(s(mb, "uid"));
                    else uids.add(id.trim());
                }
                for (String uid : uids) {
                    if (db.one("users", "uid", uid) == null || member(db, g, uid) != null) continue;
                    db.remove("invites", "groupid", s(g, "id"), "uid", uid);
                    db.add("invites", o("groupid", s(g, "id"), "uid", uid, "fromuid", s(me, "uid"), "content", r.get("content"), "createtime", now()));
                    r.notify(uid, 205, s(me, "name") + " invites you to join " + s(g, "name") + ": " + r.get("content"), me, g, null);
                }
                return ok();
            }
            case "group/agreeInvite":
            case "group/disagreeInvite": {
                JsonObject g = group(r), me = r.me(), inv = db.one("invites", "groupid", s(g, "id"), "uid", s(me, "uid"));
                check(inv != null, "no invitation to this group");
                db.remove("invites", "groupid", s(g, "id"), "uid", s(me, "uid"));
                boolean agree = m.equals("group/agreeInvite");
                if (agree) join(r, g, me);
                r.notify(s(inv, "fromuid"), agree ? 206 : 207, s(me, "name") + (agree ? " joined " : " declined to join ") + s(g, "name"), me, g, null);
                return ok();
            }
            case "group/inviteUserList": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject i : db.where("invites", "groupid", s(group(r), "id"))) out.add(UserApi.view(r, db.one("users", "uid", s(i, "uid")), ""));
                return r.page(out);
            }
            case "group/quit": {
                JsonObject g = group(r);
                check(member(db, g, r.myId()) != null, "you are not a member");
                check(!s(g, "uid").equals(r.myId()), "the group's admin cannot leave it");
                db.remove("members", "groupid", s(g, "id"), "uid", r.myId());
                return ok();
            }
            case "group/remove": {
                JsonObject g = admin(r), u = db.one("users", "uid", r.need("fuid"));
                check(u != null && member(db, g, s(u, "uid")) != null && !s(g, "uid").equals(s(u, "uid")), "cannot remove this member");
                db.remove("members", "groupid", s(g, "id"), "uid", s(u, "uid"));
                r.notify(s(u, "uid"), 208, "you were removed from " + s(g, "name"), r.me(), g, null);
                return ok();
            }
            case "group/groupUserList":
            case "group/groupUserSettingList": {
                JsonObject g = group(r);
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject mb : db.where("members", "groupid", s(g, "id"))) out.add(UserApi.view(r, db.one("users", "uid", s(mb, "uid")), s(g, "id")));
                out.sort(Comparator.comparingLong(u -> -n(u, "ismanger")));
                return r.page(out);
            }
            case "group/groupOnlineUserList": {
                JsonObject g = group(r);
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject e : db.where("enters", "groupid", s(g, "id"))) {
                    JsonObject u = db.one("users", "uid", s(e, "uid"));
                    if (u != null && now() - n(e, "time") < 1800) out.add(UserApi.view(r, u, s(g, "id")));
                }
                return r.page(out);
            }
            case "group/fansUserList": {
                JsonObject g = group(r);
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject c : db.where("sharecodes", "uid", r.myId(), "groupid", s(g, "id")))
                    for (JsonObject u : db.where("users", "fanscode", s(c, "code"))) out.add(UserApi.view(r, u, s(g, "id")));
                return r.page(out);
            }
            case "group/setting": {
                JsonObject ext = admin(r).getAsJsonObject("extend");
                for (String k : new String[]{"ispublic", "welcome", "endtime", "isseat", "isstand", "ordercourse"}) if (r.p.containsKey(k)) ext.addProperty(k, r.get(k));
                return ok();
            }
            case "group/handleNumber": {
                JsonObject g = admin(r);
                return ok(o("group", db.where("applies", "groupid", s(g, "id"), "kind", "group", "status", 0).size(),
                        "single", db.where("applies", "groupid", s(g, "id"), "kind", "single", "status", 0).size(),
                        "voter", db.where("applies", "groupid", s(g, "id"), "kind", "voter", "status", 0).size(),
                        "faceshow", db.where("gallery", "groupid", s(g, "id"), "status", 0).size()));
            }
            // interest labels: interests rows (groupid, name, option[{id, name}])
            case "group/interest":
                return ok(json(db.where("interests", "groupid", s(group(r), "id"))));
            case "group/setInterest": {
                JsonObject g = admin(r);
                for (JsonElement e : com.google.gson.JsonParser.parseString(r.need("interest")).getAsJsonArray()) {
                    JsonObject in = e.getAsJsonObject();
                    JsonArray opts = new JsonArray();
                    for (JsonElement name : in.getAsJsonArray("option")) opts.add(o("id", db.next(), "name", name.getAsString()));
                    db.add("interests", o("groupid", s(g, "id"), "name", s(in, "name"), "option", opts));
                }
                return ok();
            }
            case "group/addInterest":
                interest(r).getAsJsonArray("option").add(o("id", db.next(), "name", r.need("name")));
                return ok();
            // interestid names a label or one of its options
            case "group/editInterest": {
                JsonObject op = option(db, admin(r), r.get("interestid"));
                (op != null ? op : interest(r)).addProperty("name", r.need("name"));
                return ok();
            }
            case "group/deleteInterest": {
                JsonObject op = option(db, admin(r), r.get("interestid"));
                if (op == null) db.all("interests").remove(interest(r));
                else for (JsonObject in : db.where("interests", "groupid", r.get("groupid"))) in.getAsJsonArray("option").remove(op);
                return ok();
            }
            case "group/userEditInterest": {
                JsonObject g = group(r);
                List<String> mine = Arrays.asList(s(member(db, g, r.myId()), "interestids").split(","));
                JsonArray out = new JsonArray();
                for (JsonObject in : db.where("interests", "groupid", s(g, "id"))) {
                    JsonObject c = in.deepCopy();
                    for (JsonElement op : c.getAsJsonArray("option")) op.getAsJsonObject().addProperty("checked", mine.contains(s(op.getAsJsonObject(), "id")) ? 1 : 0);
                    out.add(c);
                }
                return ok(out);
            }
            case "group/userSubmitEditInterest": {
                JsonObject g = group(r), mb = member(db, g, r.myId());
                check(mb != null, "join the group first");
                List<String> names = new ArrayList<>();
                for (String id : r.get("interest").split(",")) if (option(db, g, id) != null) names.add(s(option(db, g, id), "name"));
                mb.addProperty("interestids", r.get("interest"));
                mb.addProperty("interest", String.join(",", names));
                return ok();
            }
            case "group/userInterest": {
                JsonObject g = group(r);
                JsonArray mine = new JsonArray(), same = new JsonArray();
                for (String id : s(member(db, g, r.myId()), "interestids").split(",")) {
                    JsonObject op = option(db, g, id);
                    if (op == null) continue;
                    mine.add(op);
                    List<JsonObject> users = sameLabel(r, g, id);
                    same.add(o("title", s(op, "name"), "list", users.subList(0, Math.min(5, users.size())), "type", id));
                }
                return ok(o("interest", mine, "samelabel", same));
            }
            case "group/interestAndmore":
                return r.page(sameLabel(r, group(r), r.get("type")));
            // seat and stand numbers of the session user in a group
            case "group/seat":
            case "group/stand": {
                JsonObject g = group(r), mb = member(db, g, r.myId());
                check(mb != null, "join the group first");
                boolean seat = m.equals("group/seat");
                mb.addProperty(seat ? "seat" : "stand", r.get(seat ? "seat" : "stand"));
                mb.addProperty(seat ? "classtime" : "stand_time", r.num("classtime"));
                mb.addProperty(seat ? "isshow" : "standshow", r.num("isshow"));
                for (JsonObject other : db.where("members", "groupid", s(g, "id")))
                    r.notify(s(other, "uid"), 10056, seat ? "1" : "2", r.me(), g, null);
                return ok();
            }
            case "group/userSeat":
            case "group/userStand": {
                JsonObject g = group(r), mb = member(db, g, r.myId());
                boolean seat = m.equals("group/userSeat");
                if (mb == null || s(mb, seat ? "seat" : "stand").isEmpty()) return ok(new JsonObject());
                return ok(o("id", s(mb, "id"), "groupid", s(g, "id"), "uid", r.myId(), seat ? "seat" : "stand", s(mb, seat ? "seat" : "stand"),
                        "classtime", n(mb, seat ? "classtime" : "stand_time"), "isshow", n(mb, seat ? "isshow" : "standshow")));
            }
            default:
                return null;
        }
    }

    /** search: type 0 properties with their groups, 1 groups, 2 users, 3 interest, 4 seat, 5 stand. */
    private static String search(Req r) {
        Store db = r.db;
        String q = r.get("search").toLowerCase();
        int type = r.num("type");
        if (type == 0) {
            JsonArray out = new JsonArray();
            for (JsonObject p : db.all("properties")) {
                List<JsonObject> gs = db.where("groups", "property_id", s(p, "id"));
                if (s(p, "name").toLowerCase().contains(q)) out.add(o("id", s(p, "id"), "name", s(p, "name"), "list", views(r, gs)));
            }
            return ok(out);
        }
        List<JsonObject> out = new ArrayList<>();
        if (type == 1) {
            for (JsonObject g : db.all("groups")) {
                boolean hit = r.p.containsKey("property_id") ? s(g, "property_id").equals(r.get("property_id")) : s(g, "name").toLowerCase().contains(q);
                if (hit) out.add(view(r, g));
            }
            return r.page(out);
        }
        if (type == 2) {
            for (JsonObject u : db.all("users"))
                if (!q.isEmpty() && (s(u, "name").toLowerCase().contains(q) || s(u, "phone").equals(q) || s(u, "uid").equals(q))) out.add(UserApi.view(r, u, ""));
            return r.page(out);
        }
        // seats and stands only when shown (1); without a groupid the members of every group
        String key = type == 3 ? "interest" : type == 4 ? "seat" : "stand", show = type == 4 ? "isshow" : "standshow";
        for (JsonObject mb : r.get("groupid").isEmpty() ? db.all("members") : db.where("members", "groupid", r.get("groupid"))) {
            if (s(mb, key).toLowerCase().contains(q) && !s(mb, key).isEmpty() && (type == 3 || n(mb, show) == 1))
                out.add(UserApi.view(r, db.one("users", "uid", s(mb, "uid")), s(mb, "groupid")));
        }
        return r.page(out);
    }

    /** The group named by "groupid". */
    static JsonObject group(Req r) {
        JsonObject g = r.db.one("groups", "id", r.need("groupid"));
        check(g != null, "no such group");
        return g;
    }

    /** The group named by "groupid", when the session user is its admin. */
    static JsonObject admin(Req r) {
        JsonObject g = group(r), mb = member(r.db, g, r.myId());
        check(mb != null && n(mb, "ismanger") == 1, "only the group's admin can do this");
        return g;
    }

    static JsonObject member(Store db, JsonObject g, String uid) {
        return db.one("members", "groupid", s(g, "id"), "uid", uid);
    }

    /** Makes u a member and tells u (203). */
    static void join(Req r, JsonObject g, JsonObject u) {
        if (member(r.db, g, s(u, "uid")) != null) return;
        r.db.add("members", o("groupid", s(g, "id"), "uid", s(u, "uid"), "ismanger", 0, "type", 0, "jointime", now()));
        r.notify(s(u, "uid"), 203, "you joined " + s(g, "name"), null, g, null);
    }

    /** An open application to the group's admin, who is told to refresh the counts (10052). */
    static void apply(Req r, JsonObject g, String kind, String content, JsonObject extend) {
        r.db.remove("applies", "groupid", s(g, "id"), "uid", r.myId(), "kind", kind, "status", 0);
        r.db.add("applies", o("kind", kind, "groupid", s(g, "id"), "uid", r.myId(), "toUid", s(g, "uid"), "type", kind.equals("voter") ? 2 : kind.equals("single") ? 3 : 1,
                "content", content, "createtime", now(), "status", 0, "extend", extend));
        r.notify(s(g, "uid"), 10052, s(r.me(), "name") + " sent an application", r.me(), g, null);
    }

    /** Agrees to or refuses the open group or personal-group application of uid. */
    private static void decide(Req r, JsonObject g, String kind, String uid, boolean agree) {
        JsonObject a = r.db.one("applies", "groupid", s(g, "id"), "uid", uid, "kind", kind, "status", 0);
        check(a != null, "no open application from this user");
        a.addProperty("status", agree ? 1 : 2);
        JsonObject u = r.db.one("users", "uid", uid), me = r.me();
        String note = r.get("content").isEmpty() ? r.get("reason") : r.get("content");
        if (kind.equals("group")) {
            if (agree) join(r, g, u);
            else r.notify(uid, 204, "your application to join " + s(g, "name") + " was refused " + note, me, g, null);
        } else {
            JsonObject own = g;
            if (agree) {
                own = r.db.add("groups", copy(g, "id"));
                own.addProperty("name", s(u, "name") + " (" + s(g, "name") + ")");
                own.addProperty("uid", uid);
                r.db.add("members", o("groupid", s(own, "id"), "uid", uid, "ismanger", 1, "type", 0, "jointime", now()));
            }
            r.notify(uid, agree ? 10022 : 10023, (agree ? "your personal group was created " : "your personal group application was refused ") + note, me, own, null);
        }
    }

    private static JsonObject interest(Req r) {
        JsonObject g = admin(r);
        for (JsonObject in : r.db.where("interests", "groupid", s(g, "id")))
            if (s(in, "id").equals(r.get("interestid"))) return in;
        throw new Req.Fail(1, "no such label");
    }

    private static JsonObject option(Store db, JsonObject g, String id) {
        for (JsonObject in : db.where("interests", "groupid", s(g, "id")))
            for (JsonElement op : in.getAsJsonArray("option")) if (s(op.getAsJsonObject(), "id").equals(id)) return op.getAsJsonObject();
        return null;
    }

    /** Other members who chose the interest option id. */
    private static List<JsonObject> sameLabel(Req r, JsonObject g, String id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject mb : r.db.where("members", "groupid", s(g, "id")))
            if (!s(mb, "uid").equals(r.myId()) && Arrays.asList(s(mb, "interestids").split(",")).contains(id))
                out.add(UserApi.view(r, r.db.one("users", "uid", s(mb, "uid")), s(g, "id")));
        return out;
    }

    private static long lastMessage(Store db, String gid) {
        List<JsonObject> ms = db.where("messages", "toid", gid, "typechat", 200);
        return ms.isEmpty() ? 0 : n(ms.get(ms.size() - 1), "time");
    }

    private static JsonArray views(Req r, List<JsonObject> gs) {
        JsonArray a = new JsonArray();
        for (JsonObject g : gs) a.add(view(r, g));
        return a;
    }

    /** The group as the app reads it (TCGroup + Group keys), seen by the session user. */
    static JsonObject view(Req r, JsonObject g) {
        JsonObject v = copy(g, "listorder"), me = r.meOrNull();
        JsonObject mb = me == null ? null : member(r.db, g, s(me, "uid"));
        v.addProperty("count", r.db.where("members", "groupid", s(g, "id")).size());
        v.addProperty("isjoin", mb == null ? 0 : 1);
        v.addProperty("role", mb != null && n(mb, "ismanger") == 1 ? 1 : 0);
        v.addProperty("getmsg", 1);
        JsonObject vote = VoteApi.newest(r.db, s(g, "id"));
        if (vote != null) v.getAsJsonObject("extend").addProperty("vote", VoteApi.item(r, vote).toString());
        return v;
    }
}
