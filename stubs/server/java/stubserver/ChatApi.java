/*
 * Chat: message/api/sendMessage stores a message (typechat 100 one-to-one, 200 group; the
 * client's tag is echoed) and pushes it to every recipient but the sender; group/api/sendGroupMsg
 * (the admin's message to chosen members or all) and groupShare send one-to-one copies. Also the
 * tips on chat messages (praise, paid from the balance, in money or as a coupon), the lists of
 * likes and shares, the group's rankings, and coupons. Rows: messages (the stored message as
 * TCMessage reads it), praises (kind message, target, uid, groupid, count, type, couponid), coupons
 * (id, groupid, buid, img, title, content, restrict, engTitle, merchantName, price, starttime,
 * endtime, addr), mycoupons (couponid, uid, fromuid, isused).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Req.check;
import static stubserver.Req.ok;
import static stubserver.Store.*;

/**
 * Serves the chat, tip, ranking and coupon endpoints: call picks a case by method name and returns
 * the response string, or null for any name it does not handle. Outgoing messages are built by
 * message from the request's fields and uploaded parts. They are then stored once and pushed to
 * each recipient, or copied one-to-one by direct, which stores and pushes each copy. Tips write
 * praises rows and move balance through UserApi. Rankings count matching rows per key in rank, and
 * the praise and share lists run through praises and zan.
 */
