/*
 * Two-sided votes of a group (/group/api/vote*, publisVote, speakers, canvassing). A member picks
 * side 1 (groupa) or 2 (groupb); speakers are members whose members.type is a side (set by the
 * admin, by an approved application or an accepted invitation): they may write in the vote chat,
 * hold votes and give them away, and keep their side. Others vote once for someone on their side
 * and may switch sides up to three times. A side's total is the votes its people hold; every
 * change is pushed to the group as notice 10010. Rows: votes (id, groupid, uid, title, content,
 * picture, picturelarge, video, welcome, groupa, groupb, endtime, createtime), choices (voteid,
 * uid, side, voted, votecount, pianbian), votelog (voteid, kind vote|give, uid, fuid, count),
 * sharecodes (code, uid, voteid, groupid), canvass (voteid, uid = canvasser, fuid, type 2 fan,
 * 3 member, 4 support), shares (groupid, voteid, messageid, uid, fuid).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubserver.Req.check;
import static stubserver.Req.ok;
import static stubserver.Store.*;

class VoteApi {
    static String call(String m, Req r) {
        Store db = r.db;
        switch (m) {
            case "group/voteNewest": {
                JsonObject v = newest(db, s(GroupApi.group(r), "id"));
                return ok(v == null ? new JsonObject() : item(r, v));
            }
            case "group/voteDetail": {
                JsonObject v = vote(r), out = item(r, v);
                List<JsonObject> cs = db.where("choices", "voteid", s(v, "id"));
                cs.sort(Comparator.comparingLong(c -> -n(c, "votecount")));
                out.add("lingxiu", ranking(r, cs, "votecount"));
                List<JsonObject> canvassers = new ArrayList<>();
                for (JsonObject c : cs) canvassers.add(o("uid", s(c, "uid"), "count", db.where("canvass", "voteid", s(v, "id"), "uid", s(c, "uid")).size()));
                canvassers.sort(Comparator.comparingLong(c -> -n(c, "count")));
                out.add("quanzhong", ranking(r, canvassers, "count"));
                JsonArray lapiao = new JsonArray();
                for (JsonObject msg : db.where("messages", "toid", s(v, "groupid"))) {
                    List<JsonObject> sh = db.where("shares", "voteid", s(v, "id"), "messageid", s(msg, "id"));
                    if (!sh.isEmpty()) lapiao.add(o("messageid", s(msg, "id"), "nums", sh.size(), "content", s(msg, "content"), "userlist", ranking(r, sh, "")));
                }
                out.add("lapiaolist", lapiao);
                return ok(out);
            }
            case "group/setVoteEndtime": {
                JsonObject v = vote(r);
                check(s(v, "uid").equals(r.myId()) || isAdmin(r, v), "only the vote's creator can change it");
                v.addProperty("endtime", Long.parseLong(r.need("endtime")));
                return ok();
            }
            case "group/voteChoose": {
                JsonObject v = open(r), c = choice(db, v, r.myId());
                int side = speakerSide(r, v) != 0 ? speakerSide(r, v) : r.num("type");
                check(side == 1 || side == 2, "choose a side");
                if (c == null) db.add("choices", o("voteid", s(v, "id"), "uid", r.myId(), "side", side, "voted", 0, "votecount", 0, "pianbian", 0));
                else check(n(c, "side") == side, "you are on the other side already");
                totals(r, v);
                return ok();
            }
            case "group/vote": {
                JsonObject v = open(r), me = mine(r, v), to = choice(db, v, r.need("fuid"));
                check(n(me, "voted") == 0, "you have voted already");
                check(to != null && n(to, "side") == n(me, "side") && !s(to, "uid").equals(r.myId()), "you can only vote for someone else on your side");
                me.addProperty("voted", 1);
                to.addProperty("votecount", n(to, "votecount") + 1);
                db.add("votelog", o("voteid", s(v, "id"), "kind", "vote", "uid", r.myId(), "fuid", s(to, "uid"), "count", 1, "createtime", now()));
                totals(r, v);
                return ok();
            }
            case "group/giveVoter": {
                JsonObject v = open(r), me = mine(r, v), to = choice(db, v, r.need("fuid"));
                long count = r.num("count");
                check(speakerSide(r, v) != 0, "only speakers can give votes");
                check(count > 0 && count <= n(me, "votecount"), "you do not hold that many votes");
                check(to != null && n(to, "side") == n(me, "side") && !s(to, "uid").equals(r.myId()), "you can only give votes to someone else on your side");
                me.addProperty("votecount", n(me, "votecount") - count);
                to.addProperty("votecount", n(to, "votecount") + count);
                db.add("votelog", o("voteid", s(v, "id"), "kind", "give", "uid", r.myId(), "fuid", s(to, "uid"), "count", count, "createtime", now()));
                totals(r, v);
                return ok();
            }
            case "group/pianbian": {
                JsonObject v = open(r), me = mine(r, v);
                check(speakerSide(r, v) == 0, "speakers cannot change sides");
                check(n(me, "pianbian") < 3, "you cannot change sides again");
                me.addProperty("side", 3 - n(me, "side"));
                me.addProperty("pianbian", n(me, "pianbian") + 1);
                totals(r, v);
                return ok();
            }
            case "group/voteUserList": {
                JsonObject v = vote(r);
                return r.page(records(r, db.where("votelog", "voteid", s(v, "id"), "kind", "vote", "fuid", r.get("fuid")), true));
            }
            case "group/userVoteList": {
                JsonObject v = vote(r);
                int type = r.num("type");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject l : db.where("votelog", "voteid", s(v, "id"))) {
                    boolean give = s(l, "kind").equals("give");
                    if (type == 0 ? !give && s(l, "uid").equals(r.myId()) : type == 1 ? give && (s(l, "uid").equals(r.myId()) || s(l, "fuid").equals(r.myId()))
                            : !give && s(l, "fuid").equals(r.myId())) rows.add(l);
                }
                return r.page(records(r, rows, type != 0));
            }
            case "group/lapiaoDetail": {
                JsonObject v = vote(r);
                boolean mine = r.num("type") == 0;
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject c : db.where("canvass", "voteid", s(v, "id")))
                    if (s(c, mine ? "uid" : "fuid").equals(r.myId())) rows.add(o("voteid", s(v, "id"), "fuid", s(c, "fuid"), "count", 1, "type", n(c, "type"), "createtime", n(c, "createtime"),
                            "user", UserApi.view(r, db.one("users", "uid", s(c, mine ? "fuid" : "uid")), ""), "fuser", UserApi.view(r, r.me(), "")));
                return r.page(rows);
            }
            case "group/applybeVoter": {
                JsonObject v = open(r), g = db.one("groups", "id", s(v, "groupid"));
                check(GroupApi.member(db, g, r.myId()) != null, "join the group first");
                check(speakerSide(r, v) == 0, "you are a speaker already");
                GroupApi.apply(r, g, "voter", r.need("content"), o("id", s(v, "id"), "type", r.get("type")));
                return ok();
            }
            case "group/agreeVoter":
            case "group/disagreeVoter": {
                JsonObject v = vote(r);
                check(isAdmin(r, v), "only the group's admin can do this");
                JsonObject a = db.one("applies", "groupid", s(v, "groupid"), "uid", r.need("fuid"), "kind", "voter", "status", 0);
                check(a != null, "no open application from this user");
                decideVoter(r, a, m.equals("group/agreeVoter"));
                return ok();
            }
            case "group/setVoter": {
                JsonObject g = GroupApi.admin(r), mb = GroupApi.member(db, g, r.need("fuid"));
                check(mb != null, "not a member");
                boolean set = r.get("action").equals("1");
                speaker(r, g, mb, set ? r.num("type") : 0);
                r.notify(s(mb, "uid"), set ? 10015 : 10016, set ? "you are a speaker now" : "you are no longer a speaker", r.me(), g, o("type", r.get("type")));
                return ok();
            }
            case "group/inviteBevoter": {
                JsonObject g = GroupApi.admin(r), v = newest(db, s(g, "id"));
                check(v != null, "the group has no vote");
                for (String uid : r.need("fuid").split(",")) {
                    if (GroupApi.member(db, g, uid.trim()) == null) continue;
                    db.remove("invites", "groupid", s(g, "id"), "uid", uid.trim(), "voteid", s(v, "id"));
                    db.add("invites", o("groupid", s(g, "id"), "uid", uid.trim(), "fromuid", r.myId(), "voteid", s(v, "id"), "type", r.num("type"), "content", r.get("content")));
                    r.notify(uid.trim(), 10011, s(r.me(), "name") + " invites you to speak for " + s(v, r.num("type") == 2 ? "groupb" : "groupa") + " " + r.get("content"),
                            r.me(), g, o("id", s(v, "id"), "type", String.valueOf(r.num("type"))));
                }
                return ok();
            }
            case "group/voteAgreeInvite":
            case "group/voteDisagreeInvite": {
                JsonObject g = GroupApi.group(r), inv = db.one("invites", "groupid", s(g, "id"), "uid", r.myId(), "voteid", r.need("voteid"));
                check(inv != null, "no invitation");
                db.all("invites").remove(inv);
                boolean agree = m.equals("group/voteAgreeInvite");
                if (agree) speaker(r, g, GroupApi.member(db, g, r.myId()), (int) n(inv, "type"));
                r.notify(s(inv, "fromuid"), agree ? 10012 : 10013, s(r.me(), "name") + (agree ? " accepted" : " declined") + " to speak", r.me(), g, o("id", s(inv, "voteid")));
                return ok();
            }
            case "group/voteComment": {
                JsonObject v = vote(r);
                BulletinApi.add(r, "vote", r.need("messageid"), o("voteid", n(v, "id"), "messageid", r.get("messageid")));
                JsonObject[] ab = totals(r, v, false);
                JsonObject ext = ab[0];
                ext.addProperty("messageid", r.get("messageid"));
                ext.addProperty("commentCount", db.where("comments", "kind", "vote", "target", r.get("messageid")).size());
                ext.add("list", json(Collections.singletonList(o("uid", r.myId()))));
                for (JsonObject mb : db.where("members", "groupid", s(v, "groupid"))) r.notify(s(mb, "uid"), 10014, "", r.me(), ab[1], ext);
                return ok();
            }
            case "group/voteCommentList":
                return BulletinApi.list(r, "vote", r.need("messageid"));
            case "group/voteGetCode":
                return ok(o("code", Long.parseLong(code(r, s(vote(r), "id"), s(vote(r), "groupid")))));
            case "group/getShareCode": {
                JsonObject g = GroupApi.group(r), v = newest(db, s(g, "id"));
                share(r, s(g, "id"), v == null ? "" : s(v, "id"), r.get("messageid"), "");
                return ok(json(code(r, s(v, "id"), s(g, "id"))));
            }
            case "group/voteShareCount": {
                JsonObject v = vote(r);
                return ok(o("count", db.where("shares", "voteid", s(v, "id"), "uid", r.myId()).size()));
            }
            case "group/share": {
                JsonObject v = vote(r), me = r.me(), g = db.one("groups", "id", s(v, "groupid"));
                for (String id : r.need("ids").split(",")) {
                    JsonObject u = db.one("users", r.num("type") == 5 ? "phone" : "uid", id.trim());
                    if (u == null || s(u, "uid").equals(r.myId())) continue;
                    share(r, s(g, "id"), s(v, "id"), r.get("messageid"), s(u, "uid"));
                    r.notify(s(u, "uid"), 10017, s(me, "name") + ": " + r.get("content"), me, g, o("voteid", s(v, "id"), "messageid", r.get("messageid"), "fromid", r.get("fromid")));
                }
                return ok();
            }
            case "group/support":
            case "group/disSupport": {
                JsonObject v = vote(r), from = db.one("users", "uid", r.need("fuid")), g = db.one("groups", "id", s(v, "groupid"));
                check(from != null, "no such user");
                boolean yes = m.equals("group/support");
                if (yes) {
                    db.add("canvass", o("voteid", s(v, "id"), "uid", s(from, "uid"), "fuid", r.myId(), "type", 4, "createtime", now()));
                    JsonObject theirs = choice(db, v, s(from, "uid"));
                    if (choice(db, v, r.myId()) == null && theirs != null && GroupApi.member(db, g, r.myId()) != null)
                        db.add("choices", o("voteid", s(v, "id"), "uid", r.myId(), "side", n(theirs, "side"), "voted", 0, "votecount", 0, "pianbian", 0));
                }
                r.notify(s(from, "uid"), yes ? 10018 : 10019, s(r.me(), "name") + (yes ? " supports you" : " does not support you"), r.me(), g, o("voteid", s(v, "id")));
                return ok();
            }
            case "group/myvoteList": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject v : db.where("votes", "groupid", s(GroupApi.group(r), "id")))
                    if (s(v, "uid").equals(r.myId()) || choice(db, v, r.myId()) != null) out.add(item(r, v));
                return r.page(out);
            }
            case "group/group_bulletin_list": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject b : db.where("bulletins", "groupid", s(GroupApi.group(r), "id"))) out.add(BulletinApi.view(r, b));
                return r.page(out);
            }
            case "group/publisVote": {
                JsonObject g = GroupApi.admin(r);
                String pic = r.file("picture");
                long end = Long.parseLong(r.need("endtime"));
                check(end > now(), "the end time has passed");
                JsonObject v = db.add("votes", o("groupid", s(g, "id"), "uid", r.myId(), "title", r.need("title"), "content", r.get("content"),
                        "groupa", r.need("groupa"), "groupb", r.need("groupb"), "endtime", end, "createtime", now(),
                        "welcome", r.get("welcome"), "picture", pic, "picturelarge", pic, "video", r.file("video")));
                for (JsonObject mb : db.where("members", "groupid", s(g, "id")))
                    r.notify(s(mb, "uid"), 10006, s(v, "welcome").isEmpty() ? s(v, "title") : s(v, "welcome"), r.me(), g, o("id", s(v, "id")));
                return ok();
            }
            default:
                return null;
        }
    }

    /** The group's newest vote, or null. */
    static JsonObject newest(Store db, String gid) {
        List<JsonObject> vs = db.where("votes", "groupid", gid);
        return vs.isEmpty() ? null : vs.get(vs.size() - 1);
    }

    /** The vote as VoteItem reads it, for the session user: type and info.type are the user's side. */
    static JsonObject item(Req r, JsonObject v) {
        JsonObject me = r.meOrNull(), c = me == null ? null : choice(r.db, v, s(me, "uid"));
        JsonObject out = v.deepCopy(), t = totals(r, v, false)[0];
        int side = c == null ? 0 : (int) n(c, "side");
        out.addProperty("type", side);
        out.addProperty("isend", n(v, "endtime") <= now() ? 1 : 0);
        out.addProperty("canedit", me != null && (s(v, "uid").equals(s(me, "uid")) || isAdmin(r, v)) ? "1" : "0");
        out.add("info", o("type", side, "pianbian", n(c, "pianbian"), "isvoter", me != null && speakerSide(r, v) != 0 ? 1 : 0,
                "votecount", n(c, "votecount"), "acount", n(t, "acount"), "bcount", n(t, "bcount")));
        return out;
    }

    private static JsonObject vote(Req r) {
        JsonObject v = r.db.one("votes", "id", r.need("voteid"));
        check(v != null, "no such vote");
        return v;
    }

    /** The vote named by "voteid", while it is running. */
    private static JsonObject open(Req r) {
        JsonObject v = vote(r);
        check(n(v, "endtime") > now(), "the vote has ended");
        return v;
    }

    private static JsonObject choice(Store db, JsonObject v, String uid) {
        return db.one("choices", "voteid", s(v, "id"), "uid", uid);
    }

    private static JsonObject mine(Req r, JsonObject v) {
        JsonObject c = choice(r.db, v, r.myId());
        check(c != null, "choose a side first");
        return c;
    }

    private static boolean isAdmin(Req r, JsonObject v) {
        JsonObject mb = r.db.one("members", "groupid", s(v, "groupid"), "uid", s(r.meOrNull(), "uid"));
        return mb != null && n(mb, "ismanger") == 1;
    }

    /** The session user's speaker side in the vote's group (0 = not a speaker). */
    private static int speakerSide(Req r, JsonObject v) {
        return (int) n(r.db.one("members", "groupid", s(v, "groupid"), "uid", s(r.meOrNull(), "uid")), "type");
    }

    /** Makes a member a speaker of side (0 = none); on the newest vote the speaker takes that side. */
    private static void speaker(Req r, JsonObject g, JsonObject mb, int side) {
        check(mb != null, "not a member");
        mb.addProperty("type", side);
        JsonObject v = newest(r.db, s(g, "id"));
        if (v == null || side == 0) return;
        JsonObject c = choice(r.db, v, s(mb, "uid"));
        if (c == null) r.db.add("choices", o("voteid", s(v, "id"), "uid", s(mb, "uid"), "side", side, "voted", 0, "votecount", 0, "pianbian", 0));
        else c.addProperty("side", side);
        totals(r, v);
    }

    /** Agrees to or refuses an open speaker application (its extend holds vote id and side). */
    static void decideVoter(Req r, JsonObject a, boolean agree) {
        JsonObject g = r.db.one("groups", "id", s(a, "groupid"));
        a.addProperty("status", agree ? 1 : 2);
        if (agree) speaker(r, g, GroupApi.member(r.db, g, s(a, "uid")), (int) n(a.getAsJsonObject("extend"), "type"));
        r.notify(s(a, "uid"), agree ? 10008 : 10009, agree ? "you are a speaker now" : "your speaker application was refused", r.me(), g, a.getAsJsonObject("extend"));
    }

    /** Pushes the vote's totals to its group (10010). */
    private static void totals(Req r, JsonObject v) {
        JsonObject[] t = totals(r, v, true);
        for (JsonObject mb : r.db.where("members", "groupid", s(v, "groupid"))) r.notify(s(mb, "uid"), 10010, "", null, t[1], t[0]);
    }

    /** {voteid, acount, bcount, list[{uid, count, isvoter}]} and the vote's group. */
    private static JsonObject[] totals(Req r, JsonObject v, boolean withList) {
        long a = 0, b = 0;
        JsonArray list = new JsonArray();
        for (JsonObject c : r.db.where("choices", "voteid", s(v, "id"))) {
            if (n(c, "side") == 1) a += n(c, "votecount");
            else b += n(c, "votecount");
            JsonObject mb = r.db.one("members", "groupid", s(v, "groupid"), "uid", s(c, "uid"));
            list.add(o("uid", s(c, "uid"), "count", n(c, "votecount"), "isvoter", n(mb, "type") != 0 ? 1 : 0));
        }
        JsonObject t = o("voteid", s(v, "id"), "acount", a, "bcount", b);
        if (withList) t.add("list", list);
        return new JsonObject[]{t, r.db.one("groups", "id", s(v, "groupid"))};
    }

    /** Vote log rows as MyVoteData: "user" is the other side of the record (the giver for gifts). */
    private static List<JsonObject> records(Req r, List<JsonObject> rows, boolean fromIsUser) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : rows) {
            boolean give = s(l, "kind").equals("give");
            JsonObject from = r.db.one("users", "uid", s(l, "uid")), to = r.db.one("users", "uid", s(l, "fuid"));
            out.add(o("voteid", s(l, "voteid"), "fuid", s(l, "fuid"), "count", n(l, "count"), "type", give ? 1 : 0, "createtime", n(l, "createtime"),
                    "user", UserApi.view(r, give || fromIsUser ? from : to, ""), "fuser", UserApi.view(r, give || fromIsUser ? to : from, "")));
        }
        return out;
    }

    /** Users of rows (key uid) with their count, as Ranking reads them. */
    private static JsonArray ranking(Req r, List<JsonObject> rows, String countKey) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject u = r.db.one("users", "uid", s(row, "uid"));
            if (u != null) a.add(o("uid", s(u, "uid"), "name", s(u, "name"), "head", s(u, "head"), "sign", s(u, "sign"), "count", countKey.isEmpty() ? 1 : n(row, countKey)));
        }
        return a;
    }

    /** The session user's share code for a vote (or a group): fans log in with it. */
    private static String code(Req r, String voteid, String gid) {
        JsonObject c = r.db.one("sharecodes", "uid", r.myId(), "voteid", voteid, "groupid", gid);
        if (c == null) {
            String code;
            do code = String.valueOf(100000 + new java.util.Random().nextInt(900000)); while (r.db.one("sharecodes", "code", code) != null);
            c = r.db.add("sharecodes", o("code", code, "uid", r.myId(), "voteid", voteid, "groupid", gid));
        }
        return s(c, "code");
    }

    private static void share(Req r, String gid, String voteid, String messageid, String to) {
        r.db.add("shares", o("groupid", gid, "voteid", voteid, "messageid", messageid, "uid", r.myId(), "fuid", to, "createtime", now()));
    }
}
