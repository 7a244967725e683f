/*
 * Bulletins (platform ones have no groupid, group ones are published by the group's admin with
 * PublisAnnoucementApi) with their comments and shares, and the comment store that votes and the
 * gallery use as well. Rows: bulletins (id, groupid, uid, title, content, logo, picture,
 * picturelarge, video, welcome, room_uid, room_number, locations, share, comment, createtime),
 * comments (id, kind bulletin|vote|gallery, target, messageid, voteid, uid, toUid, content,
 * createtime). A bulletin's url is its /group/wap/bulletin page.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static stubserver.Req.check;
import static stubserver.Req.ok;
import static stubserver.Store.*;

/**
 * Serves the bulletin and comment endpoints: call picks a case by method name, reads and updates
 * rows through the request's store, and returns the response string, or null for any name it does
 * not handle. Bulletins are listed in reverse of the store's order, and the last matching row is
 * taken as the group's newest. The comment helpers add and list are keyed by a kind and a target,
 * so vote and gallery code can keep their comments in the same rows as bulletins.
 */
class BulletinApi {
    static String call(String m, Req r) {
        Store db = r.db;
        switch (m) {
            case "group/bulletinList":
            case "group/gbulletinlists": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject b : db.where("bulletins", "groupid", r.get("groupid"))) out.add(view(r, b));
                // Reversing puts the row added last at the top before paging.
                Collections.reverse(out);
                return r.page(out);
            }
            case "group/newest": {
                List<JsonObject> bs = db.where("bulletins", "groupid", s(GroupApi.group(r), "id"));
                // A group with no bulletin gives an empty object rather than a failure.
                return ok(bs.isEmpty() ? new JsonObject() : view(r, bs.get(bs.size() - 1)));
            }
            case "group/bulletin_detail": {
                JsonObject b = bulletin(r), out = view(r, b);
                // Only group bulletins get zanlist and sharelist, and both cover the whole group's
                // message praises and shares, not this bulletin alone.
                if (!s(b, "groupid").isEmpty()) {
                    out.add("zanlist", json(top(r, db.where("praises", "kind", "message", "groupid", s(b, "groupid")), "target")));
                    out.add("sharelist", json(top(r, db.where("shares", "groupid", s(b, "groupid")), "messageid")));
                }
                return ok(out);
            }
            case "group/bulletinComment":
            case "group/gbulletinComment":
            case "group/bannerComment":
            case "group/bullComment": {
                JsonObject b = bulletin(r);
                // add rejects blank content before storing, so the counter below only grows when a
                // comment row was really added.
                JsonObject c = add(r, "bulletin", s(b, "id"), o("bulletinid", n(b, "id")));
                b.addProperty("comment", n(b, "comment") + 1);
                return ok(o("id", n(c, "id"), "comment", n(b, "comment")));
            }
            case "group/bullcommentList":
            case "group/gbulletinCommentList":
            case "group/bannerCommentList":
            case "group/bullCommentList":
                // The bulletin is looked up first, so an unknown bulletinid fails instead of
                // giving an empty list.
                return list(r, "bulletin", s(bulletin(r), "id"));
            case "group/bulletinShare":
            case "group/gbulletinShare": {
                JsonObject b = bulletin(r);
                // Sharing only raises the counter; no shares row is written, unlike groupShare.
                b.addProperty("share", n(b, "share") + 1);
                return ok(o("count", n(b, "share")));
            }
            case "group/publisAnnoucement": {
                JsonObject g = GroupApi.admin(r);
                // The title is required only when room_uid is 0; an announcement with a live room
                // may have an empty title.
                JsonObject b = db.add("bulletins", o("groupid", s(g, "id"), "uid", r.myId(), "title", r.num("room_uid") != 0 ? r.get("title") : r.need("title"), "content", r.get("content"),
                        "welcome", r.get("welcome"), "locations", r.get("locations"), "share", 0, "comment", 0, "createtime", now()));
                media(r, b);
                for (JsonObject mb : db.where("members", "groupid", s(g, "id")))
                    r.notify(s(mb, "uid"), 10005, s(b, "welcome").isEmpty() ? s(b, "title") : s(b, "welcome"), r.me(), g, o("id", s(b, "id")));
                return ok();
            }
            case "group/replaceAnnoucement": {
                JsonObject g = GroupApi.admin(r);
                List<JsonObject> bs = db.where("bulletins", "groupid", s(g, "id"));
                // Replacing changes only the media of the last matching bulletin; its title,
                // content and welcome stay as they were.
                check(!bs.isEmpty(), "the group has no announcement yet");
                media(r, bs.get(bs.size() - 1));
                return ok();
            }
            default:
                return null;
        }
    }

    /** Picture, video and live room of a published or replaced announcement. */
    private static void media(Req r, JsonObject b) {
        // The picture fields change only when a picture was uploaded, but video and room_uid are
        // always overwritten, so a replace without a video part stores an empty video.
        String pic = r.file("picture"), video = r.file("video");
        if (!pic.isEmpty()) for (String k : new String[]{"picture", "picturelarge", "logo"}) b.addProperty(k, pic);
        b.addProperty("video", video);
        b.addProperty("room_uid", r.num("room_uid"));
    }

    private static JsonObject bulletin(Req r) {
        JsonObject b = r.db.one("bulletins", "id", r.need("bulletinid"));
        check(b != null, "no such bulletin");
        return b;
    }

    static JsonObject view(Req r, JsonObject b) {
        // The url goes on a deep copy, so it is never written into the stored row.
        JsonObject v = b.deepCopy();
        v.addProperty("url", r.s.base() + "/group/wap/bulletin?id=" + s(b, "id"));
        return v;
    }

    /** The three group messages (key names the message) with the most rows, as TopicInfo reads them. */
    private static List<JsonObject> top(Req r, List<JsonObject> rows, String key) {
        // Rows are grouped by key in first-seen order, and List.sort is stable, so groups with
        // equal counts keep that order. For example, keys A, B, A, C, B, A give A 3, B 2 and C 1,
        // and only the first three survive the cut.
        java.util.Map<String, List<JsonObject>> by = new java.util.LinkedHashMap<>();
        for (JsonObject row : rows) if (!s(row, key).isEmpty()) by.computeIfAbsent(s(row, key), k -> new ArrayList<>()).add(row);
        List<JsonObject> out = new ArrayList<>();
        for (java.util.Map.Entry<String, List<JsonObject>> e : by.entrySet()) {
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject row : e.getValue()) {
                JsonObject u = r.db.one("users", "uid", s(row, "uid"));
                // Rows whose uid matches no user still count in nums but add nothing to userlist.
                if (u != null) users.add(o("uid", s(u, "uid"), "name", s(u, "name"), "head", s(u, "head")));
            }
            out.add(o("messageid", e.getKey(), "nums", e.getValue().size(), "content", s(r.db.one("messages", "id", e.getKey()), "content"), "userlist", users));
        }
        out.sort((x, y) -> Long.compare(n(y, "nums"), n(x, "nums")));
        return out.subList(0, Math.min(3, out.size()));
    }

    /** Stores a comment of the session user (a reply when "toUid" is set) on target. */
    static JsonObject add(Req r, String kind, String target, JsonObject c) {
        // The content is checked after trimming but stored as sent.
        check(!r.get("content").trim().isEmpty(), "please write a comment");
        c.addProperty("kind", kind);
        c.addProperty("target", target);
        c.addProperty("uid", r.myId());
        c.addProperty("toUid", r.get("toUid"));
        c.addProperty("content", r.get("content"));
        c.addProperty("createtime", now());
        return r.db.add("comments", c);
    }

    /** The comments on target, oldest first, each with its user (and toUser for a reply). */
    static String list(Req r, String kind, String target) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : r.db.where("comments", "kind", kind, "target", target)) {
            JsonObject v = copy(c, "kind", "target");
            v.add("user", UserApi.view(r, r.db.one("users", "uid", s(c, "uid")), ""));
            // toUser appears only when toUid names an existing user; a plain comment has none.
            JsonObject to = r.db.one("users", "uid", s(c, "toUid"));
            if (to != null) v.add("toUser", UserApi.view(r, to, ""));
            out.add(v);
        }
        return r.page(out);
    }
}
