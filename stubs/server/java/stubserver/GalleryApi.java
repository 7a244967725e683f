/*
 * The group's photo wall ("face-show"): uploads wait for the admin's review, then show on the wall
 * with likes, comments and replies; the owner (and a replied-to user) gets a notice (10059
 * approved, 10060 like, 10061 comment, as FaceShowMessageAdapter reads them) both pushed and kept
 * for the notice list. Rows: gallery (id, groupid, uid, picture, picturelarge, title, createtime,
 * status 0 waiting/1 shown), praises (kind gallery|message, target, uid, ...), fsnotices (uid,
 * fromuid, groupid, galleryid, type, huifu_tag, content, createtime, seen).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Req.check;
import static stubserver.Req.ok;
import static stubserver.Store.*;

/**
 * Handles the photo-wall request names against the in-memory Store and returns null for any name
 * it does not know. Uploads start at status 0, and audit switches them to 1, which is the only
 * status the wall and the notice counts read. The wall page keeps shown rows with an id below
 * maxid, reverses them so the newest come first, and cuts the list at 20. Likes and comments go
 * through notice(), which stores an fsnotices row and pushes it, but skips the actor's own photo
 * for every type except 10059. seen() and the notice list set seen to 1, and view() and
 * faceShowNoticeNum count only the rows still at 0. views() gives size 3 to the most liked picture
 * of each day, taken as createtime/86400, size 2 to any other liked one and size 1 otherwise.
 */