class ChatApi {
    static String call(String m, Req r) {
        Store db = r.db;
        switch (m) {
            case "message/sendMessage": {
                // The message, and the id it takes from db.next(), is built before any recipient
                // check, so a failing check still uses up an id.
                JsonObject me = r.me(), msg = message(r, me);
                String to = r.need("toid");
                int chat = r.num("typechat");
                List<String> recipients = new ArrayList<>();
                // Only typechat 100 is one-to-one; any other value is handled as a group message.
                if (chat == 100) {
                    JsonObject u = db.one("users", "uid", to);
                    check(u != null, "no such user");
                    if (s(msg, "toname").isEmpty()) msg.addProperty("toname", s(u, "name"));
                    if (s(msg, "tohead").isEmpty()) msg.addProperty("tohead", s(u, "head"));
                    // When a blocks row has the recipient as uid and the sender as fuid, the
                    // message is still stored and returned but not pushed.
                    if (db.one("blocks", "uid", to, "fuid", s(me, "uid")) == null) recipients.add(to);
                } else {
                    JsonObject g = db.one("groups", "id", to);
                    check(g != null, "no such group");
                    // Non-members fail with code 3.
                    if (GroupApi.member(db, g, s(me, "uid")) == null) throw new Req.Fail(3, "you are not a member of this group");
                    if (s(msg, "toname").isEmpty()) msg.addProperty("toname", s(g, "name"));
                    if (s(msg, "tohead").isEmpty()) msg.addProperty("tohead", s(g, "logosmall"));
                    for (JsonObject mb : db.where("members", "groupid", to)) recipients.add(s(mb, "uid"));
                    // Non-members who entered recently also receive the message, at most once
                    // each. For example, with now() at 5000, an enter time of 3500 (1500 ago) is
                    // included and 3000 (2000 ago) is not.
                    for (JsonObject e : db.where("enters", "groupid", to)) if (now() - n(e, "time") < 1800 && !recipients.contains(s(e, "uid"))) recipients.add(s(e, "uid"));
                }
                db.add("messages", msg);
                // The sender never gets a push, and the message is stored once however many
                // recipients there are.
                for (String uid : recipients) if (!uid.equals(s(me, "uid"))) r.push(uid, msg);
                return ok(msg);
            }
            case "group/sendGroupMsg": {
                // With type "1", toid is a group id. Any other type looks up an empty id, and so
                // does a type "1" whose group is unknown; either way toid is read as a comma list
                // of uids.
                JsonObject me = r.me(), g = db.one("groups", "id", r.get("type").equals("1") ? r.get("toid") : "");
                List<String> to = new ArrayList<>();
                if (g != null) {
                    // Only a member whose ismanger is 1 may message the whole group.
                    check(n(GroupApi.member(db, g, s(me, "uid")), "ismanger") == 1, "only the group's admin can do this");
                    for (JsonObject mb : db.where("members", "groupid", s(g, "id"))) to.add(s(mb, "uid"));
                } else for (String uid : r.need("toid").split(",")) to.add(uid.trim());
                // Each recipient gets a freshly built message with its own id, because direct
                // overwrites the addressee fields in place.
                for (String uid : to) if (!uid.equals(s(me, "uid"))) direct(r, me, uid, message(r, me));
                return ok();
            }
            case "group/groupShare": {
                JsonObject me = r.me();
                for (String id : r.need("ids").split(",")) {
                    // Type 0 means the ids are phone numbers; any other type means uids. Unknown
                    // entries and the sender are skipped.
                    JsonObject u = db.one("users", r.num("type") == 0 ? "phone" : "uid", id.trim());
                    if (u == null || s(u, "uid").equals(s(me, "uid"))) continue;
                    JsonObject msg = message(r, me);
                    // The copy is marked as text, whatever typefile the request gave.
                    msg.addProperty("typefile", 1);
                    direct(r, me, s(u, "uid"), msg);
                    // One shares row per recipient, with empty voteid and messageid, so it counts
                    // for singleshare of fromgroupid but never for whosharethemessage.
                    db.add("shares", o("groupid", r.get("fromgroupid"), "voteid", "", "messageid", "", "uid", s(me, "uid"), "fuid", s(u, "uid"), "createtime", now()));
                }
                return ok();
            }
            case "group/praise": {
                JsonObject me = r.me(), msg = db.one("messages", "id", r.need("messageid"));
                check(msg != null, "no such message");
                JsonObject to = db.one("users", "uid", s(msg, "fromid")), coupon = null;
                // The author must exist and must not be the tipper.
                check(to != null && !s(to, "uid").equals(s(me, "uid")), "you cannot tip your own message");
                double price = r.dbl("count");
                // Type 1 tips with a coupon: its price replaces the count sent.
                if (r.num("type") == 1) {
                    coupon = db.one("coupons", "id", r.need("couponId"));
                    check(coupon != null, "no such coupon");
                    price = d(coupon, "price");
                }
                check(price > 0, "choose an amount");
                // The balance is checked before anything is deducted. For example, a balance of 5
                // with a price of 8 fails and changes nothing.
                check(d(me, "price") >= price, "your balance is not enough, please recharge");
                UserApi.balance(r, me, -price, "tip");
                // With a coupon, the tipper pays its price and the author gets a mycoupons row
                // instead of money; otherwise the same amount moves to the author's balance.
                if (coupon != null) db.add("mycoupons", o("couponid", s(coupon, "id"), "uid", s(to, "uid"), "fromuid", s(me, "uid"), "isused", 0, "createtime", now()));
                else UserApi.balance(r, to, price, "tip received");
                db.add("praises", o("kind", "message", "target", s(msg, "id"), "uid", s(me, "uid"), "fuid", s(to, "uid"), "groupid", r.get("groupid"),
                        "count", price, "type", r.num("type"), "couponid", s(coupon, "id"), "createtime", now()));
                // as the app reads it: the message's author, the message's tips and the author's tips in the group
                JsonObject ext = o("groupid", r.get("groupid"), "uid", s(to, "uid"), "messageid", s(msg, "id"),
                        "count", String.valueOf(db.where("praises", "kind", "message", "target", s(msg, "id")).size()),
                        "total", String.valueOf(db.where("praises", "kind", "message", "groupid", r.get("groupid"), "fuid", s(to, "uid")).size()));
                // Every member of groupid is notified, the tipper included.
                for (JsonObject mb : db.where("members", "groupid", r.get("groupid"))) r.notify(s(mb, "uid"), 10020, "", me, null, ext);
                return ok();
            }
            case "group/praiseUserList":
                // Each entry shows the tipper (uid), newest first.
                return r.page(praises(r, db.where("praises", "kind", "message", "target", r.need("messageid")), "uid"));
            case "group/praiseList": {
                boolean given = r.num("type") == 1;
                // Type 1 lists tips the session user gave, each showing the receiver; any other
                // type lists tips received, each showing the giver.
                return r.page(praises(r, db.where("praises", "kind", "message", "groupid", r.get("groupid"), given ? "uid" : "fuid", r.myId()), given ? "fuid" : "uid"));
            }
            case "group/whosharethemessage":
            case "group/mysharemessage": {
                List<JsonObject> out = new ArrayList<>();
                // whosharethemessage lists shares of one message, each showing the sharer;
                // mysharemessage lists the session user's shares in the group, each showing the
                // receiver.
                List<JsonObject> rows = m.endsWith("whosharethemessage") ? db.where("shares", "messageid", r.need("messageid")) : db.where("shares", "uid", r.myId(), "groupid", r.get("groupid"));
                for (JsonObject sh : rows) out.add(zan(r, sh, s(sh, m.endsWith("whosharethemessage") ? "uid" : "fuid")));
                return r.page(out);
            }
            case "group/userPraiseList":
                // Authors are ranked by how many tips they received, not by the amount.
                return rank(r, db.where("praises", "kind", "message", "groupid", r.get("groupid")), "fuid", null);
            case "group/messageCountList":
                return rank(r, db.where("messages", "toid", r.get("groupid"), "typechat", 200), "fromid", null);
            case "group/singleshare":
                return rank(r, db.where("shares", "groupid", r.get("groupid")), "uid", null);
            case "group/votesingleshare": {
                JsonObject v = VoteApi.newest(db, r.get("groupid"));
                // With no vote the voteid is "-", so the list only holds share rows whose voteid
                // is "-".
                return rank(r, db.where("shares", "voteid", v == null ? "-" : s(v, "id")), "uid", null);
            }
            case "group/votequanzhong": {
                JsonObject v = VoteApi.newest(db, r.get("groupid"));
                List<JsonObject> rows = new ArrayList<>();
                // Each choice row is added votecount times, so a choice with votecount 3 counts 3
                // for its uid.
                for (JsonObject c : db.where("choices", "voteid", v == null ? "-" : s(v, "id"))) for (int i = 0; i < n(c, "votecount"); i++) rows.add(c);
                return rank(r, rows, "uid", null);
            }
            case "group/galleryzanlist":
            case "group/gallerycommentlistrank": {
                List<JsonObject> rows = new ArrayList<>();
                boolean zan = m.endsWith("galleryzanlist");
                // Only gallery rows with status 1 count. Each praise or comment on such a row adds
                // one for the row's owner.
                for (JsonObject p : db.where("gallery", "groupid", r.get("groupid"), "status", 1))
                    for (JsonObject x : db.where(zan ? "praises" : "comments", "kind", "gallery", "target", s(p, "id"))) rows.add(o("owner", s(p, "uid")));
                return rank(r, rows, "owner", null);
            }
            case "group/praiseMesageList": {
                Map<String, JsonObject> byMessage = new HashMap<>();
                for (JsonObject pr : db.where("praises", "kind", "message", "groupid", r.get("groupid")))
                    byMessage.put(s(pr, "target"), db.one("messages", "id", s(pr, "target")));
                return rank(r, db.where("praises", "kind", "message", "groupid", r.get("groupid")), "target", byMessage);
            }
            case "group/couponlist":
                return r.page(db.where("coupons", "groupid", r.get("groupid")));
            case "group/my_couponlist": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject mc : db.where("mycoupons", "uid", r.myId())) {
                    JsonObject c = db.one("coupons", "id", s(mc, "couponid")), from = db.one("users", "uid", s(mc, "fromuid"));
                    // The group filter is skipped when groupid is empty or the literal text
                    // "null".
                    if (c == null || !r.get("groupid").isEmpty() && !r.get("groupid").equals("null") && !s(c, "groupid").equals(r.get("groupid"))) continue;
                    JsonObject v = c.deepCopy();
                    // The id becomes the mycoupons row id, which usecoupon expects; uid, uid_head
                    // and uid_name describe the giver.
                    v.addProperty("id", s(mc, "id"));
                    v.addProperty("isused", n(mc, "isused"));
                    v.addProperty("uid", s(from, "uid"));
                    v.addProperty("uid_head", s(from, "head"));
                    v.addProperty("uid_name", s(from, "name"));
                    v.addProperty("buid", s(mc, "uid")); // the holder: VolumeDetailActivity shows the QR to them
                    // Inserting at the front lists the store's rows in reverse order.
                    out.add(0, v);
                }
                return r.page(out);
            }
            case "group/usecoupon": {
                JsonObject mc = db.one("mycoupons", "id", r.need("id"));
                // A coupon can be used once; isused 1 blocks any later use.
                check(mc != null && n(mc, "isused") == 0, "this coupon cannot be used");
                // Either the coupon's shop (buid) or the holder may mark it used.
                check(s(db.one("coupons", "id", s(mc, "couponid")), "buid").equals(r.myId()) || s(mc, "uid").equals(r.myId()), "this coupon is not for your shop");
                mc.addProperty("isused", 1);
                return ok();
            }
            default:
                return null;
        }
    }

    /** A message from the request fields and uploaded parts, as TCMessage reads it. */
    private static JsonObject message(Req r, JsonObject me) {
        int type = r.num("typefile");
        JsonObject msg = o("id", String.valueOf(r.db.next()), "tag", r.get("tag"), "typechat", r.num("typechat"), "fromid", s(me, "uid"),
                "fromname", r.get("fromname").isEmpty() ? s(me, "name") : r.get("fromname"), "fromhead", r.get("fromhead").isEmpty() ? s(me, "head") : r.get("fromhead"),
                "toid", r.get("toid"), "toname", r.get("toname"), "tohead", r.get("tohead"), "time", System.currentTimeMillis(), "typefile", type,
                "fromextend", parse(r.get("fromextend")), "toextend", parse(r.get("toextend")), "bodyextend", parse(r.get("bodyextend")), "extend", parse(r.get("extend")));
        // Only typefile 1, 21 and 22 carry text. Types 3, 9, 2 and 6 fail through need when their
        // file part is missing, and other types get no body field.
        if (type == 1 || type == 21 || type == 22) msg.addProperty("content", r.get("content"));
        if (type == 3) msg.add("voice", o("url", need(r, "voice"), "time", r.num("voicetime")));
        if (type == 4) msg.add("location", o("lat", r.dbl("lat"), "lng", r.dbl("lng"), "address", r.get("address")));
        // A file message (type 9) is sent in the image part; its name and size are 0 and empty
        // when that part is absent.
        if (type == 9) msg.add("file", o("name", r.files.get("image") == null ? "" : r.files.get("image").name, "size", r.files.get("image") == null ? 0 : r.files.get("image").size, "url", need(r, "image")));
        // urlsmall is the required upload and urllarge the same part, so both hold the same file.
        if (type == 2) msg.add("image", o("urlsmall", need(r, "image"), "urllarge", r.file("image"), "width", "0", "height", "0"));
        if (type == 6) {
            msg.add("video", o("url", need(r, "video"), "urlsmall", r.file("picture"), "time", r.num("videotime"), "width", "0", "height", "0"));
            // The poster picture is optional; the image field is added only when one was uploaded.
            if (!r.file("picture").isEmpty()) msg.add("image", o("urlsmall", r.file("picture"), "urllarge", r.file("picture"), "width", "0", "height", "0"));
        }
        return msg;
    }

    private static String need(Req r, String part) {
        check(!r.file(part).isEmpty(), "missing file " + part);
        return r.file(part);
    }

    /** Stores and pushes a one-to-one copy of msg to uid. */
    private static void direct(Req r, JsonObject me, String uid, JsonObject msg) {
        JsonObject u = r.db.one("users", "uid", uid);
        // An unknown uid is skipped without error.
        if (u == null) return;
        // The addressee fields are overwritten on the given object, so each recipient needs its
        // own message.
        msg.addProperty("typechat", 100);
        msg.addProperty("toid", uid);
        msg.addProperty("toname", s(u, "name"));
        msg.addProperty("tohead", s(u, "head"));
        r.db.add("messages", msg);
        r.push(uid, msg);
    }

    /** Praise or share rows as MessageZan reads them, with the user in key userKey. */
    private static List<JsonObject> praises(Req r, List<JsonObject> rows, String userKey) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject pr : rows) {
            JsonObject v = zan(r, pr, s(pr, userKey));
            JsonObject c = r.db.one("coupons", "id", s(pr, "couponid"));
            if (c != null) v.add("coupon", c);
            // Inserting at the front lists rows newest first, assuming the store keeps insertion
            // order.
            out.add(0, v);
        }
        return out;
    }

    private static JsonObject zan(Req r, JsonObject row, String uid) {
        JsonObject u = r.db.one("users", "uid", uid);
        // messageid falls back to target, because praise rows keep the message id there and share
        // rows in messageid.
        return o("id", n(row, "id"), "uid", uid, "groupid", s(row, "groupid"), "messageid", s(row, "messageid").isEmpty() ? s(row, "target") : s(row, "messageid"),
                "fromid", s(row, "uid"), "createtime", n(row, "createtime"), "name", s(u, "name"), "head", s(u, "head"), "sign", s(u, "sign"),
                "type", n(row, "type"), "count", s(row, "count"), "user", UserApi.view(r, u, ""));
    }

    /** Counts rows by key, most first, as Ranking reads them (users, or messages when given). */
    private static String rank(Req r, List<JsonObject> rows, String key, Map<String, JsonObject> messages) {
        Map<String, Integer> count = new HashMap<>();
        // Each row adds one to its key's count.
        for (JsonObject row : rows) count.merge(s(row, key), 1, Integer::sum);
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : count.entrySet()) {
            JsonObject msg = messages == null ? null : messages.get(e.getKey());
            // Without messages, the key is a uid; with them, the key is a message id and the
            // ranked user is that message's author, while sign shows the message's content.
            JsonObject u = r.db.one("users", "uid", msg == null ? e.getKey() : s(msg, "fromid"));
            // Keys that resolve to no user are dropped.
            if (u == null) continue;
            out.add(o("uid", s(u, "uid"), "name", s(u, "name"), "head", s(u, "head"), "count", e.getValue(),
                    "sign", msg == null ? s(u, "sign") : s(msg, "content"), "type", msg == null ? 0 : 1));
        }
        // Highest count first. Ties keep the HashMap's iteration order, so their order is not
        // defined; for example, counts 2, 5 and 2 come out as 5 and then the two 2s in either
        // order.
        out.sort(Comparator.comparingLong(x -> -n(x, "count")));
        return r.page(out);
    }
}