class GalleryApi {
    static String call(String m, Req r) {
        Store db = r.db;
        switch (m) {
            case "group/galleryLists":
            case "group/faceShowImage": {
                JsonObject g = GroupApi.group(r);
                List<JsonObject> shown = new ArrayList<>();
                for (JsonObject p : db.where("gallery", "groupid", s(g, "id"), "status", 1))
                    if (r.get("maxid").isEmpty() || n(p, "id") < Long.parseLong(r.get("maxid"))) shown.add(0, p);
                return r.page(views(r, shown.subList(0, Math.min(shown.size(), 20))));
            }
            case "group/valAuditList": {
                // a next page starts after the photo "lastid"
                List<JsonObject> waiting = db.where("gallery", "groupid", s(GroupApi.admin(r), "id"), "status", 0);
                int from = 0;
                for (int i = 0; i < waiting.size(); i++) if (s(waiting.get(i), "id").equals(r.get("lastid"))) from = i + 1;
                return r.page(views(r, waiting.subList(from, waiting.size())));
            }
            case "group/addGallery": {
                JsonObject g = GroupApi.group(r);
                check(GroupApi.member(db, g, r.myId()) != null, "join the group first");
                String pic = r.file("picture");
                check(!pic.isEmpty(), "choose a picture");
                db.add("gallery", o("groupid", s(g, "id"), "uid", r.myId(), "picture", pic, "picturelarge", pic, "title", r.get("title"), "createtime", now(), "status", 0));
                r.notify(s(g, "uid"), 10052, s(r.me(), "name") + " posted a photo for review", r.me(), g, null);
                return ok();
            }
            case "group/audit": {
                JsonObject g = GroupApi.admin(r), p = picture(r);
                p.addProperty("status", 1);
                notice(r, p, s(p, "uid"), 10059, "your photo is on the wall now", 0);
                return ok();
            }
            case "group/deleteGallery": {
                JsonObject p = picture(r);
                check(s(p, "uid").equals(r.myId()) || n(GroupApi.member(db, GroupApi.group(r), r.myId()), "ismanger") == 1, "not your photo");
                db.all("gallery").remove(p);
                return ok();
            }
            case "group/galleryDetail":
                return ok(view(r, picture(r)));
            case "group/galleryPraise": {
                JsonObject p = picture(r);
                boolean liked = db.one("praises", "kind", "gallery", "target", s(p, "id"), "uid", r.myId()) != null;
                if (r.num("type") == 1) {
                    check(liked, "you have not liked it");
                    db.remove("praises", "kind", "gallery", "target", s(p, "id"), "uid", r.myId());
                } else {
                    check(!liked, "you like it already");
                    db.add("praises", o("kind", "gallery", "target", s(p, "id"), "uid", r.myId(), "createtime", now()));
                    notice(r, p, s(p, "uid"), 10060, "", 0);
                }
                return ok();
            }
            case "group/galleryPraiseUsers": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject pr : db.where("praises", "kind", "gallery", "target", s(picture(r), "id"))) out.add(UserApi.view(r, db.one("users", "uid", s(pr, "uid")), ""));
                seen(r, picture(r), 10060);
                return r.page(out);
            }
            case "group/galleryComment":
            case "group/faceShowComment": {
                JsonObject p = picture(r);
                BulletinApi.add(r, "gallery", s(p, "id"), o("galleryid", s(p, "id"), "groupid", s(p, "groupid")));
                notice(r, p, s(p, "uid"), 10061, r.get("content"), 0);
                if (!r.get("toUid").isEmpty() && !r.get("toUid").equals(s(p, "uid"))) notice(r, p, r.get("toUid"), 10061, r.get("content"), 1);
                return ok();
            }
            case "group/galleryCommentList":
            case "group/faceShowCommentList":
                seen(r, picture(r), 10061);
                return BulletinApi.list(r, "gallery", s(picture(r), "id"));
            case "group/faceShowNoticeNum": {
                JsonObject g = GroupApi.group(r);
                Map<Object, List<String>> images = new HashMap<>();
                for (String t : new String[]{"10060", "10061"}) images.put(t, new ArrayList<>());
                for (JsonObject nt : db.where("fsnotices", "uid", r.myId(), "groupid", s(g, "id"), "seen", 0))
                    if (images.containsKey(s(nt, "type"))) images.get(s(nt, "type")).add(s(db.one("gallery", "id", s(nt, "galleryid")), "picture"));
                int fresh = 0;
                for (JsonObject p : db.where("gallery", "groupid", s(g, "id"), "status", 1))
                    if (!s(p, "uid").equals(r.myId()) && now() - n(p, "createtime") < 86400) fresh++;
                return ok(o("new", String.valueOf(fresh), "comment", String.valueOf(images.get("10061").size()), "praise", String.valueOf(images.get("10060").size()),
                        "comment_images", images.get("10061"), "praise_images", images.get("10060")));
            }
            case "group/faceShowNoticeMessage": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject nt : db.where("fsnotices", "uid", r.myId(), "groupid", s(GroupApi.group(r), "id"))) {
                    if (s(nt, "type").equals("10059")) continue; // the list shows likes and comments only
                    JsonObject from = db.one("users", "uid", s(nt, "fromuid"));
                    nt.addProperty("seen", 1);
                    out.add(0, o("head", s(from, "head"), "name", s(from, "name"), "content", s(nt, "content"), "huifu_tag", s(nt, "huifu_tag"),
                            "type", s(nt, "type"), "galleryid", s(nt, "galleryid"), "picture", s(db.one("gallery", "id", s(nt, "galleryid")), "picture"),
                            "createtime", n(nt, "createtime")));
                }
                return r.page(out);
            }
            case "group/faceShowMessageClear":
                db.remove("fsnotices", "uid", r.myId(), "groupid", s(GroupApi.group(r), "id"));
                return ok();
            default:
                return null;
        }
    }

    private static JsonObject picture(Req r) {
        JsonObject p = r.db.one("gallery", "id", r.need("galleryid"));
        check(p != null, "no such photo");
        return p;
    }

    /** Keeps a face-show notice for uid and pushes it. */
    private static void notice(Req r, JsonObject p, String uid, int type, String content, int reply) {
        if (uid.equals(r.myId()) && type != 10059) return;
        r.db.add("fsnotices", o("uid", uid, "fromuid", r.myId(), "groupid", s(p, "groupid"), "galleryid", s(p, "id"), "type", type,
                "huifu_tag", reply, "content", content, "createtime", now(), "seen", 0));
        r.notify(uid, type, content, r.me(), r.db.one("groups", "id", s(p, "groupid")), o("galleryid", s(p, "id")));
    }

    /** Marks my notices of this type on the picture as seen (I have looked at its likers or comments). */
    private static void seen(Req r, JsonObject p, int type) {
        for (JsonObject nt : r.db.where("fsnotices", "uid", r.myId(), "galleryid", s(p, "id"), "type", type)) nt.addProperty("seen", 1);
    }

    /** Pictures as Picture and ImageData read them; size 3 marks the most liked one of its day. */
    private static List<JsonObject> views(Req r, List<JsonObject> ps) {
        List<JsonObject> out = new ArrayList<>();
        Map<Long, JsonObject> best = new HashMap<>();
        for (JsonObject p : ps) {
            JsonObject v = view(r, p);
            out.add(v);
            JsonObject b = best.get(n(p, "createtime") / 86400);
            if (n(v, "praise") > 0 && (b == null || n(v, "praise") > n(b, "praise"))) best.put(n(p, "createtime") / 86400, v);
        }
        for (JsonObject v : out) v.addProperty("size", best.containsValue(v) ? 3 : n(v, "praise") > 0 ? 2 : 1);
        return out;
    }

    static JsonObject view(Req r, JsonObject p) {
        JsonObject v = copy(p, "status");
        int praise = r.db.where("praises", "kind", "gallery", "target", s(p, "id")).size();
        int comment = r.db.where("comments", "kind", "gallery", "target", s(p, "id")).size();
        v.addProperty("praise", praise);
        v.addProperty("comment", comment);
        v.addProperty("fenshu", praise * 2 + comment);
        v.addProperty("size", 1);
        v.addProperty("ispraise", r.db.one("praises", "kind", "gallery", "target", s(p, "id"), "uid", s(r.meOrNull(), "uid")) == null ? 0 : 1);
        // "new": my unseen comment and like notices on the picture
        String me = s(r.meOrNull(), "uid");
        v.add("new", o("comment", String.valueOf(r.db.where("fsnotices", "uid", me, "galleryid", s(p, "id"), "type", 10061, "seen", 0).size()),
                "praise", String.valueOf(r.db.where("fsnotices", "uid", me, "galleryid", s(p, "id"), "type", 10060, "seen", 0).size())));
        v.add("user", UserApi.view(r, r.db.one("users", "uid", s(p, "uid")), s(p, "groupid")));
        return v;
    }
}
